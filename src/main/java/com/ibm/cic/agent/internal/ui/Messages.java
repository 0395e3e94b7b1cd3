/*
 * Holds the agent UI's user-facing text as public static String fields, one per message, with
 * names grouped by the prefix before the first underscore. No field is assigned where it is
 * declared. A static block at the end passes the bundle name and this class to
 * Statuses.ST.initializeMessages when the class is first initialized, and each field holds
 * whatever that call assigns, or the JVM default null if nothing does. Other code reads the fields
 * directly, for example Messages.AgentQSView_Install. The first such read triggers initialization,
 * so callers make no setup call of their own. The class has only a private constructor and no
 * methods, and it cannot be instantiated or subclassed.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.osgi.util.NLS;

/**
 * Extends the Eclipse NLS base class, which follows the convention that each public static String
 * field's name is the key looked up in a properties bundle. The class is final, so no subclass can
 * add or hide message fields. Every member is static, and an instance would carry no state of its
 * own.
 */
public final class Messages extends NLS {
	/**
	 * Bundle name given to the static block; it equals this class's own fully qualified name. It
	 * is the only field with an initializer, and being private it is read only by that block.
	 * Changing it changes which bundle name the loader receives, and so the source of every
	 * field's value.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.ui.Messages"; //$NON-NLS-1$
	//Agent
	public static String AgentQSView_Install;
	/**
	 * Every field from here down is public, static and non-final, with no initializer. Java
	 * rejects a static final field left unassigned, and the loader in the static block must be
	 * able to write these fields after they are declared. Until that write happens, each field
	 * reads as null.
	 */
	public static String AgentQSView_Manage;
	public static String AgentQSView_Update;
	public static String AgentQSView_Licenses;
	public static String AgentQSView_Uninstall;
	
	/**
	 * A field's name is its bundle key, so the key must match the name character for character,
	 * including case. Here AgentUIApplication_IncorrectCommandLine and
	 * AgentUIApplication_SessionAbortedMessage capitalize the part after the underscore while
	 * their neighbours do not, and their keys must do the same.
	 */
	public static String AgentUIApplication_anotherSessionFail;
	public static String AgentUIApplication_anotherSessionRunningTitle;
	public static String AgentUIApplication_anotherSessionTakeover;
	public static String AgentUIApplication_badPassphraseMessage;
	public static String AgentUIApplication_badPassphraseTitle;
	public static String AgentUIApplication_IncorrectCommandLine;
	public static String AgentUIApplication_serverPasswordDialogMessage;
	public static String AgentUIApplication_serverPasswordDialogTitle;
	public static String AgentUIApplication_SessionAbortedMessage;
	
	/**
	 * Declaration order has no effect on loading, because values are matched to fields by name and
	 * not by position. Fields can move between the comment-headed groups without changing what any
	 * of them holds.
	 */
	public static String AgentUI_IM_Name;
	public static String Agent_AboutMenu;
	public static String InstallHistoryDetailsPage_internalVersion;
	public static String InstallHistorySection_UpdateOffering;
	public static String LicenseTableColumnTitle_Expiration;
	public static String LicenseTableColumnTitle_License;
	public static String LicenseTableColumnTitle_Name;

	//Menu
	public static String AgentUIActionBarAdvisor_menubar_file;
	/**
	 * The prefix before the first underscore is only a naming habit. This window-title field sits
	 * among the menu-bar fields, and nothing in the class ties a prefix to the group it is listed
	 * under.
	 */
	public static String AgentUIWorkbenchWindowAdvisor_windowTitle;
	public static String AgentUIActionBarAdvisor_menubar_help;
	public static String AgentUIActionBarAdvisor_StopServerLabel;

	public static String CatalogPage_action_horizontal;
	public static String CatalogPage_action_vertical;

	public static String DetailsPage_availableTasks;
	public static String DetailsPage_moreInfo;
	public static String DetailsPage_licenseTitle;

	public static String ConfirmationPage_description;
	public static String ConfirmationPage_targetLocation;
	public static String ConfirmationPage_optionalFeatures;
	public static String ConfirmationPage_requiredSpace;

	public static String AbstractInstallWizard_restartTitle;
	//Agent Log View
	public static String AgentLogView_export_tooltip;
	/**
	 * Title and message fields such as AgentLogView_exportLogErrorTitle and
	 * AgentLogView_exportLogErrorMsg are separate keys, each looked up on its own. Text shown from
	 * such a pair depends on both keys being present in the bundle.
	 */
	public static String AgentLogView_exportDlgTitle;
	public static String AgentLogView_exportLogErrorTitle;
	public static String AgentLogView_exportLogErrorMsg;
	public static String AgentLogView_exportLogDlgTitle;
	public static String AgentLogView_exportLogConfirmMsg;
	public static String AgentLogView_exportLogErrorSameFile;
	public static String AgentLogView_filters;
	public static String AgentLogView_openLogFile;
	public static String AgentLogView_dateCol;
	public static String AgentLogView_viewCurrentLog_tooltip;

	//LogFilerDialog
	public static String LogFilterDialog_title;	public static String LogFilterDialog_severityError;
	/**
	 * LogFilterDialog_title shares the source line above with LogFilterDialog_severityError, but
	 * they are two separate fields, each needing its own key. Line layout plays no part in
	 * loading.
	 */
	public static String LogFilterDialog_severityWarning;
	public static String LogFilterDialog_severityNote;
	public static String LogFilterDialog_severityInfo;
	public static String LogFilterDialog_sourceLabel;
	public static String LogFilterDialog_selectAllBtn;
	public static String LogFilterDialog_deselectAllBtn;

	/**
	 * A name with no underscore, such as this one, AgentProgress or WindowingSystem, follows the
	 * same rule as the rest: the whole field name is the key.
	 */
	public static String ExportDataMenuItem;

