/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.sharedUI;

import org.eclipse.osgi.util.NLS;

/**
 * Texts shared by the dialogs of the engine's user interface.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.sharedUI.Messages"; //$NON-NLS-1$

	public static String AddRepositoryDialog_RepInfo;
	public static String AddRepositoryDialog_RepWarning;
	public static String ClearCredentialDlgMsg;
	public static String CommonSharedUIUtils_repositoryMessage;
	public static String DialogTitle_Error;
	public static String DialogTitle_Info;
	public static String DialogTitle_Warning;
	public static String ProxyPreferencePage_description;
	public static String TestConnectionResultDlg_notConnected;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
