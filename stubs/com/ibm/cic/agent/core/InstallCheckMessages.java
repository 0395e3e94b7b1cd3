/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The texts of the engine's checks before an install: feature selection, bundles, downloads.
 */
package com.ibm.cic.agent.core;

import org.eclipse.osgi.util.NLS;

public class InstallCheckMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.InstallCheckMessages"; //$NON-NLS-1$

	public static String Features_selectionProblems;

	public static String Features_requiredNotSelected;

	public static String Features_notApplicable;

	public static String Features_requiresNotSelected;

	public static String Features_requiresNotApplicable;

	public static String Features_noneSelected;

	public static String Offerings_sameId;

	public static String Offerings_extensionWithoutBase;

	public static String BitMode_conflict;

	public static String Entitlement_unavailable;

	public static String Profiles_alreadyHolds;

	public static String Cache_notSet;

	public static String Cache_isFile;

	public static String Cache_notChangeable;

	public static String Downloads_task;

	public static String Downloads_failed;

	public static String Bundles_notFound;

	public static String Bundles_classNotLoaded;

	static {
		NLS.initializeMessages(BUNDLE_NAME, InstallCheckMessages.class);
	}

	private InstallCheckMessages() {
	}
}
