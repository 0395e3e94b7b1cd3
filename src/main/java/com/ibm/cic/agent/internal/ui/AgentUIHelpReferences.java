/*
 * String constants for agent UI help references, each formed as the shared prefix plus a page,
 * view or wizard name. They are compile-time constants, so each value is built once, when the
 * class is compiled.
 */
package com.ibm.cic.agent.internal.ui;

/**
 * The category of agent ui help references 
 * The naming convention: com.ibm.cic.agent.ui.* The first portion of the name
 * must exactly match the plugin ID 
 * 
 */
public class AgentUIHelpReferences {

	/**
	 * The prefix ends in a dot, so it is not a bare plugin ID; concatenation gives values such as
	 * "com.ibm.cic.agent.ui.AvailableOfferingPage" with no extra separator. Changing this prefix
	 * changes every ID below.
	 */
	public static final String PLUGIN_ID = "com.ibm.cic.agent.ui."; //$NON-NLS-1$

	
	/**
	 * Separate from CONTEXT_InstallLocationPage further down: the two values differ,
	 * "AgentInstallLocationPage" against "InstallLocationPage", and so refer to different help
	 * entries.
	 */
	public static final String CONTEXT_AgentInstallLocationPage = PLUGIN_ID + "AgentInstallLocationPage"; //$NON-NLS-1$
	
	/**
	 * Offering and fix selection pages have distinct IDs, so each can point at its own help.
	 */
	public static final String CONTEXT_AvailableOfferingPage = PLUGIN_ID + "AvailableOfferingPage"; //$NON-NLS-1$
	public static final String CONTEXT_AvailableFixPage = PLUGIN_ID + "AvailableFixPage"; //$NON-NLS-1$
	
	/**
	 * Preference-page IDs; CONTEXT_Preferences further down is a separate, general "Preferences"
	 * entry.
	 */
	public static final String CONTEXT_AgentMainPreferencePage = PLUGIN_ID + "AgentMainPreferencePage"; //$NON-NLS-1$
	public static final String CONTEXT_FtpProxyPreferencePage = PLUGIN_ID + "FtpProxyPreferencePage"; //$NON-NLS-1$
	public static final String CONTEXT_HttpProxyPreferencePage = PLUGIN_ID + "HttpProxyPreferencePage"; //$NON-NLS-1$
	public static final String CONTEXT_NewAgentQSView = PLUGIN_ID + "NewAgentQSView"; //$NON-NLS-1$
	
	public static final String CONTEXT_DownloadCachePage = PLUGIN_ID + "DownloadCachePage"; //$NON-NLS-1$
	public static final String CONTEXT_PassportAdvantagePage = PLUGIN_ID + "PassportAdvantagePage"; //$NON-NLS-1$
	
