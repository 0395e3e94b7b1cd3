/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.preferences.CicCommonSettings;

/**
 * Makes, once, the object that holds the platform-specific behaviour of a subclass: the Windows
 * policy on Windows (the Vista policy on Vista and later Windows), the Linux policy elsewhere.
 */
public abstract class AbstractPlatformPolicyFactory {

	private Object policy;

	/** @return the policy for Linux and other systems that are not Windows */
	protected abstract Object createLinuxPolicy();

	/** @return the policy for Windows */
	protected abstract Object createWindowsPolicy();

	/** @return the policy for Windows Vista and later; by default the Windows policy */
	protected Object createWindowsVistaPolicy() {
		return createWindowsPolicy();
	}

	/**
	 * @return the policy of the platform the agent runs on, made on the first call
	 */
	protected synchronized Object getPlatformPolicy() {
		if (policy == null) {
			if (!CicCommonSettings.isWindows()) {
				policy = createLinuxPolicy();
			} else if (isVistaOrLater()) {
				policy = createWindowsVistaPolicy();
			} else {
				policy = createWindowsPolicy();
			}
		}
		return policy;
	}

	private static boolean isVistaOrLater() {
		String version = System.getProperty("os.version", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		int dot = version.indexOf('.');
		try {
			return Integer.parseInt(dot < 0 ? version : version.substring(0, dot)) >= 6;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
