/*
 * Lists the offerings available for installation as selectable jobs and decides whether, and to
 * which page, the wizard may move on. setInput fills the job list, the existing fix jobs and the
 * remembered selection; canFlipToNextPage then checks the current selection on every call and sets
 * error and warning banners. getNextPage compares the selection with the one remembered from the
 * previous attempt. It then resolves the selected jobs inside a progress runnable, may split them
 * across several profiles, searches for applicable fixes and checks dependencies. Finally it
 * either hands the fixes to AvailableFixPage, skips that page, or stays here. Flags kept between
 * calls (first visit, repartition needed, last cancel) steer how much of this work is redone.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.ProfilePartitioner;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.SharedUIDependenciesCheckUtils;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIDependenciesCheckUtils;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.impl.DiskUtil;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.PlatformFilter;
import com.ibm.cic.common.core.msdrepo.MasterSetupDiskRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.CanceledException;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MapList;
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
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;

/**
 * Wizard page to display the available offerings for installing.
 */
@SuppressWarnings("restriction")
public class AvailableOfferingPage extends AbstractAgentUIPrimaryPage implements IAvailableOfferingPage, IOfferingsInRepPage {


	/**
	 * All offering jobs shown on the page; setInput clears and refills this same list in place,
	 * and getJobs returns this instance, so callers see later changes.
	 */
	private final List jobs = new ArrayList();
	/**
	 * Selection remembered from the last getNextPage call or seeded by setInput; comparing it with
	 * the current selection decides whether profiles are repartitioned and the fix tree rebuilt.
	 */
	private List lastSelectedJobs = new ArrayList();
	private boolean firstTimeToNextPage = true;
	/**
	 * setInput never clears this set, so an offering already seen in an earlier call is not turned
	 * into a second job.
	 */
	private final HashSet processedOfferings = new HashSet();	// list to record the offerings (if any) recorded in the install job list at the beginning of the wizard
	// We need this to be a Set to detect duplicates. 
	private final Set existingFixJobs = new HashSet();    // fix jobs that already exists before or after the page

	protected AvailableOfferingSection offeringSection;
	protected AvailableOfferingDetailPage offeringDetailPage;
	/**
	 * Sampled once in the constructor; when false, canFlipToNextPage rejects a selection made only
	 * of extension offerings.
	 */
	private boolean hasPackageInstalled = false;
	private boolean firstTimeVisible = true;
	private PrimaryInstallWizard wizard = null;
	/**
	 * True until the first successful getNextPage that reaches the fix page; on that first pass
	 * the initial fix list alone decides whether the fix page is skipped.
	 */
	private boolean setInitialFixJobs = true;
	/**
	 * Stays null when the selected product jobs do not support a multiple profile install;
	 * getNextPage then skips partitioning.
	 */
	private ProfilePartitioner profilePartitioner = null;
	private boolean multipleProfileInstall = false;
	/**
	 * Set by createProfilePartitioner and cleared only after a partition succeeds, so a failed or
	 * canceled partition is retried on the next attempt.
	 */
	private boolean rePartitionProfiles = false;
	/**
	 * Set when getNextPage ends on an error or cancel; the next attempt then rebuilds the fix tree
	 * even if the selection did not change.
	 */
	private boolean goingToNextPageWasCanceled = false;
	/**
	 * Each warning id owns a separate banner slot, so one check can clear its own message without
	 * erasing a warning set by another check.
	 */
	private final CustomMessageWizardPage.WarningId initialWarning = new CustomMessageWizardPage.WarningId();
	private final CustomMessageWizardPage.WarningId offeringDependencyWarning = new CustomMessageWizardPage.WarningId();
	private final CustomMessageWizardPage.WarningId capabilityWarning = new CustomMessageWizardPage.WarningId();
	private final CustomMessageWizardPage.WarningId imApplicabilityWarning = new CustomMessageWizardPage.WarningId();

	public AvailableOfferingPage(PrimaryInstallWizard wizard)
	{
		super(Messages.AvailableOfferingPage_title, "", wizard); //$NON-NLS-1$
		super.setHelpRef("com.ibm.cic.agent.ui.AvailableOfferingPage");
		// Computed only here, so the value reflects installed offerings at the moment the page was
		// built.
		hasPackageInstalled = SharedUIUtils.haveInstalledOfferings();
		this.wizard = wizard;
	}

