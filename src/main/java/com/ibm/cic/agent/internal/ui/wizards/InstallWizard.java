/*
 * Builds and runs an install wizard: addPages chooses the page sequence from the selected jobs,
 * whether only the agent itself is being installed, whether several profiles are involved, and
 * whether the agent is portable or in server mode. It also gathers launchers for the selected
 * offerings, which the completion page later receives. It registers one listener with the agent's
 * event manager at the end of addPages, and dispose removes it. performTask swaps shadow-profile
 * jobs for real ones, sorts them, and hands them to the agent's install, passing errors and
 * cancels straight back and folding milder results into a multi-status.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.IAgentObserverRegistrar;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.core.notify.AgentListener;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.factories.LauncherFactory;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.agent.iwm.internal.ui.ENurturePage;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.CICImages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class InstallWizard extends AgentUIDisableCancelWizard {

	/**
	 * Maps each selected offering to a list of its launchers. It is empty in portable or server
	 * mode and stays null until addPages runs, so the completion page receives null if it is
	 * created earlier.
	 */
	private Map launchers;

	/**
	 * One instance serves all three event types, so stopAgentListener can remove exactly what
	 * startAgentListener added.
	 */
	private final AgentListener listener = new AgentListener();

	/**
	 * Set only for multiple-profile installs and otherwise left null; getProfileToConfigure
	 * exposes it.
	 */
	private Profile profileToConfigure;

	public InstallWizard() {
		super(null, Messages.InstallWizard_installing, CICImages.WIZ_INSTALL);
	}

	public InstallWizard(String returnPageId) {
		super(returnPageId, Messages.InstallWizard_installing, CICImages.WIZ_INSTALL);
	}

	@Override
	public void addPages() {
		ConditionalInstallPage conditionalInstall = new ConditionalInstallPage(toolkit, this);
		if (!conditionalInstall.shouldSkip()) {
			addPage(conditionalInstall);
			conditionalInstall.setHelpRef("com.ibm.cic.agent.ui.ConditionalInstallPage"); //$NON-NLS-1$
		}
		EclipseStyleLicensePage licensePage = new EclipseStyleLicensePage(toolkit, this);
		licensePage.setHelpRef("com.ibm.cic.agent.ui.EclipseStyleLicensePage"); //$NON-NLS-1$
		if (!licensePage.shouldSkip()) {
			addPage(licensePage);
		}

		conditionallyAddNurturePage();

		// The flag is also stored in AgentUtil so other code can see it; when true, only the agent
		// location page is added before the summary page.
		boolean onlyInstallAgent = AgentUtil.onlyInstallAgent(getSelectedJobs());

		AgentUtil.setOnlyInstallingAgent(onlyInstallAgent);
		if (onlyInstallAgent) {
			addPage(new AgentInstallLocationPage(toolkit, this));
		} else {

			if (isMultipleProfileInstall()) {
				// Computed before the location and summary pages are added, which can then read it
				// through getProfileToConfigure.
				profileToConfigure = determineProfileToConfigure();
			}

			String commonLocationPageDes = com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_description;
			if (AgentUtil.hasInstallAgentJob(getSelectedJobs())) {
				commonLocationPageDes = com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_desWithIM;
			}

			// IM may be not be installed upon installing others offerings to
			// the profile.
			// If IM has not been added, then install IM
			CommonLocationPage commonLocationPage = new CommonLocationPage(toolkit, this, commonLocationPageDes);
			if (!commonLocationPage.shouldSkip()) {
				addPage(commonLocationPage);
				commonLocationPage.setHelpRef("com.ibm.cic.agent.ui.CommonLocationPage"); //$NON-NLS-1$
			} else {
				// When the common location page is skipped, the first selected agent job decides
				// what happens. If no agent is installed yet, a location page for it is added.
				// Otherwise the job's profile goes into the agent profile list, but only when that
				// list is empty, so it is never added twice.
				List agentJob = getSelectedAgentJob();
				if (agentJob != null && !agentJob.isEmpty()) {
					AbstractJob job = (AbstractJob) agentJob.get(0);
					if (!InstallAgentUtils.hasAgentInstalled()) {
						addPage(new AgentInstallLocationPage(toolkit, this));
					} else {
						// add the agent profile automatically when doing
						// my installation
						Profile agentProfile = job.getProfile();
						List agentProfileList = getAgentProfileList();
						if (agentProfile != null && agentProfileList != null && agentProfileList.isEmpty()) {
							agentProfileList.add(agentProfile);
						}
					}
				}
			}

			if (!isMultipleProfileInstall()) {
				InstallLocationPage installLocationPage = new InstallLocationPage(toolkit, this);
				List selectedProductOfferings = AgentUIUtils.getSelectedProductOfferings(getSelectedJobs());
				if (onlyInstallExtensions(selectedProductOfferings)) {
					installLocationPage.setDescription(com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_des_extensions);
				}
				addPage(installLocationPage);
			} else {
				MultipleProfileInstallLocationPage multipleProfileInstallLocPage = new MultipleProfileInstallLocationPage(toolkit,
						this);

				addPage(multipleProfileInstallLocPage);
			}

			if (!Agent.getInstance().isPortable()) {
				addPage(new EclipseLocationPage(toolkit, this));
			}
			LocaleLanguagePage localeLangPage = new LocaleLanguagePage(toolkit, this);
			localeLangPage.setHelpRef("com.ibm.cic.agent.ui.LocaleLanguagePage"); //$NON-NLS-1$
			addPage(localeLangPage);
			FeatureSelectionPage featureSelectionPage = new FeatureSelectionPage(toolkit, Messages.InstallWizard_featuresTitle,
					com.ibm.cic.agent.internal.ui.Messages.InstallWizard_featuresDescription, this, true);
			featureSelectionPage.setHelpRef("com.ibm.cic.agent.ui.FeatureSelectionPage"); //$NON-NLS-1$
			addPage(featureSelectionPage);

			addExtensionPages("com.ibm.cic.agent.ui.MissingCustomPanelInstallWizard"); //$NON-NLS-1$
			addSingleConfigurationPage(Messages.InstallWizard_featuresTitle, "com.ibm.cic.agent.ui.MissingCustomPanelSingleConfigurationPage"); //$NON-NLS-1$
		}

		// The summary page is always added, whatever pages came before it, and it is the
		// multiple-profile variant when several profiles are involved.
		if (!isMultipleProfileInstall()) {
			addPage(new InstallSummaryPage(toolkit, this));
		} else {
			addPage(new MultipleProfileInstallSummaryPage(toolkit, this));
		}

		// Launchers are not looked up in portable or server mode, so the completion page offers
		// none there.
		if (!Agent.getInstance().isPortable() && !Agent.getInstance().isServerMode()) {
			launchers = getLaunchersForSelectedOffering();
		} else {
			launchers = Collections.EMPTY_MAP;
		}
		startAgentListener();
	}

	/**
	 * Picks by priority. First comes the first shadow profile whose jobs have an Eclipse context
	 * and allow an existing Eclipse; next, the first shadow profile; last, the first profile of
	 * all. For example, with keys A (not shadow), B (shadow, no Eclipse) and C (shadow, Eclipse
	 * allowed), the result is C. Without C it is B, and with only A it is A. "First" follows the
	 * map's key iteration order, and an empty or missing map gives null.
	 */
	private Profile determineProfileToConfigure() {
		MapList profileProductJobsMap = getProfileProductJobsMap();
		if (profileProductJobsMap == null || profileProductJobsMap.isEmpty()) {
			return null;
		}
		Profile firstProfile = null;
		Profile shadowProfile = null;
		Set profileSet = profileProductJobsMap.keySet();
		for (Iterator it = profileSet.iterator(); it.hasNext();) {
			Profile profile = (Profile) it.next();
			if (firstProfile == null) {
				firstProfile = profile;
			}
			if (profile.isShadow()) {
				if (shadowProfile == null) {
					shadowProfile = profile;
				}
				List productJobs = profileProductJobsMap.get(profile);
				if (AgentUtil.hasEclipseContext(AgentJob.toArray(productJobs)) && AgentUtil.isAllowExistingEclipse(AgentJob.toArray(productJobs))) {
					return profile;
				}
			}
		}
		if (shadowProfile != null) {
			return shadowProfile;
		} else {
			return firstProfile;
		}
	}

	private void startAgentListener() {
		Agent agent = AgentUI.getDefault().getAgent();
		agent.getEventManager().addInstallOfferingOrFixListener(listener);
		agent.getEventManager().addBeginFetchOfferingOrFixListener(listener);
		agent.getEventManager().addFetchCompletedOfferingOrFixListener(listener);
	}

	private void conditionallyAddNurturePage() {
		ENurturePage nurturePage = new ENurturePage(toolkit, this);
		// The adapter answers only for the agent, the selected jobs as an AgentJob array, and the
		// event manager. Any other type gets null, and the page is added only if it says it can
		// be.
		nurturePage.init(new IAdaptable() {
			public Object getAdapter(Class adapter) {
				if (IAgent.class.equals(adapter)) {
					return AgentUI.getDefault().getAgent();
				} else if (IAgentJob[].class.equals(adapter) || AgentJob[].class.equals(adapter)) {
					return getSelectedJobs().toArray(new AgentJob[getSelectedJobs().size()]);
				} else if (IAgentObserverRegistrar.class.equals(adapter)) {
					return AgentUI.getDefault().getAgent().getEventManager();
				}
				return null;
			}
		});
		if (nurturePage.canAddPageToWizard()) {
			addPage(nurturePage);
		}
	}

	/**
	 * Jobs without an offering are skipped. Two jobs for the same offering share one key, so the
	 * later put replaces the earlier list.
	 */
	private Map getLaunchersForSelectedOffering() {
		Map map = new HashMap();
		List jobs = getSelectedJobs();
		for (Iterator i = jobs.iterator(); i.hasNext();) {
			AbstractJob job = (AbstractJob) i.next();
			IOffering offering = job.getOffering();
			if (offering != null) {
				LauncherFactory.Launcher[] offeringLaunchers = LauncherFactory.getInstance().findLaunchersFor(offering);
				List list = Arrays.asList(offeringLaunchers);
				map.put(offering, list);
			}
		}

		return map;
	}

	/**
	 * True only when there is at least one offering and every one is an extension. For example,
	 * two offerings that are both extensions give true, one extension out of two gives false, and
	 * an empty list gives false.
	 */
	private boolean onlyInstallExtensions(List productOfferings) {
		List extensions = new ArrayList();
		for (int i = 0; i < productOfferings.size(); i++) {
			IOffering offering = (IOffering) productOfferings.get(i);
			if (Agent.isExtensionOffering(offering)) {
				extensions.add(offering);
			}
		}

		if (!extensions.isEmpty() && extensions.size() == productOfferings.size()) {
			return true;
		}
		return false;
	}

	protected String getUserFeedbackTitle() {
		return com.ibm.cic.agent.internal.ui.Messages.InstallWizard_warningTitle;
	}

	protected String getDefaultUserFeedbackMessage() {
		return com.ibm.cic.agent.internal.ui.Messages.InstallWizard_warningMessage;
	}

	/**
	 * New jobs start unselected, so they take no part in the install until something selects them.
	 */
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		AbstractJob job = new InstallJob(offering);
		job.setSelected(false);
		return job;
	}

	public CompletionPage createCompletionPage(IStatus status) {
		InstallCompletionPage installCompletePage = new InstallCompletionPage(toolkit, this, status);
		installCompletePage.setLaunchers(launchers);
		return installCompletePage;
	}

	protected String getRestartMessage() {
		return com.ibm.cic.agent.internal.ui.Messages.RestartProfileMsg;
	}

	protected WizardType getWizardType() {
		return WizardType.INSTALL;
	}

	/**
	 * Error and cancel results come back unchanged. A warning or info result becomes the basis of
	 * a fresh multi-status, and a fully OK install returns the empty multi-status created here.
	 */
	protected IStatus performTask(IProgressMonitor monitor) {
		Agent agent = AgentUI.getDefault().getAgent();

		List jobs = getJobs();
		CicMultiStatus returnStatus = Statuses.ST.createMultiStatus();

		// Swap any shadow profiles for the real profiles they stand for.
		AgentJob[] jobsToInstall = AgentUtil.convertShadowProfiles(jobs);

		// Jobs are ordered by profile name and version before the agent sees them, which sets the
		// order the install processes them in.
		SortUtil.sortByProfileNameAndVersion(jobsToInstall, false);

		IStatus status = agent.install(jobsToInstall, getCollectedArtifacts(), this, monitor);
		if (!status.isOK()) {
			if (status.matches(IStatus.ERROR) || status.matches(IStatus.CANCEL)) {
				return status;
			} else if (returnStatus.isOK()) {
				returnStatus = Statuses.ST.createMultiStatusFromStatus(status);
			} else {
				returnStatus.add(status);
			}
		}
		return returnStatus;
	}

	/**
	 * Replaces the contents of the existing job list in place rather than swapping the list, and
	 * items that are not AbstractJob are dropped.
	 */
	public void setInput(Object[] items) {
		List currentJobs = getJobs();
		currentJobs.clear();

		for (Object item : items) {
			if (item instanceof AbstractJob) {
				currentJobs.add(item);
			}
		}
	}

	public boolean isHelpAvailable() {
		return true;
	}

	protected String getStatusMessage(IStatus status) {
		if (status.matches(IStatus.CANCEL)) {
			return com.ibm.cic.agent.internal.ui.Messages.InstallCanceledMsg;
		} else {
			return com.ibm.cic.agent.internal.ui.Messages.InstallFailedMsg;
		}
	}

	protected String getKeepDownloadedMessage() {
		return com.ibm.cic.agent.internal.ui.Messages.KeepDownloadedMsgForInstall;
	}

	protected String getKeepDownloadedDlgTitle(IStatus status) {
		if (status.matches(IStatus.CANCEL)) {
			return com.ibm.cic.agent.internal.ui.Messages.InstallCanceledTitle;
		} else {
			return com.ibm.cic.agent.internal.ui.Messages.InstallFailedTitle;
		}
	}

	/**
	 * The agent listener is detached before the superclass disposes the rest of the wizard.
	 */
	public void dispose() {
		stopAgentListener();
		super.dispose();
	}

	private void stopAgentListener() {
		Agent agent = AgentUI.getDefault().getAgent();
		// Removal is skipped when no agent is available.
		if (agent != null) {
			agent.getEventManager().removeInstallOfferingOrFixListener(listener);
			agent.getEventManager().removeBeginFetchOfferingOrFixListener(listener);
			agent.getEventManager().removeFetchCompletedOfferingOrFixListener(listener);
		}
	}

	public Profile getProfileToConfigure() {
		return profileToConfigure;
	}
}
