/*
 * Modifies installed packages through a PrimaryWizard with one profile-selection page and help
 * enabled. run goes through the inherited repository and agent-update checks first and reports any
 * exception through AgentUI instead of propagating it. Unlike InstallAction, it does not swap the
 * user-feedback provider.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage;
import com.ibm.cic.agent.internal.ui.wizards.ModifyProfileSelectionPage;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryWizard;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.ui.CICImages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchWindow;

public class ModifyAction extends AgentUIAction {

	public ModifyAction() {

	}

	public ModifyAction(IWorkbenchWindow window) {
		super(window);
	}

	protected AbstractAgentUIWizard getWizard(IProgressMonitor monitor) {
		PrimaryWizard wizard = new PrimaryWizard(Messages.ModifyWizard_modifying,
				Messages.ModifyAction_finishButtonLabel, CICImages.WIZ_MODIFY);
		ModifyProfileSelectionPage page = new ModifyProfileSelectionPage(Messages.ModifyWizard_profilesTitle,
				Messages.ModifyWizard_profilesDescription, wizard);

		wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { page });
		wizard.setHelpAvailable(true);

		return wizard;
	}

	public void run() {
		try {
			// If either check stops the flow, the wizard perspective is not shown.
			runChecksForRepositoriesAndAgentUpdate();
		} catch (Exception e) {
			AgentUI.reportException(e);

		}
	}

}