	//Log Selection or Export
	public static String LogSection_zip_progress;
	public static String LogSection_zip_tooltip;
	public static String LogSection_zipErrorOccurred;
	public static String LogSection_zippingWasCanceled;

	//Open Log Dialog
	public static String OpenLogDialog_title;
	public static String OpenLogDialog_message;
	public static String OpenLogDialog_viewLogInSystemEditor;
	public static String OpenLogDialog_viewLogInLogView;
	public static String OpenLogDialog_doNotView;

	//No Log File Dialog
	public static String NoLogFileDialog_title;
	public static String NoLogFileDialog_message;

	//Display current Log Dialog
	public static String DisplayLogDialog_title;
	public static String DisplayLogDialog_error;

	//Details Dialog
	public static String LogViewDetails_dateLabel;
	public static String LogViewDetails_severityLabel;
	public static String LogViewDetails_msgLabel;
	public static String LogViewDetails_exceptionLabel;

	//Installation history
	public static String InstallHistoryView_des_for_profile;
	public static String InstallHistoryView_openHistoryFile_tooltip;
	public static String InstallHistoryView_historyFileNotExist;
	/**
	 * Matching is on the whole name, not a prefix. InstallHistoryView_historyFileNotExist_title is
	 * a different key from InstallHistoryView_historyFileNotExist, and one being present in the
	 * bundle says nothing about the other.
	 */
	public static String InstallHistoryView_historyFileNotExist_title;
	public static String InstallHistoryView_viewLogLabel;
	public static String InstallHistoryView_showAllHistoryLabel;
	public static String InstallHistoryView_showLogBtn_tooltip;
	public static String InstallHistoryView_showAllHistoryBtn_tooltip;
	public static String UpdateProfileSelectionPage_updateAllButton;
	public static String InstallationHistoryDetailsView_startTime;
	public static String InstallationHistoryDetailsView_endTime;
	public static String InstallationHistoryDetailsView_activity;
	public static String InstallationHistoryDetailsView_status;
	public static String InstallationHistoryDetailsView_offerings;

	/**
	 * Because the fields are static, one set of values exists for each loaded Messages class,
	 * shared by every reader. Whatever the static block assigns during class initialization is
	 * visible to any thread that reads a field afterwards, under the JVM's class-initialization
	 * rules, with no locking in this class.
	 */
	public static String AgentProgress;

	public static String ModifyWizard_modifying;
	public static String ModifyWizard_warningTitle;
	public static String ModifyWizard_warningMessage;
	public static String ModifyWizard_profilesTitle;
	public static String ModifyWizard_profilesDescription;
	public static String ModifyWizard_featuresTitle;
	public static String ModifyWizard_featuresDescription;

	//InstalledOfferingSection
	public static String InstalledOfferingSection_header;
	public static String InstalledOfferingSection_columnName;
	public static String InstalledOfferingSection_columnVersion;
	public static String InstalledOfferingSection_columnVendor;

	//AvailabeFixPage
	public static String AvailableFixPage_description;

	//AvailableFixSection
	public static String AvailableFixSection_fixCol;
	public static String AvailableFixSection_showRecommendedOnlyBtn;
	public static String AvailableFixSection_searchOtherFixes;
	public static String AvailableFixSection_noFixFoundBeforeCancel;
	public static String AvailableFixSection_noUpdateServiceRepMsg;
	public static String AvailableFixSection_filterMenu;
	public static String AvailableFixSection_tooltip_clear;
	public static String AvailableFixSection_tooltip_close;
	public static String AvailableFixSection_tooltip_inputText;

	//AvailableOfferingPage
	public static String AvailableOfferingPage_incompatibleOfferings;
	public static String AvailableOfferingPage_installedOffering;
	public static String AvailableOfferingPage_alreadyInstalledDialogTitle;
	public static String AvailableOfferingPage_diskInfo;
	public static String AvailableOfferingPage_dependencyException;
	public static String AvailableOfferingPage_cannotInstallPkg;
	public static String AvailableOfferingPage_cannotInstallPkgs;

	//AvailableOfferingSection
	public static String AvailableOfferingSection_header;
	public static String AvailableOfferingSection_columnPackage;
	public static String AvailableOfferingSection_columnInstalled;
	public static String AvailableOfferingSection_columnVendor;
	public static String AvailableOfferingSection_version;
	public static String AvailableOfferingSection_columnLicense;
	public static String AvailableOfferingSection_showAllVersions;
	public static String AvailableOfferingSection_isInstalled;
	public static String AvailableOfferingSection_willBeInstalled;
	public static String AvailableOfferingSection_notEntitled;
	/**
	 * This singular/multiple pair, like the other paired labels further down, is two independent
	 * keys. The class has no logic for choosing between them, so the code that reads them makes
	 * that choice.
	 */
	public static String AvailableOfferingSection_pkgSelected_single;
	public static String AvailableOfferingSection_pkgSelected_multi;

	//FeatureSelectionPage, FeatureSelectionSection
	public static String FeatureSelectionPage_restoreDefault;
	public static String FeatureSelectionPage_restoreInstalled;
	public static String FeatureSelectionPage_header;
	public static String FeatureSelectionPage_category_dependents;
	public static String FeatureSelectionPage_category_dependsOn;
	public static String FeatureSelectionPage_column_primaryFeatures;
	public static String FeatureSelectionPage_column_additionalFeatures;
	public static String FeatureSelectionPage_column_driveName;
	public static String FeatureSelectionPage_column_availableSpace;
	public static String FeatureSelectionPage_column_requiredSpace;
	public static String FeatureSelectionPage_column_totalSpace;
	public static String FeatureSelectionPage_column_temporarySpace;
	public static String FeatureSelectionPage_commonComponentLocation;
	public static String FeatureSelectionPage_installLocation;
	public static String FeatureSelectionPage_offeringResolveProcessWasCanceled;
	public static String FeatureSelectionPage_showDependencies;
	public static String FeatureSelectionPage_uncheckDependentsMessage;
	public static String FeatureSelectionPage_dependentsLegend;
	public static String FeatureSelectionPage_newFeature;
	public static String FeatureSelectionPage_expandAll;
	public static String FeatureSelectionPage_collapseAll;
	public static String FeatureSelectionPage_genericErrorOrWarningMsg;
	public static String FeatureSelectionPage_noDiskSpaceInfo;
	public static String FeatureSelectionPage_FeatureDependency_Error;
	public static String FeatureSelectionPage_FeatureDependency_Warning;

