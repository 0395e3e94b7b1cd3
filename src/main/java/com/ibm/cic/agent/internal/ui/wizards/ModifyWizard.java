/*
 * Lets the user change what is installed in the given profiles. setInput builds one modify job for
 * each installed offering, and each non-agent offering's PEK install jobs are added unselected. At
 * finish, performTask splits each selected modify job into an install job for added features and
 * an uninstall job for removed ones. It records each offering's features as they were before the
 * change. It then runs the installs, the uninstalls and the selected PEK installs in that order,
 * merges the non-OK results into one multi-status and stops at the first error or cancel.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.ui.CICImages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

/**
 * modify wizard extends {@link AgentUIDisableCancelWizard}
 */
public class ModifyWizard extends AgentUIDisableCancelWizard {

	/**
	 * Maps each offering to the set of features installed just before performTask splits its job;
	 * a later entry for the same offering replaces the earlier one.
	 */
	private final Map offeringStatusBeforeModify = new HashMap();

	public ModifyWizard() {
		super(null, Messages.ModifyWizard_modifying, CICImages.WIZ_MODIFY);
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		// Pages show in the order they are added: locale languages, features, extension pages,
		// single configuration and then the summary.
		ModifyLocaleLanguagePage environmentPage = new ModifyLocaleLanguagePage(toolkit, this);
		addPage(environmentPage);
		environmentPage.setHelpRef("com.ibm.cic.agent.ui.ModifyLocaleLanguagePage"); //$NON-NLS-1$

		FeatureSelectionPage featureSelectionPage = new FeatureSelectionPage(toolkit, Messages.ModifyWizard_featuresTitle, Messages.ModifyWizard_featuresDescription, this, false);
		featureSelectionPage.setHelpRef("com.ibm.cic.agent.ui.FeatureSelectionPage"); //$NON-NLS-1$
		addPage(featureSelectionPage);

		// Contributed pages are placed after feature selection and before the summary.
		addExtensionPages("com.ibm.cic.agent.ui.MissingCustomPanelModifyWizard"); //$NON-NLS-1$
		addSingleConfigurationPage(Messages.ModifyWizard_featuresTitle, "com.ibm.cic.agent.ui.MissingCustomPanelSingleConfigurationPage"); //$NON-NLS-1$

		addPage(new ModifySummaryPage(toolkit, this));
	}

	protected String getUserFeedbackTitle() {
		return Messages.ModifyWizard_warningTitle;
	}

	protected String getDefaultUserFeedbackMessage() {
		return Messages.ModifyWizard_warningMessage;
	}

