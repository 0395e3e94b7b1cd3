package com.ibm.cic.agent.internal.ui.licenses;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the wizard titles and finish buttons shared by the install, update and licence
 * wizards. Each field is filled from the key of the same name in Messages.properties beside this
 * class.
 */
public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.ui.licenses.Messages"; //$NON-NLS-1$

	public static String AvailableOfferingPage_title;
	public static String ConditionalInstallPage_title;
	public static String ConfirmationPage_title;
	public static String InstallAction_finishButtonLabel;
	public static String InstallLocationPage_title;
	public static String InstallWizard_featuresTitle;
	public static String InstallWizard_installing;
	public static String LicenseImportPage_title;
	public static String LicenseImportSummaryPage_title;
	public static String LicenseManagementAction_finishButtonLabel;
	public static String LicensePage_DeclineMsg_ManageLicense;
	public static String ManageLicanseWizardTitle;
	public static String UpdateAction_finishButtonLabel;
	public static String UpdateWizard_profilesTitle;
	public static String UpdateWizard_title;
	public static String UpdateWizard_updatesTitle;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
