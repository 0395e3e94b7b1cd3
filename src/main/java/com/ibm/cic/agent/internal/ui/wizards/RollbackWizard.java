/*
 * Defines the rollback wizard: it adds an optional conditional page, extension pages, a single
 * configuration page and the rollback summary page, and creates an unselected RollbackJob for each
 * profile and offering. performTask blocks exit and passes the selected jobs and collected
 * artifacts to the agent's install call; createCompletionPage allows exit again. setInput takes
 * either profiles or jobs and refills the shared lists of jobs, agent profiles (kind "self") and
 * product profiles, discarding whatever they held before.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class RollbackWizard extends AgentUIDisableCancelWizard {
	public RollbackWizard() {
		super(null, Messages.RollbackWizard_Rollbacking, CICImages.WIZ_ROLLBACK);
	}

	public RollbackWizard(String returnPageId) {
		super(returnPageId, Messages.RollbackWizard_Rollbacking, CICImages.WIZ_ROLLBACK);
	}

	@Override
	public void addPages() {
		ConditionalInstallPage conditionalRollbackPage = new ConditionalInstallPage(toolkit,
				this);
		// The conditional page is added, with its help reference, only when it does not report
		// that it should be skipped.
		if (!conditionalRollbackPage.shouldSkip()) {
			conditionalRollbackPage.setHelpRef("com.ibm.cic.agent.ui.ConditionalInstallPage"); //$NON-NLS-1$
			addPage(conditionalRollbackPage);
		}
		
		addExtensionPages("com.ibm.cic.agent.ui.MissingCustomPanelRollbackWizard"); //$NON-NLS-1$
		
		addSingleConfigurationPage(
				com.ibm.cic.agent.internal.ui.licenses.Messages.InstallWizard_featuresTitle,
				"com.ibm.cic.agent.ui.MissingCustomPanelSingleConfigurationPage");	//$NON-NLS-1$
		
		// The summary page is added last, so it follows the configuration pages.
		addPage(new RollbackSummaryPage(toolkit, this));
}
	/*
	 * @see com.ibm.cic.common.ui.wizards.AgentJobHandlingWizard#createJob(com.ibm.cic.agent.core.Profile,
	 *      com.ibm.cic.common.core.model.IOfferingOrFix)
	 */
	@Override
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		RollbackJob job = new RollbackJob(profile, offering);
		// Each rollback job starts unselected.
		job.setSelected(false);
		return job;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.internal.ui.wizards.AgentUIWizard#createCompletionPage(org.eclipse.core.runtime.IStatus)
	 */
	@Override
	public CompletionPage createCompletionPage(IStatus status) {
		// Allows exit again after performTask blocked it; the null check covers the case where no
		// wizard is current.
		AbstractCicWizard cur = AgentUI.getDefault().getCurrentWizard();
		if (cur != null) {
			cur.setAllowExit(true);
		}
		return new RollbackCompletionPage(toolkit, this, status);
	}

	@Override
	protected String getRestartMessage() {
		return Messages.RestartProfileMsg;
	}

	@Override
	protected WizardType getWizardType(){
		return WizardType.ROLLBACK;
	}
	
	@Override
	protected IStatus performTask(IProgressMonitor monitor){
		
		// disallow exit while the rollback runs
		AgentUI.getDefault().getCurrentWizard().setAllowExit(false);
		
		Agent agent = AgentUI.getDefault().getAgent();
		// Only the selected jobs go to the agent; the rollback runs through install with this
		// wizard and the progress monitor.
		List selectedJobs = getSelectedJobs();
		IStatus status = agent.install(
				(AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]),
				getCollectedArtifacts(), this, monitor);
		return status;
	}
	@Override
	public void setInput(Object[] items){
		// Any other array type, or null, is ignored and leaves the existing lists unchanged.
		if (items instanceof Profile[]) {
			addProfiles((Profile[])items);
		} else if (items instanceof AbstractJob[]) {
			addJobs((AbstractJob[])items);
		}
	}
	/**
	 * Clears all three lists, then keeps every job. A job with a null profile adds no profile; a
	 * "self" profile goes to the agent list on each occurrence, while product profiles are added
	 * once, so two jobs on the same product profile leave one entry.
	 */
	private void addJobs(AbstractJob[] jobs) {
		// track profiles
		List productProfiles = getProductProfileList();
		List agentProfile = getAgentProfileList();

		List wizardJobs = getJobs();
		productProfiles.clear();
		agentProfile.clear();
		wizardJobs.clear();

	
		// separate the profiles in two lists
		for (AbstractJob job : jobs) {
			wizardJobs.add(job);

			Profile profile = job.getProfile();
			if (profile != null) {
				if (profile.getProfileKind().equals("self")) { //$NON-NLS-1$
					agentProfile.add(profile);
				}
				else {
					if (!productProfiles.contains(profile))
						productProfiles.add(profile);
				}
			}
		}
	}
	
	/**
	 * Clears the jobs list without refilling it and sorts the profiles by kind; unlike addJobs,
	 * product profiles are not checked for duplicates.
	 */
	private void addProfiles(Profile[] profiles) {
		// track profiles
		List productProfiles = getProductProfileList();
		List agentProfile = getAgentProfileList();
		
		List wizardJobs = getJobs();
		productProfiles.clear();
		agentProfile.clear();
		wizardJobs.clear();
		
		
		// separate the profiles in two lists
		for(Profile profile : profiles){
			if (profile.getProfileKind().equals("self")) { //$NON-NLS-1$
				agentProfile.add(profile);
			} else {
				productProfiles.add(profile);
			}
		}	
	}

	public boolean isHelpAvailable() {
		return true;
	}

	protected String getStatusMessage(IStatus status){
		// A cancel status gets the canceled message; every other status is reported as a failure.
		if (status.matches(IStatus.CANCEL))
			return Messages.RollbackCanceledMsg;
		return Messages.RollbackFailedMsg;
	}
	protected String getKeepDownloadedMessage(){
		return Messages.KeepDownloadedMsgForRollback;
	}
	protected String getKeepDownloadedDlgTitle(IStatus status){
		// The dialog title follows the same rule: canceled for a cancel status, failed for
		// anything else.
		if (status.matches(IStatus.CANCEL))
			return Messages.RollbackCanceledTitle;
		return Messages.RollbackFailedTitle;
	}

}
