package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.CommonCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.CustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.core.sharedUI.TemplateCommonCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.TemplateOfferingCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.core.userdata.parser.CommonUserDataExtParser;
import com.ibm.cic.agent.core.userdata.parser.OfferingUserDataExtParser;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.custompanel.SWTCustomPanelGenerator;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.agent.ui.extensions.AbstractAgentWizardPage;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.internal.WebUiSafeProgressMonitor;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Provides a base implementation for Agent driven wizards.
 */
public abstract class AgentUIWizard extends AbstractAgentUIWizard implements IAgentUIWizard {

	private final ArrayList jobs = new ArrayList();
	private Agent.IAssignedArtifacts collectedArtifacts = null;
	private final ArrayList profiles = new ArrayList(); // aggregation of productProfiles & agentProfiles
	private final Map profileLocaleLanguages = new HashMap();
	private final ArrayList productProfiles = new ArrayList();
	private final ArrayList agentProfiles = new ArrayList();
	private final String progressText;
	private final Map previousLocaleLangsMap = new HashMap();
	private final Map addedLocaleLangsMap = new HashMap();
	private final Map removedLocaleLangsMap = new HashMap();
	private Map offeringOrFixLicenseTypeMap = new HashMap();
	private CompletionPage completionPage; // See getCompletionPage(IStatus)
	private CustomPanelJobPair[] panels = null; 
	private CustomPanelJobPair[] commonPanels = null;
	private boolean multipleProfile = false; // will have different profiles for offerings 

	/**
	 * The completion page is created once and cached, so a later call with a different status
	 * returns the first page unchanged.
	 */
	public IWizardPage getCompletionPage(IStatus completionStatus) {
		if (this.completionPage == null) {
			this.completionPage = createCompletionPage(completionStatus);
		}
		
		return this.completionPage;
	}
	
	/**
	 * Falls back to the inherited label until a completion page exists, or when that page supplies
	 * no label of its own.
	 */
	public String getCompletionPageFinishLabel() {
		if (this.completionPage == null) {
			return super.getCompletionPageFinishLabel();
		} 
		
		String finishLabel = this.completionPage.getCompletionPageFinishLabel();
		
		if (finishLabel == null) {
			return super.getCompletionPageFinishLabel();
		}
		
		return finishLabel;
	}
	
	/**
	 * Creates the IWizardPage object for the given completion status.
	 * 
	 * @param completionStatus
	 * @return IWizardPage
	 */
	public abstract CompletionPage createCompletionPage(IStatus completionStatus);
	
	/**
	 * Constructor.
	 * 
	 * @param finishReturnViewId the id of the page to return to after the job is done
	 * @param progressText initial text to show in progress monitor
	 */
	public AgentUIWizard(String finishReturnViewId, String progressText, ImageDescriptor imageDes) {
		super(finishReturnViewId, progressText, imageDes);
		// Makes the wizard show Back and Next buttons even when it holds a single page.
		setForcePreviousAndNextButtons(true);		
		this.progressText = progressText;
	}

	/**
	 * Adds the extension-based pages.
	 */
	protected void addExtensionPages(String helpRef) {
		try {
			// If the factory throws, the error is reported and no extension pages are added; the
			// wizard still opens.
			AbstractAgentWizardPage pages[] = WizardPageFactory.getInstance()
			.createExtensionPages(getWizardType(), getJobsArray());
			for (AbstractAgentWizardPage page : pages) {
				// Pages that declare no help reference inherit the one passed in.
				if (page.getHelpRef() == null) {
					page.setHelpRef(helpRef);
				}
				addPage(page);
			}
		} catch (CoreException e) {
			AgentUI.reportStatus(e.getStatus(), true);
		}
	}

