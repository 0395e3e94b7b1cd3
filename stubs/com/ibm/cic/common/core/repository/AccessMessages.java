/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The texts of what a repository asks before it can be read: credentials, disks, nurture questions.
 */
package com.ibm.cic.common.core.repository;

import org.eclipse.osgi.util.NLS;

public class AccessMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.repository.AccessMessages"; //$NON-NLS-1$

	public static String Credentials_prompt;
	public static String Credentials_noPrompter;
	public static String Credentials_wrong;
	public static String Credentials_notGiven;
	public static String Disk_default;
	public static String Disk_noPrompter;
	public static String Disk_notGiven;
	public static String Disk_wrong;
	public static String Disk_noMarker;
	public static String Nurture_notLocal;
	public static String Nurture_unreadable;
	public static String Nurture_notWritten;

	static {
		NLS.initializeMessages(BUNDLE_NAME, AccessMessages.class);
	}

	private AccessMessages() {
	}
}