	//InstallLocationPage
	public static String InstallLocationPage_description;

	//InstallLocationSection
	public static String InstallLocationSection_header;
	public static String InstallLocationSection_columnName;
	public static String InstallLocationSection_columnLocation;
	public static String InstallLocationSection_columnBitMode;
	public static String InstallLocationSection_showExistingLocations;
	public static String InstallLocationSection_showNewLocation;

	//InstallLocationDetailsPage
	public static String InstallLocationDetailsPage_browseButton;
	public static String InstallLocationDetailsPage_installLocationNameLabel;
	public static String InstallLocationDetailsPage_installLocationLabel;
	public static String InstallLocationDetailsPage_installDialogTitle;
	public static String InstallLocationDetailsPage_installDialogMessage;
	public static String InstallLocationDetailsPage_installedPackages;
	public static String InstallLocationDetailsPage_diskspaceInfo;
	public static String InstallLocationDetailsPage_spaceTable_volumeName;
	public static String InstallLocationDetailsPage_spaceTable_availableSpace;
	public static String InstallLocationDetailsPage_bitModeLabel;

	//MoreInfo
	public static String MoreInfo_error;

	//SummaryPage
	public static String SummaryPage_environmentTitle;
	public static String SummaryPage_spaceSection_totalDownloadSize;
	public static String SummaryPage_spaceSection_totalInstallSize;
	public static String SummaryPage_spaceTable_availableSpace;
	public static String SummaryPage_installLocationDirectory;
	public static String SummaryPage_commonComponentLocation;
	public static String SummaryPage_diskInfo;
	public static String SummaryPage_diskNotFoundInfo;

	//InstallSummaryPage
	public static String InstallSummaryPage_featureTableTitle;
	public static String InstallSummaryPage_featureTable_col1;

	//ProfileSelectionSection
	public static String ProfileSelectionSection_header;
	public static String ProfileSelectionSection_description;
	public static String ProfileSelectionSection_locationName;
	public static String ProfileSelectionSection_locationDirectory;

	//UninstallWizard
	public static String UninstallWizard_profilesTitle;
	/**
	 * Java rejects two fields with the same name in one class, so declaring a key that already
	 * exists here fails to compile. That is the only duplicate check the class gets; the two
	 * UninstallWizard headings above introduce different fields.
	 */
	public static String UninstallWizard_profilesDescription;

	//UninstallWizard
	public static String UninstallWizard_uninstalling;

	//ConditionalInstallPage
	public static String ConditionalInstallPage_des;
	public static String ConditionalInstallPage_des2;
	public static String ConditionalInstallPage_error;
	public static String ConditionalInstallPage_errorMsg1;
	public static String ConditionalInstallPage_errorMsg2;

	//EnvironmentPage
	public static String EnvironmentPage_language_english;
	public static String EnvironmentPage_language_french;
	public static String EnvironmentPage_language_italian;
	/**
	 * Field names are used exactly as spelled here, and the bundle keys must use the same
	 * spelling. Renaming a field needs the same rename in the bundle and in every place that reads
	 * the field.
	 */
	public static String EnvironmentPage_language_simpliedChinese;
	public static String EnvironmentPage_language_russian;
	public static String EnvironmentPage_language_tranditionalChinese;
	public static String EnvironmentPage_language_german;
	public static String EnvironmentPage_language_japanese;
	public static String EnvironmentPage_language_polish;
	public static String EnvironmentPage_language_spanish;
	public static String EnvironmentPage_language_czech;
	public static String EnvironmentPage_language_hungarian;
	public static String EnvironmentPage_language_korean;
	public static String EnvironmentPage_language_portuguese;
	public static String EnvironmentPage_language_danish;
	public static String EnvironmentPage_language_arabic;
	public static String EnvironmentPage_language_greek;
	public static String EnvironmentPage_language_hebrew;
	public static String EnvironmentPage_language_turkish;
	public static String EnvironmentPage_language_romanian;
	public static String EnvironmentPage_language_pseudoTranslation;
	public static String EnvironmentPage_language_taggedEnglish;
	public static String EnvironmentPage_SelectAllButton;
	public static String EnvironmentPage_ClearAllButton;

	public static String InstallWizard_warningMessage;
	public static String InstallWizard_warningTitle;
	public static String InstallWizard_featuresDescription;

	//UninstallSummaryPage
	public static String UninstallSummaryPage_uninstallTitle;
	public static String UninstallSummaryPage_uninstallPackage;

	//ModifySummaryPage
	public static String ModifySummaryPage_addFeatureCol;
	public static String ModifySummaryPage_removeFeatureCol;

	//LicenseManagementWizard
	public static String LicenseManagementWizard_packagesTitle;
	public static String LicenseManagementWizard_packagesDescription;

	//LicenseManagementPage
	public static String LicenseManagementPage_columnName;
	public static String LicenseManagementPage_columnVendor;
	public static String LicenseManagementPage_columnLicenseType;
	public static String LicenseManagementPage_columnLicenseExpiration;
	public static String LicenseManagementPage_header;
	public static String LicenseManagementPage_installLumkitButton;
	public static String LicenseManagementPage_flexButton;
	public static String LicenseManagementPage_prepareCanceled;

	//LicenseFlexPage
	public static String LicenseFlexPage_header;
	public static String LicenseFlexPage_title;

