/*
 * Builds the uninstall wizard for the inherited action: a single primary page listing installed
 * offerings, with an uninstall-specific title, finish label and image.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage;
import com.ibm.cic.agent.internal.ui.wizards.InstalledOfferingsPage;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryWizard;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.ui.CICImages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchWindow;

public class UninstallAction extends AgentUIAction {

	public UninstallAction() {
	}

	public UninstallAction(IWorkbenchWindow window) {
		super(window);
	}

	/**
	 * The monitor is not used, and each call creates a new wizard and page, so no state carries
	 * over between runs.
	 */
	protected AbstractAgentUIWizard getWizard(IProgressMonitor monitor) {
		PrimaryWizard wizard = new PrimaryWizard(Messages.UninstallWizard_uninstalling, Messages.UninstallAction_finishButtonLabel,
				CICImages.WIZ_UNINSTALL);
		InstalledOfferingsPage page = new InstalledOfferingsPage(Messages.UninstallWizard_profilesTitle, Messages.UninstallWizard_profilesDescription,
				wizard);
		wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { page });
		wizard.setHelpAvailable(true);
		// Input and suspend display are set explicitly on each new wizard before it is returned,
		// with help also enabled.
		wizard.setInput(null);
		wizard.setDisplaySuspend(false);
		return wizard;
	}

	public String getToolTipText() {
		return Messages.AgentQSView_Uninstall_tooltip;
	}
}
