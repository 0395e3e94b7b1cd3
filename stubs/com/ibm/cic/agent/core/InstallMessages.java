/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The texts of the engine's install, uninstall, package group and log messages.
 */
package com.ibm.cic.agent.core;

import org.eclipse.osgi.util.NLS;

public class InstallMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.InstallMessages"; //$NON-NLS-1$

	public static String AgentUtil_defaultProfileName;

	public static String AgentUtil_locationOverlapsCommon;

	public static String AgentUtil_noInstallLocation;

	public static String Install_badPath;

	public static String Install_failed;

	public static String Install_fileNotDeleted;

	public static String Install_fileNotWritten;

	public static String Install_fixOfferingNotInstalled;

	public static String Install_folderNotCreated;

	public static String Install_historyNotWritten;

	public static String Install_noDescriptor;

	public static String Install_noProfile;

	public static String Install_noSavedVersion;

	public static String Install_problems;

	public static String Install_profileNotWritten;

	public static String Install_sourceMissing;

	public static String Install_task;

	public static String Log_dataPurged;

	public static String Log_fixRemoved;

	public static String Log_installDone;

	public static String Log_installSkipped;

	public static String Log_installStart;

	public static String Log_profileCreated;

	public static String Log_profileDeleted;

	public static String Log_restartRequested;

	public static String Log_savedPurged;

	public static String Log_uninstallDone;

	public static String Log_uninstallSkipped;

	public static String Log_uninstallStart;

	public static String Log_unknownFeature;

	public static String Log_versionKept;

	public static String Log_versionNotKept;

	public static String Profile_descriptorUnreadable;

	public static String Profile_eclipseLocationInUse;

	public static String Profile_eclipseLocationMissing;

	public static String Profile_fileUnreadable;

	public static String Profile_idInUse;

	public static String Profile_locationInUse;

	public static String Profile_locationIsFile;

	public static String Profile_locationNotAbsolute;

	public static String Profile_locationNotChangeable;

	public static String Profile_locationNotEmpty;

	public static String Profile_noInstallLocation;

	public static String Purge_preferences;

	public static String Purge_problems;

	public static String Uninstall_agent;

	public static String Applicability_problems;

	public static String Dependency_fixOfferingMissing;

	public static String Dependency_problems;

	public static String Uninstall_notInstalled;

	public static String Uninstall_problems;

	public static String Uninstall_task;

	static {
		NLS.initializeMessages(BUNDLE_NAME, InstallMessages.class);
	}

	private InstallMessages() {
	}
}
