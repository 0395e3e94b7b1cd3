/*
 * Drives the profile-selection step of the update wizard and, when "update all" is chosen, turns
 * that selection into validated update and fix jobs. setSelection records whether the chosen
 * profiles differ from the previous choice. getNextPage reads that flag to decide whether
 * searchForUpdatesOrFixes must rebuild the wizard's job list, and it clears the flag whenever it
 * moves on or shows the validation error dialog. Problems found while searching are collected in
 * checkAdminStatus, which is replaced whenever the selection changes. Location checks (permission
 * first, then offering location) run in both modes. Long work runs through runWithSocketMonitor,
 * and results come back out of the anonymous runnables through one-element arrays.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.LocationCheckManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.SpaceInfoUtils;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIDependenciesCheckUtils;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.repository.UnavailableUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class UpdateProfileSelectionPage extends ProfileSelectionPage {

	/**
	 * Keys under which location-check problems are shown on this page; the overrides below hand
	 * them to the parent class, and performLocationChecks passes them directly.
	 */
	static final CustomMessageWizardPage.WarningId LOCATION_CHECK_WARNING = new CustomMessageWizardPage.WarningId();
	static final CustomMessageWizardPage.ErrorId LOCATION_CHECK_ERROR = new CustomMessageWizardPage.ErrorId();

	private UpdateProfileSelectionSection updateProfileSection;
	/**
	 * Selection as it stood before the latest setSelection call; it is read only for the
	 * comparison there.
	 */
	private Object[] currentSelections;
	/**
	 * True when the latest setSelection call brought a different profile selection; getNextPage
	 * uses it to decide whether to search again and to tell the next page.
	 */
	private boolean selectionChanged;
	/**
	 * Profiles iterated by the latest search, captured before its runnable starts.
	 */
	private List currentProfiles;
	private final PrimaryUpdateWizard primaryUpdateWizard;

	/**
	 * Worst service-repository loading status over the profiles of the last search; it is reset to
	 * OK at the start of every search.
	 */
	private IStatus serviceReposStatus = Status.OK_STATUS;

	/**
	 * One-element array so the search runnable can add to it and setSelection can swap in a fresh
	 * instance; an OK multistatus means no search problems were recorded.
	 */
	CicMultiStatus[] checkAdminStatus = new CicMultiStatus[] { Statuses.ST.createMultiStatus() };

	/**
	 * @return the serviceReposStatus
	 */
	private IStatus getServiceReposStatus() {
		return serviceReposStatus;
	}

	/**
	 * @param serviceReposStatus the serviceReposStatus to set
	 */
	private void setServiceReposStatus(IStatus serviceReposStatus) {
		this.serviceReposStatus = serviceReposStatus;
	}

	public UpdateProfileSelectionPage(String title, String description, PrimaryUpdateWizard primaryUpdateWizard) {

		super(title, description, primaryUpdateWizard);
		this.primaryUpdateWizard = primaryUpdateWizard;
		super.setHelpRef("com.ibm.cic.agent.ui.UpdateProfileSelectionPage"); //$NON-NLS-1$
	}


	@Override
	protected AgentUIWizard createInnerWizard() {
		return null;
	}

	@Override
	protected TreeSection createTreeSection(IFormContext context, Composite parent) {
		// Kept so getNextPage can read the update-all choice and setVisible can move focus into
		// the tree.
		updateProfileSection = new UpdateProfileSelectionSection(context, parent, this, input);

		return updateProfileSection;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			updateProfileSection.setFocus();
		}
		super.setVisible(visible);

	}

	@Override
	protected CustomMessageWizardPage.ErrorId getLocationCheckError() {
		return LOCATION_CHECK_ERROR;
	}

	@Override
	protected CustomMessageWizardPage.WarningId getLocationCheckWarning() {
		return LOCATION_CHECK_WARNING;
	}

	@Override
	public IWizardPage getNextPage() {
		try {
			// One-element array carrying the status out of the anonymous runnable.
			final IStatus[] result = new IStatus[1];
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					result[0] = prepareInstalledOfferingsInSelectedProfile(monitor);
				}
			});

			// An error or a cancel keeps the user on this page.
			if (StatusUtil.isErrorOrCancel(result[0])) {
				return this; // error
			}

		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
			return this;
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
			return this;
		}

		// Resolved before branching so both modes configure the same following page.
		final IWizardPage nextStartingPage = primaryUpdateWizard.getNextPage(this);
		if (updateProfileSection != null && updateProfileSection.isUpdateAll()) {

			setUpdateAll(nextStartingPage, true);
			setSelectionChanged(nextStartingPage, selectionChanged);

			// On failure the problem has already been reported on this page, so the user stays
			// here.
			if (!performLocationChecks()) {
				return this;
			}

			// Holder the search fills with repository connection messages, which are later passed
			// to reportRepositoryConnectionMsg.
			Map[] repLocationMsgMap = new Map[] { new HashMap() };

			// Jobs are rebuilt only for a new selection; otherwise the jobs from the previous
			// search are reused.
			if (selectionChanged) {
				primaryUpdateWizard.getJobs().clear();
				searchForUpdatesOrFixes(checkAdminStatus, repLocationMsgMap);
			}

			final List selectedJobs = primaryUpdateWizard.getSelectedJobs();

			final AgentJob[] selectedJobsArray = AgentJob.toArray(selectedJobs);

			boolean noUpdates = selectedJobs.isEmpty();

			// No jobs and no recorded problems means nothing to update, so validation is skipped
			// and the next page gets the repository status to show.
			if (noUpdates && checkAdminStatus[0].isOK()) {
				selectionChanged = false;
				if (nextStartingPage instanceof AvailableUpdatePage)
					((AvailableUpdatePage) nextStartingPage).setServiceReposStatus(getServiceReposStatus());
				return nextStartingPage;
			}

			AgentUIUtils.reportRepositoryConnectionMsg(getShell(), serviceReposStatus, repLocationMsgMap[0]);

			try {
				final IStatus[] status = new IStatus[1];

				// No jobs but recorded problems: the collected children become one error status,
				// and the validation chain below does not run.
				if (noUpdates && !checkAdminStatus[0].isOK()) {
					status[0] = Statuses.ST.createMultiStatus(IStatus.ERROR, checkAdminStatus[0].getChildren(),
							Messages.NoValidRecommendedUpdates);
				} else {
					CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							CicMultiStatus allStatus = Statuses.ST.createMultiStatus();
							SplitProgressMonitor pm;
							// The weights 2,1,1,1,1 match the five pm.next() calls in order: job
							// resolution, checkInstall, dependency check, Eclipse cache sizes,
							// install location sizes.
							pm = new SplitProgressMonitor(monitor, new int[] { 2, 1, 1, 1, 1 });
							// Each later step runs only while the latest status is not an error or
							// cancel; status[0] holds the newest result, and allStatus keeps every
							// result so warnings from earlier steps are not lost.
							status[0] = SharedUIUtils.prepareAndResolveSelectedJobs(selectedJobs, pm.next());
							allStatus.add(status[0]);

							if (!StatusUtil.isErrorOrCancel(status[0])) {

								status[0] = AgentUIUtils.runPrecheckBundles(selectedJobs, false);
								allStatus.add(status[0]);
							}

							if (!StatusUtil.isErrorOrCancel(status[0])) {
								status[0] = SharedUIUtils.getAgentToleranceStatus(selectedJobs);
								allStatus.add(status[0]);
							}

							// Check if the offerings are applicable
							if (!StatusUtil.isErrorOrCancel(status[0])) {
								status[0] = AgentUtil.getOfferingsApplicability(selectedJobs, selectedJobsArray);
								allStatus.add(status[0]);
							}

							if (!StatusUtil.isErrorOrCancel(status[0])) {
								status[0] = AgentUI.getDefault().getAgent().checkInstall(selectedJobsArray, pm.next());
								allStatus.add(status[0]);
							}

							if (!StatusUtil.isErrorOrCancel(status[0])) {
								status[0] = SharedUIDependenciesCheckUtils
										.checkDependenciesMultiFinalProfilesPrepareUnprepare(selectedJobsArray,
												pm.next());
								allStatus.add(status[0]);
							}

							// If some offerings or fixes are selected for install.
							if (!StatusUtil.isErrorOrCancel(status[0])) {
								// Gives each update-offering job the agent's default features
								// before the disk-space figures are gathered from the jobs.
								for (int i = 0; i < selectedJobs.size(); i++) {
									AbstractJob job = (AbstractJob) selectedJobs.get(i);

									if (job instanceof UpdateOfferingJob) {
										IFeature[] defaultSelectedFeatures = Agent.getInstance()
												.getDefaultFeatures(((UpdateOfferingJob) job));
										job.setFeatures(Arrays.asList(defaultSelectedFeatures));
									}
								}

								List eclipseSizeList = SpaceInfoUtils.getEclipseCacheLocationSizeListMap(selectedJobs, pm.next());
								Map locationMap = SpaceInfoUtils.getInstallLocationDriveSizeListMap(
										selectedJobs, pm.next());

								status[0] = SpaceInfoUtils.verifySpaceInfo(eclipseSizeList, locationMap, new HashMap(), Messages.FeatureSelectionPage_invalidAvailableDiskSpace);
								allStatus.add(status[0]);
							}

							// When every step passed, allStatus is collapsed into one status so a
							// warning from any step reaches the warning dialog; after a failure
							// status[0] stays at the failing step's status.
							if (!StatusUtil.isErrorOrCancel(status[0])) {
								status[0] = StatusUtil.toSingleStatus(allStatus);
							}
							pm.done();
						}
					});
				}

				if (StatusUtil.isErrorOrCancel(status[0])) {
					final WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(getShell(),
							Messages.UpdateValidationErrorDlg_title, Messages.UpdateValidationErrorDlg_msg,
							status[0], 15);
					dlg.open();
					// If any selected offering or fix fails the agent requirement check, an agent
					// update check is queued on the display thread after the dialog closes.
					if (!selectedJobsTolerateAgent()) {
						DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
							public void run() {
								primaryUpdateWizard.checkForAgentUpdate();
							}
						});
					}
					// Cleared so that the next attempt reuses the current jobs instead of
					// searching again.
					selectionChanged = false;

					return this;
				}

				// Warnings are shown but do not stop navigation.
				if (StatusUtil.isWarning(status[0])) {
					final WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(getShell(),
							Messages.UpdateValidationWarningDlg_title, Messages.UpdateValidationWarningDlg_msg,
							status[0], 2);
					dlg.open();
				}
			} catch (InvocationTargetException e) {
				AgentUI.reportException(e);
				return this;
			} catch (InterruptedException e) {
				AgentUI.reportException(e);
				return this;
			}

			// When the next page lists available updates, it is marked to be skipped and, for a
			// new selection, given the jobs and profiles; its own next page is returned so the
			// user jumps past it. Any other page type falls through to the plain return below.
			IWizardPage firstPage = nextStartingPage;
			if (firstPage != null) {
				if (firstPage instanceof AvailableUpdatePage) {
					AvailableUpdatePage updatePage = (AvailableUpdatePage) firstPage;
					updatePage.setShouldSkip(true);
					if (selectionChanged) {
						AbstractJob[] selectedJobArray = (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
						updatePage.setSelection(selectedJobArray);
						updatePage.setCurrentProfileList(Arrays.asList(primaryUpdateWizard.getSelectedProfiles()));
					}

					IWizardPage nextPage = ((AvailableUpdatePage) firstPage).getNextPage();
					selectionChanged = false;

					setMessageWithStatus(null); // reset error message

					return nextPage;
				}
			}
		} else {
			// Without update-all the listing page is not skipped, so the user picks updates there.
			setUpdateAll(nextStartingPage, false);
			setSelectionChanged(nextStartingPage, selectionChanged);

			if (nextStartingPage instanceof AvailableUpdatePage) {
				((AvailableUpdatePage) nextStartingPage).setShouldSkip(false);
			}

			if (!performLocationChecks()) {
				return this;
			}
		}

		selectionChanged = false;
		return nextStartingPage;
	}

	private boolean performLocationChecks() {

		// The offering-location check runs only when the permission check gave no error or cancel.
		// The resulting status is recorded and reported on the page; an exception returns false
		// before anything is recorded.
		IStatus status = performLocationPermissionCheck();
		if (!StatusUtil.isErrorOrCancel(status)) {
			try {
				status = performOfferingLocationCheck();
			} catch (InvocationTargetException ite) {
				AgentUI.reportException(ite);
				return false;
			} catch (InterruptedException ie) {
				AgentUI.reportException(ie);
				return false;
			}
		}
		// Record the status and report the error or warning
		setLocationCheckStatus(status);
		reportErrorOnPage(status, LOCATION_CHECK_ERROR, LOCATION_CHECK_WARNING);

		return !StatusUtil.isErrorOrCancel(status);
	}

	private IStatus performOfferingLocationCheck() throws InvocationTargetException, InterruptedException {
		final IStatus[] result = new IStatus[1];
		// Profiles are read on the calling thread before the runnable starts.
		final Profile[] profileArray = primaryUpdateWizard.getSelectedProfiles();
		CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				result[0] = LocationCheckManager.getInstance().perform(profileArray,
						AgentJob.AgentJobType.UPDATE_JOB, monitor);
			}
		});
		return result[0];
	}

	/**
	 * Returns false at the first job whose offering or fix fails the agent requirement check; jobs
	 * with no offering or fix are skipped, and an empty list gives true.
	 */
	private boolean selectedJobsTolerateAgent() {
		List selectedJobs = this.primaryUpdateWizard.getSelectedJobs();
		for (Iterator iter = selectedJobs.iterator(); iter.hasNext();) {
			AbstractJob job = (AbstractJob) iter.next();
			IOfferingOrFix oof = job.getOfferingOrFix();
			if (oof == null)
				continue;
			IStatus status = AgentUI.getDefault().getAgent().checkAgentRequirement(oof, false);
			if (!status.isOK())
				return false;
		}
		return true;
	}

	/**
	 * Only AvailableUpdatePageWrapper pages take the flag; any other page is left unchanged, as in
	 * setSelectionChanged below.
	 */
	private void setUpdateAll(IWizardPage page, boolean updateAll) {
		if (page instanceof AvailableUpdatePageWrapper) {
			((AvailableUpdatePageWrapper) page).setUpdateAll(updateAll);
		}
	}

	private void setSelectionChanged(IWizardPage page, boolean selectionChanged) {
		if (page instanceof AvailableUpdatePageWrapper) {
			((AvailableUpdatePageWrapper) page).setSelectionChanged(selectionChanged);
		}
	}

	@Override
	protected void setSelection(Object[] selections) {
		// Read before super.setSelection replaces it. Arrays.equals compares element by element in
		// order, so the same profiles in a new order also count as a change.
		currentSelections = this.getSelections();
		if (!Arrays.equals(selections, currentSelections)) {
			selectionChanged = true;
			// A fresh status, so problems found for the old profiles do not block the new
			// selection.
			checkAdminStatus[0] = Statuses.ST.createMultiStatus();
		} else {
			selectionChanged = false;
		}
		super.setSelection(selections);
		// The cast requires the incoming array's runtime type to be Profile[].
		primaryUpdateWizard.setSelectedProfiles((Profile[]) selections);
	}

	protected void searchForUpdatesOrFixes(final CicMultiStatus[] adminStatus, final Map[] repLocationMsgMap) {
		// The default search does not look for unavailable fixes.
		searchForUpdatesOrFixes(adminStatus, repLocationMsgMap, false);
	}

	protected void searchForUpdatesOrFixes(final CicMultiStatus[] adminStatus, final Map[] repLocationMsgMap,
			final boolean checkUnavailableFixes) {
		currentProfiles = Arrays.asList(primaryUpdateWizard.getSelectedProfiles());

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				Agent agent = AgentUI.getDefault().getAgent();
				// Three ticks per profile: repository loading, recommended updates, and the fix
				// scan for its offerings.
				SubMonitor sm = SubMonitor.convert(monitor, 3 * currentProfiles.size());
				sm.setTaskName(com.ibm.cic.agent.internal.ui.Messages.AvailableUpdateSection_progressMsg);
				primaryUpdateWizard.getJobs().clear();

				IRepositoryGroup repositoryGroup = agent.getRepositoryGroup();
				// Reset here so the severity comparison in the loop starts from OK.
				setServiceReposStatus(Status.OK_STATUS);
				for (Iterator it = currentProfiles.iterator(); it.hasNext();) {
					Profile profile = (Profile) it.next();

					IOffering installedOfferings[] = agent.getInstalledOfferings(profile);

					IStatus status = ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(
							repLocationMsgMap[0], repositoryGroup, installedOfferings, sm.newChild(1));
					// The most severe status over all profiles is kept, so after the loop it
					// holds the worst result.
					if (status.getSeverity() > getServiceReposStatus().getSeverity()) {
						setServiceReposStatus(status);
					}

					CicMultiStatus recommendedUpdateOrFixStatus = Statuses.ST.createMultiStatus();
					Map recommended = agent.getRecommendedUpdates(profile, recommendedUpdateOrFixStatus, sm.newChild(1));
					CicMultiStatus unavailableFixesStatus = Statuses.ST.createMultiStatus();
					// One tick per installed offering, or two when unavailable fixes are checked
					// (recommended fixes, then findFixes); for example, 4 offerings with the check
					// give 8 ticks.
					SubMonitor sm2 = SubMonitor.convert(sm.newChild(1),
							checkUnavailableFixes ? installedOfferings.length * 2 : installedOfferings.length);
					for (IOffering installedOffering : installedOfferings) {
						// The recommended map is keyed by offering identity; with no update, fixes
						// are searched against the installed offering itself.
						IOffering recommendedUpdate = (IOffering) recommended.get(installedOffering.getIdentity());
						if (recommendedUpdate != null) {
							AbstractJob job = primaryUpdateWizard.createJob(installedOffering, profile,
									recommendedUpdate);
							job.setSelected(true);
							primaryUpdateWizard.getJobs().add(job);
						} else {
							recommendedUpdate = installedOffering;
						}

						{ // add all recommended fixes

							List<IFix> fixes = agent.getRecommendedFixes(recommendedUpdate,
									recommendedUpdateOrFixStatus, sm2.newChild(1));
							List<IFix> installedFixes = Arrays.asList(agent.getInstalledFixes(profile,
									recommendedUpdate));
							// Fixes already installed in the profile are dropped, so no job is
							// created for them.
							fixes.removeAll(installedFixes);

							for (IFix fix : fixes) {

								// check if the fix matches the profile architecture
								if (!BitModeUtils.checkSupportedPlatformsAgainstProfile(fix, profile).isOK()) {
									continue;
								}

								AbstractJob job = primaryUpdateWizard.createJob(recommendedUpdate, profile, fix);
								job.setSelected(true);
								List selectedJobList = primaryUpdateWizard.getJobs();
								// Skips a fix job when one with the same type, offering or fix,
								// and profile is already in the list.
								if (!fixJobIsInJobList(job, selectedJobList)) {
									selectedJobList.add(job);
								}
							}
							if (checkUnavailableFixes) {
								List<IFix> fixesToCheck = agent.findFixes(true, recommendedUpdate,
										sm2.newChild(1));
								// The same installed-fix filter applies before the unavailable-fix
								// check.
								fixesToCheck.removeAll(installedFixes);

								CicMultiStatus unavailableFixesForOffering = checkUnavailableFixes(profile,
										installedOffering, recommendedUpdate, fixesToCheck);
								if (!unavailableFixesForOffering.isOK()) {
									unavailableFixesStatus.add(unavailableFixesForOffering);
								}
							}
						}
					}
					// In the unavailable-fix mode only those warnings reach adminStatus, under a
					// summary message; otherwise only the problems from the recommended updates
					// and fixes lookup are added.
					if (checkUnavailableFixes) {
						if (!unavailableFixesStatus.isOK()) {
							adminStatus[0].setMessage(com.ibm.cic.agent.internal.core.Messages.Update_FixesNotAvailableWarning);
							adminStatus[0].addAll(Arrays.asList(unavailableFixesStatus.getChildren()));
						}
					} else {
						if (!recommendedUpdateOrFixStatus.isOK()) {
							adminStatus[0].addAll(Arrays.asList(recommendedUpdateOrFixStatus.getChildren()));
						}
					}
				}
				sm.done();
			}
		};
		// Exceptions are reported here rather than rethrown, so the caller goes on with whatever
		// jobs had been added.
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, runnable);
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
	}

	/**
	 * Linear scan of the list; a match needs equal type, offering or fix, and profile.
	 */
	private boolean fixJobIsInJobList(AbstractJob fixJob, List selectedJobList) {
		for (int i = 0; i < selectedJobList.size(); i++) {
			AbstractJob selectedJob = (AbstractJob) selectedJobList.get(i);
			if (fixJob.getType().equals(selectedJob.getType())
					&& (fixJob.getOfferingOrFix().equals(selectedJob.getOfferingOrFix())
							&& fixJob.getProfile().equals(selectedJob.getProfile()))) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Returns severity warning if some fixes are not available and ok otherwise
	 */
	private CicMultiStatus checkUnavailableFixes(Profile profile, IOffering installedOffering,
			IOffering recommendedUpdate, List<IFix> fixes) {
		// The preference decides whether the version in the message is shown in its internal form.
		boolean showInternalVersion = AgentUI.getDefault().getAgentPreferenceStore()
				.getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());

		CicMultiStatus status = Statuses.ST.createMultiStatus();
		status.setMessage(NLS.bind(com.ibm.cic.agent.internal.core.Messages.Update_FixesNotAvailableForOfferingWarning,
				installedOffering.getName(), profile.getProfileId(), OfferingUtil.getOfferingOrFixVersion(
						recommendedUpdate, showInternalVersion)));
		// Adds one WARNING child per unavailable fix, giving the fix name and reason; the caller
		// adds the result only when it is not OK.
		for (IFix fix : fixes) {
			if (UnavailableUtils.isUnavailable(fix)) {
				status.add(Statuses.ST.createStatus(IStatus.WARNING, 0, null,
						com.ibm.cic.agent.internal.core.Messages.FixIsNotAvailableReason, fix.getName(), UnavailableUtils
								.getUnavailableReason(fix)));
			}
		}
		return status;
	}
}
