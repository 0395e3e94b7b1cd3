/*
 * Holds the user-interface texts as public static String fields that NLS fills in once, when the
 * class is first initialized, from the properties bundle named by BUNDLE_NAME; each field takes
 * the value of the key with its own name. Other classes read the fields directly, for example
 * CommonUIUtils returns CommonUIUtils_titleError for an error status, and texts with placeholders
 * are filled in with NLS.bind.
 */
package com.ibm.cic.common.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the common user-interface code, loaded from Messages.properties beside this
 * class.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle; moving or renaming Messages.properties means changing
	 * this string, or the fields no longer get their texts.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.ui.internal.Messages"; //$NON-NLS-1$

	/**
	 * Each field name is its bundle key, so renaming a field without renaming its key in the
	 * properties file leaves that field without its text.
	 */
	public static String AboutDialog_architecture;
	public static String AboutDialog_internalVersion;
	public static String AboutDialog_plugins;
	public static String AboutDialog_title;
	public static String AboutDialog_version;
	public static String AbstractCicWizardView_confirmCancelMessage;
	public static String AbstractCicWizardView_confirmCancelTitle;
	public static String AddRepositoryDialog_browseBtn;
	public static String AgentProperties_RepositoriesPrefs_button_credentials;
	public static String BaseEclipseStyleLicensePage_accept;
	public static String BaseEclipseStyleLicensePage_decline;
	public static String BaseEclipseStyleLicensePage_declineMessage;
	public static String BaseEclipseStyleLicensePage_description;
	public static String BaseEclipseStyleLicensePage_title;
	public static String ClearCredentialDlgTitle;
	public static String CommonUIUtils_titleError;
	public static String CommonUIUtils_titleInformation;
	public static String CommonUIUtils_titleWarning;
	public static String ConditionalPage_showDetail;
	public static String HostFieldEditor_invalidHost;
	public static String InsertDiskDialog_location;
	/**
	 * InsertDiskDialog binds the disk label as {0} and the disk number, turned into a string, as
	 * {1}.
	 */
	public static String InsertDiskDialog_message;
	public static String InsertDiskDialog_title;
	/**
	 * Bound with the disk label as {0} when the validator refuses the location.
	 */
	public static String InsertDiskDialog_wrongDisk;
	public static String LicenseText_error;
	public static String OpenRepositoryDialog_location;
	public static String OpenRepositoryDialog_notOpened;
	public static String PaUserFeedbackProvider_bytes;
	public static String PaUserFeedbackProvider_continue;
	public static String PaUserFeedbackProvider_keepDownloaded;
	public static String PaUserFeedbackProvider_kilobytes;
	public static String PaUserFeedbackProvider_megabytes;
	public static String PaUserFeedbackProvider_title;
	public static String PortFieldEditor_invalidPort;
	public static String RepositoryTable_addButton;
	public static String RepositoryTable_addTitle;
	public static String RepositoryTable_allConnected;
	public static String RepositoryTable_browseMessage;
	public static String RepositoryTable_connected;
	public static String RepositoryTable_connecting;
	public static String RepositoryTable_connectionColumn;
	public static String RepositoryTable_duplicateLocation;
	public static String RepositoryTable_editButton;
	public static String RepositoryTable_editTitle;
	public static String RepositoryTable_emptyLocation;
	public static String RepositoryTable_locationColumn;
	public static String RepositoryTable_locationPrompt;
	public static String RepositoryTable_notFound;
	public static String RepositoryTable_notTested;
	public static String RepositoryTable_removeButton;
	public static String RepositoryTable_serverError;
	public static String RepositoryTable_someNotConnected;
	public static String RepositoryTable_testButton;
	public static String RepositoryTable_testTitle;
	public static String RepositoryTable_testing;
	public static String SSLErrorDialog_acceptAlways;
	public static String SSLErrorDialog_acceptSession;
	public static String SSLErrorDialog_continue;
	/**
	 * Bound with the program's name as {0} in the SSLErrorDialog constructor.
	 */
	public static String SSLErrorDialog_message;
	public static String SSLErrorDialog_refuse;
	public static String SSLErrorDialog_title;
	public static String TestConnectionResultDlg_notConnected;
	public static String UiServices_cannotOpenUrl;
	public static String UserPasswordDialog_message;
	public static String UserPasswordDialog_password;
	public static String UserPasswordDialog_refused;
	public static String UserPasswordDialog_savePassword;
	public static String UserPasswordDialog_title;
	public static String UserPasswordDialog_userName;

	static {
		// Runs once, when the class is initialized, which happens before any field can be read;
		// NLS assigns the fields by reflection, which is why they are not final.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever made.
	 */
	private Messages() {
	}
}
