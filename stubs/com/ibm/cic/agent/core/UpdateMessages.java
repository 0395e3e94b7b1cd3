/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The texts of the engine's update, modify and agent self-update messages.
 */
package com.ibm.cic.agent.core;

import org.eclipse.osgi.util.NLS;

public class UpdateMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.UpdateMessages"; //$NON-NLS-1$

	public static String AgentRequirement_badRange;

	public static String AgentRequirement_notMet;

	public static String AgentUpdate_available;

	public static String AgentUpdate_done;

	public static String AgentUpdate_notAgent;

	public static String AgentUpdate_notNewer;

	public static String Location_isFile;

	public static String Location_missing;

	public static String Location_none;

	public static String Location_problems;

	public static String Modify_missingLocation;

	public static String Platform_notSupported;

	public static String Platform_notSupportedByGroup;

	public static String Regressing_olderThanFix;

	public static String Regressing_olderThanInstalled;

	public static String Regressing_inGroup;

	public static String Tolerance_problems;

	static {
		NLS.initializeMessages(BUNDLE_NAME, UpdateMessages.class);
	}

	private UpdateMessages() {
	}
}
