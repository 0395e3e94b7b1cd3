/*
 * Shows the installed offerings and fixes of each profile as a checkbox tree for uninstalling,
 * where every node is backed by an uninstall job whose selected flag is the node's check state.
 * setInput builds the job list, either by filtering passed-in jobs or by creating jobs for all
 * visible product profiles, and generateInput then builds the profile, package and fix nodes,
 * reusing those jobs through findJob. Each check change runs validateSelectedOfferings, a chain of
 * checks in a progress runnable that sets validationSuccess, and getNextPage runs a location check
 * whose result is stored. The page can advance only when both pass, and setInput must run before
 * getJobs, generateInput or findJob, because jobs stays null until then.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.LocationCheckManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.SharedUIDependenciesCheckUtils;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.AgentUIDependenciesCheckUtils;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreeFixNode;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreePackageNode;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreeProfileNode;
import com.ibm.cic.agent.internal.ui.utils.LicenseProfileFilter;
import com.ibm.cic.agent.internal.ui.utils.ProductProfileFilter;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Messages;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides a checkbox tree that shows the installed offerings and their fixes.
 * 
 */
public class InstalledOfferingsPage extends AbstractAgentUIPrimaryPage implements IInstalledOfferingsPage{
	
	/**
	 * Message slots for the location check: getNextPage fills them through reportErrorOnPage, and
	 * resetLocationCheckStatus clears them.
	 */
	static final CustomMessageWizardPage.WarningId LOCATION_CHECK_WARNING = new CustomMessageWizardPage.WarningId();
	static final CustomMessageWizardPage.ErrorId LOCATION_CHECK_ERROR = new CustomMessageWizardPage.ErrorId();
	
	// private members 
	private InstalledOfferingSection offeringSection;
	/**
	 * Null until setInput allocates it; createAllJobs and findJob append to this same list.
	 */
	private List jobs = null;
	/**
	 * Cleared by every setSelection call; set true only when validateSelectedOfferings ends with
	 * an OK or warning status.
	 */
	private boolean validationSuccess = false;
	/**
	 * Null means no location check has run yet, which hasLocationCheckFailed treats as not failed.
	 */
	private IStatus locationCheckStatus;
	/**
	 * Selection seen by the previous validation run, compared with the current one to find
	 * deselected jobs.
	 */
	private List previousSelectedJobs = null;
	
	/**
	 * Message slots for validateSelectedOfferings, so its error and warning can be set and cleared
	 * separately from the location check ones.
	 */
	static final CustomMessageWizardPage.ErrorId VALIDATE_SELECTED_OFFERINGS_ERROR = new CustomMessageWizardPage.ErrorId();
	static final CustomMessageWizardPage.WarningId VALIDATE_SELECTED_OFFERINGS_WARNING = new CustomMessageWizardPage.WarningId();
	
	/**
	 * When constructor gets invoked, if the input (selected items)
	 * from pages before are null, the default input will be all the 
	 * installed product offerings. Input items won't be null if a page 
	 * filters the installed offerings and pass only selected 
	 * offerings to UninstallWizard.
	 * @param name
	 * @param description
	 * @param wiz
	 */
	public InstalledOfferingsPage(String name, String description, PrimaryWizard wiz) {
		super(name, description, wiz);
		super.setHelpRef("com.ibm.cic.agent.ui.InstalledOfferingsPage"); //$NON-NLS-1$
	}
	
	/**
	 * Create jobs without doing location/offering preparation, license/profile filtering.
	 */
	private void createAllJobs() {
		// Called only from setInput, after jobs has been set to a new list.
		Agent agent = Agent.getInstance(); 
		
		Profile[] allProfiles = agent.getVisibleProfiles();
		ProductProfileFilter profileFilter = new ProductProfileFilter();
		
		for (Profile profile : allProfiles) {
			// Only profiles accepted by the product filter get jobs; the viewer and parent
			// arguments are passed as null.
			if (profileFilter.select(null, null, profile)){
			
				// create jobs for offerings
				IOffering[] offerings = agent.getInstalledOfferings(profile);
				// Holds the fixes that already have a job in this profile; it is made fresh for
				// each profile, so the same fix in two profiles gets two jobs.
				Set offeringsWithInstalledFixes = new HashSet();
				
				for (IOffering offering : offerings) {
					// offering
					AbstractJob offeringJob = createJob(profile, offering);
					jobs.add(offeringJob);
					
					// fixes
					IFix[] fixes =  agent.getInstalledFixes(profile, offering);
					for (int fixIndex=0;fixIndex < fixes.length;fixIndex++){
						// A fix reported under two offerings of one profile gets a single job,
						// created the first time it is seen.
						if (!offeringsWithInstalledFixes.contains(fixes[fixIndex])){
							
							AbstractJob fixJob = createJob(profile, fixes[fixIndex]);
							jobs.add(fixJob);
							offeringsWithInstalledFixes.add(fixes[fixIndex]);
						}
					}
				}
			}
		}
		
	}

