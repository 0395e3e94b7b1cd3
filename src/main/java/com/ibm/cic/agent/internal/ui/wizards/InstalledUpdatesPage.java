/*
 * Wizard page whose tree section is an InstalledUpdatesSection, built when the superclass calls
 * createTreeSection; moving to the next page and completing the page both depend on
 * hasSelectedJob.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class InstalledUpdatesPage extends AbstractTreeDetailsWizardPage {

	/**
	 * Assigned only in createTreeSection, so setFocus relies on that having run first.
	 */
	private InstalledUpdatesSection updatesSection;

	public InstalledUpdatesPage(FormToolkit toolkit, String title, String description, AbstractAgentUIWizard wizard) {
		super(toolkit, title, description, wizard);
	}

	protected TreeSection createTreeSection(IFormContext formContext, Composite composite) {
		updatesSection = new InstalledUpdatesSection(formContext, composite, this);
		return updatesSection;
	}

	protected void setFocus() {
		updatesSection.checkInputChanged();
	}
	
	/**
	 * Uses the same test as isPageComplete, so the Next button and page completion always agree.
	 */
	public boolean canFlipToNextPage() {
		return hasSelectedJob();
	}

	public boolean isPageComplete() {
		return hasSelectedJob();
	}	
}
