/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers where downloaded files were put, by the address they came from, so that they are not
 * fetched twice.
 */
public final class FileCacheManager {

	private static final FileCacheManager INSTANCE = new FileCacheManager();

	private final Map<String, File> files = new ConcurrentHashMap<String, File>();

	private FileCacheManager() {
	}

	public static FileCacheManager getInstance() {
		return INSTANCE;
	}

	/** Remembers the local copy of the file at the address. */
	public void put(String address, File file) {
		files.put(address, file);
	}

	/** @return the local copy of the file at the address, or null */
	public File get(String address) {
		return files.get(address);
	}

	/**
	 * Forgets every remembered file (the settings for reaching them may have changed); the files
	 * themselves stay.
	 */
	public void reset() {
		files.clear();
	}
}
