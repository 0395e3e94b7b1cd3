/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The texts of the repository stand-in.
 */
package com.ibm.cic.common.core.repository;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.repository.Messages"; //$NON-NLS-1$

	public static String Repository_notLocal;
	public static String Repository_notFound;
	public static String Repository_noDescriptor;
	public static String Repository_unreadable;
	public static String Repository_gone;
	public static String RepositoryGroup_someNotOpened;
	public static String RepositoryGroup_noneOpened;
	public static String ServiceRepositories_notOpened;
	public static String Unavailable_defaultReason;
	public static String Beta_expired;
	public static String Beta_badDate;
	public static String Recommended_unavailable;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
