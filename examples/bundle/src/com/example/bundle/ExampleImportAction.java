package com.example.bundle;

import com.ibm.cic.agent.ui.extensions.AbstractAgentUIAction;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The action of the example import wizard (File > Open and the start page, while importing is
 * enabled): a wizard with the example page.
 */
public class ExampleImportAction extends AbstractAgentUIAction {

	protected AbstractAgentUIWizard getWizard(IProgressMonitor monitor) {
		AbstractAgentUIWizard wizard = new AbstractAgentUIWizard("com.ibm.cic.agent.ui.quickstart", //$NON-NLS-1$
				"Import Example Settings", null) {
			public void addPages() {
				addPage(new ExampleWizardPage());
			}

			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPages();
		return wizard;
	}
}
