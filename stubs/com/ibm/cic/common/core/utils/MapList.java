/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to lists of values. Keys keep the order in which they were first added.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class MapList<K, V> {

	private final Map<K, List<V>> map = new LinkedHashMap<K, List<V>>();

	/**
	 * Appends the value to the list of the key.
	 */
	public void add(K key, V value) {
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		list.add(value);
	}

	/**
	 * Appends the values to the list of the key; nothing is recorded for an empty collection.
	 */
	public void addAll(K key, Collection<? extends V> values) {
		for (V value : values) {
			add(key, value);
		}
	}

	/**
	 * @return the list of the key; an empty, unmodifiable list when the key has none
	 */
	public List<V> get(K key) {
		List<V> list = map.get(key);
		return list == null ? Collections.<V> emptyList() : list;
	}

	/** @return the keys */
	public Set<K> keySet() {
		return map.keySet();
	}

	/** @return whether there is no key */
	public boolean isEmpty() {
		return map.isEmpty();
	}

	/** @return the number of keys */
	public int size() {
		return map.size();
	}

	/** @return the map from each key to its list (a live view) */
	public Map<K, List<V>> toMap() {
		return map;
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