	public static final String CONTEXT_Preferences = PLUGIN_ID + "Preferences"; //$NON-NLS-1$
	public static final String CONTEXT_InstallLocationPage = PLUGIN_ID + "InstallLocationPage"; //$NON-NLS-1$
	public static final String CONTEXT_MultipleProfileInstallLocationPage = PLUGIN_ID + "MultipleProfileInstallLocationPage"; //$NON-NLS-1$
	public static final String CONTEXT_BlockingProcessPage = PLUGIN_ID + "BlockingProcessPage"; //$NON-NLS-1$
	public static final String CONTEXT_NoOfferingAvailablePage = PLUGIN_ID + "NoOfferingAvailablePage"; //$NON-NLS-1$
	public static final String CONTEXT_NoUpdateAvailablePage = PLUGIN_ID + "NoUpdateAvailablePage"; //$NON-NLS-1$
	/**
	 * The rollback page ID sits among the update-related IDs but has its own value.
	 */
	public static final String CONTEXT_AvailableRollbackPage = PLUGIN_ID + "AvailableRollbackPage"; //$NON-NLS-1$
	public static final String CONTEXT_AvailableUpdatePage = PLUGIN_ID + "AvailableUpdatePage"; //$NON-NLS-1$
	/**
	 * Completion pages have one ID per wizard kind (install, license flex, license import, modify,
	 * rollback, uninstall, update); the summary and profile-selection groups below follow the same
	 * pattern.
	 */
	public static final String CONTEXT_InstallCompletionPage = PLUGIN_ID + "InstallCompletionPage"; //$NON-NLS-1$
	public static final String CONTEXT_LicenseFlexCompletionPage = PLUGIN_ID + "LicenseFlexCompletionPage"; //$NON-NLS-1$
	public static final String CONTEXT_LicenseImportCompletionPage = PLUGIN_ID + "LicenseImportCompletionPage"; //$NON-NLS-1$
	public static final String CONTEXT_ModifyCompletionPage = PLUGIN_ID + "ModifyCompletionPage"; //$NON-NLS-1$
	public static final String CONTEXT_RollbackCompletionPage = PLUGIN_ID + "RollbackCompletionPage"; //$NON-NLS-1$
	public static final String CONTEXT_UninstallCompletionPage = PLUGIN_ID + "UninstallCompletionPage"; //$NON-NLS-1$
	public static final String CONTEXT_UpdateCompletionPage = PLUGIN_ID + "UpdateCompletionPage"; //$NON-NLS-1$
	public static final String CONTEXT_EclipseLocationPage = PLUGIN_ID + "EclipseLocationPage"; //$NON-NLS-1$
	public static final String CONTEXT_LicenseFlexPage = PLUGIN_ID + "LicenseFlexPage"; //$NON-NLS-1$
	public static final String CONTEXT_LicenseImportPage = PLUGIN_ID + "LicenseImportPage"; //$NON-NLS-1$
	public static final String CONTEXT_LicenseImportSummaryPage = PLUGIN_ID + "LicenseImportSummaryPage"; //$NON-NLS-1$
	public static final String CONTEXT_LicenseUsagePage = PLUGIN_ID + "LicenseUsagePage"; //$NON-NLS-1$
	public static final String CONTEXT_InstallSummaryPage = PLUGIN_ID + "InstallSummaryPage"; //$NON-NLS-1$
	public static final String CONTEXT_ModifySummaryPage = PLUGIN_ID + "ModifySummaryPage"; //$NON-NLS-1$
	public static final String CONTEXT_RollbackSummaryPage = PLUGIN_ID + "RollbackSummaryPage"; //$NON-NLS-1$
	public static final String CONTEXT_UninstallSummaryPage = PLUGIN_ID + "UninstallSummaryPage"; //$NON-NLS-1$
	public static final String CONTEXT_UpdateSummaryPage = PLUGIN_ID + "UpdateSummaryPage"; //$NON-NLS-1$
	public static final String CONTEXT_UpdateProfileSelectionPage = PLUGIN_ID + "UpdateProfileSelectionPage"; //$NON-NLS-1$
	public static final String CONTEXT_RollbackProfileSelectionPage = PLUGIN_ID + "RollbackProfileSelectionPage"; //$NON-NLS-1$
	public static final String CONTEXT_ModifyProfileSelectionPage = PLUGIN_ID + "ModifyProfileSelectionPage"; //$NON-NLS-1$
	public static final String CONTEXT_LicensesByPackagePage = PLUGIN_ID + "LicensesByPackagePage"; //$NON-NLS-1$
	public static final String CONTEXT_InstalledOfferingsPage = PLUGIN_ID + "InstalledOfferingsPage"; //$NON-NLS-1$
	public static final String CONTEXT_ConditionalInstallPage = PLUGIN_ID + "ConditionalInstallPage"; //$NON-NLS-1$
	public static final String CONTEXT_CommonLocationPage = PLUGIN_ID + "CommonLocationPage"; //$NON-NLS-1$
	public static final String CONTEXT_LocaleLanguagePage = PLUGIN_ID + "LocaleLanguagePage"; //$NON-NLS-1$
	public static final String CONTEXT_FeatureSelectionPage = PLUGIN_ID + "FeatureSelectionPage"; //$NON-NLS-1$
	public static final String CONTEXT_ModifyLocaleLanguagePage = PLUGIN_ID + "ModifyLocaleLanguagePage"; //$NON-NLS-1$
	public static final String CONTEXT_EclipseStyleLicensePage = PLUGIN_ID + "EclipseStyleLicensePage"; //$NON-NLS-1$
	/**
	 * One ID for each wizard kind, plus a single-configuration page, for the case where a custom
	 * panel is missing; the suffix names which wizard the help belongs to.
	 */
	public static final String CONTEXT_MissingCustomPanelInstallWizard = PLUGIN_ID + "MissingCustomPanelInstallWizard"; //$NON-NLS-1$
	public static final String CONTEXT_MissingCustomPanelModifyWizard = PLUGIN_ID + "MissingCustomPanelModifyWizard"; //$NON-NLS-1$
	public static final String CONTEXT_MissingCustomPanelRollbackWizard = PLUGIN_ID + "MissingCustomPanelRollbackWizard"; //$NON-NLS-1$
	public static final String CONTEXT_MissingCustomPanelUninstallWizard = PLUGIN_ID + "MissingCustomPanelUninstallWizard"; //$NON-NLS-1$
	public static final String CONTEXT_MissingCustomPanelUpdateWizard = PLUGIN_ID + "MissingCustomPanelUpdateWizard"; //$NON-NLS-1$
	public static final String CONTEXT_MissingCustomPanelSingleConfigurationPage = PLUGIN_ID + "MissingCustomPanelSingleConfigurationPage"; //$NON-NLS-1$

	public static final String CONTEXT_AppearancePage = PLUGIN_ID + "AppearancePage"; //$NON-NLS-1$
	/**
	 * Unlike its neighbours, this line has no space before the NON-NLS marker, but the value is
	 * built in the same way.
	 */
	public static final String CONTEXT_InternetPreferencePage = PLUGIN_ID +  "InternetPreferencePage";//$NON-NLS-1$
	
	/**
	 * The constant name and its value differ in case: the value uses "ENurturePage", and only the
	 * value is part of the ID string.
	 */
	public static final String CONTEXT_EnurturePage = PLUGIN_ID + "ENurturePage"; //$NON-NLS-1$
	public static final String CONTEXT_UpdatesPreferencePage = PLUGIN_ID + "UpdatesPreferencePage"; //$NON-NLS-1$	
}
