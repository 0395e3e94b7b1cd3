package com.ibm.cic.common.ui.wizards;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;

/**
 * A skippable wizard page that may host panels. A hosted panel shows its description and messages
 * on this page only while its control is the page's current panel control, and asks the page to
 * refresh the container's buttons when its completion changes.
 */
public abstract class SkippableContainerWizardPage extends SkippableWizardPage {

	protected SkippableContainerWizardPage(String pageName) {
		super(pageName);
	}

	protected SkippableContainerWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @return the control of the panel currently shown on this page, or null when the page shows
	 *         no panel. Pages that host panels override this.
	 */
	public Control getCurrentPanelControl() {
		return null;
	}
}
