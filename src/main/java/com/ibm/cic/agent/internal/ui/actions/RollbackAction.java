/*
 * Rolls back installed packages through a PrimaryRollbackWizard with two pages: a
 * profile-selection page, then an available-rollbacks page. Help is enabled and the input is set
 * explicitly to null. The tooltip comes from the UI message bundle, and the checks and run flow
 * come from AgentUIAction.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage;
import com.ibm.cic.agent.internal.ui.wizards.AvailableRollbackPage;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryRollbackWizard;
import com.ibm.cic.agent.internal.ui.wizards.RollbackProfileSelectionPage;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.ui.CICImages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchWindow;

public class RollbackAction extends AgentUIAction {

	public RollbackAction() {

	}

	public RollbackAction(IWorkbenchWindow window) {
		super(window);
	}

	protected AbstractAgentUIWizard getWizard(IProgressMonitor monitor) {
		
		PrimaryRollbackWizard wizard = new PrimaryRollbackWizard(Messages.RollbackWizard_Rollbacking,
				Messages.RollbackWizard_RollbackButtonLabel, CICImages.WIZ_ROLLBACK);
		RollbackProfileSelectionPage profilePage = new RollbackProfileSelectionPage(
				Messages.RollbackWizard_ProfilePage_Title, Messages.RollbackWizard_ProfilePage_Desc, wizard);

		AvailableRollbackPage rollbackPage = new AvailableRollbackPage(
				Messages.RollbackWizard_AvailableRollbackPage_Title,
				Messages.RollbackWizard_AvailableRollbackPage_Desc, wizard);
		wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { profilePage, rollbackPage });
		wizard.setHelpAvailable(true);

		// Unlike InstallAction, no offerings are loaded here, so the pages start with a null
		// input.
		wizard.setInput(null);

		return wizard;
	}

	/**
	 * Returns the quick-start view's rollback tooltip text.
	 */
	public String getToolTipText() {
		return Messages.AgentQSView_Rollback_tooltip;
	}

}
