/*
 * Lays out the initial agent perspective: the editor area is hidden and a single untitled
 * standalone init view fills the page, and that view cannot be closed.
 */
package com.ibm.cic.agent.internal.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class InitPerspective implements IPerspectiveFactory, IAgentUIConstants {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView("com.ibm.cic.agent.ui.initView", false, IPageLayout.LEFT, 0.99f, layout.getEditorArea()); //$NON-NLS-1$

		// the initial view cannot be closed
		layout.getViewLayout("com.ibm.cic.agent.ui.initView").setCloseable(false); //$NON-NLS-1$
	}
}
