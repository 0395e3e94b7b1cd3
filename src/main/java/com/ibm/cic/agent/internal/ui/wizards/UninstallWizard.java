/*
 * Drives the uninstall wizard: it lays out the pages, turns the jobs it is given into profile
 * lists, runs the uninstall and builds the result page. setInput rebuilds the product and agent
 * profile lists from UninstallJob items. performTask disables exiting, sorts the selected jobs and
 * hands them to the agent. createCompletionPage enables exiting again when the result page is
 * built. The status and keep-downloaded hooks choose cancel text or failure text based on the
 * status.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.CICImages;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;

public class UninstallWizard extends AgentUIDisableCancelWizard {

	public UninstallWizard() {
		this(null);
	}

	public UninstallWizard(String returnPageId) {
		super(returnPageId, Messages.UninstallWizard_uninstalling, CICImages.WIZ_UNINSTALL);
	}

	@Override
	public void addPages() {
		AbstractAgentUIWizardPage page;

		// Conditional Install Panel -- must be first, will skip if nothing needs
		// to be conditional
		page = new ConditionalInstallPage(toolkit, this);
		// shouldSkip is checked before adding, so a skipped conditional page is never registered,
		// and the help reference is set only on a page that is shown.
		if (!((ConditionalInstallPage) page).shouldSkip()) {
			addPage(page);
			page.setHelpRef("com.ibm.cic.agent.ui.ConditionalInstallPage"); //$NON-NLS-1$
		}

		// Uninstall Panels (multiple panels)
		addExtensionPages("com.ibm.cic.agent.ui.MissingCustomPanelUninstallWizard"); //$NON-NLS-1$

		// Uninstall Panels (single config panel)
		addSingleConfigurationPage(com.ibm.cic.agent.internal.ui.licenses.Messages.ConfirmationPage_title,
				"com.ibm.cic.agent.ui.MissingCustomPanelSingleConfigurationPage"); //$NON-NLS-1$

		// Uninstall Summary Panel
		page = new UninstallSummaryPage(toolkit, this);
		addPage(page);
	}

	@Override
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		// New uninstall jobs start deselected, so nothing is uninstalled until a page selects
		// them.
		AbstractJob job = new UninstallJob(profile, offering);
		job.setSelected(false);
		return job;
	}

	@Override
	public CompletionPage createCompletionPage(IStatus status) {
		AgentUI.getDefault().getCurrentWizard().setAllowExit(true); // Enable
																	// the exit
																	// button
																	// when the
																	// completion
																	// page is
																	// shown
		return new UninstallCompletionPage(toolkit, this, status);
	}

	protected String getRestartMessage() {
		return Messages.RestartProfileMsg;
	}

	@Override
	public IWizardPage getStartingPage() {
		IWizardPage page = super.getStartingPage();
		return page;
	}

	protected WizardType getWizardType() {
		return WizardType.UNINSTALL;
	}

	protected IStatus performTask(IProgressMonitor monitor) {

		// Exit stays disabled while the uninstall runs; createCompletionPage enables it again.
		AgentUI.getDefault().getCurrentWizard().setAllowExit(false);

		Agent agent = AgentUI.getDefault().getAgent();

		List<AbstractJob> selectedJobs = getSelectedJobs();
		AbstractJob[] jobsToUninstall = selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);

		// Sorts the array in place by profile name and version, so the agent receives the jobs in
		// that order.
		SortUtil.sortByProfileNameAndVersion(jobsToUninstall, true);

		// The wizard itself is passed along with the collected artifacts and the caller's monitor;
		// the returned status is what createCompletionPage later receives.
		IStatus uninstallStatus = agent.uninstall(jobsToUninstall, getCollectedArtifacts(), this, monitor);

		return uninstallStatus;
	}

	@Override
	public void setInput(Object[] items) {
		// Both profile lists are cleared first, so a repeated call does not keep profiles from an
		// earlier input.
		List<Profile> productProfiles = getProductProfileList();
		productProfiles.clear();
		List<Profile> agentProfileList = getAgentProfileList();
		agentProfileList.clear();

		// The cast requires items to be an AbstractJob[] at runtime; otherwise it throws
		// ClassCastException.
		setInputFromJobs((AbstractJob[]) items);
	}

	@SuppressWarnings("deprecation")
	private void setInputFromJobs(AbstractJob[] items) {

		List<Profile> productProfiles = getProductProfileList();
		List<Profile> agentProfile = getAgentProfileList();
		List<AbstractJob> wizardJobs = getJobs();
		for (AbstractJob item : items) {

			// Items that are not UninstallJob are ignored. Profiles of kind "self" go to the agent
			// list and all others to the product list. The contains checks skip duplicates, so two
			// jobs on one profile add that profile once.
			if (item instanceof UninstallJob) {
				wizardJobs.add(item);

				Profile nextProfile = item.getProfile();

				if (nextProfile.getProfileKind().equals("self")) { //$NON-NLS-1$
					if (!agentProfile.contains(nextProfile)) {
						agentProfile.add(nextProfile);
					}
				} else {
					if (!productProfiles.contains(nextProfile)) {
						productProfiles.add(nextProfile);
					}
				}
			}
		}
	}

	public boolean isHelpAvailable() {
		return true;
	}

	protected String getStatusMessage(IStatus status) {
		// Cancel gets its own message; any other status, including OK, gets the failure message.
		if (status.matches(IStatus.CANCEL))
			return Messages.UninstallCanceledMsg;
		else {
			return Messages.UninstallFailedMsg;
		}
	}

	protected String getKeepDownloadedMessage() {
		return Messages.KeepDownloadedMsgForUninstall;
	}

	protected String getKeepDownloadedDlgTitle(IStatus status) {
		if (status.matches(IStatus.CANCEL))
			return Messages.UninstallCanceledTitle;
		else {
			return Messages.UninstallFailedTitle;
		}
	}

}
