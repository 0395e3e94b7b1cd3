/*
 * Wizard page where the user reviews and edits install locations for several profiles at once, and
 * which decides from stored validation results whether the wizard may move on.
 * validateInitialStatus fills three per-profile status maps: install directory, dependency and
 * shadow-location overlap. Location and bit-mode edits then recompute the first and third for the
 * selected profile, and resetCurrentProfileStatus only redisplays what is stored. The first error
 * found for the selected profile is shown alone, and warnings are gathered and shown together.
 * getNextPage runs a location check under a progress monitor and keeps the user on this page if it
 * fails.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.LocationCheckManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIDependenciesCheckUtils;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class MultipleProfileInstallLocationPage extends AbstractAgentUIWizardPage {

	/**
	 * Separate ids let location-check messages be cleared on their own, as
	 * resetLocationCheckStatus does, without touching install-location messages.
	 */
	private static final CustomMessageWizardPage.WarningId LOCATION_CHECK_WARNING = new CustomMessageWizardPage.WarningId();
	private static final CustomMessageWizardPage.ErrorId LOCATION_CHECK_ERROR = new CustomMessageWizardPage.ErrorId();

	/**
	 * Ids under which per-profile install-location, overlap and dependency results are shown.
	 */
	private static final CustomMessageWizardPage.ErrorId INSTALL_LOCATION_ERROR = new CustomMessageWizardPage.ErrorId();
	private static final CustomMessageWizardPage.WarningId INSTALL_LOCATION_WARNING = new CustomMessageWizardPage.WarningId();

	private MultipleProfileInstallLocationDetailsPage detailsSection;
	private MultipleProfileInstallLocationSection locationSection;
	/**
	 * Holds the validateInstallDirectory result for each profile, stored even when it is an error
	 * so that isPageComplete blocks on it.
	 */
	private final Map profileSetLocationStatusMap = new HashMap();
	/**
	 * Dependency status per profile, copied from profileDependencyStatusMap in
	 * validateInitialStatus; a value may be null when the check reported nothing for that profile.
	 */
	private final Map profileStatusMap = new HashMap();
	/**
	 * Replaced as a whole, not merged, by each validateShadowProfileLocationOverlap call, and left
	 * null when no shadow profile exists.
	 */
	private Map profileLocationOverlapStatusMap;
	/**
	 * Null until validateInitialStatus assigns it; validateProfile reads it.
	 */
	private Map profileDependencyStatusMap;
	/**
	 * Set by getNextPage and reset to OK on every location edit, so an old failed check stops
	 * blocking once the user changes a location.
	 */
	private IStatus locationCheckStatus;

	/**
	 * @param toolkit
	 * @param wizard
	 */
	public MultipleProfileInstallLocationPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, Messages.InstallLocationPage_title, com.ibm.cic.agent.internal.ui.Messages.MultipleProfileInstallLocationPageDes, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.MultipleProfileInstallLocationPage"); //$NON-NLS-1$ 
	}

	protected IDetailsPage createDetailsSection() {
		detailsSection = new MultipleProfileInstallLocationDetailsPage(this);
		return detailsSection;
	}

	protected TreeSection createTreeSection(IFormContext context, Composite parent) {
		locationSection = new MultipleProfileInstallLocationSection(context, parent, this);
		return locationSection;
	}

	/**
	 * The current profile comes from the tree section, so createTreeSection must have run before
	 * any handler that calls this.
	 */
	Profile getSelection() {
		return locationSection.getSelection();
	}

	List getProfileProductJobs(Profile profile) {
		MapList profileProductJobs = getAgentWizard().getProfileProductJobsMap();
		List groupedJobs = (List) profileProductJobs.get(profile);
		return groupedJobs;

	}

	/**
	 * Two weights that sum to 100, handed to the base page for its layout.
	 */
	protected int[] getWeights() {
		return new int[] { 40, 60 };
	}

	/**
	 * A selection change recomputes nothing; it only redisplays the stored statuses of the newly
	 * selected profile and leaves the table as it is.
	 */
	void validateProfileSelectionChange() {
		// Check bit mode and clear error notes
		resetCurrentProfileStatus(false);
	}

	/**
	 * Checks run in a fixed order: directory, then shadow overlap, then the stored dependency
	 * status. The first error or cancel is shown on its own, the warning is cleared and the method
	 * returns. Otherwise all non-error results are collected and reported together.
	 */
	void handleInstallLocationChange(String directory) {
		// reset the location check status
		resetLocationCheckStatus();

		CicMultiStatus status = Statuses.ST.createMultiStatus();
		Profile currentProfile = getSelection();

		// performs install directory validations
		IStatus setInstallLocationStatus = validateInstallDirectory(currentProfile, directory);
		profileSetLocationStatusMap.put(currentProfile, setInstallLocationStatus);
		if (StatusUtil.isErrorOrCancel(setInstallLocationStatus)) {
			locationSection.refresh();
			setErrorStateWithStatus(INSTALL_LOCATION_ERROR, setInstallLocationStatus);
			setWarningState(INSTALL_LOCATION_WARNING, null);
			return;
		}
		status.add(setInstallLocationStatus);

		// validate location overlap among shadow profiles
		MapList profileProductJobs = getAgentWizard().getProfileProductJobsMap();
		Set<Profile> profilesWithExistingLocations = buildAllowExistingLocationProfileSet(profileProductJobs);
		validateShadowProfileLocationOverlap(getProductProfileList(), profilesWithExistingLocations);
		
		if (profileLocationOverlapStatusMap != null) {
			IStatus locationOverlapStatus = (IStatus) profileLocationOverlapStatusMap.get(currentProfile);
			if (locationOverlapStatus != null) {
				if (StatusUtil.isErrorOrCancel(locationOverlapStatus)) {
					locationSection.refresh();
					setErrorStateWithStatus(INSTALL_LOCATION_ERROR, locationOverlapStatus);
					setWarningState(INSTALL_LOCATION_WARNING, null);
					return;
				}
				status.add(locationOverlapStatus);
			}
		}

		// The dependency status is not recomputed here; it stays as validateInitialStatus stored
		// it.
		IStatus profileStatus = (IStatus) profileStatusMap.get(currentProfile);
		if (profileStatus != null) {
			// performs profile validations (if pass, profile will not be changed)
			if (StatusUtil.isErrorOrCancel(profileStatus)) {
				locationSection.refresh();
				// there won't be additional messages, the detail page remains as is
				displayProfileErrorStatus(profileStatus, false);
				setWarningState(INSTALL_LOCATION_WARNING, null);
				return;
			}
			status.add(profileStatus);
		}

		// No errors, refresh table and details
		locationSection.refresh();
		reportStatusOnPage(status);
		detailsSection.updateLocationInfo();
		updateButtons();
	}

	/**
	 * Only a WARNING severity shows a warning. With exactly one child, its message text is shown;
	 * with more children, a generic multiple-warnings title is shown with the full status. Any
	 * other severity clears both install-location notes, since callers return before this point on
	 * errors.
	 */
	private void reportStatusOnPage(CicMultiStatus status) {
		if (status.getSeverity() == IStatus.WARNING) {
			IStatus[] children = status.getChildren();
			if (children != null && children.length == 1) {
				setErrorState(INSTALL_LOCATION_ERROR, null);
				setWarningState(INSTALL_LOCATION_WARNING, MultiStatusUtil.getFailureMessage(status, LogUtil.NEWLINE));
			} else {
				status.setMessage(com.ibm.cic.common.core.utils.Messages.MultipleWarnings);
				setErrorState(INSTALL_LOCATION_ERROR, null);
				setWarningStateWithStatus(INSTALL_LOCATION_WARNING, status);
			}
		} else {
			setErrorState(INSTALL_LOCATION_ERROR, null);
			setWarningState(INSTALL_LOCATION_WARNING, null);
		}

	}

	/**
	 * Any value other than 32 selects the 64-bit architecture. The profile is then revalidated at
	 * the install location that belongs to the new bit mode, which also resets the location check.
	 */
	void handleBitModeChange(int bits) {
		Profile profile = getSelection();

		MapList profileProductJobs = getAgentWizard().getProfileProductJobsMap();
		List groupedJobs = (List) profileProductJobs.get(profile);
		AgentJob[] jobs = (AgentJob[]) groupedJobs.toArray(new AgentJob[groupedJobs.size()]);
		if (bits == 32) {
			BitModeUtils.setProfilePlatformProperties(profile, jobs, BitModeUtils.get32bitArch());
		} else {
			BitModeUtils.setProfilePlatformProperties(profile, jobs, BitModeUtils.get64bitArch());
		}
		handleInstallLocationChange(BitModeUtils.getProfileInstallLocationForBitMode(profile));

	}

	/**
	 * Statuses of every profile count, not only the selected one, so an error on any profile keeps
	 * the page incomplete. Null entries are skipped.
	 */
	public boolean isPageComplete() {
		// let see if any error occur in profile set location status map
		Collection setLocationStatusColletion;
		if (profileSetLocationStatusMap != null) {
			setLocationStatusColletion = profileSetLocationStatusMap.values();
			Iterator it = setLocationStatusColletion.iterator();
			while (it.hasNext()) {
				IStatus status = (IStatus) it.next();
				if (status != null && StatusUtil.isErrorOrCancel(status)) {
					// if any error occur, return false.
					return false;
				}
			}
		}

		// let see if any error occur in profile status map
		Collection profileStatusCollection;
		if (profileStatusMap != null) {
			profileStatusCollection = profileStatusMap.values();
			Iterator it = profileStatusCollection.iterator();
			while (it.hasNext()) {
				IStatus status = (IStatus) it.next();
				if (status != null && StatusUtil.isErrorOrCancel(status)) {
					// if any error occur, return false.
					return false;
				}
			}
		}

		// let see if any error occur in profile location overlap status map
		Collection profileLocationOverlapStatusCollection;
		if (profileLocationOverlapStatusMap != null) {
			profileLocationOverlapStatusCollection = profileLocationOverlapStatusMap.values();
			Iterator it = profileLocationOverlapStatusCollection.iterator();
			while (it.hasNext()) {
				IStatus status = (IStatus) it.next();
				if (status != null && StatusUtil.isErrorOrCancel(status)) {
					// if any error occur, return false.
					return false;
				}
			}
		}

		// also, make sure location check was run successfully
		if (hasLocationCheckFailed()) {
			return false;
		}

		return true;
	}

	/**
	 * Null means the check has never run, and that counts as not failed.
	 */
	boolean hasLocationCheckFailed() {
		if (locationCheckStatus == null) {
			return false;
		}

		return StatusUtil.isErrorOrCancel(locationCheckStatus);
	}

	void setLocationCheckStatus(IStatus status) {
		locationCheckStatus = status;
	}

	/**
	 * Runs the location check over all wizard jobs and stores and reports its result. An error, a
	 * cancel or an exception from the runnable keeps the wizard here by returning this page.
	 */
	public IWizardPage getNextPage() {

		try {
			// One-element array so the anonymous runnable can hand its result back out.
			final IStatus[] result = new Status[1];
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					result[0] = LocationCheckManager.getInstance().initializeAndPerform(getAgentWizard().getJobsArray(), monitor);
				}
			});
			setLocationCheckStatus(result[0]);
			reportErrorOnPage(result[0], LOCATION_CHECK_ERROR, LOCATION_CHECK_WARNING);
			if (StatusUtil.isErrorOrCancel(result[0])) {
				// currently on this page
				return this;
			}
		} catch (InvocationTargetException ite) {
			AgentUI.reportException(ite);
			// currently on this page
			return this;
		} catch (InterruptedException ie) {
			AgentUI.reportException(ie);
			// currently on this page
			return this;
		}

		return super.getNextPage();
	}

	/**
	 * OK rather than null; both make hasLocationCheckFailed return false.
	 */
	protected void resetLocationCheckStatus() {
		locationCheckStatus = Status.OK_STATUS;
		setErrorState(LOCATION_CHECK_ERROR, null);
		setWarningState(LOCATION_CHECK_WARNING, null);
	}

	/**
	 * Uses super.getNextPage so that enabling the Next button does not run the location check,
	 * which this class's getNextPage would.
	 */
	public boolean canFlipToNextPage() {
		if (isPageComplete()) {
			if (super.getNextPage() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Chains up to four checks: an optional location reset, offering applicability, fix bit mode
	 * against the profile, and Vista virtualization of the directory. The first error or cancel is
	 * returned alone, and otherwise all results are gathered. Passing false, as
	 * revalidateProfileStatus does, checks the location without setting it on the profile again.
	 */
	private IStatus validateInstallDirectory(Profile profile, String installDir, boolean resetInstallLocation) {

		CicMultiStatus returnStatus = Statuses.ST.createMultiStatus();

		if (resetInstallLocation) {
			IStatus resetLocationStatus = resetInstallLocation(profile, installDir);
			if (StatusUtil.isErrorOrCancel(resetLocationStatus)) {
				return resetLocationStatus;
			}
			returnStatus.add(resetLocationStatus);
		}

		MapList profileProductJobs = getAgentWizard().getProfileProductJobsMap();
		List groupedJobs = (List) profileProductJobs.get(profile);
		
		// check that offering is applicable under profile
		IStatus appStatus = AgentUtil.getOfferingsApplicability(groupedJobs);
		if (StatusUtil.isErrorOrCancel(appStatus)) {
			return appStatus;
		}
		returnStatus.add(appStatus);

		// validate the bit mode of the selected fixes against this Profile.
		IStatus fixAppStatus = BitModeUtils.checkFixBitModeSupportedAgainstProfile(
				AgentUtil.getFixesFromJobs((AgentJob[]) groupedJobs.toArray(new AgentJob[groupedJobs
						.size()])), profile);
		if (StatusUtil.isErrorOrCancel(fixAppStatus)) {
			return fixAppStatus;
		}
		returnStatus.add(fixAppStatus);

		IStatus vistaWarning = AgentUtil.validateVistaVirtualizationLocation(installDir,
				AgentUIUtils.getSelectedProductOfferingArray(groupedJobs));
		if (StatusUtil.isErrorOrCancel(vistaWarning)) {
			return vistaWarning;
		}
		returnStatus.add(vistaWarning);

		return returnStatus;

	}

	private IStatus validateInstallDirectory(Profile profile, String installDir) {
		return validateInstallDirectory(profile, installDir, true);
	}

	/**
	 * Relies on profileDependencyStatusMap having been assigned earlier in validateInitialStatus;
	 * returns null when the check had no entry for the profile.
	 */
	private IStatus validateProfile(Profile profile) {
		IStatus dependencyStatus = (IStatus) profileDependencyStatusMap.get(profile);
		return dependencyStatus;
	}

	/**
	 * Sets each profile's platform properties from the jobs grouped under it in the wizard's
	 * profile-to-jobs map.
	 */
	void initializeProfileProperties() {
		MapList profileProductJobs = getAgentWizard().getProfileProductJobsMap();
		Set<Profile> profileSet = profileProductJobs.keySet();
		for (Profile profile : profileSet) {
			List<AgentJob> profileJobs = profileProductJobs.get(profile);
			BitModeUtils.initializeProfilePlatformProperties(profile, profileJobs.toArray(new AgentJob[profileJobs.size()]));
		}
	}
	
	/**
	 * Validates the initial install location, dependency and location overlap status of all profiles
	 */
	void validateInitialStatus() {
		
		// Runs first so that the dependency check below sees PEK jobs already moved to the license
		// profile.
		setPEKProfileToJob();

		profileDependencyStatusMap = AgentUIDependenciesCheckUtils.checkDependenciesPeerInstall(AgentUtil.getSelectedProductAgentJobs(getSelectedJobs()));

		MapList profileProductJobs = getAgentWizard().getProfileProductJobsMap();
		Set profileSet = profileProductJobs.keySet();
		Iterator it = profileSet.iterator();
		while (it.hasNext()) {
			Profile profile = (Profile) it.next();
			// Uses the resetting variant, so each shadow profile has its current location set
			// again and its bit-mode artifacts checked.
			IStatus setInstallLocationStatus = validateInstallDirectory(profile, profile.getInstallLocation());
			profileSetLocationStatusMap.put(profile, setInstallLocationStatus);
			IStatus profileStatus = validateProfile(profile);
			profileStatusMap.put(profile, profileStatus);

		}

		Set<Profile> profilesWithExistingLocations = buildAllowExistingLocationProfileSet(profileProductJobs);
		// Overlap here covers every profile key of the jobs map, whereas
		// handleInstallLocationChange uses getProductProfileList.
		validateShadowProfileLocationOverlap(new ArrayList(profileSet), profilesWithExistingLocations);

	}
	
	/**
	 * A profile is included if any one of its jobs has an offering that allows an existing
	 * location; the set collapses repeated hits for the same profile.
	 */
	private Set<Profile> buildAllowExistingLocationProfileSet(MapList profileProductJobs) {
		Set profileSet = profileProductJobs.keySet();
		Set<Profile> profilesWithExistingLocations = new HashSet<Profile>();
		Iterator it = profileSet.iterator();
		while (it.hasNext()) {
			Profile profile = (Profile) it.next();
			List jobsList = profileProductJobs.get(profile);
			AgentJob[] jobs = (AgentJob[]) jobsList.toArray(new AgentJob[jobsList.size()]);
			for (AgentJob job : jobs) {
				if (OfferingProperty.isExistingLocationAllowed(job.getOffering())) {
					profilesWithExistingLocations.add(profile);
				}
			}
		}
		
		return profilesWithExistingLocations;
	}

	/**
	 * Only shadow profiles take part. For example, with three profiles of which one is shadow, a
	 * one-element array is passed on. With none, the map stays null, which readers treat as no
	 * overlap.
	 */
	private void validateShadowProfileLocationOverlap(List allProfiles, Set profilesWithExistingLocations) {

		List shadowProfileList = new ArrayList(allProfiles.size());
		Iterator it = allProfiles.iterator();
		while (it.hasNext()) {
			Profile profile = (Profile) it.next();
			if (profile.isShadow()) {
				shadowProfileList.add(profile);
			}
		}
		profileLocationOverlapStatusMap = null;
		if (!shadowProfileList.isEmpty()) {
			Profile[] shadowProfileArray = (Profile[]) shadowProfileList.toArray(new Profile[shadowProfileList.size()]);
			profileLocationOverlapStatusMap = Profile.validateLocationCollision(shadowProfileArray, profilesWithExistingLocations);
		}

	}

	/**
	 * Resets details and error notes shows proper error notes based on current selected profile ( using three status maps that saved
	 * those status )
	 * 
	 * @param refreshProfileTable
	 */
	void resetCurrentProfileStatus(boolean refreshProfileTable) {

		// Follows the same order as handleInstallLocationChange, but uses only stored statuses and
		// validates nothing.
		CicMultiStatus status = Statuses.ST.createMultiStatus();

		Profile currentProfile = getSelection();

		IStatus setLocationStatus = (IStatus) profileSetLocationStatusMap.get(currentProfile);
		// The table is refreshed before any message is set, and only when the caller asks.
		if (refreshProfileTable) {
			locationSection.refresh();
		}

		if (setLocationStatus != null) {
			if (StatusUtil.isErrorOrCancel(setLocationStatus)) {
				setErrorStateWithStatus(INSTALL_LOCATION_ERROR, setLocationStatus);
				setWarningState(INSTALL_LOCATION_WARNING, null);
				return;
			}
			status.add(setLocationStatus);
		}

		if (profileLocationOverlapStatusMap != null) {
			IStatus locationOverlapStatus = (IStatus) profileLocationOverlapStatusMap.get(currentProfile);
			if (locationOverlapStatus != null) {
				if (StatusUtil.isErrorOrCancel(locationOverlapStatus)) {
					setErrorStateWithStatus(INSTALL_LOCATION_ERROR, locationOverlapStatus);
					setWarningState(INSTALL_LOCATION_WARNING, null);
					return;
				}
				status.add(locationOverlapStatus);
			}
		}

		IStatus profileStatus = (IStatus) profileStatusMap.get(currentProfile);
		if (profileStatus != null) {
			if (StatusUtil.isErrorOrCancel(profileStatus)) {
				// True lets a multi-status dependency error also open a dialog.
				displayProfileErrorStatus(profileStatus, true);
				setWarningState(INSTALL_LOCATION_WARNING, null);
				return;
			}
			status.add(profileStatus);
		}

		// Show the error and warning notes for the collected status

		reportStatusOnPage(status);

	}

	/**
	 * update location status with target check
	 */
	void revalidateProfileStatus() {
		// Recomputes directory and overlap statuses without re-setting locations; the dependency
		// statuses in profileStatusMap stay unchanged.
		MapList profileProductJobs = getAgentWizard().getProfileProductJobsMap();
		Set profileSet = profileProductJobs.keySet();
		Iterator it = profileSet.iterator();
		while (it.hasNext()) {
			Profile profile = (Profile) it.next();
			IStatus setInstallLocationStatus = validateInstallDirectory(profile, profile.getInstallLocation(), false);
			profileSetLocationStatusMap.put(profile, setInstallLocationStatus);
		}

		Set<Profile> profilesWithExistingLocations = buildAllowExistingLocationProfileSet(profileProductJobs);
		validateShadowProfileLocationOverlap(new ArrayList(profileSet), profilesWithExistingLocations);
	}

	/**
	 * Set the license Profile on selected non agent jobs with PEK offerings
	 */
	private void setPEKProfileToJob() {

		// Agent jobs are excluded. A PEK offering is moved to the agent's license profile unless
		// its profile kind is already "license".
		List selectedJobs = getSelectedJobsWithoutAgentJob();

		for (int i = 0; i < selectedJobs.size(); i++) {

			AgentJob job = (AgentJob) selectedJobs.get(i);

			Profile profile = job.getProfile();
			IOffering offering = job.getOffering();

			// Jobs without an offering are skipped.
			if ( offering != null && LicenseUtils.isPEKOffering(offering) && (!profile.getProfileKind().equals("license"))) { //$NON-NLS-1$
				job.setProfile(Profile.getLicenseProfile(Agent.getInstance()));
			}

		}

	}

	/**
	 * Earlier pages may have changed the job selection, so the tree input is reloaded each time
	 * the page gains focus.
	 */
	protected void setFocus() {
		// jobs might have changed, refresh data
		locationSection.setInput(getSelectedJobs());

		// show installed offerings by default
		detailsSection.showInstalledOfferings();

		// show disk space info by default
		detailsSection.showDiskSpaceInfo();
	}

	/**
	 * The page error is always set; a dialog follows only for a multi-status and only when
	 * displayDialog is true.
	 */
	void displayProfileErrorStatus(IStatus profileStatus, boolean displayDialog) {
		setErrorStateWithStatus(INSTALL_LOCATION_ERROR, profileStatus);

		if (profileStatus.isMultiStatus()) {
			if (displayDialog) {
				displayStatusInDialog(profileStatus);
			}
		}
	}

	/*
	 * For offering interdependency errors (codes 401 and 402), appends an explanation to the message from core.
	 * Any other status is returned unchanged.
	 */
	private IStatus constructOfferingInterdependencyError(IStatus statusFromCore) {
		// Code 401 gets the general interdependency suffix and 402 the package-only one. The
		// message is set on the status built by createMultiStatusFromStatus, not on
		// statusFromCore.
		if ((statusFromCore.getCode() == 402)
				|| (statusFromCore.getCode() == 401)) {
			String msgFromCore = statusFromCore.getMessage();

			CicMultiStatus result = Statuses.ST.createMultiStatusFromStatus(statusFromCore);
			if (statusFromCore.getCode() == 401) {
				result.setMessage(msgFromCore + com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_offeringInterdependencyError_singleProfile);
			} else {
				result.setMessage(msgFromCore
						+ com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_offeringInterdependencyErrorPackageOnly_singleProfile);
			}

			return result;
		} else {
			return statusFromCore;
		}
	}

	/**
	 * Skipped when the page control is missing or hidden. asyncExec opens the dialog later on the
	 * display thread instead of inside the current call.
	 */
	private void displayStatusInDialog(final IStatus status) {
		// if visible, show. Otherwise do nothing...
		if (getControl() != null && getControl().isVisible()) {
			DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
				public void run() {
					WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(AgentUI.getActiveWorkbenchShell(),
							com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error,
							null, constructOfferingInterdependencyError(status),
							IStatus.ERROR | IStatus.CANCEL);
					dlg.open();
				}
			});
		}

	}

	/**
	 * Non-shadow profiles keep their location and get OK. For a shadow profile the location is
	 * set; on success the profile is marked for requalification, and a non-OK bit-mode artifact
	 * check replaces the set-location result.
	 */
	private IStatus resetInstallLocation(Profile profile, String location) {

		if (!profile.isShadow()) {
			return Status.OK_STATUS;
		}
		IStatus setLocationStatus = profile.setInstallLocation(location);
		if (!StatusUtil.isErrorOrCancel(setLocationStatus)) {
			profile.setNeedsRequalification();

			MapList profileProductJobs = getAgentWizard().getProfileProductJobsMap();
			List groupedJobs = (List) profileProductJobs.get(profile);

			IStatus status = SharedUIUtils.checkBitModeArtifacts(groupedJobs, profile);
			if (!status.isOK()) {
				return status;
			}
		}
		return setLocationStatus;
	}

	/**
	 * Fills the list returned by getProductProfileList in place, in the given order; a null
	 * argument leaves it empty.
	 */
	void setSelection(List profileList) {
		List productProfileList = getProductProfileList();
		productProfileList.clear();
		if (profileList != null) {
			for (int i = 0; i < profileList.size(); i++) {
				Profile profile = (Profile) profileList.get(i);
				productProfileList.add(profile);
			}
		}
	}

	/**
	 * These getters return the live maps, so callers see later updates; the overlap map may be
	 * null.
	 */
	Map getProfileSetLocationMap() {
		return profileSetLocationStatusMap;
	}

	Map getProfileStatusMap() {
		return profileStatusMap;
	}

	Map getProfileLocationOverlapStatusMap() {
		return profileLocationOverlapStatusMap;
	}

}
