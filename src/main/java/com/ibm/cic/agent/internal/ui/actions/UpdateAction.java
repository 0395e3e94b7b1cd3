/*
 * Builds the update wizard from three primary pages and overrides run so that it first checks
 * repositories and agent updates. Any failure is reported instead of escaping. getWizard creates
 * the wizard and hands it to setPages, which installs the pages.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage;
import com.ibm.cic.agent.internal.ui.wizards.AvailableUpdatePageWrapper;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryUpdateWizard;
import com.ibm.cic.agent.internal.ui.wizards.UpdateFixPage;
import com.ibm.cic.agent.internal.ui.wizards.UpdateProfileSelectionPage;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.ui.CICImages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchWindow;

public class UpdateAction extends AgentUIAction {

	public UpdateAction() {
	}

	public UpdateAction(IWorkbenchWindow window) {
		super(window);
	}

	protected AbstractAgentUIWizard getWizard(IProgressMonitor monitor) {
		PrimaryUpdateWizard wizard = new PrimaryUpdateWizard(Messages.UpdateWizard_title, Messages.UpdateAction_finishButtonLabel,
				CICImages.WIZ_CHECKUPDATE);
		setPages(wizard);
		wizard.setHelpAvailable(true);
		return wizard;
	}

	private void setPages(PrimaryUpdateWizard wizard) {
		// Two classes named Messages are used here. The imported licenses one supplies the title,
		// while the description comes from the agent UI Messages, hence the fully qualified name.
		AbstractAgentUIPrimaryPage page1 = new UpdateProfileSelectionPage(Messages.UpdateWizard_profilesTitle, com.ibm.cic.agent.internal.ui.Messages.UpdateWizard_profilesDescription, wizard);
		AvailableUpdatePageWrapper page2 = new AvailableUpdatePageWrapper(wizard);
		UpdateFixPage page3 = new UpdateFixPage(wizard);
		// Pages are passed in this order: profile selection, then available updates, then fixes.
		AbstractAgentUIPrimaryPage[] pages = new AbstractAgentUIPrimaryPage[] { page1, page2, page3 };
		wizard.setPrimaryPages(pages);
	}

	public void run() {
		try {
			runChecksForRepositoriesAndAgentUpdate();
		} catch (Exception e) {
			AgentUI.reportException(e);
		}
	}

}
