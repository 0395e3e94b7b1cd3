/*
 * Wizard page where the user picks the profile, and so the install location, for the selected
 * jobs, and where that choice is validated before the wizard moves on. setFocus loads the location
 * section with the selected jobs and validates the directory, the offering and fix applicability,
 * and the details page. handleInstallLocationChange runs the same chain whenever the directory or
 * bit mode changes. getNextPage runs the location checks before leaving the page. The status
 * fields and the two flags hold the latest results, and isPageComplete combines them, so each
 * check must refresh its own slot for the Next and Finish state to stay correct.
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
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class InstallLocationPage extends AbstractAgentUIWizardPage {
	
	/**
	 * Each id keys its own error or warning slot on the page, so one check can be cleared with a
	 * null message without clearing another check's message.
	 */
	static final CustomMessageWizardPage.WarningId LOCATION_CHECK_WARNING = new CustomMessageWizardPage.WarningId();
	static final CustomMessageWizardPage.ErrorId LOCATION_CHECK_ERROR = new CustomMessageWizardPage.ErrorId();
	public static final CustomMessageWizardPage.ErrorId INSTALL_LOCATION_ERROR = new CustomMessageWizardPage.ErrorId();
	public static final CustomMessageWizardPage.WarningId INSTALL_LOCATION_WARNING = new CustomMessageWizardPage.WarningId();
	public static final CustomMessageWizardPage.ErrorId INSTALL_LOCATION_NO_PROFILE = new CustomMessageWizardPage.ErrorId();
	
	/**
	 * Both sections are built by the factory methods below; isPageComplete treats a missing
	 * details section as incomplete.
	 */
	private InstallLocationDetailsPage detailsSection;
	private InstallLocationSection locationSection;

	/**
	 * Filled by calculateRecommendedProfiles; set to an empty array when that call fails, so
	 * callers never see an earlier result.
	 */
	private Profile[] recommendedProfiles;
	/**
	 * Maps each recommended profile to its status; Agent fills it during
	 * calculateRecommendedProfiles.
	 */
	private Map profileStatusMap;
	private Map profileDependencyStatusMap; //Map from profile->status

	/**
	 * Latest results of the validation steps; setFocus reads the previous values to decide whether
	 * the whole details page must be validated again.
	 */
	private IStatus detailsSectionStatus;
    private IStatus installLocationStatus;
    private IStatus applicabilityStatus;
    
    /**
     * Result of the last location check run by getNextPage; reset to OK when the page is shown or
     * the location changes.
     */
    private IStatus locationCheckStatus;
    /**
     * Cleared only when setting the install location fails, and cleared setInputOk only when
     * filling the location section fails; either one keeps the page incomplete.
     */
    private boolean setInstallLocationOk = true;
    private boolean setInputOk = true;
	
	public InstallLocationPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, 
        		Messages.InstallLocationPage_title, 
        		com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_description,
        		wizard);
        setHelpRef("com.ibm.cic.agent.ui.InstallLocationPage"); //$NON-NLS-1$
	}

	@Override
	protected IDetailsPage createDetailsSection() {
		detailsSection = new InstallLocationDetailsPage(this);
		return detailsSection;
	}

	@Override
	protected TreeSection createTreeSection(IFormContext context, Composite parent) {
		locationSection = new InstallLocationSection(context, parent, this);
		return locationSection;
	}

	Map getProfileDependencyStatusMap() {
		return profileDependencyStatusMap;
	}

	/**
	 * Checks dependencies of the selected jobs against the recommended profiles followed by the
	 * location section's new profile, if any, and replaces the whole map with the result.
	 */
	void calculateDependencyStatus() {
		List jobs = getSelectedProductJobs();
		
		List allProfiles = new ArrayList();
		Profile [] recommentedProfiles = getRecommendedProfiles();
		if (recommentedProfiles != null && (recommentedProfiles.length > 0)) {
			allProfiles.addAll(Arrays.asList(recommentedProfiles));		
		}
		
		Profile newProfile = locationSection.getNewProfile();
		if (newProfile != null) {
			allProfiles.add(newProfile);
		}
		
		profileDependencyStatusMap = AgentUIDependenciesCheckUtils.checkDependencies(jobs, allProfiles);
	}
	
	/**
	 * Asks Agent for recommended profiles under the socket monitor; a CoreException is wrapped to
	 * leave the runnable and unwrapped here into an error status with its message, and only other
	 * throwables are also reported.
	 */
	protected IStatus calculateRecommendedProfiles() {
		IStatus return_status = Status.OK_STATUS;		

		// A new insertion-ordered map for each call, so statuses from an earlier calculation never
		// linger.
		profileStatusMap = new LinkedHashMap(getProductProfileList().size());
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, 
					new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						recommendedProfiles = Agent.getInstance().getRecommendedProfiles(getSelectedProductOfferings(), profileStatusMap, monitor);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				}				
			});
			
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			return_status = Statuses.ERROR.get(target.getMessage());
			recommendedProfiles = new Profile[0];
			if (!(target instanceof CoreException))
				AgentUI.reportException(e, false);
		} catch (InterruptedException e) { 
			return_status = Statuses.ERROR.get(e.getMessage());
			recommendedProfiles = new Profile[0];
			AgentUI.reportException(e, false);
		}
		
		return return_status;
	}
	
	protected Profile [] getRecommendedProfiles() {
		return recommendedProfiles;
	}

	/**
	 * Profiles that were never evaluated, or a call made before any calculation, count as OK.
	 */
	protected IStatus getRecommendedProfileStatus(Profile profile) {
		if (profileStatusMap != null && profileStatusMap.containsKey(profile)) {
			return (IStatus) profileStatusMap.get(profile);
		} else {
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * The product profile list holds at most one entry because setSelection clears it before
	 * adding, so its first element is the selection; an empty list means no selection.
	 */
	Profile getSelection() {
		List profilesList = getProductProfileList();
		if (profilesList.size() == 0)
			return null;
		return (Profile) profilesList.get(0);
	}

	protected int[] getWeights() {
		return new int[] {40, 60};
	}

	
	/**
	 * Validates a new directory step by step: set location, directory, offering applicability, fix
	 * applicability, then the details page. The first error or cancel fills the error slot, clears
	 * the warning slot and returns before updateButtons; non-error results are gathered into one
	 * multistatus for the warning slot.
	 */
	void handleInstallLocationChange(String directory) {
		
		// Clears the result of an earlier location check, since it belonged to the old directory
		// and would otherwise keep isPageComplete false.
		resetLocationCheckStatus();
		CicMultiStatus status = Statuses.ST.createMultiStatus(com.ibm.cic.common.core.utils.Messages.MultipleWarnings);
		
		IStatus setInstallLocationStatus = setInstallLocation(directory);
		// Refreshed before the result is checked, so the tree shows the profile's current location
		// even when the change is rejected.
		locationSection.refresh();
		if (StatusUtil.isErrorOrCancel(setInstallLocationStatus)) {
			setInstallLocationOk = false;
			setErrorStateWithStatus(INSTALL_LOCATION_ERROR, setInstallLocationStatus);
			setWarningState(INSTALL_LOCATION_WARNING, null);
			return;
		}
		
		setInstallLocationOk = true;
		status.add(setInstallLocationStatus);
		
        installLocationStatus = detailsSection.validateDirectory();
        if (StatusUtil.isErrorOrCancel(installLocationStatus)) {
            setErrorStateWithStatus(INSTALL_LOCATION_ERROR, installLocationStatus);
        	setWarningState(INSTALL_LOCATION_WARNING, null);
        	return;
        }
        status.add(installLocationStatus);
        
        applicabilityStatus = detailsSection.checkOfferingApplicability();
        if (StatusUtil.isErrorOrCancel(applicabilityStatus)) {
            setErrorStateWithStatus(INSTALL_LOCATION_ERROR, applicabilityStatus);
            setWarningState(INSTALL_LOCATION_WARNING, null);
            return;
        }
        status.add(applicabilityStatus);       
		
        // applicabilityStatus is overwritten here, so afterwards it holds the fix result, which
        // setFocus reads later.
        applicabilityStatus = detailsSection.checkFixApplicability();
        if (StatusUtil.isErrorOrCancel(applicabilityStatus)) {
            setErrorStateWithStatus(INSTALL_LOCATION_ERROR, applicabilityStatus);
            setWarningState(INSTALL_LOCATION_WARNING, null);
            return;
        }
        status.add(applicabilityStatus);
        
        detailsSectionStatus = detailsSection.validatePage();
        if (StatusUtil.isErrorOrCancel(detailsSectionStatus)) {
        	setWarningState(INSTALL_LOCATION_WARNING, null);
        	setErrorStateWithStatus(INSTALL_LOCATION_ERROR, detailsSectionStatus);

            // The interdependency dialog opens at once on this page's shell, and only for a
            // multistatus with children while the page is on screen.
            if (detailsSection.hasOfferingInterdependencyError() && detailsSectionStatus.isMultiStatus() && 
                    detailsSectionStatus.getChildren() != null && detailsSectionStatus.getChildren().length > 0 && getControl() != null && getControl().isVisible())
            {
                WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(getShell(), 
                        com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error, null, 
                        constructOfferingInterdependencyError(detailsSectionStatus), 
                        IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
                dlg.open();
            }
            if (detailsSection.hasOfferingFixDependencyError() && detailsSectionStatus.isMultiStatus() && getControl() != null && getControl().isVisible())
            {
                // Deferred with asyncExec, so this dialog opens after the current event finishes;
                // it shows only the warning, error and cancel children of the details status.
                DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable () {
                    public void run() {
                        WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(AgentUI.getActiveWorkbenchShell(), 
                                com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error, null, 
                                detailsSectionStatus, 
                                IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
                        dlg.open();
                    }
                });
            }
        	return;
        }
        status.add(detailsSectionStatus);
        
        // Compresses the warnings: a single collected child is shown with its own message,
        // otherwise the generic multiple-warnings message wraps them all.
        if (status.getSeverity() == IStatus.WARNING) {
        	//compress multistatus
        	IStatus[] children = status.getChildren();
        	if (children != null && children.length == 1) {
        		setWarningStateWithStatus(INSTALL_LOCATION_WARNING, children[0]);
        	} else {
                status.setMessage(com.ibm.cic.common.core.utils.Messages.MultipleWarnings);
                setWarningStateWithStatus(INSTALL_LOCATION_WARNING, status);
        	}
        } else {
        	setWarningState(INSTALL_LOCATION_WARNING, null);
        }
        setErrorState(INSTALL_LOCATION_ERROR, null);
		detailsSection.updateLocationInfo();
		updateButtons();
	}
	
	/**
	 * 32 selects the 32-bit architecture and any other value selects 64-bit; the location for that
	 * mode is then validated exactly like a typed directory.
	 */
	void handleBitModeChange(int bits) {
		/*
		 * 1. calculate profile platform properties
		 */
		Profile profile = getSelection();
		AgentJob[] jobs = AgentUtil.getSelectedProductAgentJobArray(getSelectedJobs());
		
		if (bits == 32) {
			BitModeUtils.setProfilePlatformProperties(profile, jobs, BitModeUtils.get32bitArch());
		} else { //64 bit
			BitModeUtils.setProfilePlatformProperties(profile, jobs, BitModeUtils.get64bitArch());
		}
		
		String installDir = BitModeUtils.getProfileInstallLocationForBitMode(profile);
		handleInstallLocationChange(installDir);
	}
	
	private boolean hasProfileSelected() {
		if (getSelection() != null)
			return true;
		return false;
	}

	/**
	 * Null means no check has run yet, which counts as passed.
	 */
	protected boolean hasLocationCheckFailed() {
		if (locationCheckStatus == null)
			return false;
		return StatusUtil.isErrorOrCancel(locationCheckStatus);
	}
	
	protected void setLocationCheckStatus(IStatus status) {
		locationCheckStatus = status;
	}
	
	protected void resetLocationCheckStatus() {
		// Set to OK rather than null, so hasLocationCheckFailed returns false whether or not a
		// check ever ran.
		locationCheckStatus = Status.OK_STATUS;
		setErrorState(LOCATION_CHECK_ERROR, null);
		setWarningState(LOCATION_CHECK_WARNING, null);		
	}

	/**
	 * A cleared flag, a missing selection, a missing details section or a failed location check
	 * each makes the page incomplete before the details page is asked.
	 */
	public boolean isPageComplete() {
		if (!setInputOk || hasProfileSelected() == false || setInstallLocationOk == false || detailsSection == null)
			return false;
		if (hasLocationCheckFailed())
			return false;
		return detailsSection.isDetailPageOk();
	}

	/**
	 * Runs the location checks for the selected jobs before leaving; an error, cancel or exception
	 * returns this page so the wizard stays put, and only on success is the shared resource
	 * location saved.
	 */
	public IWizardPage getNextPage() {
		try {
			// A one-element array lets the anonymous runnable hand its result back out.
			final IStatus[] result = new Status[1];

			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, 
					new IRunnableWithProgress(){

				public void run(IProgressMonitor monitor) {
					result[0] = LocationCheckManager.getInstance().initializeAndPerform(
							AgentUtil.getSelectedProductAgentJobArray(getSelectedJobs()), monitor);
				}				
			});
			// Stored so that isPageComplete stays false after a failed check until the location
			// changes or the page is shown again.
			setLocationCheckStatus(result[0]);
            reportErrorOnPage(result[0], LOCATION_CHECK_ERROR, LOCATION_CHECK_WARNING);
            if (StatusUtil.isErrorOrCancel(result[0]))
                return this;
            else
                detailsSection.saveSharedResourceLocation();
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
			return this;
		} catch (InterruptedException e) { 
			AgentUI.reportException(e);
			return this;
		}
		
		return super.getNextPage();
	}

	public boolean canFlipToNextPage() {
		if (!isPageComplete())
			return false;
		
		// Calls the superclass directly so that enabling Next does not run the location checks
		// done by this class's getNextPage.
		if (super.getNextPage() == null)
			return false;
		
		return true;
	}
	
	/**
	 * Refills the location section from the selected jobs, then repeats the validation using
	 * results kept from earlier runs.
	 */
	protected void setFocus() {
		locationSection.setInput(getSelectedJobs());
		IStatus setInputStatus = locationSection.getCalculateRecommendedProfilStatus();
		if (StatusUtil.isErrorOrCancel(setInputStatus)) {
			setInputOk = false;
			setErrorStateWithStatus(INSTALL_LOCATION_ERROR, setInputStatus);
			setWarningState(INSTALL_LOCATION_WARNING, null);
			return;
		} else {
			setInputOk = true;
		}
		// With location type 0 and no new profile, no selection can satisfy the page, so a fixed
		// error is set and validation stops.
		if (locationSection.getLocationType() == 0 && locationSection.getNewProfile() == null) {
		    //we don't have an error, just that we can't ever allow finish with current settings
		    int size = getSelectedProductJobs().size();
		    String errorMsg = size > 1 ? com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_NoProfile_multipleJobs : com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_NoProfile_singleJob;
		    setErrorState(INSTALL_LOCATION_NO_PROFILE, errorMsg);
		    return;
		}
		// Validation waits until the details section reports itself ready.
		if (!detailsSection.isReady()) {
			return;
		}
		detailsSection.showInstalledOfferings();
		detailsSection.showDiskSpaceInfo();
		// Revalidates only when the last attempt to set the location succeeded, since otherwise
		// the profile's location was never accepted.
		if (setInstallLocationOk) {
			CicMultiStatus multiStatus = Statuses.ST.createMultiStatus();

			IStatus dirStatus = detailsSection.validateDirectory();
            if (StatusUtil.isErrorOrCancel(dirStatus)) {
                setWarningState(INSTALL_LOCATION_WARNING, null);
                setErrorStateWithStatus(INSTALL_LOCATION_ERROR, dirStatus);    
            } else {
                multiStatus.add(dirStatus);

                IStatus appStatus = detailsSection.checkOfferingApplicability();
                // The fix check runs only after the offering check passes, so appStatus holds the
                // first failure of the two.
                if (!StatusUtil.isErrorOrCancel(appStatus)) {
                	appStatus = detailsSection.checkFixApplicability();
                }
                if (StatusUtil.isErrorOrCancel(appStatus)) {
                    setWarningState(INSTALL_LOCATION_WARNING, null);
                    setErrorStateWithStatus(INSTALL_LOCATION_ERROR, appStatus);
                } else {
                    multiStatus.add(appStatus);
                    // The full details validation reruns only if the directory or applicability
                    // check failed on the previous run; these fields are updated below, so here
                    // they still hold the old values.
                    if (StatusUtil.isErrorOrCancel(installLocationStatus) || StatusUtil.isErrorOrCancel(applicabilityStatus)) {
                        detailsSectionStatus = detailsSection.validatePage();
                        if (StatusUtil.isErrorOrCancel(detailsSectionStatus)) {
                            setWarningState(INSTALL_LOCATION_WARNING, null);
                            setErrorStateWithStatus(INSTALL_LOCATION_ERROR, detailsSectionStatus);
                        } else {
                            multiStatus.add(detailsSectionStatus);
                            if (multiStatus.matches(IStatus.WARNING)) {
                            	IStatus[] children = multiStatus.getChildren();
                            	if (children != null && children.length == 1) {
                            		setWarningStateWithStatus(INSTALL_LOCATION_WARNING, children[0]);
                            	} else {
	                                multiStatus.setMessage(com.ibm.cic.common.core.utils.Messages.MultipleWarnings);
	                                setWarningStateWithStatus(INSTALL_LOCATION_WARNING, multiStatus);
                            	}
                                setErrorState(INSTALL_LOCATION_ERROR, null);
                            } else {
                                setWarningState(INSTALL_LOCATION_WARNING, null);
                                setErrorState(INSTALL_LOCATION_ERROR, null);
                            }
                        }
                        locationSection.refresh();
                        detailsSection.updateLocationInfo();
                    }    
                }
                // Kept for the next setFocus call to decide whether to validate the details page
                // again.
                applicabilityStatus = appStatus;
            }
            installLocationStatus = dirStatus;
            
            // The interdependency dialog opens only when every selected offering is an extension
            // offering; an empty offering list counts as not all extension.
            if (detailsSectionStatus != null && StatusUtil.isErrorOrCancel(detailsSectionStatus) && detailsSection.hasOfferingInterdependencyError() && getControl() != null && getControl().isVisible()) {
                //only response to dependency error if agent starts from extension offerings
                boolean allExtensionOfferings = true;
                IOffering[] offerings = getSelectedProductOfferings();
                if (offerings.length != 0) {
                    for (int i = 0; i < offerings.length; ++i) {
                        if (!Agent.isExtensionOffering(offerings[i])) {
                            allExtensionOfferings = false;
                            break;
                        }
                    }
                } else {
                    allExtensionOfferings = false;
                }
                
                if (allExtensionOfferings) {
                    DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable () {
                        public void run() {
                            Shell shell = AgentUI.getActiveWorkbenchShell();
                            // The shell may already be gone by the time the deferred runnable
                            // runs.
                            if (shell == null || shell.isDisposed())
                                return;
                            
                            WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(shell, 
                                    com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error, null, 
                                    constructOfferingInterdependencyError(detailsSectionStatus), 
                                    IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
                            dlg.open();
                        }
                    });
                }
            }
		}
	}

    /**
     * Adds a hint to interdependency errors that depends on how many profiles the tree lists; any
     * other status is returned unchanged. For example, code 401 with three top-level tree items
     * appends the multiple-profiles text, while one item, or no section or viewer, appends the
     * single-profile text.
     */
    private IStatus constructOfferingInterdependencyError(IStatus statusFromCore) {
        // only offering interdependency status codes (401, 402) get an extended message
        if (statusFromCore.getCode() != 402 && statusFromCore.getCode() != 401) {
            return statusFromCore;
        }
        String msgFromCore = statusFromCore.getMessage();
        // 1. find out number of profiles
        int profileNum = 0;
        if (locationSection != null) {
            TreeViewer viewer = locationSection.getTreeViewer();
            if (viewer != null) {
                TreeItem[] items = viewer.getTree().getItems();
                if (items != null) {
                    profileNum = items.length;
                }
            }
        }
        
        // 2. construct updated error message
        CicMultiStatus result = Statuses.ST.createMultiStatusFromStatus(statusFromCore);
        if (statusFromCore.getCode() == 401) {
            result.setMessage(msgFromCore + 
                    (profileNum > 1 ? com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_offeringInterdependencyError_multipleProfiles :
                    com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_offeringInterdependencyError_singleProfile));
        } else {
            result.setMessage(msgFromCore + 
                    (profileNum > 1 ? com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_offeringInterdependencyErrorPackageOnly_multipleProfiles :
                    com.ibm.cic.agent.internal.ui.Messages.InstallLocationPage_offeringInterdependencyErrorPackageOnly_singleProfile));
        }
        return (IStatus)result;
    }

	/**
	 * If the location is unchanged, only the bit-mode artifacts are checked again. Otherwise the
	 * new location is set; on success the profile is marked for requalification and a non-OK
	 * bit-mode status takes precedence. For example, a warning from the setter with OK artifacts
	 * returns that warning.
	 */
	private IStatus setInstallLocation(String location) {
		Profile profile = getSelection();
		String oldLocation = profile.getInstallLocation();
		if (location.equals(oldLocation)) {
			IStatus status = SharedUIUtils.checkBitModeArtifacts(getSelectedJobsWithoutAgentJob(), profile);
			return status;
		}
		IStatus setLocationStatus = profile.setInstallLocation(location);
		if (!StatusUtil.isErrorOrCancel(setLocationStatus)) {
			profile.setNeedsRequalification();
			IStatus status = SharedUIUtils.checkBitModeArtifacts(getSelectedJobsWithoutAgentJob(), profile);
			if (!status.isOK())
				return status;
		}
		return setLocationStatus;
	}

	/**
	 * Replaces the one-entry selection; a null profile leaves no selection, and a new profile gets
	 * a null entry in the locale-language map and is assigned to every selected job.
	 */
	void setSelection(Profile profile) {
		List profilesList = getProductProfileList();
		profilesList.clear();
		
		Map profileLocaleLangs = getProfileLocalLanguagesMap();
		if (profile != null) {
			profilesList.add(profile);
			profileLocaleLangs.put(profile, null);
			updateJobsProfile(profile);
		}
	}

	/**
	 * Assigns the profile to each selected job and gives it the smallest maximum install path
	 * length among their offerings. For example, limits of 120 and 80 give 80; with no jobs the
	 * limit stays Integer.MAX_VALUE.
	 */
	private void updateJobsProfile(Object object) {
		Profile profile = (Profile) object;
		Iterator currentJobs = getSelectedProductJobs().iterator();
		int length = Integer.MAX_VALUE; //find least max length 
		while (currentJobs.hasNext()) {
			AbstractJob job = (AbstractJob) currentJobs.next();
			job.setProfile(profile);
			int pathLength = PlatformUtils.getMaxInstallLocationLengthForOffering(job.getOffering());
			if (pathLength < length) {
				length = pathLength;
			}
		}
		profile.setMaxInstallLocationLength(length);
	}
	
	public void setVisible(boolean visible) {
		// Each time the page is shown, an earlier location check result is discarded so it cannot
		// block the page.
		if (visible) {
			resetLocationCheckStatus();
		}
		super.setVisible(visible);
	}

}
