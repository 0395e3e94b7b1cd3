/*
 * Presents the fixes that can be installed or applied alongside the already selected offerings,
 * and checks the combined selection before the wizard may move on. Asking whether the page can
 * advance runs a FixValidation in a progress runnable: it unloads and loads agent dependency
 * bundles, checks dependencies, then checks bitness and supported platforms, and in update flows
 * checks for regressing updates. The combined selection is cached, so asking again with an
 * unchanged selection returns the earlier result without re-running the checks. Leaving the page
 * unloads bundles of fixes that were deselected since the last advance and prepares and resolves
 * the selected fix jobs; setFixJobs clears both cached selections.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.SharedUIDependenciesCheckUtils;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIDependenciesCheckUtils;
import com.ibm.cic.agent.internal.ui.utils.AgentUIRegressingUpdateWarningUtil;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.BitModeUIUtils;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;

public class AvailableFixPage extends AbstractAgentUISecondaryPage implements
		IAvailableOfferingPage, IFixesInRepPage {
	

	/**
	 * Candidate fix jobs shown in the tree; the checked ones are read through
	 * AgentUIUtils.getSelectedJobs on every validation and advance.
	 */
	private List fixJobList;
	/**
	 * Offering jobs from the earlier page; must be set before canFlipToNextPage runs, because it
	 * is copied into a new list there.
	 */
	private List selectedOfferingJobs;
	/**
	 * Offering jobs plus selected fix jobs as of the last validation; an equal list means the
	 * cached validFixes is returned unchanged.
	 */
	private List previousSelectedOfferingFixJobs = new ArrayList();
	/**
	 * Fix jobs selected at the last getNextPage, used to find fixes whose bundles must be unloaded
	 * on the next advance.
	 */
	private List previousSelectedFixJobs = new ArrayList(); 
	/**
	 * Set through setRebuildFixTree and cleared by setVisible once the tree has been reset.
	 */
	private boolean rebuildTreeViewer;
	private boolean firstTimeVisible = true;
	/**
	 * When true, isPageComplete reports true and getNextPage skips unloading, preparing and
	 * resolving.
	 */
	private boolean shouldSkip = false;
	protected AvailableFixSection fixSection;
	protected AvailableOfferingDetailPage fixDetailPage;
	
	private PrimaryBaseWizard 			wizard = null;
	// whether the selected fixes passed the last validation
	private boolean                      validFixes = true;
	/**
	 * When true, bundle unload and load are skipped and the multi-profile dependency check is
	 * used; it is also passed on to the inner InstallWizard.
	 */
	private boolean						multipleProfileInstall = false;
	
	/**
	 * Uses the default page title and the default help id.
	 */
	public AvailableFixPage(PrimaryBaseWizard wizard){
		this(wizard, Messages.AvailableOfferingPage_title, "com.ibm.cic.agent.ui.AvailableFixPage");
	}
	
	public AvailableFixPage(PrimaryBaseWizard wizard, String pageTitle, String helpId) {
		super(pageTitle, com.ibm.cic.agent.internal.ui.Messages.AvailableFixPage_description, wizard);
		super.setHelpRef(helpId);
		this.wizard = wizard;
	}
	
	public boolean canFlipToNextPage() {
		//canFlipToNextPage check against all selections
		if (!super.canFlipToNextPage()) 
		{
			// Clears any error and warning so a stale validation message is not shown while the
			// base class blocks the page.
			setErrorMessage(null);
			setMessage(null, IMessageProvider.WARNING);
			return false;
		}
		
		List currentSelectedFixJobs = AgentUIUtils.getSelectedJobs(fixJobList);
		// Offering jobs come first, then fix jobs; List.equals is order-sensitive, so the same
		// jobs in a different order trigger a fresh validation.
		List currentSelectedOfferingFixJobs = new ArrayList(selectedOfferingJobs);
		currentSelectedOfferingFixJobs.addAll(currentSelectedFixJobs);
		

		if (previousSelectedOfferingFixJobs != null && currentSelectedOfferingFixJobs.equals(previousSelectedOfferingFixJobs))
		{
			return validFixes;
		}
		
		// Deselected jobs are the previous list minus the current one; for previous [A, F1, F2]
		// and current [A, F1] this gives [F2], whose bundles are unloaded.
		List deselectedOfferingFixJobs = new ArrayList();
		if (previousSelectedOfferingFixJobs != null) {
			deselectedOfferingFixJobs.addAll(previousSelectedOfferingFixJobs);
		}
		deselectedOfferingFixJobs.removeAll(currentSelectedOfferingFixJobs);
		// The snapshot is stored before validating, so a selection that failed is not revalidated;
		// validFixes (false) is returned for it instead.
		previousSelectedOfferingFixJobs = currentSelectedOfferingFixJobs;
		
		FixValidation validateFixes = new FixValidation(currentSelectedOfferingFixJobs, deselectedOfferingFixJobs);
		try {
			// If the run throws, the exception is only reported and the status is read as it
			// stands, which is still OK from the constructor if nothing was assigned.
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, validateFixes);
		} catch (InvocationTargetException e) {
		    AgentUI.reportException(e);
		} catch (InterruptedException e) {
		    AgentUI.reportException(e);
		} 
		
		if (StatusUtil.isErrorOrCancel(validateFixes.getValidationStatus())) 
		{
			setErrorMessageWithStatus(validateFixes.getValidationStatus());
			
			// show dialog
			if (validateFixes.showErrorDisplayDialog()) 
			{
				// The status is read into a final array so the anonymous Runnable can capture it;
				// asyncExec opens the dialog after the current UI event finishes.
				final IStatus[] validationStatus = new IStatus[] {validateFixes.getValidationStatus()};
				DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
					public void run() {
						WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(AgentUI.getActiveWorkbenchShell(), com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error, null, validationStatus[0], IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
						errorDialog.open();
					}
				});
			}
			validFixes = false;
		} 
		else if (validateFixes.getValidationStatus().getSeverity() == IStatus.WARNING)
		{
			setErrorMessageWithStatus(null);
			setMessageWithStatus(validateFixes.getValidationStatus());
			validFixes = true;
		} 
		else  
		{
			setErrorMessageWithStatus(null);
			setMessageWithStatus(null);
			validFixes = true;
		}
		
		return validFixes;
	}
		


	/**
	 * Collects the result of each check into validationStatus, and decides through
	 * onErrorDisplayDialog whether a failure also opens an error dialog.
	 */
	private class FixValidation implements IRunnableWithProgress {
		
		private IStatus validationStatus;
		private boolean onErrorDisplayDialog;
		private final AgentJob[] deselectedFixJobArray;
		private final AgentJob[] selectedFixJobArray;
		public FixValidation(List currentSelectedOfferingFixJobs, List deselectedOfferingFixJobs) {
			selectedFixJobArray = (AgentJob[]) currentSelectedOfferingFixJobs.toArray(new AgentJob[currentSelectedOfferingFixJobs.size()]);
			deselectedFixJobArray = (AgentJob[]) deselectedOfferingFixJobs.toArray(new AgentJob[deselectedOfferingFixJobs.size()]);
			validationStatus = Status.OK_STATUS;
			onErrorDisplayDialog = true;
		}
		public void run(IProgressMonitor monitor) {
			// Weights 3 and 1 give the dependency check three quarters of the progress and the
			// platform check one quarter.
			SplitProgressMonitor sm = new SplitProgressMonitor(monitor, new int[] {3, 1});
			
			// Any wizard that is not a PrimaryUpdateWizard counts as an install flow.
			boolean installFlow = !(getWizard() instanceof PrimaryUpdateWizard);
			validationStatus = checkFixDependencyBundles(installFlow, sm.next());
			// The platform check runs only when the dependency step ended without error or cancel,
			// so a warning from it can be replaced here.
			if (!StatusUtil.isErrorOrCancel(validationStatus)) 
			{
				validationStatus = checkFixSupportedPlaforms(installFlow, sm.next());
			}
			
			// The regressing update check runs only in update flows and only on a fully OK status;
			// any earlier warning skips it.
			if (!installFlow && validationStatus.isOK()) {

				validationStatus = AgentUIRegressingUpdateWarningUtil.checkRegressingUpdateWarning(selectedFixJobArray);
			}
			monitor.done();
		}

		/**
		 * Writes its load result straight into validationStatus instead of returning it;
		 * checkFixDependencyBundles reads that field right after the call. In multi-profile
		 * installs neither step runs and the field keeps its earlier value.
		 */
		private void prepareFixDependencyBundles(boolean installFlow, IProgressMonitor monitor) {
			SplitProgressMonitor sm = new SplitProgressMonitor(monitor, 2);
			
			// unload the de-selected jobs
			// we could be running in notification mode. Errors are not expected.
			// users shouldn't be aware of this step anyway.. we will not process
			// status or notify about it.
			if(!multipleProfileInstall){
				IStatus unloadStatus = AgentUIUtils.unloadAgentDependencyBundles(deselectedFixJobArray, sm.next());
				if (StatusUtil.isErrorOrCancel(unloadStatus)) {
					// Unload failures are reported without UI and have no effect on the validation
					// result.
					AgentUI.reportStatus(unloadStatus, false);
				}
			}
			// load the selected jobs
			if(!multipleProfileInstall){
				validationStatus = AgentUIUtils.loadAgentDependencyBundles(selectedFixJobArray, installFlow,	sm.next());
			}
			sm.done();
		}
		
		private IStatus checkFixDependencyBundles(boolean installFlow, IProgressMonitor monitor) {
			SplitProgressMonitor sm = new SplitProgressMonitor(monitor, 2);
			IStatus dependencyStatus = Status.OK_STATUS;

			//preparation, load bundles
			prepareFixDependencyBundles(installFlow, sm.next());
			// A failed bundle load ends the step, and that status becomes the step's result with
			// no dependency check.
			if (StatusUtil.isErrorOrCancel(validationStatus)) {
				sm.done();
				return validationStatus;
			}
			
			if (installFlow)
			{
				if(multipleProfileInstall){
					//dependency check for final profile and also preliminary profile
					dependencyStatus = SharedUIDependenciesCheckUtils.checkDependenciesMultiFinalProfilesPrepareUnprepare(
							selectedFixJobArray, sm.next());
				}else{
					//dependency check only for preliminary profile
					dependencyStatus = AgentUIDependenciesCheckUtils.checkDependenciesPreliminaryProfile(
							selectedFixJobArray, sm.next());
				}
			} 
			else 
			{
				//dependency check only for final profile
				dependencyStatus = AgentUIDependenciesCheckUtils.checkDependenciesFinalProfile(
						selectedFixJobArray, sm.next());
			}

			// Any non-OK result, warnings included, is reshaped by processDependencyStatus and
			// marks the failure for a pop-up dialog.
			if (!dependencyStatus.isOK()) {
				onErrorDisplayDialog = true;  // show pop up window
				dependencyStatus = AgentUIDependenciesCheckUtils.processDependencyStatus(dependencyStatus, false);
			}
			sm.done();
			return dependencyStatus;
		}

		/**
		 * The Boolean argument is auto-boxed from the boolean passed by run and unboxed again in
		 * the if.
		 */
		private IStatus checkFixSupportedPlaforms(Boolean installFlow, IProgressMonitor monitor) 
		{			
			IStatus supportedPlatformsStatus = Status.OK_STATUS;
			if (installFlow) 
			{
				supportedPlatformsStatus = BitModeUtils.checkBitnessConflict(Arrays.asList(selectedFixJobArray));
	
			} 
			else 
			{
				supportedPlatformsStatus = BitModeUIUtils.checkFixesSupportedPlatformsAgainstProfile(selectedFixJobArray);
			}
			
			//only check the supported platforms of each fix when running in wizard mode
			CicMultiStatus supportedPlatformsStatusForWizard = Statuses.ST.createMultiStatus();
			// Per-fix platform statuses are gathered only in mode 1; otherwise the empty multi
			// status is passed on.
			if (AgentInput.getInstance().getMode() == 1) {
				 supportedPlatformsStatusForWizard = getSupportedPlatformsStatusForFixJobs(selectedFixJobArray);
			}
			
			//replace supportedPlatformsStatus with multistatus object IF there is any error in that object, otherwise return the original error
			IStatus returnStatus = consolidateStatusesForSupportedPlatforms(supportedPlatformsStatus, supportedPlatformsStatusForWizard);
			if (!returnStatus.isOK()) 
			{
				// Platform problems are shown only as page messages, never in the pop-up dialog.
				onErrorDisplayDialog = false;
				returnStatus = AgentUIDependenciesCheckUtils.processDependencyStatus(returnStatus, false);
			}			

			monitor.done();
			return returnStatus;
		}
		
		/**
		 * Example: per-fix errors with no error in the first status returns the per-fix multi
		 * status; no per-fix error returns the first status; both with errors merge only when the
		 * first is a multi status.
		 */
		private IStatus consolidateStatusesForSupportedPlatforms(IStatus supportedPlatformsStatus, CicMultiStatus jobsStatus){
			
			if(!StatusUtil.isErrorOrCancel(jobsStatus)) 
			{
				return supportedPlatformsStatus;
			}
			//if we're here, jobsStatus has an error
			
			if (!StatusUtil.isErrorOrCancel(supportedPlatformsStatus))
			{
				return jobsStatus;
			}
			//if we're here, both objects have errors
			
			if(supportedPlatformsStatus.isMultiStatus()){
				// Adds each per-fix leaf into the first status, which changes that status object
				// itself; the cast relies on it being a CicMultiStatus.
				for (IStatus leafStatus : jobsStatus.getLeaves()) {
					 ((CicMultiStatus)supportedPlatformsStatus).add(leafStatus);
				}
				return supportedPlatformsStatus;
			}
			
			//if we're here, then the original error is non-multi status and the new error is MultiStatus
			return supportedPlatformsStatus;
		}
	
		public IStatus getValidationStatus() {
			return validationStatus;
		}

		/**
		 * A dialog is offered only for multi statuses, and only while the last check that set the
		 * flag allowed it.
		 */
		public boolean showErrorDisplayDialog() {
			if (validationStatus.isMultiStatus() && onErrorDisplayDialog) {
				return true;
			}
			
			return false;
		}
	}	  
	
	
	/**
	 * Gathers only error or cancel statuses from jobs that carry a fix; jobs without a fix are
	 * skipped.
	 */
	private static CicMultiStatus getSupportedPlatformsStatusForFixJobs(AgentJob[] agentJobs) 
	{

		CicMultiStatus returnStatus = Statuses.ST.createMultiStatus(com.ibm.cic.agent.internal.core.Messages.Agent_unsatisfiedDependencies, new Object[0]);
		for (AgentJob job : agentJobs)
		{
			IFix fix = job.getFix();
			if (fix != null) 
			{
				IStatus fixStatus = BitModeUtils.checkSupportedPlatformsInOfferingOrFix(fix);
				if (StatusUtil.isErrorOrCancel(fixStatus))
				{
					returnStatus.add(fixStatus);
				}
			}
		}
		return returnStatus;
		
	}
	
	/**
	 * Maps jobs to their fixes, dropping jobs without a fix; null input gives an empty list.
	 */
	private List getDeselectedFixes(List deselectedFixJobs){
		List return_result = new ArrayList();
		if (deselectedFixJobs != null) {
			for (int i=0; i<deselectedFixJobs.size(); i++)
			{
				 IFix fix = ((AgentJob)deselectedFixJobs.get(i)).getFix();
				 if (fix != null) {
					 return_result.add(fix);
				 }
			}
			return return_result;
		} 
		else
		{
			return return_result;
		}
	}

	/**
	 * Override base class to prepare and resolve jobs before item selection
	 */
	public IWizardPage getNextPage() {
		if (!shouldSkip) {
			final List currentSelectedFixJobs = AgentUIUtils
					.getSelectedJobs(fixJobList);
			// get a list of previous selected jobs
			List deselectedFixJobs = new ArrayList(previousSelectedFixJobs);

			deselectedFixJobs.removeAll(currentSelectedFixJobs);
			final List deselectedFixes = getDeselectedFixes(deselectedFixJobs);
			
			// The snapshot is updated before the work runs, so a later retry does not unload the
			// same fixes again.
			previousSelectedFixJobs = currentSelectedFixJobs;
			final IStatus[] prepareStatus = {Status.OK_STATUS};
			
			try {
				CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						IProgressMonitor prepareResolveMonitor = monitor;
						if (!deselectedFixes.isEmpty()) {
							// Unloading gets one third of the progress and prepare and resolve two
							// thirds; with nothing to unload, prepare and resolve get the whole
							// monitor.
							SplitProgressMonitor sm = new SplitProgressMonitor(monitor, new int[] {1, 2});
							CicMultiStatus unloadStatus = Statuses.ST.createMultiStatus(); 
							SplitProgressMonitor unloadMonitor = new SplitProgressMonitor(sm.next(), deselectedFixes.size());
							for (int i = 0; i < deselectedFixes.size(); i++) {
								IOfferingOrFix offeringOrFix = (IOfferingOrFix)deselectedFixes.get(i);
								unloadStatus.add(Agent.getInstance().unloadAgentBundles(offeringOrFix, unloadMonitor.next()));
							}
							
							// we could be running in notification mode. Errors are not expected.
							// users shouldn't be aware of this step anyway.. we will not process
							// status or notify about it.
							if (!unloadStatus.isOK())
							{
								AgentUI.reportStatus(unloadStatus, false);
							}
							prepareResolveMonitor = sm.next();
						} 
						// Prepares and resolves only the selected fix jobs, not the offering jobs.
						prepareStatus[0] = SharedUIUtils.prepareAndResolveSelectedJobs(currentSelectedFixJobs, prepareResolveMonitor);
					}
				});
			} catch (InvocationTargetException e) {
			    AgentUI.reportException(e);
			} catch (InterruptedException e) {
			    AgentUI.reportException(e);
			} 

			// On error or cancel the wizard stays on this page with the status shown.
			if (StatusUtil.isErrorOrCancel(prepareStatus[0])) {
		
				setErrorMessageWithStatus(prepareStatus[0]);
				return this;
			}
		}
		return super.getNextPage();
	}

		
	
	protected IDetailsPage createDetailsSection(){		
		fixDetailPage = new AvailableOfferingDetailPage(this);
		return fixDetailPage;
	}
	
	public void refreshDetailPage() {
		if (fixDetailPage != null) {
			fixDetailPage.refreshDetails();
		}
	}

	/**
	 * The inner install wizard follows the page's multi-profile setting.
	 */
	protected AgentUIWizard createInnerWizard(){
		InstallWizard installWizard = new InstallWizard();
		installWizard.setMultipleProfileInstall(multipleProfileInstall);
		return installWizard;
	}
	
	protected TreeSection createTreeSection(IFormContext context,
			Composite parent) {
		fixSection = new AvailableFixSection(context, parent, this);
	
		return fixSection;
	}
	
	public List getFixJobs() {
		return this.fixJobList;
	}	
	
	/**
	 * Clearing both snapshots makes the next canFlipToNextPage validate afresh and makes
	 * getNextPage treat nothing as deselected.
	 */
	public void setFixJobs(List inputJobs) {
		fixJobList = inputJobs;
		
		if (previousSelectedOfferingFixJobs != null) {
			previousSelectedOfferingFixJobs.clear();
		}
		
		if (previousSelectedFixJobs != null) {
			previousSelectedFixJobs.clear();
		}
	}
	
	public void setSelectedOfferingJobs(List selectedJobs) {
		selectedOfferingJobs = selectedJobs;
		
		// Every element of the list must be an AbstractJob, or the toArray call throws
		// ArrayStoreException.
		AbstractJob[] jobArray = (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
		setPrimarySelections(jobArray);
	}

	public List getSelectedOfferingJobs() {
		return selectedOfferingJobs;
	}

	
	/**
	 * Unless skipped, completeness runs the full validation, which the cached selection keeps
	 * cheap when nothing changed.
	 */
	public boolean isPageComplete() {
		if (shouldSkip) {
			return true;
		}
		return canFlipToNextPage();
		
	}

	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// build the fix tree only when needed. See comments for rebuildTreeViewer in
		// setRebuildFixTree() method.
		if (visible && (firstTimeVisible || rebuildTreeViewer)) {
			// Latest versions are preselected only on the first showing in mode 1 when no rebuild
			// was asked for; every other reset keeps the earlier selection state.
			if(firstTimeVisible && !rebuildTreeViewer && AgentInput.getInstance().getMode() == 1) {
				//first time visible for interactive Update wizard, need to preselect latest versions
				fixSection.resetTreeViewer(true);
			} else  {
				//for none first time visible, need to restore previous selection state for interactive Update wizard
				fixSection.resetTreeViewer(false);
			}
			firstTimeVisible = false;
			rebuildTreeViewer = false;
			// Notify if all the jobs don't have the same tolerance for agent
			checkJobsToleranceForAgent();
		} 
	}
	
	// Notify if all the jobs don't have the same tolerance for agent 
	protected void checkJobsToleranceForAgent() 
    {
        // Deferred with asyncExec so the tolerance check runs after the tree has been reset and
        // the page shown.
        DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
            public void run() {
                fixSection.checkJobsToleranceForAgent();
            }
        });
        
    }

	/**
	 * With no fix list a null array is handed to the base class.
	 */
	public void setSelection() {
		AbstractJob[] jobArray = null;
		if (fixJobList != null) {		
			List selectedJobs = AgentUIUtils.getSelectedJobs(fixJobList);
			jobArray = (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
		}
		super.setSelection(jobArray);
	}
	
	public void setRebuildFixTree(boolean refresh) {
		// avoid building the tree twice if the page is invisible when 
		// doing a back
		rebuildTreeViewer = refresh;
	}

	public PrimaryBaseWizard getPrimaryWizard() {
		return wizard;
	}

	/**
	 * return null if the wizard is not a PrimaryInstallWizard.
	 */
	public AbstractJob createJob(IFix fix, Profile profile) {
		// Only a PrimaryInstallWizard can create the job; the profile is set only when one is
		// given.
		if (wizard instanceof PrimaryInstallWizard)
		{
			AbstractJob fixJob =  ((PrimaryInstallWizard)wizard).createJob(fix);
			if (profile != null)
			{
				fixJob.setProfile(profile);
			}	
			return fixJob;
		}
		return null;
	}

	public boolean shouldSkip() {
		return shouldSkip;
	}

	public void setShouldSkip(boolean shouldSkip) {
		this.shouldSkip = shouldSkip;
	}

	void setIsMultipleProfileInstall(boolean isMultipleProfileInstall){
		multipleProfileInstall = isMultipleProfileInstall;
	}
	
	public boolean isMultipleProfileInstall() {
		return multipleProfileInstall;
	}

	
	/**
	 * Requires the tree section to have been created by createTreeSection first.
	 */
	public boolean isShowAllChecked() {
		return fixSection.isShowAllChecked();
	}

	public String messageHigherNotEntitledVersionsAreAvailable() {
		return com.ibm.cic.agent.internal.core.Messages.HigherVersionsNotAvailable_Update;
	}

	public OfferingOrFixInRepDetailPage getDetailPage() {
		return this.fixDetailPage;
	}

}
