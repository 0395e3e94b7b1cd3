/*
 * Holds the preference page IDs. InternetPreferencePage uses RepositoryPageId to find the
 * repository page in the preference manager. FilesForRollbackPageId and InternetPageId are passed
 * as help context IDs by their pages. The remaining IDs are not referenced by the pages shown
 * here.
 */
package com.ibm.cic.agent.internal.ui.preferences;

/**
 *  Constants:  IDs for preference pages
 */
public class PreferencePageConstants {
	public static final String RepositoryPageId = "com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage"; //$NON-NLS-1$
	public static final String FtpProxyPageId = "com.ibm.cic.common.ui.internal.preferences.FtpProxyPreferencePage"; //$NON-NLS-1$
	public static final String HttpProxyPageId = "com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage"; //$NON-NLS-1$
	public static final String PassportAdvantagePageId = "com.ibm.cic.common.ui.internal.preferences.PassportAdvantagePreferencePage"; //$NON-NLS-1$
	public static final String FilesForRollbackPageId = "com.ibm.cic.agent.ui.DownloadCachePage"; //$NON-NLS-1$
	public static final String InternetPageId = "com.ibm.cic.agent.ui.InternetPreferencePage"; //$NON-NLS-1$
	public static final String AppearancePageId = "com.ibm.cic.agent.ui.AppearancePage"; //$NON-NLS-1$

}
