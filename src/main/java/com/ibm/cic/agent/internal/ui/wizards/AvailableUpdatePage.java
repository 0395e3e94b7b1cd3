/*
 * Shows the updates available for the profiles chosen in the primary update wizard, checks the
 * user's selection, and decides whether the fix-selection page comes next. validateSelectedUpdates
 * prepares and resolves the selected jobs, checks them (applicability and install checks, or
 * dependency checks), looks for regressing updates, and stores the result in validUpdates, which
 * canFlipToNextPage and isPageComplete read. getNextPage records the selected jobs and fix-only
 * offerings in the previous-selection fields, and selectionChanged compares against those fields.
 * When the selection has changed, getNextPage searches the agent's fixes again and feeds the
 * UpdateFixPage, or skips past it. needPrepareResolveAgain carries a failed or interrupted
 * validation over to the next call, so that call prepares the whole selection again.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIDependenciesCheckUtils;
import com.ibm.cic.agent.internal.ui.utils.AgentUIRegressingUpdateWarningUtil;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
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
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;

public class AvailableUpdatePage extends AbstractAgentUIPrimaryPage implements
	IAvailableOfferingPage {
    
    /**
     * Key under which validation warnings are set and cleared through setWarningState and
     * setWarningMessageWithStatus, so they can be replaced without touching other page warnings.
     */
    public static final CustomMessageWizardPage.WarningId VALIDATE_UPDATE_WARNING = new CustomMessageWizardPage.WarningId();
   
    /**
     * Assigned only in createTreeSection; most methods below use it without a null check, so the
     * page controls must exist before they are called.
     */
    private AvailableUpdateSection updateSection;
    protected AvailableOfferingDetailPage offeringDetailPage;
    
    /**
     * When true, isPageComplete reports the page complete whatever is selected.
     */
    private boolean shouldSkip = false;

    /**
     * Result of the last validateSelectedUpdates run; it stays false until a validation ends with
     * an OK or WARNING status, which keeps Next disabled.
     */
    private boolean validUpdates = false;
   
    private final PrimaryUpdateWizard primaryUpdateWizard;
 
    private IStatus serviceReposStatus = Status.OK_STATUS;
 
    /**
     * Set after an error, cancel or exception, or when validation is called with nothing added or
     * deselected; the next validation then prepares and resolves every selected job instead of
     * only the added ones.
     */
    private boolean needPrepareResolveAgain = false;
    /**
     * Read when the inner wizard is created and in getNextPage, where true makes the fix page get
     * skipped.
     */
    protected boolean isUpdateAll = false;
    
    /*
     * Keep track of previous selection to detect repeated calls.
     */
    private List previousSelectedJobs = null;
    /**
     * Besides change detection, getNextPage searches this list for fixes for installed offerings,
     * after first setting it to the current section list whenever that list differs.
     */
    private List previousSelectedOnlyFixesOfferings = null;
    
    
    public IStatus getServiceReposStatus() {
        return serviceReposStatus;
    }

    @Override
	protected IDetailsPage createDetailsSection() {
    	// Kept so refreshDetailPage can reach the details page later.
    	offeringDetailPage = new AvailableOfferingDetailPage(this);
    	return offeringDetailPage;
	}

	public void setServiceReposStatus(IStatus serviceReposStatus) {
        this.serviceReposStatus = serviceReposStatus;
    }

    public AvailableUpdatePage(String title, String firstTile,
	    PrimaryUpdateWizard wizard) {
	super(title, firstTile, wizard);	
	this.primaryUpdateWizard = wizard;

	super.setHelpRef("com.ibm.cic.agent.ui.AvailableUpdatePage"); //$NON-NLS-1$
    }

	@Override
	protected AgentUIWizard createInnerWizard() {
		UpdateWizard innerWizard = new UpdateWizard();
		// The flag is copied at creation time, so setUpdateAll must be called before the inner
		// wizard is built for it to take effect.
		innerWizard.setUpdateAll(isUpdateAll);
		return innerWizard;
	}

	protected Profile[] getProfiles() {
		// getNextPage uses only the first element of this array as the profile for fix searches.
		return primaryUpdateWizard.getSelectedProfiles();
    }
    
    public void updateButtons() {
        IWizardContainer container = getContainer();
        // The container is null until the page is attached to a wizard, so the call is skipped
        // then.
        if (container != null) {
            container.updateButtons();
        }
    }
    
    
    protected PrimaryUpdateWizard getPrimaryUpdateWizard() {
        return primaryUpdateWizard;
    }

    @Override
    protected TreeSection createTreeSection(IFormContext context,
	    Composite parent) {
	updateSection = new AvailableUpdateSection(context, parent, this);
	return updateSection;
    }

    protected AvailableUpdateSection getTreeSection() {
	return updateSection;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Refreshes the tree input each time the page is shown, before focus is given to it.
            updateSection.checkInputChanged();
            updateSection.setFocus();
        }
   
    }

    /**
     * Next is enabled only when an installable node is selected, a needed job is selected, and the
     * last validation succeeded.
     */
    public boolean canFlipToNextPage() {
        /* make next button disabled if no installable node is selected */
        if (!updateSection.hasInstallableNodeSelected())
            return false;
        if(neededJobNotSelected()){
        	return false;
        }
        return validUpdates;
    }

    /**
     * Returns true when no job is selected while the page has either no fixes
     * for installed offerings or no update offerings.
     */
    private boolean neededJobNotSelected() {
		// Reduces to: no job is selected and the section lacks either fixes for installed
		// offerings or update offerings. Example: update offerings exist, no installed-offering
		// fixes, and no job selected gives true; when both kinds exist this returns false even
		// with no job selected.
		if((!updateSection.hasFixesForInstalledOfferings() && !primaryUpdateWizard.hasSelectedJob())
				|| (!updateSection.hasUpdateOfferings() && !primaryUpdateWizard.hasSelectedJob())){
			return true;
		}
		return false;
	}

	public boolean isPageComplete() {
		// A skipped page counts as complete before the selection or validation state is looked at.
		if (shouldSkip()){
			return true;
		}
		if(neededJobNotSelected()){
        	return false;
        }
		return validUpdates;
    }

    public UpdateFixPage getUpdateFixPage() {
        // Returns null when the page after this one is not a fix page.
        IWizardPage nextPage = primaryUpdateWizard.getNextPage(this);
        if (nextPage instanceof UpdateFixPage) {
            return (UpdateFixPage) nextPage;
        }
        return null;
    }
    
    /**
     * Did selection change since previous repeated call?
     */
    public boolean selectionChanged(){
    	// Compares only and never updates the stored lists, unlike getNextPage. It reports a
    	// change when either stored list is still null, which is how validateSelectedUpdates tells
    	// whether the fix page's jobs are stale.
    	List currentSelectedJobs = getPrimaryUpdateWizard().getSelectedJobs();
    	if ( previousSelectedJobs != null 
    			&& previousSelectedJobs.equals(currentSelectedJobs)){
    		List currentSelectedOnlyFixesOfferings = updateSection.getUpdateOnlyFixesOfferings();
    		if (previousSelectedOnlyFixesOfferings != null
    				&& previousSelectedOnlyFixesOfferings.equals(currentSelectedOnlyFixesOfferings))
    			return false;
    		else
    			return true;
    	} else{
    		return true;
    	}
    }
    
    @Override
    public IWizardPage getNextPage() {
        IWizardPage nextPage = primaryUpdateWizard.getNextPage(this);
        // The primary wizard takes the constructed wizard on every forward move, even when the fix
        // page is skipped.
        primaryUpdateWizard.setConstructedWizard(getConstructedWizard());
      
        boolean selectionChanged = false;
        List currentSelectedJobs = getPrimaryUpdateWizard().getSelectedJobs();
        // Each stored list is replaced only when it differs, so after this block both hold the
        // current selection and the next call sees no change unless the user edits it.
        if ( previousSelectedJobs == null 
        		|| !previousSelectedJobs.equals(currentSelectedJobs)){
        	selectionChanged = true;
        	this.previousSelectedJobs = currentSelectedJobs;
        }
        List currentSelectedOnlyFixesOfferings = updateSection.getUpdateOnlyFixesOfferings();
        if (previousSelectedOnlyFixesOfferings == null
        		|| !previousSelectedOnlyFixesOfferings.equals(
        				currentSelectedOnlyFixesOfferings)){
        	selectionChanged = true;
        	this.previousSelectedOnlyFixesOfferings = currentSelectedOnlyFixesOfferings;
        }
        
        /*
         * Navigate past the UpdateFixPage if there are no fixes to show
         */
        if (nextPage instanceof UpdateFixPage) {

            /*
             * Force the jobs to build the input based upon the selected
             * offering job list
             */
            final UpdateFixPage fixPage = (UpdateFixPage) nextPage;
            // The fix page rebuilds its tree only when the selection moved since the last forward
            // step.
            fixPage.setRebuildFixTree(selectionChanged);
            fixPage.setIsUpdateAll(isUpdateAll);
            // For update-all, or when only fixes are listed, the fix page is marked skipped; its
            // inputs are reset only on a change, and the page after it is returned.
            if (isUpdateAll || !updateSection.hasUpdateOfferings()) {
                fixPage.setShouldSkip(true);
            	/* If this is update all then force the fix list to be empty */
            	if (selectionChanged){
            		fixPage.setSelectedOfferingJobs(primaryUpdateWizard.getSelectedJobs());
            		fixPage.setFixJobs(new ArrayList(0));
            		fixPage.setSelection(null);
            	}
            	return fixPage.getNextPage();
            } else if (selectionChanged) {
                // Only jobs carrying an offering reach the fix page; fix jobs are filtered out.
                fixPage.setSelectedOfferingJobs(getSelectedOfferingJobs(primaryUpdateWizard
    			   .getSelectedJobs()));
                final List selectedOfferingJobs=getSelectedOfferingJobs(primaryUpdateWizard
    			   .getSelectedJobs());
                final Profile selectedProfile = getProfiles()[0];
                // One-element arrays let the anonymous runnable hand results back to this method,
                // because locals it captures must be final.
                final List[] fixForSelectedOfferings=new List[]{new ArrayList()};
                final List[] fixForInstalledOfferings=new List[]{new ArrayList()};
                final IStatus[] dependencyStatus=new IStatus[1];
                try {
        			// Progress is split into three units: the search for the selected offerings,
        			// the search for the installed offerings, and the dependency check, which runs
        			// only when no fix is found.
        			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,
        				new IRunnableWithProgress() {
        					public void run(IProgressMonitor monitor) {	
        					    monitor.beginTask(Messages.AvailableUpdatePage_searchFixes, 3);
        					    // Shared by both searches, so a fix that applies to a selected
        					    // offering and to an installed one becomes a single job.
        					    HashSet processedFixes = new HashSet();
        					    // Search the fixes for selected offerings
        					    SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
        					    fixForSelectedOfferings[0] = searchFixesForOfferings(AgentUIUtils.getSelectedOfferingsOrFixes(selectedOfferingJobs),selectedProfile,processedFixes,subMonitor);
        					    // Search the fixes for installed offerings
        					    subMonitor = new SubProgressMonitor(monitor, 1);
        					    fixForInstalledOfferings[0] = searchFixesForOfferings(previousSelectedOnlyFixesOfferings,selectedProfile,processedFixes,subMonitor);
        					    // Dependencies are checked only for the selected offering jobs,
        					    // and only when neither search found a fix; otherwise the fix page
        					    // covers the selection.
        					    if (fixForSelectedOfferings[0].isEmpty() && fixForInstalledOfferings[0].isEmpty()){
        					    	subMonitor = new SubProgressMonitor(monitor, 1);
	        					//	We might still need to check dependencies
	    							//We will check dependencies for selected offerings only
	    							AgentJob[] jobsArray=new AgentJob[selectedOfferingJobs.size()];
	    							selectedOfferingJobs.toArray(jobsArray);
                                    try{
		    							dependencyStatus[0]=AgentUIDependenciesCheckUtils.processDependencyStatus(AgentUIDependenciesCheckUtils.checkDependenciesProfilePrepareUnprepareFinal(jobsArray, subMonitor),false);
                                    } catch (CoreException ex){
    			                        // A CoreException is turned into an ERROR status, so it
    			                        // goes through the same error handling as a failed check
    			                        // below.
    			                        dependencyStatus[0]=new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", Messages.AvailableOfferingPage_dependencyException,ex); //$NON-NLS-1$
                                    }
                                    
    							}
        						monitor.done();				
        					
        					}
        				});
        		} catch (InvocationTargetException e) {
        			// After a reported exception both result lists may still be the initial empty
        			// lists, and the code below then treats the run as having found no fixes.
        			AgentUI.reportException(e);
        		} catch (InterruptedException e) {
        			AgentUI.reportException(e);
        		}

                if (fixForSelectedOfferings[0].isEmpty() && fixForInstalledOfferings[0].isEmpty()){
                	// A failed dependency check keeps the user on this page; a detail dialog opens
                	// only for a multi-status that has children.
                	if (StatusUtil.isErrorOrCancel(dependencyStatus[0])){
                		 setErrorMessageWithStatus(dependencyStatus[0]);
                         if (dependencyStatus[0].isMultiStatus()&&(dependencyStatus[0].getChildren().length > 0) ) {
                             WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(
                                     getShell(),
                                     com.ibm.cic.agent.core.sharedUI.Messages.UpdateValidationErrorDlg_title,
                                     Messages.UpdateValidationFailed_msg, dependencyStatus[0], IStatus.ERROR | IStatus.CANCEL);
                             errorDialog.open();
                         }
                     
                		// Clearing the stored jobs makes the next Next click see a changed
                		// selection and run the search again.
                		this.previousSelectedJobs = null;
                		return this;
                	} else { // Skip the Fix Page
                		// No fixes and no dependency problem: the fix page is emptied, marked
                		// skipped and passed over.
                		fixPage.setShouldSkip(true);
                		fixPage.setFixJobs(new ArrayList(0));
                		fixPage.setSelection(null);
                		return fixPage.getNextPage();
                	}
                }
                   
                fixPage.setShouldSkip(false);
                // Add recommended fixes for installed offerings to the fixForSelectedOfferings
                fixForSelectedOfferings[0].addAll(fixForInstalledOfferings[0]);
        		fixPage.setFixJobs(fixForSelectedOfferings[0]);
        		return fixPage;
            } else { /* The previous ones are still valid... just use them */

                // Selection unchanged: the skip decision made on the previous forward move still
                // holds.
                boolean fixesIncluded = !fixPage.shouldSkip();
                if (fixesIncluded) {                  
                    return fixPage;

                } else {
                	return fixPage.getNextPage();
                }
            }
        } else {
            // Any page other than the fix page is returned unchanged.
            return nextPage;
        }
 
	}
    
    /**
     * Loads every fix once per call and makes a job for each fix that applies to a non-null
     * offering in the list, is not installed in the profile and fits the profile's platform.
     * processedFixes.add is tested last, so a fix is marked only when it qualifies, and its false
     * return drops duplicates. Example: fix F applying to offerings A and B gives one job. The
     * whole monitor is given to findAllFixes.
     */
    private List searchFixesForOfferings(List offerings, Profile profile, HashSet processedFixes, IProgressMonitor monitor){
    	Agent agent = AgentUI.getDefault().getAgent();
    	List fixJobs = new ArrayList();
    	Collection allFixes = agent.findAllFixes(true, monitor);
    	
    	
		 for (int i = 0; i < offerings.size(); i++) {

		 // Add jobs given the uninstalled fixes.
			IOffering pOffering = (IOffering) offerings.get(i);
			if (pOffering != null) {
				for (Iterator it=allFixes.iterator();it.hasNext();) {
					IFix fix = (IFix)it.next();
					if(FixUtil.isFixApplicable(fix, pOffering) && 
							!AgentUIUtils.isFixInstalled(fix, profile) && 
							BitModeUtils.checkSupportedPlatformsAgainstProfile(fix, profile).isOK()	&&
							processedFixes.add(fix)){

							AbstractJob fixJob = primaryUpdateWizard.createJob(profile, fix);
							fixJobs.add(fixJob);
					}
				}
			}
		 }
		 return fixJobs;
    }
    
    /**
     * Keeps the jobs whose offering is non-null, in their original order.
     */
    private List getSelectedOfferingJobs(List selectedJobs){
    	List return_result = new ArrayList();
    	for (int i = 0; i < selectedJobs.size(); i++) {
    		AbstractJob job = (AbstractJob) selectedJobs.get(i);
    		if (job.getOffering() != null) {
    			return_result.add(job);
    		}
    	}
    	return return_result;
    }
    
    public boolean shouldSkip() {
        return shouldSkip;
    }

    public void setShouldSkip(boolean skip) {
        shouldSkip = skip;
    }
    
	
	private IStatus prepareAndResolveJobs(List jobs, IProgressMonitor monitor) {
	    // A null list means every job the primary wizard holds.
	    return SharedUIUtils.prepareAndResolveSelectedJobs(jobs!=null? jobs:primaryUpdateWizard.getJobs(), monitor);
	}
    
	
	/**
	 * Runs the checks in a progress runnable where status[0] holds the latest step result and
	 * allStatus gathers every step result. After the runnable it sets validUpdates and the page
	 * messages from the final status, then makes the page selection match the wizard's selected
	 * jobs.
	 */
	public void validateSelectedUpdates(final List addedUpdates, final List deselectedUpdates) {
		try {
			final IStatus[] status = new IStatus[] { Status.OK_STATUS };
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					CicMultiStatus allStatus = Statuses.ST.createMultiStatus(
						com.ibm.cic.common.core.utils.Messages.MultipleWarnings, new Object[] {});
					try {
					    int[] taskTicks = null;
					    
					    
						// Calling with nothing added and nothing deselected asks for a full
						// revalidation.
						if ((addedUpdates == null || addedUpdates.isEmpty())
								&& (deselectedUpdates == null || deselectedUpdates
										.isEmpty())) {
							needPrepareResolveAgain = true;
						}
						// One tick slot for each sm.next() step that can run: a 1-tick unload slot
						// when updates were deselected, a 2-tick prepare slot when jobs are
						// prepared, then 2 ticks for the install or dependency check and 2 for the
						// regressing check. Example: deselections only, no full rerun, gives {1,
						// 2, 2}.
						if (needPrepareResolveAgain) {
							if (deselectedUpdates != null
									&& !deselectedUpdates.isEmpty()) {
								taskTicks = new int[] { 1, 2, 2, 2 };
							} else {
								taskTicks = new int[] { 2, 2, 2 };
							}
						} else {
							if (addedUpdates != null && !addedUpdates.isEmpty()) {
								if (deselectedUpdates != null
										&& !deselectedUpdates.isEmpty()) {
									taskTicks = new int[] { 1, 2, 2, 2 };
								} else {
									taskTicks = new int[] { 2, 2, 2 };
								}
							} else {
								taskTicks = new int[] { 1, 2, 2 };
							}
						}

						SplitProgressMonitor sm = new SplitProgressMonitor(
								monitor,
								com.ibm.cic.agent.core.sharedUI.Messages.InstalledOfferingPage_validatePkgProgress,
								taskTicks);

						//1. find all the deselected offerings/fixes and unload all their agent bundles
						if (deselectedUpdates != null && !deselectedUpdates.isEmpty()) {
							// Deselected jobs without an offering or fix are skipped.
							List unloadOfferingOrFixes = new ArrayList();
							for (int i = 0; i < deselectedUpdates.size(); i++) {
								IOfferingOrFix offeringOrFix = (IOfferingOrFix) ((AgentJob)deselectedUpdates.get(i)).getOfferingOrFix();
								if (offeringOrFix != null)
									unloadOfferingOrFixes.add(offeringOrFix); 
							}
							CicMultiStatus unloadStatus=Statuses.ST.createMultiStatus();
							// The unload slot is split evenly, one share for each offering or fix.
							SplitProgressMonitor unloadMonitor = new SplitProgressMonitor(sm.next(), unloadOfferingOrFixes.size());
							for (int i=0;i<unloadOfferingOrFixes.size();i++){
								IOfferingOrFix offeringOrFix=(IOfferingOrFix) unloadOfferingOrFixes.get(i);
								unloadStatus.add(Agent.getInstance().unloadAgentBundles(offeringOrFix, unloadMonitor.next()));
							}
						
							// Unload problems are only reported; they do not stop validation or
							// change status[0].
							if (!unloadStatus.isOK())
								AgentUI.reportStatus(unloadStatus, false);
						}
						
						//2. then add those selected updates to resolve
						List selectedJobs = primaryUpdateWizard
								  .getSelectedJobs();
				
						if (needPrepareResolveAgain
                              || (addedUpdates != null && !addedUpdates.isEmpty())) {
                              // A full rerun prepares all selected jobs; otherwise only the newly
                              // added ones are prepared.
                              List jobsToPrepare=addedUpdates;
                              if (needPrepareResolveAgain){
                                jobsToPrepare=selectedJobs;
                              }
							  status[0] = prepareAndResolveJobs(jobsToPrepare, sm.next());
						
							allStatus.add(status[0]);
							// Errors or a cancelled monitor force a full prepare next time; a
							// clean run clears the flag.
							if (StatusUtil.isErrorOrCancel(status[0])
									|| monitor.isCanceled()) {
								needPrepareResolveAgain = true;
							} else
								needPrepareResolveAgain = false;
						}

						AgentJob[] selectedJobsArray = AgentJob
								.toArray(selectedJobs);
						// With update offerings, applicability and then checkInstall run, each
						// only if the step before it did not fail. A fix-only selection instead
						// unloads the deselected dependency bundles, loads the selected ones and
						// checks dependencies.
						if( updateSection.hasUpdateOfferings() ) {
						    if ( !StatusUtil.isErrorOrCancel(status[0])) {
                                status[0] = AgentUtil.getOfferingsApplicability(selectedJobs, selectedJobsArray);
                                allStatus.add(status[0]);
						    }
						    if ( !StatusUtil.isErrorOrCancel(status[0]) && ( null != selectedJobs && !selectedJobs.isEmpty()) ) {
						        AbstractJob[] selectedJobArray = (AbstractJob[])selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
						        status[0] = AgentUI.getDefault().getAgent().checkInstall(selectedJobArray,sm.next());
						        allStatus.add(status[0]);
						    }
						} else {
						    // Three parts: unloading dependency bundles, loading them, and the
						    // final-profile dependency check.
						    SplitProgressMonitor spm = new SplitProgressMonitor(sm.next(), 3);
                            
                            if( null != deselectedUpdates ) {
                                // unload the agent bundles of all the deselected fixes
                                AgentJob[] deselectedJobArray=(AgentJob[]) deselectedUpdates.toArray(new AgentJob[deselectedUpdates.size()]);
                                IStatus unloadDependencyStatus = AgentUIUtils.unloadAgentDependencyBundles(deselectedJobArray,spm.next());
                                if (StatusUtil.isErrorOrCancel(unloadDependencyStatus)){
                                    AgentUI.reportStatus(unloadDependencyStatus, false);
                                }
                            }
                            
                            if( !StatusUtil.isErrorOrCancel(status[0]) && (selectedJobsArray.length>0)){
                                // Before checking the dependencies, load agent bundles for all the selected offerings/fixes first.
                                status[0] = AgentUIUtils.loadAgentDependencyBundles(selectedJobsArray, false, spm.next());
                                allStatus.add(status[0]);
                                if (!StatusUtil.isErrorOrCancel(status[0])){
    								IStatus dependencyStatus=AgentUIDependenciesCheckUtils.checkDependenciesFinalProfile(selectedJobsArray, spm.next());
    								// A failing multi-status with exactly one child is unwrapped,
    								// so that child's message is the one shown. Any other result
    								// is used as it is.
    								if (!dependencyStatus.isOK() && dependencyStatus.isMultiStatus()){
    									IStatus[] childrenStatus=dependencyStatus.getChildren();
    									if (childrenStatus!=null && childrenStatus.length==1){
    										status[0]=childrenStatus[0];
    									}else{
    										status[0]=dependencyStatus;
    									}
    								}else{
    									status[0]=dependencyStatus;
    								}
    								allStatus.add(status[0]);
                                }
                            }				    
						}

						//3. then check whether there is a regressing updates 

						if (!StatusUtil.isErrorOrCancel(status[0])) {

							// When the fix page holds fix jobs and the selection has not changed
							// since getNextPage, the check uses the fixes chosen there; otherwise
							// it uses the recommended fixes.
							UpdateFixPage p = getUpdateFixPage();
							if (p != null) {
								List fixJobs = p.getFixJobs();
                                if (fixJobs != null && !selectionChanged()) 
                                    status[0] = AgentUIRegressingUpdateWarningUtil.checkRegressingUpdateWarningWithFixes(selectedJobsArray, AgentUIUtils.getSelectedJobs(fixJobs));
                                else
                                    status[0] = AgentUIRegressingUpdateWarningUtil.checkRegressingUpdateWarningWithRecommendedFixes(selectedJobsArray, sm.next());
								allStatus.add(status[0]);
							}
						}
					} catch (Exception e) {
						// Keeps an earlier error rather than overwriting it, and forces a full
						// prepare on the next run; the finally block still runs after this return.
						if (!StatusUtil.isErrorOrCancel(status[0])) {
							status[0] = Statuses.ERROR.get(e, e
									.toString(), new Object[] {});
							allStatus.add(status[0]);
						}
						needPrepareResolveAgain = true;
						return;
					} finally {
						// With no error, the gathered statuses are merged into one, so a warning
						// from any step reaches the page.
						if (!StatusUtil.isErrorOrCancel(status[0])) {
							status[0] = StatusUtil.toSingleStatus(allStatus);
						}
					}
				}
			});

			// On failure the section shows all entries, Next is blocked, and a blank status
			// message is replaced by a generic cannot-update text.
			if (StatusUtil.isErrorOrCancel(status[0])) {
				updateSection.setShowAll();
				validUpdates = false;
				String errorMsg = status[0].getMessage().trim();
				if (errorMsg.length() > 0) {
					setWarningState(VALIDATE_UPDATE_WARNING, null);
					setErrorMessageWithStatus(status[0]);
				} else {
					setWarningState(VALIDATE_UPDATE_WARNING, null);
					setErrorMessage(Messages.AvailableUpdatePage_cannotUpdatePkg);
				}

				// The detail dialog is queued asynchronously; its message is left null when the
				// multi-status carries its own text.
				if (status[0].isMultiStatus()) {
					final IStatus multiStatus = status[0];
					if (multiStatus.getChildren().length > 0) {
						// Open the dialog on the display thread
						DisplayKeeper.INSTANCE.getDisplay().asyncExec(
								new Runnable() {

									public void run() {
										String message = null;
										if (multiStatus.getMessage().trim()
												.length() == 0) {
											message = Messages.AvailableUpdatePage_cannotUpdatePkg;
										}
										WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(
												AgentUI
														.getActiveWorkbenchShell(),
												com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error,
												message, multiStatus,
												IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
										errorDialog.open();
									}
								});
					}
				}

			} else if (status[0].getSeverity() == IStatus.WARNING) {
				// Warnings still allow Next but keep the warning shown under the validation key.
				validUpdates = true;
				setErrorMessage(null);
				setWarningMessageWithStatus(VALIDATE_UPDATE_WARNING,
						status[0]);
			} else {
				// A clean result clears both the error and the validation warning.
				validUpdates = true;
				setErrorMessage(null);
				setWarningMessageWithStatus(VALIDATE_UPDATE_WARNING, null);
			}
			/* Now ensure that the wizard and section are in sync */
			List selectedJobs = primaryUpdateWizard.getSelectedJobs();
			// A null page selection is treated as an empty list, so the comparison below always
			// has a list to work with.
			List currentSelectionList=null;
	    	Object[] currentSelectionArray=(Object[])getSelections();
	    	if (currentSelectionArray==null){
	    		currentSelectionList=new ArrayList();
	    	}else{
	    		currentSelectionList=Arrays.asList(currentSelectionArray);
	    	}
			// When the wizard's selected jobs and the page selection differ, the wizard's jobs are
			// pushed into the page and the constructed wizard is refreshed to match.
			if (!AgentUIUtils.sameJobs(selectedJobs, currentSelectionList)) {
				AbstractJob[] jobs = (AbstractJob[]) selectedJobs
						.toArray(new AbstractJob[selectedJobs.size()]);
				setSelection(jobs);
				primaryUpdateWizard.setConstructedWizard(getConstructedWizard());
			}
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
	}
    
	public boolean hasUpdate(boolean refresh) {
		// Delegates to the section; the flag is passed on unchanged.
		return updateSection.checkUpdate(refresh);
	}

	public void setCurrentProfileList(List currentProfiles) {
		updateSection.setCurrentProfile(currentProfiles);

	}

	public void setUpdateAll(boolean updateAll) {
		isUpdateAll = updateAll;		
	}
	
	/**
	 * Return true if there are defect offerings with fixes for installed
	 * offerings.
	 */
	public boolean hasFixesForInstalledOfferings() {
		return updateSection.hasFixesForInstalledOfferings();
	}
	
   public boolean isShowAllChecked() {
        return updateSection.isShowAllChecked();
    }

	public String messageHigherNotEntitledVersionsAreAvailable() {		
		// Fixed message for the update flow when newer versions exist but are not available to the
		// user.
		return com.ibm.cic.agent.internal.core.Messages.HigherVersionsNotAvailable_Update;
	}
	
	protected void refreshDetailPage() {
		// The details page is null until createDetailsSection has run, hence the guard.
		if (offeringDetailPage != null)
			offeringDetailPage.refreshDetails();
	}
}
