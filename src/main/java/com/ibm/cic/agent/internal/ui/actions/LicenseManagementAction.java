/*
 * Builds the license-management wizard with a single licenses-by-package page and help enabled. No
 * input is set on it, unlike the install wizard. The tooltip comes from the UI message bundle, and
 * the checks and run flow come from AgentUIAction.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage;
import com.ibm.cic.agent.internal.ui.wizards.LicensePrimaryWizard;
import com.ibm.cic.agent.internal.ui.wizards.LicensesByPackagePage;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchWindow;

public class LicenseManagementAction extends AgentUIAction {

	public LicenseManagementAction() {

	}

	public LicenseManagementAction(IWorkbenchWindow window) {
		super(window);
	}

	protected AbstractAgentUIWizard getWizard(IProgressMonitor monitor) {
		LicensePrimaryWizard wizard = new LicensePrimaryWizard(Messages.ManageLicanseWizardTitle,
				Messages.LicenseManagementAction_finishButtonLabel);

		
		LicensesByPackagePage page = new LicensesByPackagePage(wizard);
		

		wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] {  page });
		wizard.setHelpAvailable(true);

		return wizard;
	}

	/**
	 * Returns the quick-start view's manage-license tooltip text whatever the action's own text
	 * is.
	 */
	public String getToolTipText() {
		return com.ibm.cic.agent.internal.ui.Messages.AgentQSView_ManageLicense_tooltip;
	}

}