	/**
	 * Runs the checks in a fixed order and returns false at the first one that sets an error.
	 * Warnings (missing disks, applicability, unsatisfied capabilities) never block the flip.
	 * isPageComplete delegates here, so the banners are recomputed whenever the wizard asks.
	 */
	@Override
	public boolean canFlipToNextPage()
	{
	
		// We reevaluate these cases based on recent changes
		setWarningMessage(imApplicabilityWarning, null);
		setWarningMessage(capabilityWarning, null);
		
		// Check superclass's flip function first
		if (!super.canFlipToNextPage()) {
			setErrorMessage(null);
			setWarningMessage(initialWarning, null);
			setWarningMessage(offeringDependencyWarning, null);
			return false;
		}
		
		// Check for a compatibility validation here
		IOffering[] offerings = offeringSection.getSelectedOfferings();
		IOffering[] selectedProductOfferings = InstallAgentUtils.getSelectedProductOfferings(offerings);
		// Compatibility only matters for two or more product offerings, and is checked only when
		// they cannot go into separate profiles or the agent is portable.
		if (selectedProductOfferings.length > 1) {
			if (!AgentUIUtils.supportMultipleProfileInstall(selectedProductOfferings) || Agent.getInstance().isPortable()) {
				IStatus status = AgentUtil.validateCompatibleOfferings(selectedProductOfferings);
				if (!status.isOK()) {
					String message = status.getMessage();
					if (message != null && message.trim().length() > 0)
						setErrorMessage(message);
					else
						setErrorMessage(com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_incompatibleOfferings);
					return false;
				}
			}
		}

		if (!hasPackageInstalled) {
			// If no offering is installed, then the user must select 
			// an offering with no requirement.
			int numExtensionOfferings = 0;
			for (IOffering offering : offerings) {
				if (Agent.isExtensionOffering(offering))
					numExtensionOfferings++;
			}
			
			// The count runs over all selected offerings but is compared with the product
			// offerings; e.g. two product offerings that are both extensions give 2 == 2 and an
			// error naming the first, while a base offering in the selection makes 1 != 2 and
			// passes.
			if (numExtensionOfferings > 0 && numExtensionOfferings == selectedProductOfferings.length) {
				setErrorMessage(AgentUtil.makeUnresolvedRequirementsError(selectedProductOfferings[0]));
				return false;
			}
		}

		setErrorMessage(null);
		setWarningMessage(initialWarning, null);

		StringBuffer msg = new StringBuffer();
		
		// if this is v2 backed disk installer, make sure all required disks are available
		List selectedOfferingOrFix = AgentUIUtils.getSelectedVisibleOfferingsOrFixes(Arrays.asList(offeringSection.getSelectedJobs()));
		// Returns an empty string unless the selection comes from disk-based media with a missing
		// disk.
		String warningMessage = getProductOfferingDiskSetInfo(selectedOfferingOrFix);
		if (warningMessage != null && warningMessage.length() > 0) {
			if (msg.length() != 0)
				msg.append(LogUtil.NEWLINE);
			msg.append(warningMessage);
		}
		
		if (msg.length() > 0) {
			setWarningMessage(initialWarning, msg.toString());
		}

		// clear offering warning when selections change
		List currentSelectedJobs = AgentUIUtils.getSelectedJobs(getJobs());
		// A changed selection makes the previous dependency warning stale, since that warning came
		// from the last getNextPage run.
		if (lastSelectedJobs == null || !lastSelectedJobs.equals(currentSelectedJobs)) {
			setWarningMessage(offeringDependencyWarning, null);
		}
		
		// An error or cancel from the applicability check blocks the flip; a warning is only
		// shown.
		IStatus status = AgentUtil.checkAgentOfferingApplicability(currentSelectedJobs);
		if (StatusUtil.isErrorOrCancel(status)) {
			setErrorMessageWithStatus(status);
			return false;		
		}
		if (status.matches(IStatus.WARNING)) {
			setWarningMessageWithStatus(imApplicabilityWarning, status);
		}
		
		// First pass collects the extension capabilities provided by every selected offering or
		// fix, so a requirement can be met by any other selected item, whatever its position in
		// the list.
		List<AbstractMap.SimpleEntry<String, VersionRange>> availableCapabilities = new ArrayList<>();
		
		for (Object offering : selectedOfferingOrFix) {
			if (offering != null && offering instanceof IOfferingOrFix) {
				String extCapabilityProp = OfferingProperty.getProvidesExtensionCapability((IOfferingOrFix)offering);
				if (extCapabilityProp != null) {
					String extCapId = OfferingProperty.extractCapabilityId(extCapabilityProp);
					VersionRange extCapVer = OfferingProperty.extractCapabilityVersion(extCapabilityProp);
					availableCapabilities.add(new AbstractMap.SimpleEntry<String, VersionRange>(extCapId, extCapVer));
				}
			}
		}

		StringBuffer unsatisfiedCapabilities = new StringBuffer();
		
		for (Object offering : selectedOfferingOrFix) {
			if (offering != null && offering instanceof IOfferingOrFix) {
		
				// The exclusion property is split at semicolons, then each entry at colons into
				// capability id and platform filter; e.g. "capA:win32" maps capA to win32.
				String excludedProperty = OfferingProperty.getCapabilityPlatformExclusions((IOfferingOrFix)offering);
				Map<String, String> excludedCapsByPlatform = new HashMap<>();
				
				if (excludedProperty != null && !excludedProperty.isEmpty()) {
					String[] excludeProps = excludedProperty.split(";");
					for (String excludeProp : excludeProps) {
						String[] capAndPlatforms = excludeProp.split(":");
						excludedCapsByPlatform.put(capAndPlatforms[0], capAndPlatforms[1]);
					}
				}
				String requires = OfferingProperty.getRequiresExtensions((IOfferingOrFix)offering);
				if (requires != null && !requires.isEmpty()) {
					
				    // Only the text before the first colon of each requirement is used; the
				    // capability id and version range are both extracted from it.
				    for (String capabilityProp : requires.split(";")) {
				    	
				    	Boolean excluded = false;
				    	
						String[] props = capabilityProp.split(":");
						String capability = props[0];
						String capId = OfferingProperty.extractCapabilityId(capability);
						VersionRange capVersion = OfferingProperty.extractCapabilityVersion(capability);
						String excludedPlatforms = excludedCapsByPlatform.get(capId);
						
						// A requirement is ignored when the running OS and architecture match the
						// platform filter listed for that capability.
						if (excludedPlatforms != null) {
							PlatformFilter filter = new PlatformFilter(excludedPlatforms);
							if (filter.matchesPlatform(Platform.getOS(), Platform.getOSArch()).isOK()) {
								excluded = true;
							}
						}
						
						if (!excluded) {
							boolean capabilitySatisfied = false;
							for (AbstractMap.SimpleEntry<String, VersionRange> supCap : availableCapabilities) {
								// A provider satisfies the requirement when its id is equal and
								// the version ranges overlap; e.g. a need of [1.0,2.0) and an
								// offer of [1.5,1.5] intersect, so no warning.
								if (capId.equals(supCap.getKey()) && !capVersion.intersection(supCap.getValue()).isEmpty()) {
									capabilitySatisfied = true;
									break;
								}
							}
							if (!capabilitySatisfied) {
								String capabilityName = OfferingProperty.getCapabilityName((IOfferingOrFix)offering, capId);
								// Offering is missing a capability
								String capWarning = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.UnsatisfiedOfferingCapabilityDuringInstall, ((IOfferingOrFix)offering).getName(), capabilityName);
								if (unsatisfiedCapabilities.length() > 0) {
									unsatisfiedCapabilities.append(LogUtil.NEWLINE);
								}
								unsatisfiedCapabilities.append(capWarning);
							}
						}
					}
				}
			}	
		}
		// One line per unmet requirement is collected into a single warning; the method still
		// returns true.
		if (unsatisfiedCapabilities.length() > 0) {
			setWarningMessage(capabilityWarning, unsatisfiedCapabilities.toString());
		}

