/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The texts of the model helpers.
 */
package com.ibm.cic.common.core.model.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.model.utils.Messages"; //$NON-NLS-1$

	public static String PlatformFilter_noMatch;
	public static String SliceUtils_platformNotSupported;
	public static String SiteRepository_serviceUnavailable;
	public static String LicenseKind_perm;
	public static String LicenseKind_term;
	public static String LicenseKind_trial;
	public static String LicenseKind_nodelocked;
	public static String LicenseKind_floating;
	public static String LicenseKind_kit;
	public static String LicenseKind_none;
	public static String LicenseStatus_kit;
	public static String LicenseStatus_kitExpired;
	public static String LicenseStatus_declared;
	public static String LicenseStatus_expired;
	public static String LicenseStatus_none;
	public static String LicenseStatus_floatingRefused;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