	protected AgentUIWizard createInnerWizard() {
		AgentUIWizard wiz = new UninstallWizard();
		return wiz;
	}

	/**
	 * Every job starts unchecked; createAllJobs and findJob both build their jobs here.
	 */
	protected AbstractJob createJob(Profile profile, IOfferingOrFix off) {
		AbstractJob job = new UninstallJob(profile, off);
		job.setSelected(false);
		return job;
	}
	
	protected TreeSection createTreeSection(IFormContext ctx, Composite parent) {		
			offeringSection = new InstalledOfferingSection(ctx, parent, this);
			
		return offeringSection;
	}

	public List /* of AbstractJob */getJobs() {
		return jobs;
	}

	/**
	 * Runs the location check before moving on; the anonymous runnable can't assign a local, so it
	 * writes its status into a one-element array. The status is stored so canFlipToNextPage can
	 * block later, and on error, cancel or an exception the wizard stays on this page by returning
	 * this.
	 */
	public IWizardPage getNextPage() {
		
		
		try{
			final IStatus[] result = new Status[1];
			final Object[] currentSelections = getSelections();
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					result[0] = LocationCheckManager.getInstance().initializeAndPerform((AbstractJob[]) currentSelections, monitor);				}
			});
			setLocationCheckStatus(result[0]);
			
			reportErrorOnPage(result[0], LOCATION_CHECK_ERROR, LOCATION_CHECK_WARNING);
			if(StatusUtil.isErrorOrCancel(result[0])){
				return this;
			}
			
		}catch (InvocationTargetException e) {
			AgentUI.reportException(e);
			return this;
		}catch(InterruptedException e) {
			AgentUI.reportException(e);
			return this;
		}
		
		return super.getNextPage();
	}
	
	/**
	 * Checks install directory permissions once per profile, not once per job: the TreeSet orders
	 * profiles by id and drops duplicates, so three jobs in two profiles give two checks. Jobs
	 * with no profile are skipped, and each result is added to the returned multi-status.
	 */
	private CicMultiStatus performLocationPermissionCheck(AbstractJob[] jobs ){
		CicMultiStatus multiStatus = Statuses.ST.createMultiStatus();
		
		// we only care about the profile, not specific offerings
		Set profiles = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				Profile p1 = (Profile) o1;
				Profile p2 = (Profile) o2;
				return p1.getProfileId().compareTo(p2.getProfileId());
			}
		});

		for (AbstractJob job : jobs) {
			Profile jobProfile = job.getProfile();
			if (jobProfile != null) {
				profiles.add(job.getProfile());	
			}
		}
		
		for (Iterator iter = profiles.iterator(); iter.hasNext();) {
			Profile item = (Profile) iter.next();
			IStatus status = AgentUtil.validateInstallDirectoryPermissions(item.getInstallLocation());
			multiStatus.add(status);
		}
		
		return multiStatus;
	}
	
	/**
	 * Uses the same rule as canFlipToNextPage, so finishing and moving forward are gated alike.
	 */
	public boolean isPageComplete() {
		return canFlipToNextPage();
	}

	/**
	 * Needs the base class to allow flipping, a successful validation, and no failed location
	 * check.
	 */
	public boolean canFlipToNextPage() {
		if (super.canFlipToNextPage()){
			if (!validationSuccess || hasLocationCheckFailed())
				return false;
			return true;
		} else 
			return false;
	}
	
	protected boolean hasLocationCheckFailed(){
		if (locationCheckStatus == null)
			return false;
		
		return StatusUtil.isErrorOrCancel(locationCheckStatus);
	}
	
	protected void setLocationCheckStatus(IStatus s){
		locationCheckStatus = s;		
	}
	
	/**
	 * Puts an OK status in place and clears both location messages, so a stale failure from an
	 * earlier getNextPage doesn't keep blocking after the selection changes.
	 */
	protected void resetLocationCheckStatus(){
		locationCheckStatus = Status.OK_STATUS;
		setErrorState(LOCATION_CHECK_ERROR, null);
		setWarningState(LOCATION_CHECK_WARNING, null);
	}

	/**
	 * Collects the offering or fix of each job: from the tree selections when prepareList is null,
	 * otherwise from the given jobs. With nothing to prepare it returns OK without calling the
	 * prepare utility.
	 */
	private IStatus prepareSelectedOfferings(List prepareList, IProgressMonitor monitor) {
		
		
		List toPrepare = new ArrayList();
		if (prepareList == null) {
			Object[] selections = getSelections();
			for (Object selection : selections) {
				AbstractJob job = (AbstractJob) selection;		
				IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
				toPrepare.add(offeringOrFix);
			}
		}
		else {
			for (int i = 0; i < prepareList.size(); i++) {
				AbstractJob job = (AbstractJob) prepareList
						.get(i);
				IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
				toPrepare.add(offeringOrFix);
			}
		}
		if (!toPrepare.isEmpty())
			return SharedUIUtils.prepareOfferingsAndFixes(toPrepare, monitor);
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Any selection change makes the previous validation result invalid until
	 * validateSelectedOfferings runs again.
	 */
	protected void setSelection(Object[] selections) {
		validationSuccess = false;
		
		super.setSelection(selections);
	}
	
	/**
	 * When isValidate is true, only checking is done and agent bundles are never unloaded.
	 * Prepare, permission, 64-bit, bundle precheck, uninstall check and dependency check run in
	 * that order, and each runs only while status[0], the last step's result, is not an error or
	 * cancel. All results are gathered in multStatus; with no error at the end it becomes one
	 * status, so warnings from any step reach the page.
	 */
	public void validateSelectedOfferings(boolean isValidate) {
		try {
			final IStatus[] status = new IStatus[] { Status.OK_STATUS };
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor){
					// Eight units of work in all: one for unloading, one for preparing, and the
					// six left for checkUninstall and the dependency check.
					SubMonitor sub = SubMonitor.convert(monitor, 8);
					
					CicMultiStatus multStatus = Statuses.ST.createMultiStatus(Messages.MultipleWarnings, new Object[0]);
					
					// get next list of selections
					List currentSelectedJobList = Arrays.asList(getSelectedJobs());
					
					// find jobs deselected since the previous selection
					List newSelectedJobs = AgentUIUtils
							.getDeselectedJobs(previousSelectedJobs,
									currentSelectedJobList);

					// update selections
					previousSelectedJobs = currentSelectedJobList;

					// unload bundles if jobs were deselected, unless only checking
					if (!isValidate && newSelectedJobs != null && !newSelectedJobs.isEmpty()) {
						// remove bundles 
						IStatus unloadStatus =  Agent.getInstance().unloadAgentBundles(sub.newChild(1, 0));
						// An unload failure is reported but doesn't stop validation.
						if (!unloadStatus.isOK())
							AgentUI.reportStatus(unloadStatus, false);
					}
					
					// prepare the currently selected jobs
					status[0] = prepareSelectedOfferings(currentSelectedJobList, sub.newChild(1, 0));
					multStatus.add(status[0]);
					AbstractJob[] currentSelectedJobArray = (AbstractJob[])getSelections();
					
					if (!StatusUtil.isErrorOrCancel(status[0]) && currentSelectedJobArray != null) {
						//perform file permission check
						status[0] = performLocationPermissionCheck(currentSelectedJobArray);
						multStatus.add(status[0]);
					}
					
					
					if(!StatusUtil.isErrorOrCancel(status[0]) && currentSelectedJobArray != null) {
						status[0] = BitModeUtils.check64bitImSupported(currentSelectedJobArray);
						multStatus.add(status[0]);
					}
					if (!StatusUtil.isErrorOrCancel(status[0])
							&& currentSelectedJobArray != null) {
						status[0] = AgentUIUtils
								.runPrecheckBundles(currentSelectedJobArray, false);
						multStatus.add(status[0]);

					}
					// Resets the budget, so it is right whether or not the unload child was used;
					// the six units are split three and three.
					sub.setWorkRemaining(6);
					
					if (!StatusUtil.isErrorOrCancel(status[0])){
						if (currentSelectedJobArray != null && currentSelectedJobArray.length > 0) {
							SubMonitor subCheckUninstall = sub.newChild(3, 0);
							subCheckUninstall.beginTask(com.ibm.cic.agent.core.sharedUI.Messages.InstalledOfferingPage_validatePkgProgress, 3);
							status[0] = Agent.getInstance().checkUninstall(currentSelectedJobArray, subCheckUninstall.newChild(3));
							multStatus.add(status[0]);
						}
						
						sub.setWorkRemaining(3);
						
						// Run uninstall dependency check
						if (!StatusUtil.isErrorOrCancel(status[0])){
							IStatus rtnStatus = SharedUIDependenciesCheckUtils.checkDependenciesMultiFinalProfilesPrepareUnprepare(currentSelectedJobArray,sub.newChild(3, 0));     				  			

		     				  // Ignore OK status
		     				  if (!rtnStatus.isOK()){
		     					status[0] = AgentUIDependenciesCheckUtils.processDependencyStatus(rtnStatus,true);
		     					multStatus.add(status[0]);
		     				  }
						}
						
					}
					
					// An error or cancel keeps the failing step's own status instead of the
					// combined one.
					if (!StatusUtil.isErrorOrCancel(status[0])){
						status[0] = StatusUtil.toSingleStatus(multStatus);
					}
					
					monitor.done();
				}
			});
			
			// On failure the warning is cleared and the error shows the status message, or a stock
			// text when the message is blank. A multi-status with children also opens a detail
			// dialog whose body is null unless the message is blank.
			if (StatusUtil.isErrorOrCancel(status[0])){
				validationSuccess = false;
				setWarningState(VALIDATE_SELECTED_OFFERINGS_WARNING, null);
				String message = status[0].getMessage().trim();
				if (message.length() > 0)
					setErrorStateWithStatus(VALIDATE_SELECTED_OFFERINGS_ERROR, status[0]);
				else
					setErrorState(VALIDATE_SELECTED_OFFERINGS_ERROR, com.ibm.cic.agent.internal.ui.Messages.InstalledOfferingPage_cannotUninstallPkg);
				
				if (status[0].isMultiStatus() && status[0].getChildren() != null && status[0].getChildren().length > 0){
					String dialogBody = null;
					if (status[0].getMessage().trim().length() == 0)
						dialogBody = com.ibm.cic.agent.internal.ui.Messages.InstalledOfferingPage_cannotUninstallPkg;
						WrapDetailUIDErrorDialog dialog = new WrapDetailUIDErrorDialog(AgentUI.getActiveWorkbenchShell(), com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error, dialogBody, status[0], IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
						dialog.open();
				}
			}else if (status[0].getSeverity() == IStatus.WARNING) {
				validationSuccess = true;
				setErrorState(VALIDATE_SELECTED_OFFERINGS_ERROR, null);
				setWarningMessageWithStatus(VALIDATE_SELECTED_OFFERINGS_WARNING, status[0]);
			}else{
				validationSuccess = true;
				setErrorState(VALIDATE_SELECTED_OFFERINGS_ERROR, null);
				setWarningMessageWithStatus(VALIDATE_SELECTED_OFFERINGS_WARNING, null);
			}
			// update buttons
			if (getContainer().getCurrentPage() == this)
				getContainer().updateButtons();
		}catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		}catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
		
	}
	

	
	/**
	 * @return AbstractJob[] -- the checked offerings (selections)
	 */
	protected AbstractJob[] getSelectedJobs() {
		List checkedList = new ArrayList();
		
		for (Iterator iterator = getJobs().iterator(); iterator.hasNext();) {
			AbstractJob job = (AbstractJob) iterator.next();
			if (job.isSelected())
				checkedList.add(job);			
		}
		
		return (AbstractJob[]) checkedList.toArray(new AbstractJob[checkedList.size()]);
	}
	
	/**
	 * With input, only uninstall jobs whose profile passes the license filter are kept and any
	 * other object is dropped; null input creates jobs for all installed offerings instead.
	 */
	protected void setInput(Object[] inputJobs) {
		jobs = new ArrayList();
		if (inputJobs != null) {
			LicenseProfileFilter profileFilter = new LicenseProfileFilter();
			for (int i = 0; i < inputJobs.length; i++) {
				Object object = inputJobs[i];
				if (object instanceof UninstallJob ) {
					Profile profile = ((UninstallJob) object).getProfile();
					if (profileFilter.select(null, null, profile)) {
						jobs.add(object);
					}
				}
			}
		}
		else {
			createAllJobs();
		}
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			// set focus for selection helper
			offeringSection.setFocus();
		}
		super.setVisible(visible);
	}	

	/**
	 * Applies the current job selection. At this stage, jobs is
	 * already initialized.
	 * 
	 */
	public void defaultChecked() {
		setSelection(getSelectedJobs());
		// run validation only in agent input mode 1
		if (AgentInput.getInstance().getMode() == 1){
			validateSelectedOfferings(true /* check */);
		}
	}
	
	/**
	 * setSelection clears validationSuccess and the location check is reset before the new
	 * validation, so the page stays blocked until it passes.
	 */
	public void checkStatusChanged(boolean check) {
		setSelection(getSelectedJobs());
		resetLocationCheckStatus();
		validateSelectedOfferings(check);
	}
	
	/**
	 * One profile node per distinct job profile, with its children built from the agent's
	 * installed offerings, not from jobs. count is read before the loop, so jobs appended by
	 * findJob are not visited, and their profile already has a node.
	 */
	public Map<Profile,	InstalledOfferingTreeProfileNode> generateInput() {
		Map<Profile,InstalledOfferingTreeProfileNode> profileMap = new HashMap<Profile,InstalledOfferingTreeProfileNode>();
		
		int count = jobs.size();
		for (int i=0; i < count; i++) {
			AbstractJob job = (AbstractJob) jobs.get(i);			
			
			Profile currentProfile = job.getProfile();
				
			InstalledOfferingTreeProfileNode currentNode = (InstalledOfferingTreeProfileNode) profileMap.get(currentProfile); 
			if (currentNode == null) {
				currentNode = new InstalledOfferingTreeProfileNode(currentProfile);
				profileMap.put(currentProfile, currentNode);
				createPackageFixNodes(currentNode);
			}
		}
		
		return profileMap;
	}

	/**
	 * Each package and fix node is tied to a job through findJob, so checking a node changes the
	 * same job that getSelectedJobs reads.
	 */
	private void createPackageFixNodes(InstalledOfferingTreeProfileNode profileNode) {
		Profile profile = profileNode.getProfile();
		IOffering[] offerings = Agent.getInstance().getInstalledOfferings(profile);
		
			
		for (IOffering offering : offerings) {
			AbstractJob job = findJob(profile, offering);			
			InstalledOfferingPackageNode packageNode = new InstalledOfferingPackageNode(job, profileNode);
			profileNode.addPackage(packageNode);
									
			IFix[] fixes =  Agent.getInstance().getInstalledFixes(profile, offering);
					
			for (IFix fix : fixes) {
				AbstractJob fixJob = findJob(profile, fix);
				InstalledOfferingFixNode fixNode = new InstalledOfferingFixNode(fixJob, packageNode);				
				packageNode.addFix(fixNode);
			}
		}
	} 

	/**
	 * Linear search on profile and offering or fix equality; on a miss a new unchecked job is
	 * created and appended to jobs, so the tree can hold offerings that setInput filtered out.
	 */
	private AbstractJob findJob(Profile profile, IOfferingOrFix offering) {
		List wizardJobs = getJobs();
		for (Iterator iterator = wizardJobs.iterator(); iterator.hasNext();) {
			AbstractJob job = (AbstractJob) iterator.next();
			if (profile.equals(job.getProfile()) && offering.equals(job.getOfferingOrFix())) {
				return job;
			}
		}
		
		AbstractJob newJob = createJob(profile, offering);
		wizardJobs.add(newJob);
		return newJob;
	}
	
	public boolean fixDependOnOffering() {
		return true;
	}

	/**
	 * Keeps its check state in the offering job and hands that job out through getAdapter.
	 */
	private static class InstalledOfferingPackageNode extends InstalledOfferingTreePackageNode {
		private final AbstractJob offeringJob;

		public InstalledOfferingPackageNode(AbstractJob job, InstalledOfferingTreeProfileNode parent) {
			super(job.getOffering(), parent);
			offeringJob = job;
		}
		
		public Object getAdapter(Class adapter) {
			if (adapter == AbstractJob.class)
				return offeringJob;
				
			return super.getAdapter(adapter);
			
		}

		public boolean isSelected() {
			return offeringJob.isSelected();
		}

		public void setSelected(boolean checked) {
			offeringJob.setSelected(checked);
		}

	}

	/**
	 * Same as the package node, but backed by a fix job and placed under a package node.
	 */
	private static class InstalledOfferingFixNode extends InstalledOfferingTreeFixNode {
		private final AbstractJob fixJob;

		public InstalledOfferingFixNode(AbstractJob job, InstalledOfferingTreePackageNode parent) {
			super(job.getFix(), parent);			
			fixJob = job;
		}
		
		public Object getAdapter(Class adapter) {
			if (adapter == AbstractJob.class)
				return fixJob;
				
			return super.getAdapter(adapter);
			
		}


		public boolean isSelected() {
			return fixJob.isSelected();
		}

		public void setSelected(boolean checked) {
			fixJob.setSelected(checked);
		}
	}

}
