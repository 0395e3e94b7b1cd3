/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Texts are loaded from Messages.properties beside this class.
 */
package com.ibm.cic.agent.core.sharedUI;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.sharedUI.Messages"; //$NON-NLS-1$

	public static String AgentLogView_desCol;
	public static String AgentLogView_des_currentSession;
	public static String AgentLogView_des_logFile;
	public static String AgentLogView_messageIDCol;
	public static String AgentLogView_severityCol;
	public static String AgentUIAction_agentUpdateAvailable;
	public static String AgentUIAction_agentUpdateNotPossible;
	public static String Agent_AboutDlgTitle;
	public static String AvailableFixSection_noFixFoundMsg;
	public static String AvailableOfferingPage_newerIMMsg2;
	public static String AvailableOfferingSection_fixesFound;
	public static String AvailableOfferingSection_noUpdateMessage;
	public static String AvailableOfferingSection_oneFixFound;
	public static String AvailableOfferingSection_updateTitle_new;
	public static String AvailableUpdateSection_onlyFixesVersion;
	public static String ConditionalInstallPage_validationSuccess;
	public static String DataLocationDialog_Label;
	public static String DataLocationDialog_Message;
	public static String DataLocationDialog_ShellTitle;
	public static String DataLocationDialog_Title;
	public static String DetailsPage_title;
	public static String DownloadCachePreferencePage_CleanUp_CurrentStatus;
	public static String DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown;
	public static String DownloadCachePreferencePage_CleanUp_Label;
	public static String DownloadCachePreferencePage_PreserveCache_Label;
	public static String EnvironmentPage_commonLanguage;
	public static String EnvironmentPage_des;
	public static String EnvironmentPage_language;
	public static String EnvironmentPage_nonCommonLanguage;
	public static String EnvironmentPage_nonSupportedLangMsg;
	public static String EnvironmentPage_nonSupportedLangsMsg;
	public static String FeatureSelectionPage_invalidAvailableDiskSpace;
	public static String General_Summary_PackageGroupName;
	public static String InstallHistoryView_title;
	public static String InstallationHistoryView_activityCol;
	public static String InstallationHistoryView_dateCol;
	public static String InstallationHistoryView_offeringCol;
	public static String InstallationHistoryView_statusCol;
	public static String InstalledOfferingPage_validatePkgProgress;
	public static String LogFilterDialog_severityLabel;
	public static String NoOfferingAvailablePage_label1;
	public static String NoValidRecommendedUpdates;
	public static String PreferencePage_Internet_Note;
	public static String PreferencePage_Internet_NoteMsg;
	public static String PreferencePage_Internet_SSLGroup;
	public static String PreferencePage_Internet_SSLLabel;
	public static String PreferencePage_Internet_SessionNote;
	public static String PreferencePage_PPA_ProgressInfo;
	public static String PreferencePage_PPA_connectionFailedMsg;
	public static String ProfileSelectionPage_Permission_Check_ErrMsg;
	public static String ProgressDialog_Checking_Agent_Applicability;
	public static String ProgressDialog_Checking_Agent_Update;
	public static String ProgressDialog_Checking_Repositories;
	public static String ProgressDialog_Updating_Agent;
	public static String RebootCompletionPage_rebootInstallLabel;
	public static String RebootCompletionPage_rebootModifyLabel;
	public static String RebootCompletionPage_rebootRollbackLabel;
	public static String RebootCompletionPage_rebootUninstallLabel;
	public static String RebootCompletionPage_rebootUpdateLabel;
	public static String RollbackWizard_AvailableRollbackPage_NoRollback_Msg;
	public static String SingleConfigurationPage_allPackages;
	public static String UpdateAgent_Problems_Title;
	public static String UpdateValidationErrorDlg_msg;
	public static String UpdateValidationErrorDlg_title;
	public static String UpdateValidationWarningDlg_msg;
	public static String UpdateValidationWarningDlg_title;
	public static String WorkbenchRestartDlg_Msg;
	public static String WorkbenchRestartDlg_Title;
	public static String ActivityType_install;
	public static String ActivityType_uninstall;
	public static String ActivityType_modify;
	public static String ActivityType_update;
	public static String ActivityType_rollback;
	public static String ActivityStatus_ok;
	public static String ActivityStatus_warning;
	public static String ActivityStatus_error;
	public static String ActivityStatus_cancel;
	public static String ActivityStatus_unknown;
	public static String ActivityStatus_withMessage;
	public static String LogSeverity_error;
	public static String LogSeverity_warning;
	public static String LogSeverity_info;
	public static String LogSeverity_note;
	public static String LogSeverity_debug;
	public static String LogSeverity_unknown;
	public static String SharedUIUtils_defaultProductName;
	public static String SharedUIUtils_customPanelError;
	public static String SharedUIUtils_customPanelErrorForPackage;
	public static String SharedUIUtils_dataLocationEmpty;
	public static String SharedUIUtils_dataLocationNotAbsolute;
	public static String SharedUIUtils_dataLocationNotDirectory;
	public static String SharedUIUtils_dataLocationNotWritable;
	public static String SharedUIUtils_dataLocationCannotCreate;
	public static String AgentReopenRepositoryUtil_title;
	public static String AgentReopenRepositoryUtil_titleMessage;
	public static String AgentReopenRepositoryUtil_notHeld;
	public static String PrepareProblems;
	public static String DependencyProblems;
	public static String PrerequisiteChecker_offeringProblems;
	public static String PrerequisiteChecker_featureNeeds;
	public static String FeatureSetCheck_featuresRemoved;
	public static String FeatureSetCheck_problems;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
