/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to sets of values. The kind of set is chosen by the subclass.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public abstract class MapSet<K, V> {

	private final Map<K, Set<V>> map = new HashMap<K, Set<V>>();

	/**
	 * A map set whose sets are hash sets.
	 */
	public static class MapHashSet<K, V> extends MapSet<K, V> {
		@Override
		protected Set<V> newSet() {
			return new HashSet<V>();
		}
	}

	/** @return a new, empty set for a key */
	protected abstract Set<V> newSet();

	/**
	 * Adds the value to the set of the key.
	 */
	public void add(K key, V value) {
		getOrCreate(key).add(value);
	}

	/**
	 * Adds the values to the set of the key; nothing is recorded for an empty collection.
	 */
	public void addAll(K key, Collection<? extends V> values) {
		if (values != null && !values.isEmpty()) {
			getOrCreate(key).addAll(values);
		}
	}

	/**
	 * @return the set of the key; an empty, unmodifiable set when the key has none
	 */
	public Set<V> get(K key) {
		Set<V> set = map.get(key);
		return set == null ? Collections.<V> emptySet() : set;
	}

	private Set<V> getOrCreate(K key) {
		Set<V> set = map.get(key);
		if (set == null) {
			set = newSet();
			map.put(key, set);
		}
		return set;
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