	/**
	 * Adds a single configuration page holding the common and offering custom panels.
	 */
	protected void addSingleConfigurationPage(String pageTitle, String helpRef) {
		// The user-data extension parsers are initialized with the selected product jobs before
		// the panel factories run below.
		List selectedJobs = AgentUtil.getSelectedProductAgentJobs(getSelectedJobs());
		
		CommonUserDataExtParser.getInstance()
		.initializeCommonUserDataExtensions((AgentJob[]) selectedJobs.toArray(new AgentJob[selectedJobs.size()]));
		OfferingUserDataExtParser.getInstance()
		.initializeOfferingUserDataExtensions((AgentJob[]) selectedJobs.toArray(new AgentJob[selectedJobs.size()]));
		
		CustomPanelJobPair[] commonPanelJobs = getCommonCustomPanels();
		
		CustomPanelJobPair[] panelJobs = getCustomPanels();	

		List totalPanelJob = new ArrayList();
		
		
		// Common panels are placed ahead of offering panels on the page; either factory may yield
		// null after an error.
		if (commonPanelJobs != null && commonPanelJobs.length > 0) {
			totalPanelJob.addAll(Arrays.asList(commonPanelJobs));
		}
		
		if (panelJobs != null && panelJobs.length > 0) {
			totalPanelJob.addAll(Arrays.asList(panelJobs));
		}
		
		// No page is added when neither factory produced a panel.
		if (!totalPanelJob.isEmpty()) {
			SingleConfigurationPage singleConfigPage = new SingleConfigurationPage(toolkit, 
					pageTitle, Messages.SingleConfigurationPage_des, this, 
					(CustomPanelJobPair[]) totalPanelJob.
					toArray(new CustomPanelJobPair[totalPanelJob.size()]));
			singleConfigPage.setHelpRef(helpRef);
			this.addPage(singleConfigPage);
		}		
	}
	
	/**
	 * Decides whether the given jobs span more than one profile.
	 * Install wizards leave the current setting unchanged.
	 * @param jobz
	 */
	private void decideIfMultipleProfiles(AgentJob[] jobz) {
		WizardType type = getWizardType();

		// Install wizards keep whatever value setMultipleProfileInstall last set; other wizards
		// recompute it from how the jobs group by profile.
		if(!type.equals(WizardType.INSTALL)) {
			Collection<AgentJob[]> jobsByProfile = AgentUtil.groupByProfile(jobz, false);
			multipleProfile = jobsByProfile.size() > 1;
		}
	}
	
	/**
	 * Builds the common panels and stores them in commonPanels, which the finish and cancel paths
	 * iterate. On CoreException the error is reported and the previous value, null at first, is
	 * returned.
	 */
	private CustomPanelJobPair[] getCommonCustomPanels() {
		AgentJob[] jobz = AgentUtil.getSelectedProductAgentJobArray(jobs);
		decideIfMultipleProfiles(jobz);		
		try {
			List<CustomPanelJobPair> totalPairs = new LinkedList<CustomPanelJobPair>();
			
			// Template-based panels come before those from the older factory.
			CustomPanelJobPair[] templatePairs = TemplateCommonCustomPanelFactory.getInstance().createCustomPanels(CustomPanel.class, 
					SWTCustomPanelGenerator.getInstance(), getWizardType(), jobz, multipleProfile);
			totalPairs.addAll(Arrays.asList(templatePairs));
			
			CustomPanelJobPair[] oldPanels = CommonCustomPanelFactory.getInstance().createCustomPanels(false, CustomPanel.class, getWizardType(), jobz, multipleProfile);
			totalPairs.addAll(Arrays.asList(oldPanels));
			 
			commonPanels = 	totalPairs.toArray(new CustomPanelJobPair[totalPairs.size()]);
		} catch (CoreException e) {
			AgentUI.reportStatus(e.getStatus(), true);
		}
		return commonPanels;
	}
	
