/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It holds the description of a repository and turns it into a string and back.
 */
package com.ibm.cic.common.core.internal.repository;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepositoryInfo;

/**
 * The name, type, version, location and extra properties of a repository. {@link #serialize()}
 * writes them as "key=value" lines (java.util.Properties syntax); {@link #deserialize(String)}
 * reads such a string back.
 */
public class RepositoryInfo implements IRepositoryInfo {

	private static final String KEY_NAME = "name"; //$NON-NLS-1$
	private static final String KEY_TYPE = "type"; //$NON-NLS-1$
	private static final String KEY_VERSION = "version"; //$NON-NLS-1$
	private static final String KEY_LOCATION = "location"; //$NON-NLS-1$
	private static final String PROPERTY_PREFIX = "property."; //$NON-NLS-1$

	private final String name;
	private final String type;
	private final String version;
	private final ICicLocation location;
	private final Map properties;

	public RepositoryInfo(String name, String type, String version, ICicLocation location, Map properties) {
		this.name = name;
		this.type = type;
		this.version = version;
		this.location = location;
		this.properties = properties == null ? new HashMap() : new HashMap(properties);
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public ICicLocation getLocation() {
		return location;
	}

	public String getLocationStr() {
		return location == null ? null : location.getLocationStr();
	}

	/** The extra properties; cannot be modified. */
	public Map getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	/** The info as "key=value" lines, readable by {@link #deserialize(String)}. */
	public String serialize() {
		Properties p = new Properties();
		put(p, KEY_NAME, name);
		put(p, KEY_TYPE, type);
		put(p, KEY_VERSION, version);
		put(p, KEY_LOCATION, getLocationStr());
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getKey() != null && entry.getValue() != null)
				p.setProperty(PROPERTY_PREFIX + entry.getKey(), entry.getValue().toString());
		}
		StringWriter writer = new StringWriter();
		try {
			p.store(writer, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// drop the date comment that Properties.store writes first
		StringBuffer result = new StringBuffer();
		String[] lines = writer.toString().split("\\r?\\n"); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("#") || lines[i].length() == 0) //$NON-NLS-1$
				continue;
			result.append(lines[i]).append('\n');
		}
		return result.toString();
	}

	/**
	 * Reads an info written by {@link #serialize()}; a location with a URL scheme stays a URL,
	 * anything else is a file location. Returns null for a null string.
	 */
	public static IRepositoryInfo deserialize(String serialized) {
		if (serialized == null)
			return null;
		Properties p = new Properties();
		try {
			p.load(new StringReader(serialized));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		Map props = new HashMap();
		for (Iterator it = p.stringPropertyNames().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith(PROPERTY_PREFIX))
				props.put(key.substring(PROPERTY_PREFIX.length()), p.getProperty(key));
		}
		return new RepositoryInfo(p.getProperty(KEY_NAME), p.getProperty(KEY_TYPE), p.getProperty(KEY_VERSION),
				toLocation(p.getProperty(KEY_LOCATION)), props);
	}

	/**
	 * The location a string names: a location with a URL scheme stays a URL, anything else is a
	 * file location; null for null.
	 */
	public static ICicLocation toLocation(String location) {
		if (location == null)
			return null;
		if (location.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !location.matches("[a-zA-Z]:[\\\\/].*")) //$NON-NLS-1$ //$NON-NLS-2$
			return new UrlLocation(location);
		return new CicFileLocation(location);
	}

	private static void put(Properties p, String key, String value) {
		if (value != null)
			p.setProperty(key, value);
	}

	public String toString() {
		return getLocationStr() == null ? String.valueOf(name) : getLocationStr();
	}

	/** A location given by a URL. */
	private static final class UrlLocation implements ICicLocation {

		private final String url;

		UrlLocation(String url) {
			this.url = url;
		}

		public String getLocationStr() {
			return url;
		}

		public boolean equals(Object obj) {
			return obj instanceof UrlLocation && url.equals(((UrlLocation) obj).url);
		}

		public int hashCode() {
			return url.hashCode();
		}

		public String toString() {
			return url;
		}
	}
}
