/*
 * Runs an update as a wizard. addPages builds the page list: conditional install and license pages
 * unless they are skipped, feature selection unless update-all is set, then extension,
 * configuration and summary pages. It also gathers launchers for the selected jobs' offerings and
 * registers one agent listener for install and fetch events, which dispose removes. setInput
 * rebuilds the profile and job lists from either profiles or jobs. performTask sends the selected
 * jobs to the agent's install, and the launcher maps are passed to the completion page.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.core.notify.AgentListener;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.factories.LauncherFactory;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.CICImages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class UpdateWizard extends AgentUIDisableCancelWizard {

	/**
	 * Maps "offeringId,profileId" keys to launcher lists; in portable mode it is an immutable
	 * empty map.
	 */
	private Map launchers;
	/**
	 * Maps profile id to launcher list, sorted by id; it stays null in portable mode.
	 */
	private Map launchersProfiles;

	/* The update wizard could be launched in updateAll mode */
	private boolean isUpdateAll = false;

	/**
	 * A single listener instance is registered for install, begin-fetch and fetch-completed
	 * events.
	 */
	private final AgentListener listener = new AgentListener();
	/* store a union map of updates for all offerings in the ms view format */
	private Collection updateResultTreeRoot;

	/**
	 * Constructor
	 */
	public UpdateWizard() {
		// A null return page id is passed to the superclass.
		super(null, Messages.UpdateWizard_title, CICImages.WIZ_CHECKUPDATE);
	}

	public UpdateWizard(String returnPageId) {
		super(returnPageId, Messages.UpdateWizard_title, CICImages.WIZ_CHECKUPDATE);
	}

	@Override
	public void addPages() {
		ConditionalInstallPage conditionalUpdatePage = new ConditionalInstallPage(toolkit, this);
		// Pages whose shouldSkip is true are never added, so they are absent from the page order.
		if (!conditionalUpdatePage.shouldSkip()) {
			conditionalUpdatePage.setHelpRef("com.ibm.cic.agent.ui.ConditionalInstallPage"); //$NON-NLS-1$

			addPage(conditionalUpdatePage);
		}

		EclipseStyleLicensePage licensePage = new EclipseStyleLicensePage(toolkit, this);
		if (!licensePage.shouldSkip()) {
			addPage(licensePage);
			licensePage.setHelpRef("com.ibm.cic.agent.ui.EclipseStyleLicensePage"); //$NON-NLS-1$
		}

		// setUpdateAll must be called before addPages for the feature page to be left out.
		if (!isUpdateAll) {
			FeatureSelectionPage featurePage = new FeatureSelectionPage(toolkit, Messages.InstallWizard_featuresTitle,
					com.ibm.cic.agent.internal.ui.Messages.InstallWizard_featuresDescription, this, false);
			featurePage.setHelpRef("com.ibm.cic.agent.ui.FeatureSelectionPage"); //$NON-NLS-1$
			addPage(featurePage);
		}

		addExtensionPages("com.ibm.cic.agent.ui.MissingCustomPanelUpdateWizard");
		addSingleConfigurationPage(Messages.InstallWizard_featuresTitle, "com.ibm.cic.agent.ui.MissingCustomPanelSingleConfigurationPage"); //$NON-NLS-1$

		addPage(new UpdateSummaryPage(toolkit, this));

		if (!Agent.getInstance().isPortable()) {
			// launchersProfiles is created before the lookup because
			// getLaunchersForSelectedOffering writes into it.
			launchersProfiles = new TreeMap();
			// Launchers are collected from the jobs selected at the time pages are added.
			launchers = getLaunchersForSelectedOffering();
		} else {
			launchers = Collections.EMPTY_MAP;
		}
		startAgentListener();
	}

	/**
	 * Return list of known launchers or empty map if none.
	 */
	private Map getLaunchersForSelectedOffering() {
		// Example: offering "a.b" in profile "P1" gives the key "a.b,P1". Jobs with a null
		// offering are skipped, and offerings without launchers still get an empty list. If two
		// jobs share a profile, the later job's list replaces the earlier one in
		// launchersProfiles.
		Map profileOfferings = new HashMap();
		List jobs = getSelectedJobs();
		Iterator i = jobs.iterator();
		while (i.hasNext()) {
			AbstractJob job = (AbstractJob) i.next();
			IOffering offering = job.getOffering();
			if (offering != null) {
				LauncherFactory.Launcher offeringLaunchers[] = LauncherFactory.getInstance().findLaunchersFor(offering);
				if (offeringLaunchers.length > 0) {
					//keep only the launchers that are shown in update mode
					offeringLaunchers = parseLaunchersForUpdateMode(offeringLaunchers);
				}
				List list = Arrays.asList(offeringLaunchers);
				//launchers per profile
				launchersProfiles.put(job.getProfile().getProfileId(), list);
				profileOfferings.put(offering.getIdentity().getId()
						+ "," //$NON-NLS-1$ 
						+ job.getProfile().getProfileId(), list);
			}
		}
		return profileOfferings;
	}

	/**
	 * @param offeringLaunchers Launchers associated with offering
	 * @return List of associated launchers if any that should be shown for update mode
	 */
	private LauncherFactory.Launcher[] parseLaunchersForUpdateMode(LauncherFactory.Launcher[] offeringLaunchers) {
		List updateModeLauncherList = new ArrayList();
		for (LauncherFactory.Launcher launcherObject : offeringLaunchers) {
			// Only launchers flagged for update mode are kept; order is preserved.
			if (launcherObject.getShowLauncherUpdateMode()) {
				updateModeLauncherList.add(launcherObject);
			}
		}
		return (LauncherFactory.Launcher[]) updateModeLauncherList.toArray(new LauncherFactory.Launcher[updateModeLauncherList.size()]);
	}

	private void startAgentListener() {
		Agent agent = AgentUI.getDefault().getAgent();
		agent.getEventManager().addInstallOfferingOrFixListener(listener);
		agent.getEventManager().addBeginFetchOfferingOrFixListener(listener);
		agent.getEventManager().addFetchCompletedOfferingOrFixListener(listener);
	}

	@Override
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		AbstractJob job = null;
		// Offerings become UpdateOfferingJobs and everything else becomes an InstallJob; every
		// created job starts unselected.
		if (offering instanceof IOffering) {
			job = new UpdateOfferingJob(profile, (IOffering) offering);
		} else {
			job = new InstallJob(profile, offering);
		}
		job.setSelected(false);
		return job;
	}

	protected AbstractJob createJob(IOffering updatedOffering, Profile profile, IOfferingOrFix offering) {
		AbstractJob job = createJob(profile, offering);
		// Only update jobs record the updated offering; other jobs are returned unchanged.
		if (job instanceof UpdateOfferingJob) {
			((UpdateOfferingJob) job).setUpdatedOffering(updatedOffering);
		}
		return job;
	}

	@Override
	public CompletionPage createCompletionPage(IStatus status) {
		UpdateCompletionPage updateCompletePage = new UpdateCompletionPage(toolkit, this, status);
		// Both launcher maps go to the completion page; launchersProfiles may be null in portable
		// mode.
		updateCompletePage.setLaunchers(launchers);
		updateCompletePage.setLaunchersProfiles(launchersProfiles);
		return updateCompletePage;
	}

	@Override
	protected String getRestartMessage() {
		return com.ibm.cic.agent.internal.ui.Messages.RestartProfileMsg;
	}

	@Override
	protected WizardType getWizardType() {
		return WizardType.UPDATE;
	}

	@Override
	protected IStatus performTask(IProgressMonitor monitor) {
		Agent agent = AgentUI.getDefault().getAgent();
		List selectedJobs = getSelectedJobs();
		// Updates run through the agent's install call with the selected jobs as an array plus the
		// collected artifacts.
		IStatus status = agent.install((AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]),
				getCollectedArtifacts(), this, monitor);
		return status;
	}

	@Override
	public void setInput(Object[] items) {
		// The check is on the runtime array type, so an Object[] holding profiles matches neither
		// branch and is ignored.
		if (items instanceof Profile[]) {
			addProfiles((Profile[]) items);
		} else if (items instanceof AbstractJob[]) {
			addJobs((AbstractJob[]) items);
		}
	}

	private void addJobs(AbstractJob[] jobs) {
		List productProfiles = getProductProfileList();
		List agentProfile = getAgentProfileList();
		List wizardJobs = getJobs();

		// All three lists are emptied first, so each call replaces the previous input instead of
		// adding to it.
		productProfiles.clear();
		agentProfile.clear();
		wizardJobs.clear();

		for (AbstractJob job : jobs) {
			wizardJobs.add(job);
			Profile profile = job.getProfile();
			// Every job is added, even without a profile. "self" profiles go to the agent list
			// without a duplicate check, while other profiles are added once by equals.
			if (profile != null) {
				if (profile.getProfileKind().equals("self")) //$NON-NLS-1$
					agentProfile.add(profile);
				else if (!productProfiles.contains(profile))
					productProfiles.add(profile);
			}
		}
	}

	private void addProfiles(Profile[] profiles) {
		List productProfiles = getProductProfileList();
		List agentProfile = getAgentProfileList();
		List wizardJobs = getJobs();

		productProfiles.clear();
		agentProfile.clear();
		wizardJobs.clear();

		for (Profile profile : profiles) {
			if (profile.getProfileKind().equals("self")) //$NON-NLS-1$
				agentProfile.add(profile);
			else if (!productProfiles.contains(profile))
				productProfiles.add(profile);
		}
	}

	/**
	 * @param isUpdateAll the isUpdateAll to set
	 */
	protected void setUpdateAll(boolean isUpdateAll) {
		this.isUpdateAll = isUpdateAll;
	}

	/**
	 * @return the isUpdateAll
	 */
	protected boolean isUpdateAll() {
		return isUpdateAll;
	}

	@Override
	public boolean isHelpAvailable() {
		return true;
	}

	@Override
	protected String getStatusMessage(IStatus status) {
		// Any status that is not a cancel, OK included, yields the failed message.
		if (status.matches(IStatus.CANCEL)) {
			return com.ibm.cic.agent.internal.ui.Messages.UpdateCanceledMsg;
		} else {
			return com.ibm.cic.agent.internal.ui.Messages.UpdateFailedMsg;
		}
	}

	@Override
	protected String getKeepDownloadedMessage() {
		return com.ibm.cic.agent.internal.ui.Messages.KeepDownloadedMsgForUpdate;
	}

	@Override
	protected String getKeepDownloadedDlgTitle(IStatus status) {
		if (status.matches(IStatus.CANCEL)) {
			return com.ibm.cic.agent.internal.ui.Messages.UpdateCanceledTitle;
		} else {
			return com.ibm.cic.agent.internal.ui.Messages.UpdateFailedTitle;
		}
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

	@Override
	public void dispose() {
		// The listener is removed before the superclass disposes the wizard.
		stopAgentListener();

		super.dispose();
	}

	/**
	 * Null until setUpdateResultTreeRoot is called.
	 */
	public Collection getUpdateResultTreeRoot() {
		return updateResultTreeRoot;
	}

	public void setUpdateResultTreeRoot(Collection updateResultTreeRoot) {
		this.updateResultTreeRoot = updateResultTreeRoot;
	}
}