	/**
	 * Same as getCommonCustomPanels, but for offering panels, stored in panels.
	 */
	private CustomPanelJobPair[] getCustomPanels() {
		AgentJob[] jobz = AgentUtil.getSelectedProductAgentJobArray(jobs);
		decideIfMultipleProfiles(jobz);
		try {
			List<CustomPanelJobPair> totalPairs = new LinkedList<CustomPanelJobPair>();
			
			CustomPanelJobPair[] templatePairs = TemplateOfferingCustomPanelFactory.getInstance().createCustomPanels(CustomPanel.class, 
					SWTCustomPanelGenerator.getInstance(), getWizardType(), jobz, multipleProfile);
			totalPairs.addAll(Arrays.asList(templatePairs));
			
			CustomPanelJobPair[] oldPanels = CustomPanelFactory.getInstance().createCustomPanels(false, CustomPanel.class, getWizardType(), jobz, multipleProfile);
			totalPairs.addAll(Arrays.asList(oldPanels));
			
			panels = totalPairs.toArray(new CustomPanelJobPair[totalPairs.size()]);
		} catch (CoreException e) {
			AgentUI.reportStatus(e.getStatus(), true);
		}
		
		return panels;
	}	
	
	/**
	 * Swap profiles' previous & selected locale settings. This
	 * method is invoked before and after doing things like fetching
	 * disk space information, so this class's existing UI logic
	 * that refers to 'nl' values don't need to be changed.
	 */
	protected void swapProfileLocaleSettings() {
		// Swaps each profile's "cic.selector.nl" value with its entry in the locale map, so
		// calling this twice restores both sides. A profile with no value is recorded in the map
		// as an empty string. When the map held null, the profile is left as it is.
		Map pll = getProfileLocaleLanguagesMap();
		// The key set is copied because the map is written while iterating.
		Set pSet = new HashSet(pll.keySet());
		Iterator it = pSet.iterator();
		while (it.hasNext()) {
			Profile p = (Profile) it.next();
			if (p == null) {
				continue;
			}
			String inProfile = p.getData("cic.selector.nl"); //$NON-NLS-1$
			inProfile = inProfile == null ? "" : inProfile; //$NON-NLS-1$
			String inMap = (String) pll.get(p);
			pll.put(p, inProfile);
			if (inMap == null) {
				continue;
			}
			p.setData("cic.selector.nl", inMap); //$NON-NLS-1$
		}
	}
	
	/**
	 * @param jobz
	 * @param profileSize
	 * @param cacheSize
	 * @param monitor
	 */
	public synchronized void getSizeInfo(AgentJob[] jobz, SizeInfo profileSize, MaxInstallSizeInfo cacheSize,
			IProgressMonitor monitor) {
		
		// Swap profile locale settings so that agent methods query what user 
		// selected, not what the profiles were installed with.
		swapProfileLocaleSettings();
		
		AgentUI.getDefault().getAgent().getSizeInfo(jobz, profileSize, cacheSize, monitor);
		
		// Swap profile locale settings to the way they were
		swapProfileLocaleSettings();
		
	}
	
	/**
	 * Returns the combined profile and cache size needed for agent
	 * operations like install, update or paging.
	 * 
	 * @param jobz jobs to perform op on
	 * @return MaxInstallSizeInfo holding the profile size plus the cache size
	 */
	public synchronized MaxInstallSizeInfo getSizeInfo(AgentJob[] jobz, IProgressMonitor monitor) {
		// The profile and cache sizes are filled separately, then combined into one result.
		SizeInfo profileSize = new SizeInfo();
		MaxInstallSizeInfo cacheSize = new MaxInstallSizeInfo();
		this.getSizeInfo(jobz, profileSize, cacheSize, monitor);
		MaxInstallSizeInfo totalSize = new MaxInstallSizeInfo(profileSize);
		totalSize.add(cacheSize);
		return totalSize;
	}	
	
	/**
	 * Creates the job.
	 * @param profile
	 * @param offeringOrFix
	 * @return AbstractJob
	 */
	protected abstract AbstractJob createJob(Profile profile, IOfferingOrFix offeringOrFix);

