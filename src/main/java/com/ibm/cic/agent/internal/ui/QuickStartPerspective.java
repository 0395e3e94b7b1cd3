/*
 * Builds the quick-start perspective: no editor area, the agent's view action set, and one
 * standalone quick-start view without a title that cannot be closed.
 */
package com.ibm.cic.agent.internal.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class QuickStartPerspective implements IPerspectiveFactory, IAgentUIConstants {

	public void createInitialLayout(IPageLayout layout) {		
		layout.setEditorAreaVisible(false);
		layout.addActionSet("com.ibm.cic.agent.ui.viewActionSet"); //$NON-NLS-1$

		//add QuickStartView
		layout.addStandaloneView(IAgentUIConstants.QUICKSTART_VIEW2,
				false, IPageLayout.LEFT, 0.99f, layout.getEditorArea());
		layout.getViewLayout(IAgentUIConstants.QUICKSTART_VIEW2).setCloseable(false);
		
	}
	
}
