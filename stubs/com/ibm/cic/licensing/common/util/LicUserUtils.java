/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.common.util;

import org.osgi.framework.Version;

/**
 * Helpers for licensing.
 */
public final class LicUserUtils {

	private LicUserUtils() {
	}

	/**
	 * @return the version without its qualifier (licenses cover major.minor.micro); null for null
	 */
	public static Version getMajorMinorMicroVersion(Version version) {
		if (version == null) {
			return null;
		}
		return new Version(version.getMajor(), version.getMinor(), version.getMicro());
	}
}
