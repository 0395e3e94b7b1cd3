/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The engine's core message texts, loaded from Messages.properties beside this class.
 */
package com.ibm.cic.agent.internal.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.core.Messages"; //$NON-NLS-1$

	public static String Agent_unsatisfiedDependencies;
	public static String Agent_unsatisfiedDependenciesInNullProfile;
	public static String Agent_unsatisfiedDependenciesInProfile;
	public static String FixIsNotAvailable;
	public static String FixIsNotAvailableReason;
	public static String HigherVersionsNotAvailable_Install;
	public static String HigherVersionsNotAvailable_Update;
	public static String Input_FailedReadResponseFile;
	public static String NotAvailableFixesForPackageWarning;
	public static String OfferingIsNotAvailable;
	public static String OfferingsDoNotSupportGroupMode;
	public static String PackageOnlyForEntitled;
	public static String RegressionUpdateAndFixesNotAvailableWarnings;
	public static String Update_FixesNotAvailableForOfferingWarning;
	public static String Update_FixesNotAvailableWarning;

	// Texts of the stand-in itself.
	public static String Agent_adminRightsRequired;
	public static String Agent_recordFileNotWritable;
	public static String AgentUtil_noDataLocation;
	public static String AgentUtil_dataLocationNotCreated;
	public static String AgentUtil_dataLocationNotWritable;
	public static String AgentUtil_directoryNotWritable;
	public static String AgentUtil_zipFailed;
	public static String AgentPathValidator_symbolicLink;
	public static String BitMode_32bit;
	public static String BitMode_64bit;
	public static String BitMode_64bitAgentNotSupported;
	public static String BitMode_64bitAgentProblems;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