		return true;
	}
	
	/**
	 * Returns an empty string unless DiskUtil reports disk-based media for the selection. For each
	 * selected item it opens an artifact session and inspects every disk set except the pseudo
	 * master set. The item counts as missing a disk when any disk number is not available, and the
	 * labels of such items are joined with ", " into one message.
	 */
	private String getProductOfferingDiskSetInfo(List selectedOfferingOrFix) {
		
	  String return_value = "";
		
      // if this is v2 backed disk installer, make sure all required disks are available    
		boolean isESDInstall = DiskUtil.canFindAvailableDisks(selectedOfferingOrFix);
		if (!isESDInstall){
			return return_value;
		}
		
		StringBuffer offeringsLabel = new StringBuffer();
		// iterate through all selected offering or fix.
		for (int i=0; i < selectedOfferingOrFix.size(); i++){

			boolean hasMissingDisk = false;
			IOfferingOrFix offeringOrFix = (IOfferingOrFix)selectedOfferingOrFix.get(i);
			IRepository rep = offeringOrFix.getRepository();
			if (rep != null) {
			  IVolumeAccessByDisk diskRep = RepoAs.IVolumeAccessByDisk(rep);
				if (diskRep != null) {
					// A new session per item, closed in the finally block even when reading the
					// disk sets throws.
					IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
					try {
						IVolumeAccessByDisk.IDiskSet[] diskSets = diskRep.getDiskSets(session, new NullProgressMonitor());
						for (IVolumeAccessByDisk.IDiskSet diskSet : diskSets) {
							if (!diskSet.equals(MasterSetupDiskRepository.PSEUDO_MASTER_DISK_SET)) {	// skip the pseudo master disk set
								IVolumeAccessByDisk.IDiskSetDisks availableDisks = DiskUtil.getAvailableDisks(session, diskRep, diskSet, new NullProgressMonitor());
								IVolumeAccessByDisk.IDiskSetDisks unavailableDisks = availableDisks.getOtherDisks();
								int[] unavailableDiskNum = unavailableDisks.getDiskNumbers();
								// One unavailable disk in any set is enough to flag the item, so
								// the scan of its remaining sets stops.
								if (unavailableDiskNum != null && unavailableDiskNum.length > 0) {
									hasMissingDisk = true;
									break;
								}
							}
						}							
					} catch (Exception e) {
						// Errors are reported without stopping; an item whose disk sets cannot be
						// read is not listed as missing a disk.
						AgentUI.reportException(e, false);
					} finally {
						session.close();
					}
				} 
			}
 			if (hasMissingDisk) {
 				if (offeringsLabel.length() > 0) {
 					offeringsLabel.append(", "); //$NON-NLS-1$
 				}
 				offeringsLabel.append(OfferingUtil.getOfferingOrFixLabel(offeringOrFix, false));
 			}
		}

		if (offeringsLabel.length() > 0)
			return_value =  NLS.bind(com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_diskInfo, offeringsLabel.toString());
	
		return return_value;
		
	}

	@Override
	protected IDetailsPage createDetailsSection()
	{
		// Kept in a field so refreshDetailPage and getDetailPage can reach it; before this runs,
		// refreshDetailPage does nothing.
		offeringDetailPage = new AvailableOfferingDetailPage(this);
		return offeringDetailPage;
	}

	@Override
	public void refreshDetailPage()
	{
		if (offeringDetailPage != null) {
			offeringDetailPage.refreshDetails();
		}
	}

	@Override
	public AvailableOfferingDetailPage getDetailPage()
	{
		return offeringDetailPage;
	}

	@Override
	protected AgentUIWizard createInnerWizard()
	{
		InstallWizard installWizard = new InstallWizard();
		// The flag is copied at creation time, so the inner wizard sees the value last set by
		// getNextPage.
		installWizard.setMultipleProfileInstall(multipleProfileInstall);
		return installWizard;
	}

	@Override
	protected TreeSection createTreeSection(IFormContext context, Composite parent)
	{
		offeringSection = new AvailableOfferingSection(context, parent, this);
		return offeringSection;
	}

	@Override
	public List getJobs()
	{
		return jobs;
	}

	/**
	 * Marks that a partition must run on the next resolution. It builds a partitioner, with the
	 * jobs sorted by name and version, only when the selected product jobs support a multiple
	 * profile install. multipleProfileInstall is reset to false; getNextPage sets it again only if
	 * the partition yields more than one profile.
	 */
	private void createProfilePartitioner(List currentSelectedJobs) {
		this.rePartitionProfiles = true;
		List<AgentJob> selectedProductJobList = AgentUtil.getSelectedProductAgentJobs(currentSelectedJobs);
		AgentJob[] selectedProductJobArray = selectedProductJobList.toArray(new AgentJob[selectedProductJobList.size()]);
		if (AgentUIUtils.supportMultipleProfileInstall(selectedProductJobArray)) {
			SortUtil.sortByNameAndVersion(selectedProductJobList);
			this.profilePartitioner = new ProfilePartitioner(selectedProductJobList);
		}
		else {
			this.profilePartitioner = null;		//if it exists from the previous run
		}
		this.multipleProfileInstall = false;
	}

	/**
	 * Compares the current selection with the remembered one and sets up the partitioner. It then
	 * runs resolution, partitioning, fix search and dependency checks in a progress runnable and
	 * reports the resulting status. On an error or cancel it returns this page. Otherwise it
	 * configures AvailableFixPage and returns either that page or the one after it when fixes are
	 * skipped.
	 */
	@Override
	public IWizardPage getNextPage()
	{
		// get the current selected and unselected jobs to see if the selection
		// has been changed; this will be used to decide whether it is necessary
		// to create a profile partitioner or recalculate the fixes.
		final List currentSelectedJobs = AgentUIUtils.getSelectedJobs(getJobs());
		final List unselectedJobs = AgentUIUtils.getDeselectedJobs(lastSelectedJobs, currentSelectedJobs);
		
		// A final flag indicates if we should refresh the fix selection tree
		final boolean[] refreshFixTreeViewer = new boolean[] { true };
		// E.g. an unchanged selection with no check-for-update click and no earlier cancel keeps
		// the fix list already shown instead of searching again.
		if (lastSelectedJobs != null && lastSelectedJobs.equals(currentSelectedJobs)) {
			if (offeringSection.isCheckForUpdateButtonWasClicked() || goingToNextPageWasCanceled) {
				refreshFixTreeViewer[0] = true;
			}
			else {
				refreshFixTreeViewer[0] = false;
			}
			// create profile partitioner only if this is the first time
			if (firstTimeToNextPage) {
				// With an unchanged selection on the first attempt, a partitioner is built only
				// when the agent input mode is 1; otherwise only a selection change creates one.
				if (AgentInput.getInstance().getMode() == 1) {
					createProfilePartitioner(currentSelectedJobs);
				}
			}
		}
		else {
			createProfilePartitioner(currentSelectedJobs);
		}
		
		if (firstTimeToNextPage) {
			firstTimeToNextPage = false;
		}
		
		// Get the obvious next page for when we might need certain input
		IWizardPage nextPage = wizard.getNextPage(this);

		// Updated before validation, so a failed attempt does not make the same selection look
		// changed next time; goingToNextPageWasCanceled forces the fix refresh instead.
		lastSelectedJobs = currentSelectedJobs;

		
		// Final wrapping of variables to use in the runnable
		final IStatus[] validationStatus = new IStatus[] { Status.OK_STATUS };
		final List[]    newFixJobList    = new List[]    { null               };
		final List[]    initialFixJobs   = new List[]    { null               };
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				
				@SuppressWarnings("synthetic-access")
				public void run(IProgressMonitor monitor) {
					
					// The 12 units are split as 8 for resolution, 2 for partitioning, 1 for the
					// fix search and 1 for a dependency check.
					monitor.beginTask(null, 12);
					
					// Try to resolve dependencies and make sure we have a profile
					SubProgressMonitor subMonitor1 = new SubProgressMonitor(monitor, 8);
					// When nothing was deselected the selected jobs are resolved directly;
					// otherwise the agent bundles are unloaded first.
					if (unselectedJobs == null || unselectedJobs.isEmpty()) {
						validationStatus[0] = SharedUIUtils.prepareAndResolveSelectedJobs(getJobs(), subMonitor1);
					}
					else {
						
						subMonitor1.beginTask(null, 10);
						
						// unload the agent bundles that are unselected
						// as they may cause preparation error
						SubProgressMonitor sm1 = new SubProgressMonitor(subMonitor1, 1);
						// A failed unload is reported but does not stop the resolution.
						IStatus unloadStatus = Agent.getInstance().unloadAgentBundles(sm1);
						if (!unloadStatus.isOK()) {
							AgentUI.reportStatus(unloadStatus, false);
						}
						sm1.done();
						
						// then resolve all selected agent bundles
						SubProgressMonitor sm2 = new SubProgressMonitor(subMonitor1, 9);
						validationStatus[0] = SharedUIUtils.prepareAndResolveSelectedJobs(getJobs(), sm2);
					}
					
					if (!StatusUtil.isErrorOrCancel(validationStatus[0])) {
						
						// Calculate profile partition
						if (rePartitionProfiles && profilePartitioner != null) {
							SubProgressMonitor partitionProgress = new SubProgressMonitor(monitor, 2);
							try {
								Map partitionStatus = profilePartitioner.perform(partitionProgress);
								// A non-empty result maps each job that could not be placed to its
								// status; the labels and statuses are gathered into one
								// multi-status that becomes the validation result.
								if (partitionStatus != null && !partitionStatus.isEmpty()) {
									// need to generate error message if multiple failed
									List offeringNameList = new ArrayList(partitionStatus.size());
									CicMultiStatus returnStatus = Statuses.ST.createMultiStatus();
									Set entries = partitionStatus.entrySet();
									for (Iterator entryIt = entries.iterator(); entryIt.hasNext(); ) {
										Map.Entry entry = (Map.Entry) entryIt.next();
										AgentJob job = (AgentJob)entry.getKey();
										IOffering offering = job.getOffering();
										if (offering != null) {
											// gather offering information for each unprocessed AgentJob
											offeringNameList.add(OfferingUtil.getOfferingOrFixLabel(offering));
										}
										IStatus jobStatus = (IStatus) entry.getValue();
										if (jobStatus != null) 
											returnStatus.add(jobStatus);
									}
									String errorMsg = generateErrorMessageForProfilePartitioner(offeringNameList);
									returnStatus.setMessage(errorMsg);
									validationStatus[0] = returnStatus;		//one validation message is returned
									rePartitionProfiles = true;
								}
								else {		// continue if there is no error message.
									rePartitionProfiles = false;  //profiles are partitioned.
									
									// Only need to adjust the profiles if there are multiple profiles.
									Collection profiles = profilePartitioner.getProfiles();
									// Only a split into two or more profiles turns on the multiple
									// profile install mode.
									if (profiles.size() > 1) {
										multipleProfileInstall = true;
									}
									
									// generate the fix list first
									MapList offeringToFixJobList = null;
									// The fix-to-offering map is built before setProfilesInJobs
									// because the matching compares profile objects, which the
									// partition then replaces.
									if (existingFixJobs != null && !existingFixJobs.isEmpty()) {
										offeringToFixJobList = generateOfferingFixJobMap(currentSelectedJobs, new ArrayList(existingFixJobs));
									}
									profilePartitioner.setProfilesInJobs();
									if (existingFixJobs != null && !existingFixJobs.isEmpty() && offeringToFixJobList != null) {		// only change the existing fix jobs' profile if they selections changes.
										// After the offerings get their new profiles, their mapped
										// fix jobs are moved into the same profiles.
										adjustFixJobProfiles(currentSelectedJobs, offeringToFixJobList);
									}
								}
							} catch (CanceledException e) {		//process the canceled status
								// The cancel status stops the flow below, and the partition is
								// forced to run again on the next attempt.
								validationStatus[0] = e.getStatus();
								rePartitionProfiles = true;		//need force it to perform partition again.
								partitionProgress.done();
							} 
						}
						
						if (!StatusUtil.isErrorOrCancel(validationStatus[0])) {
							// Check if we found any fixes now we have the dependencies
							if (refreshFixTreeViewer[0]) {
								SubProgressMonitor subMonitor2 = new SubProgressMonitor(monitor, 1);
								newFixJobList[0] = searchFixesForSelectedOfferings(subMonitor2);
								initialFixJobs[0] = new ArrayList(newFixJobList[0]);
							}
							else {
								initialFixJobs[0] = new ArrayList(existingFixJobs);
							}
							// On the first pass an empty fix list means the fix page will be
							// skipped, so its dependency check is done here.
							if (setInitialFixJobs) {
								if (initialFixJobs[0].isEmpty()) {
									SubProgressMonitor subMonitor3 = new SubProgressMonitor(monitor, 1);;
									// No fixes were found, so the fix page is skipped; check the dependencies here
									IStatus dependencyStatus = checkSelectedOfferingsDependencies(subMonitor3);
									if (!dependencyStatus.isOK()) {
										validationStatus[0] = AgentUIDependenciesCheckUtils.processDependencyStatus(dependencyStatus, false);
									}
								}
							}
							else if (refreshFixTreeViewer[0] && newFixJobList[0].isEmpty()) {
								SubProgressMonitor subMonitor3 = new SubProgressMonitor(monitor, 1);
								IStatus dependencyStatus = checkSelectedOfferingsDependencies(subMonitor3);
								if (!dependencyStatus.isOK()) {
									validationStatus[0] = AgentUIDependenciesCheckUtils.processDependencyStatus(dependencyStatus, false);
								}
							} else if (!refreshFixTreeViewer[0] && nextPage != null && nextPage instanceof AvailableFixPage) {
								// Check the dependencies of the selected offerings 
								// if the fixpage will be skipped
								AvailableFixPage fixPage = (AvailableFixPage)nextPage;
								if (fixPage.shouldSkip()) {
									SubProgressMonitor subMonitor3 = new SubProgressMonitor(monitor, 1);;
									IStatus dependencyStatus = checkSelectedOfferingsDependencies(subMonitor3);
									if (!dependencyStatus.isOK()) {
										validationStatus[0] = AgentUIDependenciesCheckUtils.processDependencyStatus(dependencyStatus, false);
									}
								}
							}
						}
					}
					
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// If the runnable fails, validationStatus keeps whatever value it had, and the flow
			// below still runs.
			AgentUI.reportException(e);
		}  catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
		
		// Reset here and set again only when this attempt ends on an error or cancel.
		goingToNextPageWasCanceled = false;
		// Report any problems and prevent next page
		if (validationStatus[0].matches(IStatus.ERROR)) {
			goingToNextPageWasCanceled = true;
			setErrorMessageWithStatus(validationStatus[0]);
			AgentUI.logOnly(validationStatus[0]);
			
			// Add a popup with the full details, since the status is used by the wizard
			// framework UI already.  We only show this UID error dialog when
			// the status is a multi-status and the children are not null or zero.
			if (validationStatus[0].isMultiStatus() && validationStatus[0].getChildren() != null && validationStatus[0].getChildren().length > 0) {
				WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(getShell(), com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error, null, validationStatus[0], 15);
				errorDialog.open();
			}

			// Prevent page flip since there was a problem
			return this;
		} else if (validationStatus[0].matches(IStatus.CANCEL)) {
			goingToNextPageWasCanceled = true;
			setErrorMessage(com.ibm.cic.common.core.utils.Messages.Operation_Canceled_By_User);
			return this;
		} else {
			
			// A warning still lets the page advance; a multi-status warning also opens the detail
			// dialog.
			if (validationStatus[0].matches(IStatus.WARNING)) {
				setErrorMessage(null);
				setWarningMessageWithStatus(offeringDependencyWarning, validationStatus[0]);		
				
				// Add a popup with the full details, since the status is used by the wizard
				// framework UI already.  We only show this UID dialog when
				// the status is a multi-status.
				if (validationStatus[0].isMultiStatus()) {
					WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(getShell(), com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Warning, null, validationStatus[0], 15);
					errorDialog.open();
				}
			} else {
				setErrorMessage(null);
				setWarningMessage(initialWarning, null);
				setWarningMessage(offeringDependencyWarning, null);
				setWarningMessage(imApplicabilityWarning, null);
			}
			
			// Set offering check button in non-clicked state
			offeringSection.setCheckForUpdateButtonWasClicked(false);

			if (nextPage instanceof AvailableFixPage) {
				AvailableFixPage fixPage = (AvailableFixPage) nextPage;
				fixPage.setRebuildFixTree(refreshFixTreeViewer[0]);
				fixPage.setIsMultipleProfileInstall(multipleProfileInstall);
				// The first arrival uses the initial fix list and clears the flag, so later
				// attempts go through the refresh logic below.
				if (setInitialFixJobs) {
					setInitialFixJobs = false;
					if (initialFixJobs[0].isEmpty()) {
						fixPage.setShouldSkip(true);
						return super.getNextPage();
					}
					else {
						fixPage.setShouldSkip(false);
						fixPage.setFixJobs(initialFixJobs[0]);
						fixPage.setSelectedOfferingJobs(AgentUIUtils.getSelectedJobs(getJobs()));
						return fixPage;
					}
				}
				else if (refreshFixTreeViewer[0]) {
					fixPage.setSelectedOfferingJobs(AgentUIUtils.getSelectedJobs(getJobs()));
					fixPage.setFixJobs(newFixJobList[0]);
					if (newFixJobList[0].isEmpty()) {
						fixPage.setShouldSkip(true);
						return super.getNextPage();
					}
					else {
						fixPage.setShouldSkip(false);
						return fixPage;
					}
				}
				else {
					// Show the fix page
					if (fixPage.shouldSkip()) {
						return super.getNextPage();
					}
					return fixPage;	
				}
			} else {
				// Without an AvailableFixPage next, the wizard stays on this page.
				return this;
			}
		}
	}
	
	/**
	 * Returns an empty string for an empty list. Example: ["A","B","C"] gives "A, B" as the first
	 * argument and "C" as the second of the plural message.
	 */
	private String generateErrorMessageForProfilePartitioner(List offeringNameList) {
		String errorMsg = ""; //$NON-NLS-1$
		if (offeringNameList.size() ==1) {
			errorMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_cannotInstallPkg, offeringNameList.get(0));
		}
		else if (offeringNameList.size() > 1) {
			StringBuffer part1OfferingName = new StringBuffer();
			String part2OfferingName = ""; //$NON-NLS-1$
			for (int i=0; i<offeringNameList.size(); i++) {
				if (i==offeringNameList.size()-1) {
					part2OfferingName = (String)offeringNameList.get(i);
				}
				else {
					if (i>0) {
						part1OfferingName.append(", "); //$NON-NLS-1$
					}
					part1OfferingName.append((String)offeringNameList.get(i));
				}
			}
			errorMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_cannotInstallPkgs, part1OfferingName.toString(), part2OfferingName);
			
		}
		return errorMsg;
	}
	
	/**
	 * Generate a map using the offering as the key and its corresponding fix job list as the value
	 * @param offeringJobs
	 * @param fixJobs
	 * @return
	 */
	private MapList generateOfferingFixJobMap(List offeringJobs, List fixJobs) {
		MapList return_result = new MapList();
		List noProfileFixJobs = new ArrayList(fixJobs);
		for (Iterator fixIt = fixJobs.iterator(); fixIt.hasNext(); ) {
			AgentJob fixJob = (AgentJob)fixIt.next();
			IFix fix = fixJob.getFix();
			Profile fixProfile = fixJob.getProfile();
			if (fix == null) {
				continue;
			}
			for (Iterator offeringIt = offeringJobs.iterator(); offeringIt.hasNext(); ) {
				AgentJob offeringJob = (AgentJob)offeringIt.next();
				Profile offeringProfile = offeringJob.getProfile();
				IOffering offering = offeringJob.getOffering();
				if (offering == null) {
					continue;
				}
				if (offeringProfile== fixProfile && FixUtil.isFixApplicable(fix, offering)) {
					return_result.add(offering, fixJob);
					noProfileFixJobs.remove(fixJob);
					break;		// break the inside loop
				}
			}
		}
		
		//for those fixes whose profiles changed, we shall re-map them to the offerings without profile consideration
		if (!noProfileFixJobs.isEmpty()) {
			for (Iterator noProfileFixIt = noProfileFixJobs.iterator(); noProfileFixIt.hasNext(); ) {
				AgentJob fixJob = (AgentJob)noProfileFixIt.next();
				IFix fix = fixJob.getFix();
				if (fix == null) {
					continue;
				}
				for (Iterator offeringIt = offeringJobs.iterator(); offeringIt.hasNext(); ) {
					AgentJob offeringJob = (AgentJob)offeringIt.next();
					IOffering offering = offeringJob.getOffering();
					if (offering == null) {
						continue;
					}
					if (FixUtil.isFixApplicable(fix, offering)) {
						return_result.add(offering, fixJob);
						break;		// break the inside loop
					}
				}
			}
		}
		return return_result;
	}
	
	/**
	 * Gives each fix job in the map the profile of its offering's job; fix jobs not in the map
	 * keep their profile.
	 */
	private void adjustFixJobProfiles(List offeringJobs, MapList offeringToFixJobMap) {
		for (Iterator offeringIt = offeringJobs.iterator(); offeringIt.hasNext(); ) {
			AgentJob offeringJob = (AgentJob)offeringIt.next();
			Profile offeringProfile = offeringJob.getProfile();
			IOffering offering = offeringJob.getOffering();
			if (offering == null) {
				continue;
			}
			
			List fixJobs = offeringToFixJobMap.get(offering);
			if (fixJobs == null || fixJobs.isEmpty()) {
				continue;
			}
			for (Iterator fixIt = fixJobs.iterator(); fixIt.hasNext(); ) {
				AgentJob fixJob = (AgentJob)fixIt.next();
				fixJob.setProfile(offeringProfile);
			}
		}
	}

	/**
	 * Returns OK when no product job is selected. It checks against all final profiles in multiple
	 * profile install mode, or else against the agent profile. A CoreException becomes an error
	 * status with the cause attached.
	 */
	private IStatus checkSelectedOfferingsDependencies(IProgressMonitor monitor) {
		IStatus returnStatus = Status.OK_STATUS;
		AgentJob[] selectedProductOfferingArray = AgentUtil.getSelectedProductAgentJobArray(getJobs());
		if (selectedProductOfferingArray == null || selectedProductOfferingArray.length == 0) {
			return returnStatus;
		}
		try {
			if (multipleProfileInstall) {
				returnStatus = SharedUIDependenciesCheckUtils.checkDependenciesMultiFinalProfilesPrepareUnprepare(selectedProductOfferingArray, monitor);
			}
			else {
				returnStatus = AgentUIDependenciesCheckUtils.checkDependenciesProfilePrepareUnpreparePreliminary(selectedProductOfferingArray, Agent.getInstance().getNonNullAgentProfile(), monitor);
			}
		} catch (CoreException e) {
			returnStatus = new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_dependencyException, e);
		}
		return returnStatus;
	}

	/**
	 * Collects every fix the agent can find, then pairs each selected product job with each fix
	 * that applies to its offering and supports its platforms. The fix job is created in the
	 * offering job's profile and skipped when an equivalent job is already listed. The result
	 * follows job order, then fix order, and is empty when no fixes exist.
	 */
	private List searchFixesForSelectedOfferings(IProgressMonitor monitor) {
		Agent agent = AgentUI.getDefault().getAgent();
		List selectedProductJobs = AgentUtil.getSelectedProductAgentJobs(getJobs());
		List fixJobs = new ArrayList();
		
		Collection<IFix> allFixes = agent.findAllFixes(true, monitor);
		if (!allFixes.isEmpty()) {
			for (int i = 0; i < selectedProductJobs.size(); i++) {
				AgentJob offeringJob = (AgentJob)selectedProductJobs.get(i);
				IOffering pOffering = offeringJob.getOffering();
				if (pOffering == null) {
					continue;
				}
				for (IFix fix : allFixes){ 
					if (FixUtil.isFixApplicable(fix, pOffering) && BitModeUtils.checkFixSupportedPlatforms(fix, pOffering)) {
						AgentJob fixJob = null;
						fixJob = wizard.createJob(offeringJob.getProfile(), fix);
						if (!AgentUIUtils.inExistingFixJobs(fixJob, fixJobs, multipleProfileInstall))
							fixJobs.add(fixJob);
					}
				}
			}
			return fixJobs;
		}
		return fixJobs;
	}


	@Override
	public boolean isPageComplete()
	{
		return canFlipToNextPage();
	}

	@Override
	public Set getProcessedOfferings()
	{
		return processedOfferings;
	}

	@Override
	public void setVisible(boolean visible)
	{
		// The first-time checks below run only once, on the first time the page is shown.
		super.setVisible(visible);
		
		// Initial data set to banner message check
		if (visible && firstTimeVisible) {
			firstTimeVisible = false;
			// Both checks are queued with asyncExec, so they run on the display thread after the
			// current event finishes.
			checkJobsToleranceForAgent();
			checkInstalledOfferings();
		}
	}
	
	protected void checkJobsToleranceForAgent() {
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable(){

			public void run() {
				offeringSection.checkJobsToleranceForAgent();
			}
			
		});
	}
	
	protected void checkInstalledOfferings() {
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable(){

			public void run() {
				offeringSection.checkInstalledOfferings();
			}
			
		});
	}


	/**
	 * Rebuilds the job list, remembered selection and existing fix jobs from the input but keeps
	 * processedOfferings. Plain offerings become new jobs, and the agent offering is preselected.
	 * Passed-in offering jobs are kept as they are, and their selection seeds lastSelectedJobs.
	 * Passed-in jobs of any other kind go to existingFixJobs.
	 */
	@Override
	public void setInput(Object[] inputElements)
	{
		List currentJobs = getJobs();
		currentJobs.clear();
		lastSelectedJobs.clear();
		existingFixJobs.clear();
		
		if (inputElements != null) {
			for (Object item : inputElements) {
				if (item instanceof IOffering) {
					// record that we have processed the item
					if (processedOfferings.add(item)) {
						IOffering offering = (IOffering) item;		
						if (SharedUIUtils.isHiddenAgentOffering(offering, false)) {
							// this is the hidden agent offering, do not show it to the users
							continue;
						}
						AbstractJob job = wizard.createJob(offering);
						if (AgentUI.getDefault().getAgent().isAgentOffering(offering)) {
							job.setSelected(true);
						}
						currentJobs.add(job);
					}
				}
				else if (item instanceof AbstractJob) {
					AbstractJob job = (AbstractJob)item;
					IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
					if (offeringOrFix instanceof IOffering) {
						// Recorded as processed even when hidden, so a later plain offering of the
						// same value is not added either.
						processedOfferings.add(offeringOrFix);
						if (SharedUIUtils.isHiddenAgentOffering(offeringOrFix, true)) {
							// this is the hidden agent offering, do not show it to the users
							continue;
						}
						currentJobs.add(item);
						if (job.isSelected()) {
							lastSelectedJobs.add(job);
						}
					} else {
						existingFixJobs.add(item);
					}
				}
			}
		}
	}
	
	/**
	 * Appends the extra message on a new line when isPPAConnected is true; String.valueOf turns a
	 * null message into the text "null".
	 */
	protected String combinePPAMsg(String messageToBeDisplayed) {
		if (isPPAConnected()) {
			return new StringBuilder(String.valueOf(messageToBeDisplayed)).append("\n").append(com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_ppaMsg).toString(); //$NON-NLS-1$
		}
		return messageToBeDisplayed;
	}
	
	/**
	 * True as soon as any repository in the agent's group has a location equal to
	 * CommonDef.Urls.EntitledRepositoryUrl.
	 */
	private boolean isPPAConnected() {
		IRepositoryGroup repGroup = AgentUI.getDefault().getAgent().getRepositoryGroup();
		Collection repositories = repGroup.getRepositories();
		for (Iterator it=repositories.iterator(); it.hasNext();) {
			IRepository rep = (IRepository)it.next();
			String location = rep.getRepositoryInfo().getLocationStr();
			if (CommonDef.Urls.EntitledRepositoryUrl.equals(location)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AbstractJob createJob(IOfferingOrFix offeringOrFix)
	{
		// Job creation is delegated to the wizard, the same way setInput builds its jobs.
		return wizard.createJob(offeringOrFix);
	}

	@Override
	public boolean isShowAllChecked() {
		return offeringSection.isShowAllChecked();
	}

	@Override
	public String messageHigherNotEntitledVersionsAreAvailable() {
		return com.ibm.cic.agent.internal.core.Messages.HigherVersionsNotAvailable_Install;
	}

	@Override
	public void setSelection(Object[] selectedObjects)
	{
		super.setSelection(selectedObjects);
	}
}
