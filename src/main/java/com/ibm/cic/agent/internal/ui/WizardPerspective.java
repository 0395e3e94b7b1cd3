/*
 * Lays out a fixed perspective with no editor area, the view action set, and one untitled
 * standalone wizards view, the view that performClose looks up by the same id.
 */
package com.ibm.cic.agent.internal.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class WizardPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addActionSet("com.ibm.cic.agent.ui.viewActionSet"); //$NON-NLS-1$
		layout.setFixed(true);
		layout.addStandaloneView("com.ibm.cic.agent.ui.wizardsView", false, IPageLayout.LEFT, 0.99f, layout.getEditorArea()); //$NON-NLS-1$
	}
}
