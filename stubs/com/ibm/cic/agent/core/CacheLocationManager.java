/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Keeps the shared resources (cache) location chosen for this run and whether it is taken from the
 * preferences; what the installed packages say about it is not read yet.
 */
package com.ibm.cic.agent.core;

import java.util.List;

public class CacheLocationManager {

	private static final CacheLocationManager INSTANCE = new CacheLocationManager();

	private String cacheLocation;
	private boolean settingCacheLocationByPreference;

	private CacheLocationManager() {
	}

	public static CacheLocationManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setCacheLocation(String location) {
		this.cacheLocation = location;
	}

	/** The shared resources location set for this run. */
	public synchronized String getCacheLocation() {
		if (cacheLocation == null) {
			throw new UnsupportedOperationException("CacheLocationManager.getCacheLocation"); //-NLS-1$
		}
		return cacheLocation;
	}

	/** Whether the shared resources location is set from the preferences rather than by the input. */
	public synchronized void setSettingCacheLocationByPreference(boolean byPreference) {
		this.settingCacheLocationByPreference = byPreference;
	}

	public synchronized boolean isSettingCacheLocationByPreference() {
		return settingCacheLocationByPreference;
	}

	public boolean isCacheLocationChangeable() {
		throw new UnsupportedOperationException("CacheLocationManager.isCacheLocationChangeable"); //-NLS-1$
	}

	public String getEclipseCacheLocation(List jobs) {
		throw new UnsupportedOperationException("CacheLocationManager.getEclipseCacheLocation"); //-NLS-1$
	}
}