	//LicenseUsagePage
	public static String LicenseUsagePage_header;
	public static String LicenseUsagePage_title;
	public static String LicenseUsagePage_addPkgFeatureOrGroupDlg_title;

	//LicenseImportPage
	public static String LicenseImportPage_header;
	public static String LicenseImportPage_path;
	public static String LicenseImportPage_browse;
	public static String LicenseImportPage_package;
	public static String LicenseImportPage_details;
	public static String LicenseImportPage_vendor;
	public static String LicenseImportPage_kind;
	public static String LicenseImportPage_invalidPath;
	public static String LicenseImportPage_notJarFile;
	public static String LicenseImportPage_noLicenses;
	public static String LicenseImportPage_wrongLicenseFile;
	public static String LicenseImportPage_wrongLicenseForFeatureGroup;
	public static String LicenseImportPage_wrongLicenseForFeature;

	//LicenseImportSummaryPage
	public static String LicenseImportSummaryPage_header;
	public static String LicenseImportSummaryPage_packages;

	//LicenseImportCompletionPage
	public static String LicenseImportCompletionPage_title;
	public static String LicenseImportCompletionPage_importedLicense;
	public static String LicenseImportCompletionPage_importFailed;
	public static String LicenseImportCompletionPage_result_success;
	public static String LicenseImportCompletionPage_result_cancel;
	public static String LicenseImportCompletionPage_result_fail;

	// LicenseFlexCompletionPage
	public static String LicenseFlexCompletionPage_title;
	public static String LicenseFlexCompletionPage_result_success;
	public static String LicenseFlexCompletionPage_result_cancel;
	public static String LicenseFlexCompletionPage_result_fail;

	//UpdateWizard
	public static String UpdateWizard_profilesDescription;
	public static String UpdateWizard_updatesDescription;
	public static String UpdateWizard_updatesDescriptionWithAvaliableFixes;

	//UninstallAction
	public static String UninstallAction_finishButtonLabel;

	//ModifyAction
	public static String ModifyAction_finishButtonLabel;

	//UpdateSummaryPage
	public static String UpdateSummaryPage_title;
	public static String UpdateSummaryPage_col1;
	public static String UpdateSummaryPage_col2;
	public static String UpdateSummaryPage_colFix;

	//AvailableUpdateSection
	public static String AvailableUpdateSection_updateCol;
	public static String AvailableUpdateSection_recommendedCol;
	public static String AvailableUpdateSection_dependencyCol;
	public static String AvailableUpdateSection_title;
	public static String AvailableUpdateSection_selectRecommendedBtn;
	public static String AvailableUpdateSection_progressMsg;
	public static String AvailableUpdateSection_version;
	public static String AvailableUpdateSection_installed;

	//CompletionPage
	public static String CompletionPage_viewLog;

	//InstallCompletionPage
	public static String InstallCompletionPage_title;
	/**
	 * The install, update, modify, uninstall and rollback completion fields each have their own
	 * success, cancel and fail entries rather than sharing one set. Each set must be complete on
	 * its own, and changing one wizard's entry leaves the others untouched.
	 */
	public static String InstallCompletionPage_result_success;
	public static String InstallCompletionPage_result_cancel;
	public static String InstallCompletionPage_result_fail;
	public static String InstallCompletionPage_result_completeWithError;
	public static String InstallCompletionPage_result_completeWithWarning;
	public static String InstallCompletionPage_installedPkgLabel;
	public static String InstallCompletionPage_installedPkgsLabel;
	public static String InstallCompletionPage_launchPkgLabel;
	public static String InstallCompletionPage_installPkgsFailLabel;
	public static String InstallCompletionPage_installPkgFailLabel;
	public static String InstallCompletionPage_notLaunchPkgButton;

	//UpdateCompletionPage
	public static String UpdateCompletionPage_title;
	public static String UpdateCompletionPage_result_success;
	public static String UpdateCompletionPage_result_completeWithWarning;
	public static String UpdateCompletionPage_result_cancel;
	public static String UpdateCompletionPage_result_fail;
	public static String UpdateCompletionPage_result_noUpdates;
	public static String UpdateCompletionPage_updateSuccessLabel;
	public static String UpdateCompletionPage_updatesSuccessLabel;
	public static String UpdateCompletionPage_updateFailLabel;
	public static String UpdateCompletionPage_updatesFailLabel;

	//ModifyCompletionPage
	public static String ModifyCompletionPage_title;
	public static String ModifyCompletionPage_result_success;
	public static String ModifyCompletionPage_result_completeWithWarning;
	public static String ModifyCompletionPage_result_cancel;
	public static String ModifyCompletionPage_result_fail;
	public static String ModifyCompletionPage_modificationSuccessLabel;
	public static String ModifyCompletionPage_modificationsSuccessLabel;
	public static String ModifyCompletionPage_modificationFailLabel;
	public static String ModifyCompletionPage_modificationsFailLabel;

	//UninstallCompletionPage
	public static String UninstallCompletionPage_title;
	public static String UninstallCompletionPage_result_success;
	public static String UninstallCompletionPage_result_completeWithWarning;
	public static String UninstallCompletionPage_result_cancel;
	public static String UninstallCompletionPage_result_fail;
	public static String UninstallCompletionPage_uninstallSuccessLabel;
	public static String UninstallCompletionPage_uninstallationsSuccessLabel;
	public static String UninstallCompletionPage_uninstallationFailLabel;
	public static String UninstallCompletionPage_uninstallationsFailLabel;
	/**
	 * The names ending in Fix are distinct keys from the otherwise identical names above them.
	 * Each of these four is looked up separately from its counterpart without the suffix.
	 */
	public static String UninstallCompletionPage_uninstallSuccessLabelFix;
	public static String UninstallCompletionPage_uninstallationsSuccessLabelFix;
	public static String UninstallCompletionPage_uninstallationFailLabelFix;
	public static String UninstallCompletionPage_uninstallationsFailLabelFix;

