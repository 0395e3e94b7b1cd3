/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Keeps the shared resources (cache) location chosen for this run and whether it is taken from the
 * preferences; until it is set, the location the stored package groups recorded (or a default) is used.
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

	/**
	 * The shared resources location set for this run; until one is set, the one recorded in a stored
	 * package group (profile data "cacheLocation"), else the folder "shared" in the user's home.
	 */
	public synchronized String getCacheLocation() {
		if (cacheLocation == null) {
			for (Profile profile : Agent.getInstance().getSortedProductProfiles(true)) {
				String location = profile.getCacheLocation();
				if (location != null && location.trim().length() > 0) {
					return location;
				}
			}
			return new java.io.File(System.getProperty("user.home"), "shared").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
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

	/**
	 * Whether the shared resources location may still be changed: while no product is installed,
	 * i.e. no package group other than the agent's and the licences' is stored (a group with
	 * nothing left installed is deleted).
	 */
	public boolean isCacheLocationChangeable() {
		return Agent.getInstance().getSortedProductProfiles(false).length == 0;
	}

	/**
	 * The shared resources location for installing the jobs: the one of this run (see
	 * {@link #getCacheLocation()}); the descriptors of the jobs' offerings name none of their own.
	 */
	public String getEclipseCacheLocation(List jobs) {
		return getCacheLocation();
	}
}
