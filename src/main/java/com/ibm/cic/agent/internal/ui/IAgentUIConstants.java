package com.ibm.cic.agent.internal.ui;

/**
 * QuickStartPerspective lays out QUICKSTART_VIEW2. The advisor opens INIT_PERSPECTIVE first in
 * mode 1, then switches to WIZARD_PERSPECTIVE.
 */
public interface IAgentUIConstants {
	//Default profile id to be used when no command line value passed.
	public static final String DEFAULT_PROFILE_ID = "Default"; //$NON-NLS-1$
	public static final String WIZARD_PERSPECTIVE = "com.ibm.cic.agent.ui.wizards"; //$NON-NLS-1$
	public static final String QUICKSTART_PERSPECTIVE = "com.ibm.cic.agent.ui.quickstart"; //$NON-NLS-1$
	public static final String INIT_PERSPECTIVE = "com.ibm.cic.agent.ui.init"; //$NON-NLS-1$
	public static final String WIZARDS_VIEW = "com.ibm.cic.agent.ui.wizardsView"; //$NON-NLS-1$
	public static final String QUICKSTART_VIEW2 = "com.ibm.cic.agent.ui.quickstart2"; //$NON-NLS-1$
	public static final String INIT_VIEW = "com.ibm.cic.agent.ui.initView"; //$NON-NLS-1$
	public static final String PROGRESS_FAMILY = "com.ibm.cic.agent.ui"; //$NON-NLS-1$
}