	//ConfirmExitDlg
	public static String ConfirmExitDlg_title;
	public static String ConfirmExitDlg_msg;

	//Detail Section
	public static String DetailSection_commonComponentLocation;
	public static String DetailSection_installLocationDirectory;
	public static String DetailSection_translations;
	public static String DetailSection_architecture;

	//Install Offering View
	public static String InstalledOfferingsDesc;
	public static String InstalledOfferingsView_col1;
	public static String InstalledOfferingsView_col2;
	public static String InstalledOfferingsView_col3;

	//CommomLocationPage
	public static String CommonLocationPage_description;
	public static String CommonLocationPage_desWithIM;
	public static String CommonLocationPage_informationMessage;
	public static String CommonLocationPage_commonLocationLabel;
	public static String CommonLocationPage_browseButton;
	public static String CommonLocationPage_commonDialogTitle;
	public static String CommonLocationPage_commonDialogMessage;
	public static String CommonLocationPage_enterCommonDirectory;
	public static String CommonLocationPage_invalidCommonDirectory;

	//EclipseLocation Page
	public static String EclipseLocationPage_description;
	public static String EclipseLocationPage_informationMessage;
	public static String EclipseLocationPage_eclipseTitle;
	public static String EclipseLocationPage_eclipseIDELabel;
	public static String EclipseLocationPage_eclipseJVMLabel;
	public static String EclipseLocationPage_eclipseBrowseButton;
	public static String EclipseLocationPage_browseTitle;
	public static String EclipseLocationPage_browseIDEDir;
	public static String EclipseLocationPage_nonEclipseLocation;
	public static String EclipseLocationPage_nonExistentEclipseIDELocationError;
	public static String EclipseLocationPage_nonExistentEclipseError;
	public static String EclipseLocationPage_ideLocation;
	public static String EclipseLocationPage_initializeEclipseTaskName;

	//ReopenRepositoryPrompter
	public static String AgentReopenRepositoryPrompter_VolumeRepo_prompt;
	public static String AgentReopenRepositoryPrompter_VolumeRepo_browseMessage;
	public static String AgentReopenRepositoryPrompter_prompt;
	public static String AgentReopenRepositoryPrompter_promptFix;
	public static String AgentReopenRepositoryPrompter_browseMessage;

	public static String ManageLicenseWizardPage_importLicenseLabel;
	public static String ManageLicenseWizardPage_configureLicenseLabel;

	public static String LicenseFlexCompletionPage_configLabel;
	public static String LicenseFlexCompletionPage_configLabels;
	public static String LicenseFlexCompletionPage_licenseName;
	public static String LicenseFlexCompletionPage_licenseType;
	public static String LicenseFlexCompletionPage_expirationDate;

	public static String ServiceRepository_useServiceRepLabel;
	public static String ServiceRepository_useServiceRepository;

	public static String AgentMainPreferencePage_Checking_Repository;

	public static String ViewLogDialog_InvalidLogFile;
	public static String ViewLogDialog_LogColLabel;
	public static String ViewLogDialog_LogFileNotExist;
	public static String ViewLogErrorDialog_unexpectedErrorOccurred;
	public static String RestartProfileMsg;

