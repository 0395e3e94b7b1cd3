/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The texts of the stand-in's response files (reading, writing, the jobs they name), from Messages.properties.
 */
package com.ibm.cic.agent.core.internal.response;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.internal.response.Messages"; //$NON-NLS-1$

	public static String Response_cannotRead;
	public static String Response_notAnInput;
	public static String Response_unknownWizard;
	public static String Response_missingAttribute;
	public static String Response_cannotWrite;
	public static String Response_noRepositoryOpened;
	public static String Response_someRepositoriesNotOpened;
	public static String Input_noInputFile;
	public static String Input_logged;
	public static String Input_noCommandGroups;
	public static String Jobs_problems;
	public static String Jobs_offeringNotFound;
	public static String Jobs_fixNotFound;
	public static String Jobs_featureNotFound;
	public static String Jobs_profileNotFound;
	public static String Jobs_notInstalled;
	public static String Jobs_notInstalledAnywhere;
	public static String Jobs_installedInSeveral;
	public static String Jobs_noEarlierVersion;
	public static String Record_written;
	public static String Generate_notInstalled;
	public static String Generate_notInRepositories;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