	/**
	 * Informs the user about the restart and restarts the given profile.
	 * @param profile
	 */
	  protected void doRestartProfile(final Profile profile) {
		// syncExec blocks this background thread until the user dismisses the dialog, so the
		// restart only happens after the notice has been seen.
		DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(getShell(), Messages.AbstractInstallWizard_restartTitle, 
						getRestartMessage());
			}				
		});

		AgentUI.getDefault().getAgent().restart(profile);
	}

	/**
	 * Return the jobs known to this wizard.
	 * @return List
	 */
	protected List getJobs() {
		return this.jobs;
	}
	
	/**
	 * Return the selected jobs.
	 * @return List
	 */
	protected List getSelectedJobs() {
		List selectedJobs = new ArrayList();
		
		// The list is rebuilt from the job flags on every call; changes to the returned list do
		// not affect selection.
		for (Iterator it = jobs.iterator(); it.hasNext(); ) {
			AbstractJob job = (AbstractJob) it.next();
			
			if (job.isSelected()) {
				selectedJobs.add(job);
			}
		}
		
		return selectedJobs;
	}
	
	/**
	 * Return a list of profile/jobs tuples.
	 * @return List
	 */
	protected MapList getProfileJobsMap() {
		MapList profileJobsMap = new MapList();
		List selectedJobs = this.getSelectedJobs();
		
		for (int i = 0; i < selectedJobs.size(); i++) {
			AgentJob job = (AgentJob) selectedJobs.get(i);
			
			// Jobs in error are left out, so a profile whose jobs all failed gets no entry.
			if (job.isError()) {
				continue;
			}
			
			Profile profile = job.getProfile();
			profileJobsMap.add(profile, job);
		}
		
		return profileJobsMap;
	}
	
	/**
	 * Return a list of profile/product jobs tuples.
	 * @return List
	 */
	protected MapList getProfileProductJobsMap() {
		MapList profileProductJobsMap = new MapList();
		List selectedProductJobs = AgentUtil.getSelectedProductAgentJobs(this.getSelectedJobs());
		
		for (int i = 0; i < selectedProductJobs.size(); i++) {
			AgentJob job = (AgentJob) selectedProductJobs.get(i);
			
			if (job.isError()) {
				continue;
			}
			
			Profile profile = job.getProfile();
			profileProductJobsMap.add(profile, job);
		}
		
		return profileProductJobsMap;
	}
	
	/**
	 * Returns collected/cached artifacts for launching subsequent 
	 * wizards.
	 * 
	 * @return {@link IAssignedArtifacts} or <code>null</code> if there's no 
	 * cached artifacts to be used by a subsequent wizard
	 */
	protected Agent.IAssignedArtifacts getCollectedArtifacts() {
		return collectedArtifacts;
	}
	
	/**
	 * Set collected artifacts cache, used when transitioning to a new
	 * wizard from an existing one.
	 */
	protected void setCollectedArtifacts(Agent.IAssignedArtifacts collectedArtifacts) {
		this.collectedArtifacts = collectedArtifacts;
	}

	/**
	 * Returns agent jobs that have been 'selected'.
	 * 
	 * @return List containing only agent jobs
	 */
	protected List getSelectedAgentJob() {
		// Works on a copy so that removing the non-agent jobs leaves the selection intact.
		List selectedJobList = new ArrayList(this.getSelectedJobs());
		selectedJobList.removeAll(InstallAgentUtils.getSelectedJobsWithoutAgentJob(selectedJobList));		
		return selectedJobList;
	}
		
	/**
	 * Return the selected offerings.
	 * @return List
	 */
	protected List getSelectedOfferings() {
		List selectedOfferings = new ArrayList();
		List selectedJobs = this.getSelectedJobs();
		
		for (Iterator it = selectedJobs.iterator(); it.hasNext(); ) {
			AbstractJob job = (AbstractJob) it.next();
			IOffering offering = job.getOffering();
			
			if (offering != null) {
				selectedOfferings.add(offering);
			}
		}

		return selectedOfferings;
	}
	
	/**
	 * Return jobs as array.
	 * @return AgentJob[]
	 */
	protected AgentJob[] getJobsArray() {
		// toArray throws ArrayStoreException if jobs holds anything other than an AgentJob.
		AgentJob[] array = new AgentJob[jobs.size()];
		return (AgentJob[])jobs.toArray(array);
	}
	
	/**
	 * Return the profiles known to this wizard.
	 * @return List 
	 */
	protected List getProfiles() {
		// Rebuilds the shared list on each call, product profiles first and agent profiles after,
		// so a list returned earlier changes too.
		profiles.clear();
		profiles.addAll(productProfiles);
		profiles.addAll(agentProfiles);
		return profiles;
	}
	
	/**
	 * Return profiles that contain products aka all but agent profile.
	 * @return List of {@link Profile} objects
	 */
	protected List getProductProfileList() {
		return productProfiles;
	}
	
	/**
	 * Return the profiles that only contain the agent artifact.
	 * @return List agent profiles
	 */
	protected List getAgentProfileList() {
		return agentProfiles;
	}
	
	/**
	 * Return whether the first non-license profile in this wizard is shadow.
	 * @return boolean
	 */
	protected boolean isShadowProfile() {
		// Only the first profile that is not of kind "license" decides; an empty or license-only
		// list gives false.
		List profilesList = getProfiles();
		
		for (int i = 0; i < profilesList.size(); i++) {
			Profile profile = (Profile) profilesList.get(i);
			
			if (!profile.getProfileKind().equals("license")) { //$NON-NLS-1$
				return profile.isShadow();
			}
		}
		
		return false;
	}

	/**
	 * Get the product profile aka not self or license profiles. Returns the first found.
	 * @return Profile or <code>null</code> if no product profile is found
	 */
	protected Profile getProductProfile() {
		List profilesList = getProductProfileList();

		for (int i = 0; i < profilesList.size(); i++) {
			Profile p = (Profile) profilesList.get(i);
			
			if (!p.getProfileKind().equals("self") && !p.getProfileKind().equals("license")) { //$NON-NLS-1$ //$NON-NLS-2$
				return p;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns profile-to-locale language map.
	 * 
	 * @return map
	 */
	protected Map getProfileLocaleLanguagesMap() {
		return profileLocaleLanguages;
	}
	
	/**
	 * @return String
	 */
	protected abstract String getRestartMessage();

	protected abstract WizardType getWizardType();
	
	public void init(FormToolkit formToolkit) {
		this.toolkit = formToolkit;
	}
	
	public void performBackgroundFinish() {
		// Runs off the UI thread inside the wizard view. Any ERROR or CANCEL status aborts at
		// once. Other non-OK statuses are gathered and thrown together at the end.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor parentMonitor) throws InvocationTargetException {
				IProgressMonitor monitor = new WebUiSafeProgressMonitor(parentMonitor);
				IStatus status;
				HashSet profilesSet = new HashSet();
				// Gather profiles
				for (int i = 0; i < jobs.size(); i++) {
					profilesSet.add(((AgentJob) jobs.get(i)).getProfile());
				}
				// A job made without a profile has none when no agent profile exists (AbstractJob).
				profilesSet.remove(null);
				// Swap in the selected locale languages
				for (Iterator it = profilesSet.iterator(); it.hasNext(); ) {
					Profile theProfile = (Profile) it.next();
					// Profiles with no selected language are skipped and get no entry in the
					// previous, added or removed maps.
					String newLocaleLangValue = (String) profileLocaleLanguages.get(theProfile);
					if (newLocaleLangValue == null) {
						continue;
					}
					String oldLocaleLangValue = theProfile.getData("cic.selector.nl"); //$NON-NLS-1$
					// The old value is recorded before it is overwritten so subclasses can still
					// see what was installed.
					previousLocaleLangsMap.put(theProfile, oldLocaleLangValue);
					// Swap
					theProfile.setData("cic.selector.nl", newLocaleLangValue); //$NON-NLS-1$
					
					// Deal with added / removed locales
					Set oldLocaleLangSet = ProfileLanguageUtils.convertCodeStringToSet(oldLocaleLangValue);
					// Example: old {en, fr} and new {en, de} share {en}, which leaves added {de}
					// and removed {fr}.
					Set newLocaleLangSet = ProfileLanguageUtils.convertCodeStringToSet(newLocaleLangValue);
					HashSet commonLangsSet = new HashSet(oldLocaleLangSet);
					commonLangsSet.retainAll(newLocaleLangSet);
					oldLocaleLangSet.removeAll(commonLangsSet);
					newLocaleLangSet.removeAll(commonLangsSet);
					addedLocaleLangsMap.put(theProfile, newLocaleLangSet);
					removedLocaleLangsMap.put(theProfile, oldLocaleLangSet);					
				}
				IWizardPage[] pages = getPages();
				List agentWizardPages = new ArrayList();
				// Collect extension pages
				for (IWizardPage page : pages) {
					if (page instanceof AbstractAgentWizardPage) {
						agentWizardPages.add(page);
					}
				}
				int commonCpSize = 0;
				if(commonPanels != null) {
					commonCpSize = commonPanels.length;
				}
				int cpSize = 0;
				if(panels != null) {
					cpSize = panels.length;
				}
				
				// One tick per page, per panel and per profile is consumed below. Nine per job are
				// left for performTask. Example: 2 jobs, 1 profile, 1 page and 3 panels give 18 +
				// 1 + 1 + 3 = 23.
				monitor.beginTask("", jobs.size() * 9 
						+ profilesSet.size() 
						+ agentWizardPages.size() 
						+ commonCpSize 
						+ cpSize);
				monitor.subTask(progressText);
				UserFeedbackProvider oldProvider = null;
				Agent agent = AgentUI.getDefault().getAgent();
				try {
					// The wizard answers user-feedback requests during the task. The previous
					// provider is put back in the finally block even on failure or cancel.
					oldProvider = agent.setUserFeedbackProvider(AgentUIWizard.this);
					
					CicMultiStatus resultStatus = Statuses.ST.createMultiStatus(); 
			
					// performTask must not return null, because its status is matched without a
					// check.
					status = performTask(monitor);
					if(status.matches(IStatus.ERROR) || status.matches(IStatus.CANCEL)) {
						throw new InvocationTargetException(new CoreException(status));
					}
					// Collect
					if (!status.isOK()) {
						// The first non-OK status replaces the empty OK multi-status, and later
						// ones are added to it.
						if (resultStatus.isOK()) {
							resultStatus = Statuses.ST.createMultiStatusFromStatus(status);
						} else {
							resultStatus.add(status);
						}
					}
					// For each extension wizard page, call perform finish
					for (Iterator iter = agentWizardPages.iterator(); iter.hasNext();) {
						IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
						AbstractAgentWizardPage page = (AbstractAgentWizardPage) iter.next();
						status = page.performFinish(subMonitor);
						// Page statuses may be null, which counts as OK.
						if(status != null && status.getSeverity()!= IStatus.OK) {
							if(status.matches(IStatus.ERROR) || status.matches(IStatus.CANCEL)) {
								throw new InvocationTargetException(new CoreException(status));
							}
							// Collect
							if (resultStatus.isOK()) {
								resultStatus = Statuses.ST.createMultiStatusFromStatus(status);
							} else {
								resultStatus.add(status);
							}
						}
					}
					//call performFinish() for all common panels.
					if (commonPanels != null) {
						for (CustomPanelJobPair commonPanel : commonPanels) {
							CustomPanel panel = (CustomPanel)commonPanel.getPanel();
							status = null;
							
							IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
							try {
								status = panel.performFinish(subMonitor);
							} catch (Exception e) {		
								final String panelId =  panel.getPanelId();
								String causedBy = null;
								// Falls back to toString when the exception has no message or an
								// empty one.
								if (e.getMessage() != null && e.getMessage().length() != 0) {
									causedBy = e.getMessage();
								} else {
									causedBy = e.toString();
								}
								String errorMsg = NLS.bind(Messages.customPanelInternalError, panelId, causedBy);
								final Exception newExp = new Exception(errorMsg, e);
								
								DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
									public void run() {
										AgentUI.reportException(newExp, true);									
									}
								});						
							}
							
							if (status != null && status.getSeverity() != IStatus.OK) {
								if (status.matches(IStatus.ERROR) || status.matches(IStatus.CANCEL)) {
									throw new InvocationTargetException(new CoreException(status));
								}
								// Collect
								if (resultStatus.isOK()) {
									resultStatus = Statuses.ST.createMultiStatusFromStatus(status);
								}
								else {
									resultStatus.add(status);
								}
							}
						}
					}
					
					
					//call performFinish() for all the dynamic panels.
					if (panels != null) {
						for (CustomPanelJobPair panelPair : panels) {
							CustomPanel panel = (CustomPanel)panelPair.getPanel();
							status = null;
							
							IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
							try {
								status = panel.performFinish(subMonitor);
							} catch (Exception e) {						
								final String panelId =  panel.getPanelId();
	
								String causedBy = null;
								if (e.getMessage() != null && e.getMessage().length() != 0) {
									causedBy = e.getMessage();
								} else {
									causedBy = e.toString();
								}
		
								String errorMsg = NLS.bind(Messages.customPanelInternalError, panelId, causedBy);
								final Exception newExp = new Exception(errorMsg, e);
								
								DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
									public void run() {
										AgentUI.reportException(newExp, true);									
									}
								});						
							}
							
							if (status != null && status.getSeverity() != IStatus.OK) {
								if (status.matches(IStatus.ERROR) || status.matches(IStatus.CANCEL)) {
									throw new InvocationTargetException(new CoreException(status));
								}
								// Collect
								if (resultStatus.isOK()) {
									resultStatus = Statuses.ST.createMultiStatusFromStatus(status);
								}
								else {
									resultStatus.add(status);
								}
							}
						}
					}					
					
					// Each profile needing a restart is restarted in turn, and every profile
					// consumes one tick whether or not it restarts.
					for (Iterator it = profilesSet.iterator(); it.hasNext(); ) {
						Profile profile = (Profile) it.next();
						
						if (profile.needsRestart()) {
							doRestartProfile(profile);
						}
						monitor.worked(1);
					}
					// Throw accumulated information 
					if (!resultStatus.isOK()) {
						throw new InvocationTargetException(new CoreException(resultStatus));
					}
				} finally {
					monitor.done();
					agent.setUserFeedbackProvider(oldProvider);
				}
			}
		};
		
		AbstractCicWizardView view = (AbstractCicWizardView) this.getContainer();
		
		if (progressText != null) {
			view.setJobName(progressText);
		} else {
			view.setJobName(Messages.AgentProgress);
		}
		
		// start with empty
		previousLocaleLangsMap.clear(); 
		addedLocaleLangsMap.clear();
		removedLocaleLangsMap.clear();
		
		view.run(true, isJobCancelable(), op);
	}
	
	/**
	 * Sub-classes can override this method to prohibit job cancellation
	 * during backgroundFinish. The default return value is <code>true</code>.
	 * @return true if cancellable, false otherwise
	 */
	public boolean isJobCancelable() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	public boolean performCancel() {
		// Pages and panels are cancelled first. Then comes the restart check, and then the
		// selected jobs are unprepared.
		performCancelForWizardPages(new NullProgressMonitor());
		checkForProductRestart();
		unprepareJobs();
		return super.performCancel();
	}
	
	public boolean performDone() {
	    // Lets the completion page finish its own work before the restart check and unpreparing.
	    if (completionPage != null) {
	        completionPage.performDone();
	    }
	    
		checkForProductRestart();
		unprepareJobs();
		return super.performDone();
	}
	
	/* (non-Javadoc) 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// Returns false so the container does not close the wizard. The work continues in the
		// background and the wizard moves on to the completion page.
		performBackgroundFinish();
		return false;
	}
	
	private void performCancelForWizardPages(IProgressMonitor monitor) {
		IWizardPage[] pages = getPages();
		for (IWizardPage page : pages) {
			if (page instanceof AbstractAgentWizardPage) {
				((AbstractAgentWizardPage)page).performCancel(monitor);
			}
		}
		
		// An exception from one panel is reported and the remaining panels are still cancelled.
		if (commonPanels != null) {
			for (CustomPanelJobPair commonPanel : commonPanels) {
				CustomPanel commonCustomPanel = (CustomPanel)commonPanel.getPanel();
				if (commonCustomPanel != null) {
					try {
						commonCustomPanel.performCancel(monitor);
					} catch (Exception e) {
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(null, commonCustomPanel, e);
						AgentUI.reportStatus(status, true);
					}
				}
			}
		}
		
		if (panels != null) {
			for (CustomPanelJobPair panel :  panels) {
				CustomPanel customPanel = (CustomPanel)panel.getPanel();
				if (customPanel != null) {
					try {
						customPanel.performCancel(monitor);
					} catch (Exception e) {
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(null, customPanel, e);
						AgentUI.reportStatus(status, true);	
					}
				}
			}
		}
	}

	/**
	 * Performs the action that backs the primary action wizard action.
	 * @param monitor
	 * @return IStatus indicating result of the action
	 */
	protected abstract IStatus performTask(IProgressMonitor monitor);	


	public abstract void setInput(Object selection[]);

	/*
	 * Unprepare jobs.
	 */
	private void unprepareJobs() {
		List selectedJobs = this.getSelectedJobs();
		AgentJob[] jobsArray = (AgentJob[]) selectedJobs.toArray(new AgentJob[selectedJobs.size()]);
		Agent agent = AgentUI.getDefault().getAgent();
		// A non-OK result is only logged, not shown to the user; the agent must return a non-null
		// status.
		IStatus status = agent.unprepare(jobsArray, new NullProgressMonitor());
		if(status.getSeverity()!= IStatus.OK) {
			AgentUI.getDefault().getLog().log(status);
		}
	}
	
	/**
	 * Returns a profile to existing locale languages setting map.
	 * @return map
	 */
	protected Map getPreviousLocaleLangsMap() {
		return this.previousLocaleLangsMap;
	}
	
	/**
	 * Returns a profile to added locale languages setting map.
	 * @return map
	 */
	protected Map getAddedLocaleLangsMap() {
		return this.addedLocaleLangsMap;
	}
	
	/**
	 * Returns a profile to removed locale languages setting map.
	 * @return map
	 */
	protected Map getRemovedLocaleLangsMap() {
		return this.removedLocaleLangsMap;
	}
	
	/**
	 * Returns the offering or fix to license type map.
	 */
	public Map getOfferingOrFixLicenseTypeMap() {
		return this.offeringOrFixLicenseTypeMap;
	}
	
	/**
	 * Sets the offering or fix to license type map.
	 * 
	 * @param offeringOrFixLicenseTypeMap
	 */
	public void setOfferingOrFixLicenseTypeMap(Map offeringOrFixLicenseTypeMap) {
		this.offeringOrFixLicenseTypeMap = offeringOrFixLicenseTypeMap;
	}
		
	/**
	 * Prompts for a product restart, using the profile of the first selected job.
	 */
	private void checkForProductRestart() {
		List seljobs = this.getSelectedJobs();
		
		// With nothing selected there is no profile to check.
		if (seljobs.size() == 0) {
			return;
		}
		
		// Only the first selected job's profile is checked, even when jobs span several profiles.
		AbstractJob job = (AbstractJob) seljobs.get(0);
		Profile profile = job.getProfile();
		AgentUIUtils.checkForProductRestart(getShell(), profile);
	}

	/**
	 * Determine if this wizard installs to multiple profiles.
	 * 
	 * @return boolean
	 */
	public boolean isMultipleProfileInstall() {
		return multipleProfile;
	}
	
	public void setMultipleProfileInstall(boolean multipleProfileInstall) {
		this.multipleProfile = multipleProfileInstall;
	}
	
	public void dispose() {
	    super.dispose();
	    
	    // The completion page is disposed here, after the inherited dispose.
	    if (this.completionPage != null) {
	        this.completionPage.dispose();
	    }
	}
}