	@Override
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		return new ModifyJob(profile, offering);
	}

	@Override
	public CompletionPage createCompletionPage(IStatus status) {
		return new ModifyCompletionPage(toolkit, this, status);
	}

	@Override
	protected String getRestartMessage() {
		return Messages.RestartProfileMsg;
	}

	@Override
	protected WizardType getWizardType() {
		return WizardType.MODIFY;
	}

	/**
	 * private method to add a job to the list, generating one new Job for
	 * the given features
	 * 
	 * @param job
	 * @param features
	 * @param newJobs
	 * @param localeLangChanged
	 * @param install
	 */
	private void addJobsToList(ModifyJob job, List features, List newJobs, boolean localeLangChanged, boolean install) {
		// A job is made if features changed or if the profile's locale languages changed. For
		// example, no features plus an added language gives an install job with feature ids "-".
		if (features.size() > 0 || localeLangChanged) {
			ModifyJob newJob = new ModifyJob(job.getProfile(), job.getOffering(), (install ? AgentJob.AgentJobType.INSTALL_JOB : AgentJob.AgentJobType.UNINSTALL_JOB));
			newJob.setFeatureIds(features.size() > 0 ? Util.toFeatureIdString(features) : "-"); //$NON-NLS-1$
			// The split job keeps the source job's selection state, so it runs only if the source
			// job was selected.
			newJob.setSelected(job.isSelected());
			newJobs.add(newJob);
		}
	}

	// adds an install job without any feature changes
	private void addEmptyJobToList(ModifyJob job, List newJobs) {
		// Used only when the offering forces modify and the split produced no install or uninstall
		// job, so the offering still goes through an install pass.
		ModifyJob newJob = new ModifyJob(job.getProfile(), job.getOffering(), AgentJob.AgentJobType.INSTALL_JOB);
		newJob.setFeatureIds("-"); //$NON-NLS-1$
		newJob.setSelected(job.isSelected());
		newJobs.add(newJob);
	}

	/**
	 * Records the features installed for the job's offering before modifying.
	 * 
	 * @param modifyJob
	 */
	private void recordModifyOfferingStatus(ModifyJob modifyJob) {
		// A job without an offering records nothing.
		IOffering offering = modifyJob.getOffering();
		if (offering != null) {
			Agent agent = AgentUI.getDefault().getAgent();
			Set installedFeatures = agent.getInstalledFeatures(modifyJob.getProfile(), offering);
			offeringStatusBeforeModify.put(offering, installedFeatures);
		}
	}

	protected Map getOfferingStatusList() {
		return offeringStatusBeforeModify;
	}

	@Override
	protected IStatus performTask(IProgressMonitor monitor) {

		// Three phases, run in this order: feature installs, feature uninstalls, then PEK offering
		// installs.
		List toInstallAgentJobs = new LinkedList();
		List toUninstallAgentJobs = new LinkedList();
		List toInstallPekOfferingJobs = new LinkedList();

		Agent agent = AgentUI.getDefault().getAgent();

		for (Iterator iterator = getJobs().iterator(); iterator.hasNext();) {
			AbstractJob abstractJob = (AbstractJob) iterator.next();
			// Only selected modify jobs are split. Other selected install jobs, such as the PEK
			// jobs added in createJobsFromProfiles, go to the third phase, and unselected jobs are
			// skipped.
			if (abstractJob.isModify() && abstractJob.isSelected()) {
				ModifyJob modifyJob = (ModifyJob) abstractJob;

				recordModifyOfferingStatus(modifyJob);
				List featuresToAdd = new LinkedList();
				List featuresToRemove = new LinkedList();
				modifyJob.determineFeaturesToAddRemove(agent, featuresToAdd, featuresToRemove);

				boolean localeLangAdded = false;
				boolean localeLangRemoved = false;

				Profile profile = modifyJob.getProfile();

				// Locale language changes are kept per profile, so every selected offering in a
				// changed profile gets a job even when its features are unchanged.
				Set addedLangSet = (Set) getAddedLocaleLangsMap().get(profile);
				if (addedLangSet != null && !addedLangSet.isEmpty()) {
					localeLangAdded = true;
				}
				Set removedLangSet = (Set) getRemovedLocaleLangsMap().get(profile);
				if (removedLangSet != null && !removedLangSet.isEmpty()) {
					localeLangRemoved = true;
				}

				// The list sizes are taken before the split so the force-modify check can tell
				// whether this job added anything.
				int installSizeBefore = toInstallAgentJobs.size();
				int uninstallSizeBefore = toUninstallAgentJobs.size();
				// split modify job in to install and uninstall jobs
				addJobsToList(modifyJob, featuresToAdd, toInstallAgentJobs, localeLangAdded, true);
				addJobsToList(modifyJob, featuresToRemove, toUninstallAgentJobs, localeLangRemoved, false);

				/*
				 * If the offering forces modify, run it as an install even
				 * when nothing was changed
				 */
				if (OfferingProperty.isModifyForceEnabled(modifyJob.getOffering()) && toInstallAgentJobs.size() == installSizeBefore && toUninstallAgentJobs.size() == uninstallSizeBefore) {
					// The forced job is an install job with feature ids "-".
					addEmptyJobToList(modifyJob, toInstallAgentJobs);
				}
			} else {
				if (abstractJob.isInstall() && abstractJob.isSelected()) {
					toInstallPekOfferingJobs.add(abstractJob);
				}
			}
		}

		int installJobSize = toInstallAgentJobs.size();
		int uninstallJobSize = toUninstallAgentJobs.size();
		int pekOfferingSize = toInstallPekOfferingJobs.size();
		// Progress counts one unit per job. For example, 2 installs, 1 uninstall and 0 PEK jobs
		// give 3 units, and each phase gets a child monitor sized to its own job count.
		int totalWork = installJobSize + uninstallJobSize + pekOfferingSize;

		// If nothing is to be installed or uninstalled, the missing-install-location check runs
		// over all jobs, and a non-OK result is returned before any work starts.
		if (installJobSize == 0 && uninstallJobSize == 0) {
			IStatus status = agent.checkForModifyWithMissingInstallLocation(getJobsArray());
			if (!status.isOK()) {
				return status;
			}
		}

		SubMonitor subMonitor = SubMonitor.convert(monitor, totalWork);

		CicMultiStatus returnStatus = Statuses.ST.createMultiStatus();

		// The install phase is called even when its array is empty.
		IStatus status = agent.install((AgentJob[]) toInstallAgentJobs.toArray(new AgentJob[installJobSize]), getCollectedArtifacts(), this, subMonitor.newChild(installJobSize));
		// A warning or info result does not stop the next phase, but it becomes the base of the
		// returned multi-status.
		if (!status.matches(IStatus.ERROR) && !status.matches(IStatus.CANCEL)) {
			if (!status.isOK()) {
				returnStatus = Statuses.ST.createMultiStatusFromStatus(status);
			}

			// The uninstall phase gets null instead of the collected artifacts.
			status = agent.uninstall((AgentJob[]) toUninstallAgentJobs.toArray(new AgentJob[uninstallJobSize]), null, this, subMonitor.newChild(uninstallJobSize));
			if (!status.matches(IStatus.ERROR) && !status.matches(IStatus.CANCEL)) {
				if (!status.isOK()) {
					if (returnStatus.isOK()) {
						returnStatus = Statuses.ST.createMultiStatusFromStatus(status);
					} else {
						returnStatus.add(status);
					}
				}

				// PEK installs run only after both earlier phases finished without error or
				// cancel. An error or cancel here is returned alone, without the warnings gathered
				// so far.
				if (pekOfferingSize > 0) {
					status = agent.install((AgentJob[]) toInstallPekOfferingJobs.toArray(new AgentJob[pekOfferingSize]), getCollectedArtifacts(), this, subMonitor.newChild(pekOfferingSize));

					if (status.matches(IStatus.ERROR) || status.matches(IStatus.CANCEL)) {
						return status;
					}
					if (!status.isOK()) {
						if (returnStatus.isOK()) {
							returnStatus = Statuses.ST.createMultiStatusFromStatus(status);
						} else {
							returnStatus.add(status);
						}
					}
				}
				// If every phase was OK, this is the multi-status as first created.
				return returnStatus;
			}
			// An uninstall error or cancel is returned alone, without any warning from the install
			// phase.
			return status;
		}
		// After an install error or cancel, only the profile of the first install job has its NL
		// data put back.
		if (installJobSize > 0) {
			// restore previous profile NLs
			Profile modifyProfile = ((AgentJob) toInstallAgentJobs.get(0)).getProfile();
			restoreProfileNLs(modifyProfile);
		}
		return status;
	}

	private void restoreProfileNLs(Profile modifyProfile) {
		// The saved value is the NL string taken in createJobsFromProfiles. If there is none, the
		// profile is left as it is, and data is only written when it differs from the current
		// value.
		String previousNLs = (String) getPreviousLocaleLangsMap().get(modifyProfile);

		if (previousNLs != null) {
			String currentLNs = modifyProfile.getData("cic.selector.nl"); //$NON-NLS-1$
			if (!previousNLs.equals(currentLNs)) {
				modifyProfile.setData("cic.selector.nl", previousNLs); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void setInput(Object[] items) {
		// Any other input is ignored, and the existing jobs and profile lists stay as they are.
		if (items instanceof Profile[]) {
			createJobsFromProfiles((Profile[]) items);
		}
	}

	private void createJobsFromProfiles(Profile[] profiles) {

		List productProfiles = getProductProfileList();
		List agentProfiles = getAgentProfileList();
		Map profileLocaleLangsMap = getProfileLocaleLanguagesMap();

		List wizardJobs = getJobs();

		// The shared lists, the map and the jobs are cleared first, so each call rebuilds them and
		// does not add to the last set.
		productProfiles.clear();
		agentProfiles.clear();
		profileLocaleLangsMap.clear();
		wizardJobs.clear();

		Agent agent = AgentUI.getDefault().getAgent();

		for (Profile profile : profiles) {

			// Profiles of kind "self" go to the agent list and all others to the product list.
			if (profile.getProfileKind().equals("self")) { //$NON-NLS-1$
				agentProfiles.add(profile);
			} else {
				productProfiles.add(profile);
			}
			// The current NL string is saved so restoreProfileNLs can put it back after a failed
			// install.
			profileLocaleLangsMap.put(profile, profile.getData("cic.selector.nl")); //$NON-NLS-1$

			IOffering[] offerings = agent.getInstalledOfferings(profile);

			for (int j = 0; j < offerings.length; j++) {
				// Each installed offering gets one modify job through createJob.
				wizardJobs.add(createJob(profile, offerings[j]));
				// add the offering's PEK install jobs, unselected
				if (!agent.isAgentOffering(offerings[j])) {
					List installPEKJob = AgentUtil.getPekInstallJobs(offerings[j]);
					if (installPEKJob != null && installPEKJob.size() > 0) {
						for (int k = 0; k < installPEKJob.size(); k++) {
							AbstractJob pekJob = (AbstractJob) installPEKJob.get(k);
							pekJob.setSelected(false);
						}
						wizardJobs.addAll(installPEKJob);
					}
				}
			}
		}
	}

	public boolean isHelpAvailable() {
		return true;
	}

	protected String getStatusMessage(IStatus status) {
		// A cancel gets the cancel message, and any other status is reported as a failure.
		if (status.matches(IStatus.CANCEL)) {
			return Messages.ModifyCanceledMsg;
		}
		return Messages.ModifyFailedMsg;
	}

	protected String getKeepDownloadedMessage() {
		return Messages.KeepDownloadedMsgForModify;
	}

	protected String getKeepDownloadedDlgTitle(IStatus status) {
		// The title follows the same rule as the message: cancel, or else failed.
		if (status.matches(IStatus.CANCEL)) {
			return Messages.ModifyCanceledTitle;
		}
		return Messages.ModifyFailedTitle;
	}

}