	public static String InstallLocationPage_offeringInterdependencyError_multipleProfiles;
	public static String InstallLocationPage_offeringInterdependencyError_singleProfile;
	public static String InstallLocationPage_offeringInterdependencyErrorPackageOnly_multipleProfiles;
	public static String InstallLocationPage_offeringInterdependencyErrorPackageOnly_singleProfile;
	public static String InstallLocationPage_NoProfile_multipleJobs;
	public static String InstallLocationPage_NoProfile_singleJob;
	public static String IgnoreCloseDialog_title;
	public static String IgnoreCloseDialog_message;
	/**
	 * The _new suffix is simply part of the key, so these names match only bundle entries that
	 * also carry it.
	 */
	public static String AvailableOfferingSection_checkForLatest_new;
	public static String AvailableOfferingSection_updateFoundMessage_new;
	public static String AvailableOfferingSection_oneUpdateFoundMsg;
	public static String AvailableOfferingSection_noUpdateServiceRepMsg;
	public static String AvailableOfferingSection_noUpdateBeforeCancel;
	public static String AvailableOfferingSection_oneUpdateFoundBeforeCancel;
	public static String AvailableOfferingSection_updateFoundBeforeCancel;
	public static String AvailableOfferingSection_clickShowAllAction;
	public static String AvailableOfferingSection_oneFixFoundBeforeCancel;
	public static String AvailableOfferingSection_fixesFoundBeforeCancel;
	public static String AvailableOfferingSection_fixesFoundAction;
	public static String AvailableOfferingPage_offeringInstalledDlg_Continue;
	public static String AvailableOfferingPage_offeringInstalledDlg_Cancel;
	public static String SummaryPage_eclipseIDELabel;
	public static String SummaryPage_eclipseJVMLabel;
	/**
	 * The DownloadCachePreferencePage fields are split between this spot and the older block near
	 * the end. Position does not matter, since every field is found by name.
	 */
	public static String DownloadCachePreferencePage_CleanUp_Button;
	public static String DownloadCachePreferencePage_PreserveCache_Button;
	//Rollback Wizard
	public static String AgentQSView_Rollback;
	public static String RollbackWizard_Rollbacking;
	public static String RollbackWizard_RollbackButtonLabel;
	public static String RollbackWizard_ProfilePage_Title;
	public static String RollbackWizard_ProfilePage_Desc;
	public static String RollbackWizard_AvailableRollbackPage_Title;
	public static String RollbackWizard_AvailableRollbackPage_Desc;
	public static String RollbackWizard_AvailableRollbackPage_NoRollback_Title;
	public static String RollbackWizard_AvailableRollbackPage_RollbackCol;
	public static String RollbackWizard_SummaryPage_RollbackSection;
	public static String RollbackWizard_SummaryPage_Col1;
	public static String RollbackWizard_SummaryPage_Col2;
	public static String RollbackWizard_CompletionPage_Success;
	public static String RollbackWizard_CompletionPage_completeWithWarning;
	public static String RollbackWizard_CompletionPage_cancel;
	public static String RollbackWizard_CompletionPage_fail;
	public static String RollbackWizard_CompletionPage_RollbackSuccessLabel;
	public static String RollbackWizard_CompletionPage_RollbacksSuccessLabel;
	public static String RollbackWizard_CompletionPage_RollbacksFailLabel;
	public static String RollbackWizard_CompletionPage_RollbackFailLabel;
	public static String SummaryPage_CollectionResult_Title;
	public static String SummaryPage_CollectionResult_TabelTitle;
	public static String SummaryPage_CollectionResult_Col1;
	public static String SummaryPage_CollectionResult_Col2;
	public static String ProgressDialog_collectingFile;
	public static String UpdateValidationFailed_msg;
	public static String DetailsSection_RepositoryLabel;
	public static String DetailsSection_ResolvedProblemLabel;
	public static String ProgressDialog_Loading_Repositories;
	public static String ProfileDetailsPage_InstalledPkgs;
	public static String InstalledOfferingPage_cannotUninstallPkg;
	public static String AvailableRollbackPage_cannotRollbackPkg;
	public static String AvailableUpdatePage_cannotUpdatePkg;
	public static String AvailableUpdatePage_searchFixes;
	public static String AvailableOfferingPage_agentLicensenType;
	public static String AgentInstallLocationPage_desc;
	public static String AgentInstallLocationPage_locationLabel;
	public static String AgentInstallLocationPage_browseButton;
	public static String AgentInstallLocationPage_warningMsg;
	public static String AgentInstallLocationDlg_msg;
	public static String AgentInstallLocationPage_invalidJobs;
	public static String InstallCompletionPage_imInstalled;
	public static String InstalledOfferingPage_uninstallIM_msg;
	public static String InstallCompletionPage_restartNewIM;
	public static String InstallCompletionPage_restartImFinishLabel;
	public static String ConditionalInstallPage_refreshButton;
	public static String NoOfferingAvailablePage_repLink;
	public static String NoOfferingAvailablePage_UpdateOffering;
	public static String NoOfferingAvailablePage_passportAdvantageLink;
	public static String NoOfferingAvailablePage_proxyLink;
	public static String NoOfferingAvailablePage_refreshLink;
	public static String NoOfferingAvailablePage_serviceRepForInstalledPkg;
	public static String NoOfferingAvailablePage_label2;
	public static String NoOfferingAvailablePage_fireWallLabel;
	public static String InstallLocationPage_des_extensions;
	public static String InstallCanceledTitle;
	public static String InstallFailedTitle;
	public static String InstallCanceledMsg;
	public static String InstallFailedMsg;
	public static String KeepDownloadedMsgForInstall;
	public static String ModifyCanceledTitle;
	public static String ModifyFailedTitle;
	public static String ModifyCanceledMsg;
	public static String ModifyFailedMsg;
	public static String KeepDownloadedMsgForModify;
	public static String UpdateCanceledTitle;
	public static String UpdateFailedTitle;
	public static String UpdateCanceledMsg;
	public static String UpdateFailedMsg;
	public static String KeepDownloadedMsgForUpdate;
	public static String RollbackCanceledTitle;
	public static String RollbackFailedTitle;
	public static String RollbackCanceledMsg;
	public static String RollbackFailedMsg;
	public static String KeepDownloadedMsgForRollback;
	public static String UninstallCanceledTitle;
	public static String UninstallFailedTitle;
	public static String UninstallCanceledMsg;
	public static String UninstallFailedMsg;
	public static String KeepDownloadedMsgForUninstall;
	public static String AvailableOfferingPage_packageInstalled;
	public static String AvailableOfferingPage_anotherVersionInstalled;
	public static String AvailableOfferingPage_pkgInstalled_whatToDo;
	public static String AvailableOfferingPage_pkgInstalled_whatToDo_wizardMode;
	public static String AvailableOfferingPage_singlePkgIntalled;
	public static String AvailableOfferingPage_multiplePkgInstalled;
	public static String SingleConfigurationPage_des;
	public static String SingleConfigurationPage_panelTitle;
	public static String SingleConfigurationPage_commonConfigForProfile;
	public static String GetInitDataParserError;
	public static String AvailableOfferingPage_installedPkg_singleton;
	public static String AvailableOfferingPage_anotherPkg_singleton;
	public static String AvailableOfferingPage_singleton_multiple;
	public static String AvailableOfferingPage_singletonPkg_whatToDo;
	public static String AvailableOfferingPage_singletonPkg_whatToDo_wzdMode;
	/**
	 * The digit in col0, col1 and col2 is only part of each key. Nothing here links it to a column
	 * index, so each of the three needs its own bundle entry.
	 */
	public static String PreferencePage_PPA_connectButton;
	public static String PreferencePage_PPA_selectSiteMsg;
	public static String PreferencePage_PPA_siteLabel;
	public static String PreferencePage_PPA_siteTable_col0;
	public static String PreferencePage_PPA_siteTable_col1;
	public static String PreferencePage_PPA_siteTable_col2;
	public static String PreferencePage_PPA_refreshSite;
	public static String PreferencePage_Internet_NonsecureModeButton;
	public static String PreferencePage_Internet_Permanent;
	public static String PreferencePage_Internet_SessionOnly;
	public static String PreferencePage_Appearance_InternalVersion;
	public static String FeatureSelectionPage_noteLabel;
	public static String FeatureSelectionPage_validateFeaturesProgress;
	public static String FeatureSelectionPage_validateFeaturesCancel;

