/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.preferences;

import java.io.File;

/**
 * Settings of the whole run: the data location, the access rights mode and switches from the
 * command line.
 */
public final class CicCommonSettings {

	/**
	 * The system property that names the data location, the folder in which the agent keeps
	 * everything it records.
	 */
	public static final String APP_DATA_LOCATION_PROPERTY = "cic.appDataLocation"; //$NON-NLS-1$

	/**
	 * The rights the agent runs with.
	 */
	public enum AccessRightsMode {
		/** For all users of the computer; needs an administrator. */
		ADMIN("admin"), //$NON-NLS-1$
		/** For the current user only. */
		NON_ADMIN("nonAdmin"), //$NON-NLS-1$
		/** For a group of users sharing the installation. */
		GROUP("group"); //$NON-NLS-1$

		private final String name;

		private AccessRightsMode(String name) {
			this.name = name;
		}

		public boolean isAdminMode() {
			return this == ADMIN;
		}

		public boolean isNonAdminMode() {
			return this == NON_ADMIN;
		}

		public boolean isGroupMode() {
			return this == GROUP;
		}

		/** @return the name used on the command line */
		@Override
		public String toString() {
			return name;
		}

		/** @return the mode of the name (any case), or null when there is none of that name */
		public static AccessRightsMode fromName(String name) {
			for (AccessRightsMode mode : values()) {
				if (mode.name.equalsIgnoreCase(name)) {
					return mode;
				}
			}
			return null;
		}
	}

	private static AccessRightsMode accessRightsMode;

	private static boolean ignoreRepositoryDigest;

	private CicCommonSettings() {
	}

	/**
	 * @return the data location: the system property {@value #APP_DATA_LOCATION_PROPERTY} when it is
	 *         set, else the folder ".cic-agent" in the user's home
	 */
	public static String getApplicationDataLocation() {
		String location = System.getProperty(APP_DATA_LOCATION_PROPERTY);
		if (location != null && location.trim().length() > 0) {
			return new File(location.trim()).getAbsolutePath();
		}
		return new File(System.getProperty("user.home"), ".cic-agent").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets the access rights mode from its name ("admin", "nonAdmin" or "group", any case). Null
	 * or an unknown name gives the mode of the user who runs the agent (see
	 * {@link #getAccessRightsMode()}).
	 */
	public static synchronized void setAccessRightsMode(String mode) {
		accessRightsMode = mode == null ? null : AccessRightsMode.fromName(mode.trim());
	}

	/**
	 * @return the access rights mode set, or when none is set: admin for the superuser outside
	 *         Windows, else non-admin
	 */
	public static synchronized AccessRightsMode getAccessRightsMode() {
		if (accessRightsMode != null) {
			return accessRightsMode;
		}
		if (!isWindows() && "root".equals(System.getProperty("user.name"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return AccessRightsMode.ADMIN;
		}
		return AccessRightsMode.NON_ADMIN;
	}

	/** Sets whether the digests of repository files are left unchecked. */
	public static synchronized void setIgnoreRepositoryDigest(boolean ignore) {
		ignoreRepositoryDigest = ignore;
	}

	/** @return whether the digests of repository files are left unchecked */
	public static synchronized boolean isIgnoreRepositoryDigest() {
		return ignoreRepositoryDigest;
	}

	/** @return whether the agent runs on Windows */
	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