	public static String RebootCompletionPage_rebootNow;
	public static String RebootCompletionPage_rebootLater;
	public static String NoUpdateAvailablePage_label1;
	public static String NoUpdateAvailablePage_repLink;
	public static String NoUpdateAvailablePage_fireWallLabel;
	public static String NoUpdateAvailablePage_checkServiceRep;
	public static String NoUpdateAvailablePage_noUpdate;
	public static String NoUpdateAvailablePage_searchedRep;
	public static String NoUpdateAvailablePage_notEntitled;
	public static String InstallCompletionPage_configLicenseMsg;
	public static String AvailableOfferingDetailPage_offeringRequiresAdminRights;
	public static String AvailableOfferingDetailPage_supportOSMsg;
	public static String importPermanentOffering_browseOrSearch;
	public static String importPermanentOffering_checkRepositories;
	public static String importPermanentOffering_serachButton;
	public static String importPermanentOffering_noPEKOfferingFound;
	public static String importPermanentOffering_repositoriesNotAccessible;
	public static String importPermanentOffering_repositoryPage;
	public static String customPanelInternalError;
	public static String AvailableOfferingPage_ppaMsg;
	public static String NoMoreInfoDlg_title;
	public static String NoMoreInfoDlg_message;
	public static String MoreInfoDlg_errorMsg;
	public static String EntitlementHelpDlg_errorMsg;
	public static String AgentQSView_Install_description;
	public static String AgentQSView_Update_description;
	public static String AgentQSView_Modify_description;
	public static String AgentQSView_ManageLicense_tooltip;
	public static String AgentQSView_Rollback_tooltip;
	public static String AgentQSView_Uninstall_tooltip;
	public static String AgentUIUtils_restartTitle;
	public static String AgentUIUtils_restartMessage;
	public static String AgentUIUtils_restartPackageMessage;
	public static String DetailsPage_diskNotFound;
	public static String DetailsPage_disksInDiskSet;
	public static String SummaryPage_diskInfoMsg;
	public static String SummaryPage_diskInfoMsgAction_rep;
	public static String SummaryPage_diskInfoMsgAction_detail;
	public static String WindowingSystem;
	public static String MenuOpenLabel;
	public static String MenuItem_InstallPackages;
	public static String MenuItem_CheckForUpdates;
	public static String MenuItem_ModifyPackages;
	public static String MenuItem_LicenseManagement;
	public static String MenuItem_Rollback;
	public static String MenuItem_Uninstall;
	public static String MenuItem_Tooltip_InstallPackages;
	public static String MenuItem_Tooltip_CheckForUpdates;
	public static String MenuItem_Tooltip_ModifyPackages;
	public static String MenuItem_Tooltip_LicenseManagement;
	public static String MenuItem_Tooltip_Rollback;
	public static String MenuItem_Tooltip_Uninstall;
	public static String ENurturePage_PageTitle;
	public static String ENurturePage_PageDescription;
	public static String ENurturePage_QuestionNotAnsweredError;
	public static String ENurturePage_QuestionsNotAvailable;
	public static String ENurturePage_QuestionForOfferingTitle;
	public static String ZipFilesDialog_zipDlgTitle;
	public static String ZipFilesDialog_zipFileBrowse;
	public static String ZipFilesDialog_zipFileBrowseTitle;
	public static String ZipFilesDialog_zipFileDlgTitle;
	public static String ZipFilesDialog_zipFileErrorMsg;
	public static String ZipFilesDialog_zipFileLabel;
	public static String ZipFilesDialog_zipFileMsg;
	public static String ZipFilesDialog_zipFileWarningMsg;
	public static String ZipFilesDialog_overrideWarningTitle;
	public static String ZipFilesDialog_overrideWarningMsg;
	public static String ZipFilesDialog_description;
	public static String UpdatesPreferencePage_updatesLabel;
	/**
	 * Java identifiers may contain a dollar sign, so LauncherFactory_duplicateLauncherId$uid and
	 * the other $-suffixed names are ordinary fields, separate from the same names without the
	 * suffix. Their bundle keys must carry the identical $ suffix.
	 */
	public static String LauncherFactory_duplicateLauncherId;
	public static String LauncherFactory_duplicateLauncherId$uid;
	public static String LauncherFactory_launcherBindingError;
	public static String LauncherFactory_launcherBindingError$uid;
	public static String LauncherFactory_pathAttrDeprecated;
	public static String LauncherFactory_pathAttrDeprecated$uid;
	public static String LauncherFactory_problemLaunchingProgram;
	public static String LauncherFactory_noPathAttrOrExecError;
	public static String LauncherFactory_noPathAttrOrExecError$uid;
	public static String MultipleProfileInstallLocationPageDes;
	public static String MultipleProfileExistingEclipseDes;
	public static String MultipleProfileLocaleLangDes_2;
	public static String RegressingUpdateWarning_viewDetailMsgNoLink;
	public static String BlockingProcessPage_BtnStopAll;
	public static String BlockingProcessPage_BtnRefresh;
	public static String BlockingProcessPage_ColProcessName;
	public static String BlockingProcessPage_ColProcessId;
	public static String BlockingProcessPage_Title;
	public static String BlockingProcessPage_SummaryWarning;
	public static String BlockingProcessPage_SearchProgress;
	public static String BlockingProcessPage_ProcessCannotBeFoundWarning;
	public static String BlockingProcessPage_ProcessCannotBeFoundWarning$uid;
	/**
	 * BlockingProcessPage_ProcessCannotBeFoundWarning has three suffixed companions, $uid,
	 * $explanation and $useraction. Each is matched by its full name and loaded independently of
	 * the base field and of the others.
	 */
	public static String BlockingProcessPage_ProcessCannotBeFoundWarning$explanation;
	public static String BlockingProcessPage_ProcessCannotBeFoundWarning$useraction;
	public static String GeneratedSWTCustomPanel_BrowseDirectory;
	public static String GeneratedSWTCustomPanel_BrowseFile;
	public static String MenuItem_OpenPreferences;
	public static String MenuItem_Tooltip_OpenPreferences;
	public static String StartUp_DispalyFailedToInitialize;
	public static String StopServerAction_ConfirmMessage;
	public static String EntitlementHelpLabel;
	public static String EnterpriseDeploymentToolsDlg_Title;
	public static String EnterpriseDeploymentToolsDlg_Title_2;
	public static String EnterpriseDeploymentToolsDlg_Des;
	public static String EnterpriseDeploymentToolsDlg_PortableButton;
	public static String EnterpriseDeploymentToolsDlg_PortableDes;
	public static String EnterpriseDeploymentToolsDlg_RFButton;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallBtn;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallDir;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallDir_Error;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallDir_dlg_title;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallDir_dlg_des;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallFile;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallFile_dlg_title;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallFile_dlg_des;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallFile_Error;
	public static String EnterpriseDeploymentToolsDlg_RFInstalledPkg;
	public static String EnterpriseDeploymentToolsDlg_RFPkgs;
	public static String EnterpriseDeploymentToolsDlg_RFSkipInstallFile_Des;
	public static String EnterpriseDeploymentToolsDlg_RecoverButton;
	public static String ResponseFileGenerator_Wizard_Title;
	public static String ResponseFileGenerator_Wizard_Action;
	public static String ResponseFileGenerator_InstalledPkgPage_Title;
	public static String ResponseFileGenerator_InstalledPkgPage_Des;
	public static String ResponseFileGenerator_ResponseFilePage_Title;
	public static String ResponseFileGenerator_ResponseFilePage_Des;
	public static String ResponseFileGenerator_ResponseFilePage_Label;
	public static String ResponseFileGenerator_ResponseFilePage_Warning;
	public static String ResponseFileGenerator_ResponseFilePage_Dir_Error;
	public static String ResponseFileGenerator_ResponseFilePage_XML_File;
	public static String ResponseFileGenerator_BrowseFileDlg_Title;
	public static String ResponseFileGenerator_CompletionPage_Result_Success;
	public static String ResponseFileGenerator_CompletionPage_Result_Failure;
	public static String ResponseFileGenerator_RepPage_Des;
	public static String ResponseFileGenerator_PkgPage_Des;
	public static String ResponseFileGenerator_FixPage_Des;
	public static String ResponseFileGenerator_FixPage_ContainerNode;
	public static String DataLocationDialog_DirectoryDialogTitle;
	public static String DataLocationDialog_DirectoryDialogMessage;
	public static String UnsatisfiedOfferingCapabilityDuringInstall;

	// Used by older pages and dialogs that are still compiled.
	public static String AgentUI_MultipleWarnings;
	/**
	 * The ConfigToolDlg fields parallel several EnterpriseDeploymentToolsDlg names above, with
	 * ResponseFile where those have RF. They are distinct keys, so changing the text of one set
	 * does not change the other.
	 */
	public static String ConfigToolDlg_Des;
	public static String ConfigToolDlg_PortableButton;
	public static String ConfigToolDlg_ResponseFileSkipInstallBtn;
	public static String ConfigToolDlg_ResponseFileSkipInstallDir;
	public static String ConfigToolDlg_ResponseFileSkipInstallDir_Error;
	public static String ConfigToolDlg_ResponseFileSkipInstallDir_dlg_des;
	public static String ConfigToolDlg_ResponseFileSkipInstallDir_dlg_title;
	public static String ConfigToolDlg_ResponseFileSkipInstallFile;
	public static String ConfigToolDlg_ResponseFileSkipInstallFile_Des;
	public static String ConfigToolDlg_ResponseFileSkipInstallFile_Error;
	public static String ConfigToolDlg_ResponseFileSkipInstallFile_dlg_title;
	public static String ConfigToolDlg_Title;
	public static String ConfigToolDlg_Title_2;
	/**
	 * The same whole-name rule applies to
	 * DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown and
	 * DownloadCachePreferencePage_CleanUp_CurrentStatus. Each has its own key, and a missing entry
	 * for one does not affect the other.
	 */
	public static String DownloadCachePreferencePage_CleanUp_CurrentStatus;
	public static String DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown;
	public static String DownloadCachePreferencePage_CleanUp_Label;
	public static String DownloadCachePreferencePage_PreserveCache_Label;
	public static String EnvironmentPage_des;
	public static String EnvironmentPage_error;
	public static String EnvironmentPage_language;
	public static String EnvironmentPage_languageTitle;
	/**
	 * InstallWizard_featuresTitle is declared far from InstallWizard_featuresDescription, and
	 * EnvironmentPage_des far from the EnvironmentPage_language fields. That placement is
	 * harmless, since grouping in this file has no runtime effect.
	 */
	public static String InstallWizard_featuresTitle;
	public static String InstalledUpdatesSection_columnName;
	public static String InstalledUpdatesSection_columnVendor;
	public static String InstalledUpdatesSection_columnVersion;
	/**
	 * The static block after this last field runs once per class load, on the first read of any
	 * field, because none is a compile-time constant. It sits after every declaration: under
	 * Java's textual initialization order, a field given an initializer below the block would
	 * overwrite whatever Statuses.ST.initializeMessages assigned. If that call throws, the first
	 * access fails with ExceptionInInitializerError, and later accesses fail with
	 * NoClassDefFoundError.
	 */
	public static String InstalledUpdatesSection_header;
	static {
		// initialize resource bundle
		Statuses.ST.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private and empty, because the class exists only for its static fields
	 * and no instance is ever needed. Together with final on the class, it keeps outside code from
	 * creating an instance or subclassing it.
	 */
	private Messages() {
	}
}
