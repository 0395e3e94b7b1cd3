package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.SpaceInfoUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.common.core.definitions.ProfileLanguageCode;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This page allow user to select IM agent installation location
 *
 */
public class AgentInstallLocationPage extends AbstractAgentUIWizardPage {

	/**
	 * These separate IDs let this page set and clear its own error and warning independently of
	 * other messages.
	 */
	public static final CustomMessageWizardPage.ErrorId AGENT_INSTALL_LOCATION_ERROR = new CustomMessageWizardPage.ErrorId();
	public static final CustomMessageWizardPage.WarningId AGENT_INSTALL_LOCATION_WARNING = new CustomMessageWizardPage.WarningId();
	
	private Button agentLocationButton;

	private Text agentLocationText;
	
	// spaceTable shows available diskspace table
	private Table diskspaceTable;

	private IOffering agentOffering;
	private Profile agentProfile;	

	// Agent install job size
	private MaxInstallSizeInfo installAgentJobSizeInfo;

	public AgentInstallLocationPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, Messages.InstallLocationPage_title,
				com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationPage_desc, wizard);
		
		// context sensitive help id
		super.setHelpRef("com.ibm.cic.agent.ui.AgentInstallLocationPage"); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		// get agent profile
		agentProfile = createAgentProfile(getSelectedAgentJobs());
		Profile.setLicenseProfileInstallLocation(agentProfile);
		
		// Must run before getInstallAgentSizeInfo. It sets the profile on the selected jobs and
		// the features on the first job, which the size query reads from those jobs.
		setSelection(agentProfile);
		
		// invoke after setSelection()
		// get the agent installation size
		getInstallAgentSizeInfo();
		
		Composite detailsComposite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginTop = 15;
		detailsComposite.setLayout(layout);
		detailsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// create top warning area
		createWarningArea(detailsComposite);
		
		// create the install location area
		createInstallLocationArea(detailsComposite);

		// create disk space area
		createDiskspaceSection(detailsComposite);

		setControl(detailsComposite);
	}

	/**
	 * It creates the top warning area
	 * 
	 * @param parent
	 */
	private void createWarningArea(Composite parent) {
		Composite warningComposite = toolkit.createComposite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		warningComposite.setLayout(layout);
		warningComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Display display = parent.getDisplay();
		Label warningIcon = toolkit.createLabel(warningComposite, "", SWT.NONE); //$NON-NLS-1$
		warningIcon.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		warningIcon.setImage(display.getSystemImage(SWT.ICON_INFORMATION));
		Label warningMessage = toolkit.createLabel(warningComposite, 
				com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationPage_warningMsg, SWT.WRAP);
		warningMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// create a empty line
		toolkit.createLabel(parent, ""); //$NON-NLS-1$
	}
	
	// This is install location group
	private void createInstallLocationArea(Composite parent) {
		Composite locationComposite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		locationComposite.setLayout(layout);
		locationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label = toolkit.createLabel(locationComposite, com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationPage_locationLabel);
		label.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		
		// display the selected agent install location
		String initialLocation = ""; //$NON-NLS-1$
		if (agentProfile != null) {
			initialLocation = agentProfile.getInstallLocation();
		}
				
		// The text shows the bidi-processed form, and the modify listener deprocesses it before
		// use.
		agentLocationText = toolkit.createText(locationComposite, TextProcessor.process(initialLocation), SWT.BORDER);
		agentLocationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		agentLocationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String directory = ((Text) e.widget).getText(); 
				String deprocessedDir = TextProcessor.deprocess(directory.trim());
				handleAgentLocationChange(deprocessedDir);
			}
		});
		
		agentLocationButton = toolkit.createButton(locationComposite, com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationPage_browseButton, SWT.PUSH);
		agentLocationButton.setEnabled(true);
		agentLocationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
				dialog.setText(com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_commonDialogTitle);
				dialog.setMessage(com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationDlg_msg);
				
				//set initial directory path
				String dir = agentLocationText.getText().trim();
				String deprocessedDir = TextProcessor.deprocess(dir);
				dialog.setFilterPath(deprocessedDir);
				
				// open dialog
				String directory = dialog.open();

				if (directory != null) {
					String trimedDirectory = directory.trim();
					String displayDirectory = TextProcessor.process(trimedDirectory); 
					// setText fires the modify listener, so a browsed folder is validated the same
					// way as typed text.
					agentLocationText.setText(displayDirectory);
				}
			}
		});
	}
	
	/**
	 * This method creates the diskspace area
	 */
	protected void createDiskspaceSection(Composite container) {
		// create empty label
		new Label(container, SWT.NONE);

		Section spaceSection = toolkit.createSection(container, Section.SHORT_TITLE_BAR);

		spaceSection.setText(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_diskspaceInfo);
		Composite spaceComposite = toolkit.createComposite(spaceSection);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 0;
		spaceComposite.setLayout(layout);
		spaceSection.setClient(spaceComposite);
		spaceSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        
		// borderStyle of table widget needs to be temporarily modified for 
		// spaceTable
		int originalBorderStyle = toolkit.getBorderStyle();
		// The border style is changed on the shared toolkit, so every widget created until it is
		// restored gets no border.
		toolkit.setBorderStyle(SWT.NONE);

		// create Available Disk Space table
		
		//When the HIDE_SELECTION style is set, the selection 
		//is hidden when the widget loses focus
        int spaceTableStyle = SWT.SINGLE | SWT.HIDE_SELECTION;
        
		diskspaceTable = toolkit.createTable(spaceComposite, spaceTableStyle);
		
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		// The table spans both columns of the section grid. Its height, set below, covers two
		// items: the header row and the value row.
		data.horizontalSpan = 2;
		// show one row
		data.heightHint = diskspaceTable.getItemHeight() * 2;
		diskspaceTable.setLayoutData(data);

		TableLayout tableLayout = new TableLayout();
		// The column weights are 3:7 with minimums of 80 and 150 pixels. showDiskSpaceInfo later
		// sets explicit widths.
		tableLayout.addColumnData(new ColumnWeightData(3, 80, false));
		tableLayout.addColumnData(new ColumnWeightData(7, 150, false));
		diskspaceTable.setLayout(tableLayout);

		// add autosized columns
		new TableColumn(diskspaceTable, SWT.LEFT, 0);
		// The volume name is left-aligned and the available space right-aligned.
		new TableColumn(diskspaceTable, SWT.RIGHT, 1);
		diskspaceTable.pack();

		// This restores the style so later widgets from the shared toolkit get the original
		// border.
		toolkit.setBorderStyle(originalBorderStyle);
	}
	
	/**
	 * This method gets the IM agent profile
	 * 
	 * @return Profile IM agent profile
	 */
	Profile createAgentProfile(List jobs) {
		// Returns null when there is no agent job. The page then runs with a null profile and a
		// null agentOffering.
		if ((jobs == null) || jobs.size() == 0) 
			return null;
		
		Agent agent = AgentUI.getDefault().getAgent();
		
		// Step 1, get agent offering
		AbstractJob job = (AbstractJob) jobs.get(0);
		agentOffering = job.getOffering();
		
		// Step 2, does the agent have a default profile, for installing the agent?

		// check if the agent offering installed in the agent itself
		boolean hasAgentInstalled = InstallAgentUtils.hasAgentInstalled();
		
		// An existing profile is returned unchanged when the agent is installed. Otherwise it is
		// deleted from the agent but the same object is still returned, marked as a shadow.
		Profile profile = agent.getAgentProfile();
		if (profile == null) {
			// Step 3, the agent does not have a profile, create new profile
			profile = AgentUtil.makeNewIMProfileForJob(job);
		}
		else {
			// at this point, the agent has a profile but the agent is not installed
			if (!hasAgentInstalled) {
				// delete the old profile and  shadow the current profile
				agent.deleteProfile(profile);
				profile.setShadow(true);
			}
		}
		
		return profile;
	}

	void setSelection(Profile profile) {
		List profilesList = getAgentProfileList();
		// The shared list and map are cleared on every call, so only this profile stays selected.
		profilesList.clear();
		
		Map profileLocaleLangs = getProfileLocalLanguagesMap();
		profileLocaleLangs.clear();
		
		if (profile != null) {
			// agent will only have one profile
			profilesList.add(profile);
			
			Set supportedLangSet = OfferingProperty.getSupportedLocales(agentOffering);
			String supportedLangString = ProfileLanguageCode.convertCodeSetToString(supportedLangSet);
			
            // put the selected language. The set of languages to chose
            // from is still supportedLangString
            String currentLocaleLangs = profile.getData("cic.selector.nl"); //$NON-NLS-1$
            
            // check if this is an update installation
            if (currentLocaleLangs == null || currentLocaleLangs.length() == 0) {
            	// normal installation
            	profileLocaleLangs.put(profile, supportedLangString);
            }
            else {
            	// update installation
            	profileLocaleLangs.put(profile, currentLocaleLangs);
            }			
			
			updateJobsProfile(profile);
			
			// add agent feature to the first job for display purpose
			addAgentFeaturesToJob();
		} 
	}

	private void updateJobsProfile(Profile profile) {
		// The loop keeps the smallest per-offering limit. getSelectedAgentJobs returns at most one
		// job, so the result is that job's limit.
		int length = Integer.MAX_VALUE;
		
		for (Iterator currentJobs = getSelectedAgentJobs().iterator(); currentJobs.hasNext();) {
			AbstractJob job = (AbstractJob) currentJobs.next();
			job.setProfile(profile);
			
			// Alter the install job maxLocationLength to reflect platform
			int pathLength = PlatformUtils.getMaxInstallLocationLengthForOffering(job.getOffering());
					
			if (pathLength < length)
				length = pathLength;
		}
		
		profile.setMaxInstallLocationLength(length);		
	}

	private void addAgentFeaturesToJob() {
		List features = agentOffering.getFeatureGroup().getFeatures();
		List jobs = getSelectedAgentJobs();
		if ((jobs != null) && !jobs.isEmpty()) {
			InstallJob job;
			// Only the first job receives the features, and it must be an InstallJob.
			job = (InstallJob) jobs.get(0);
			job.setFeatures(features);
		}
	}
	
	// get agent install size info
	private void getInstallAgentSizeInfo() {
		// The size is computed only once per page instance; later location changes reuse this
		// cached value.
		if (installAgentJobSizeInfo == null && agentProfile != null) {
			List selectedJobs = getSelectedAgentJobs();
			AbstractJob jobs[] = (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
			
			// check if the current agent install location is valid
			IStatus status = validateCurrentAgentDirectory();
			// The space check inside this validation is skipped here, because
			// installAgentJobSizeInfo is still null at this point.
			if (status.isOK()) {
				installAgentJobSizeInfo = AgentUI.getDefault().getAgent().getSizeInfo(jobs, new NullProgressMonitor());
			}
			else{
				// try numbered variants of the current location until one validates
			    String originalInstallLocation = agentProfile.getInstallLocation();
			    boolean success = false;
			    int maxAttemp = 100;
			    for (int i = 0; i < maxAttemp && !success; i++) {
			        String newLocation = originalInstallLocation + i;
			        setAgentInstallLocation(newLocation);
			        IStatus validateStatus = agentProfile.validateInstallLocation(false);
                    if(validateStatus.isOK()) {
                    	success = true;
                        installAgentJobSizeInfo = AgentUI.getDefault().getAgent().getSizeInfo(jobs, new NullProgressMonitor());
                    }
			    }
                // restore the original location
			    setAgentInstallLocation(originalInstallLocation);
			}
		}
	}

	private void checkInitialAgentLocation(String location) {
		// Nothing happens until the wizard container shows a page. The location argument is not
		// read.
		if (isWizardReady()) {
			IStatus status = validateCurrentAgentDirectory();
			
			// An error clears any warning and blocks the page. A warning still lets the page
			// complete.
			if (StatusUtil.isErrorOrCancel(status)) {
				setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, status);
				setWarningState(AGENT_INSTALL_LOCATION_WARNING, null);				
				setPageComplete(false);
			}
			else if (status.getSeverity() == IStatus.WARNING) {
				setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, null);
				IStatus[] children = status.getChildren();
				
				if (children != null && children.length == 1) {
					// show the only status
					setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, children[0]);
				} else {
					setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, status);	
				}
				
				setPageComplete(true);
			}
			else {
				// no error, no warning
				setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, null);
				setWarningState(AGENT_INSTALL_LOCATION_WARNING, null);

				// complete the wizard page
				setPageComplete(true);
			}
		}
	}
	
	/**
	 * It checks the IM agent installation location. 
	 * 
	 * There are three types of problems: error, warning, and OK
	 * 
	 * @param directory
	 */
	void handleAgentLocationChange(String directory) {
		CicMultiStatus status = Statuses.ST.createMultiStatus(com.ibm.cic.agent.internal.ui.Messages.AgentUI_MultipleWarnings, new String[0]);

		// The location is applied to the profile before validation, because the validators read
		// the profile's current install location.
		IStatus setInstallLocationStatus = setAgentInstallLocation(directory);
		// The first error stops here. The warning is cleared, the page blocks, and the disk space
		// table is not refreshed.
		if (StatusUtil.isErrorOrCancel(setInstallLocationStatus)) {
			// There is an error detected, the user needs to fix it before he can continue
			setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, setInstallLocationStatus);
			setWarningState(AGENT_INSTALL_LOCATION_WARNING, null);
			setPageComplete(false);
			return;
		}
		else
			status.add(setInstallLocationStatus);
		
		IStatus validationStatus = validateCurrentAgentDirectory();
		if (StatusUtil.isErrorOrCancel(validationStatus)) {
			// There is an error detected, the user needs to fix it before he can continue
			setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, validationStatus);
			setWarningState(AGENT_INSTALL_LOCATION_WARNING, null);
			setPageComplete(false);
			return;
		}
		else {
			status.add(validationStatus);
		}

		// A single warning is shown directly rather than inside the multi-status wrapper.
		if (status.getSeverity() == IStatus.WARNING) {
			IStatus[] children = status.getChildren();
			if (children != null && children.length == 1) {
				// show the only status
				setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, children[0]);
			} else {
				setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, status);
			}
		}					
		else
			setWarningState(AGENT_INSTALL_LOCATION_WARNING, null);
		
		// no error
		setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, null);
		
		// complete the wizard page
		setPageComplete(true);

		// update the disk space
		showDiskSpaceInfo();
	}

	private IStatus validateSpaceSizeInfo(List selectedJobs){
		// Exactly one agent job is expected; an empty or larger list is an error.
		if(selectedJobs == null || selectedJobs.size() != 1){
			return new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", IStatus.OK, com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationPage_invalidJobs, null); //$NON-NLS-1$
		}
		
		//check if we have enough space on drive where agent is going to be installed.
		if(agentProfile != null && agentProfile.getInstallLocation() != null && installAgentJobSizeInfo != null){
			String agentInstallLocation = agentProfile.getInstallLocation();
			long maxSize = installAgentJobSizeInfo.getMaxSize();
			long availableSpace = SpaceInfoUtils.getAvailableSpaceInLong(agentInstallLocation);
			// For example, a maximum size of 500 MB with 400 MB free on the target device is an
			// error naming that device.
			if(maxSize > availableSpace){
				String errorMsg = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.FeatureSelectionPage_invalidAvailableDiskSpace, 
						PlatformUtils.getLocationDevice(agentInstallLocation));
				return new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", IStatus.OK, errorMsg, null); //$NON-NLS-1$
			}
		}
		
		return Status.OK_STATUS;
	}
	
	private IStatus setAgentInstallLocation(String location) {
		String oldLocation = agentProfile.getInstallLocation();

		// An unchanged location returns OK without requalifying. Both location and agentProfile
		// must be non-null here.
		if(location.equals(oldLocation)) {
			return Status.OK_STATUS; //just return
		}
	
		IStatus status = agentProfile.setInstallLocation(location);
		// Requalification and the license location are updated only when the profile accepts the
		// location with OK or WARNING.
		if(status.isOK() || status.getSeverity() == IStatus.WARNING) {
			agentProfile.setNeedsRequalification();
			Profile.setLicenseProfileInstallLocation(agentProfile);		
		}

		return status;
	}

	/**
	 * It checks the current agent install directory. It returns
	 * an IStatus object.
	 * 
	 * @return
	 */
	private IStatus validateCurrentAgentDirectory() {
		// Checks run in this order and the first error or cancel is returned alone. Otherwise all
		// results are gathered so their warnings can be shown together.
		CicMultiStatus return_status = Statuses.ST.createMultiStatus(com.ibm.cic.agent.internal.ui.Messages.AgentUI_MultipleWarnings, new String[0]);
		IStatus status;
		
		status = AgentUtil.validateJobsInstallLocation(getSelectedAgentJobs());
		if (StatusUtil.isErrorOrCancel(status))
			return status;
		else
			return_status.add(status);
		
		// check offering applicability
		status = AgentUtil.getOfferingsApplicability(getSelectedAgentJobs());
		if (StatusUtil.isErrorOrCancel(status))
			return status;
		else
			return_status.add(status);

		// check things associated with Vista Virtualization Location
		status = AgentUtil.validateVistaVirtualizationLocation(getSelectedAgentJobs(), new IOffering[]{agentOffering});
		if (StatusUtil.isErrorOrCancel(status))
			return status;
		else
			return_status.add(status);

		//Check that we have enough space to actually install the offering. 
		status = validateSpaceSizeInfo(getSelectedAgentJobs());
		if(StatusUtil.isErrorOrCancel(status))
			return status;
		else
			return_status.add(status);
		
		return return_status;
	}

	/**
	 * Check the wizard condition to see if it is ready.
	 * 
	 * Currently, only container is checked.
	 * 
	 * @return
	 */
	private boolean isWizardReady() {
		// The container has no current page while the wizard is still being built.
		if (getWizard().getContainer().getCurrentPage() != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	protected void setFocus() {
		// The location is re-validated and the space table refreshed every time the page gets
		// focus.
		String initialLocation = ""; //$NON-NLS-1$
		if (agentLocationText != null) {		
			initialLocation = agentLocationText.getText().trim();
		}
		checkInitialAgentLocation(initialLocation);
		
		// show the disk space information
		showDiskSpaceInfo();
	}

	/**
	 * Get the IM agent size information and display it
	 */
	protected void showDiskSpaceInfo() {

		// The table is rebuilt as a header row plus one value row.
		diskspaceTable.removeAll();
		TableItem tableItem = new TableItem(diskspaceTable, SWT.NONE);
		tableItem.setText(new String[] { com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_volumeName, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_availableSpace });

		int width1 = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_volumeName);
		int width2 = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_availableSpace);

		// This assumes agentProfile is non-null.
		String volumeName = PlatformUtils.getLocationDevice(agentProfile.getInstallLocation());
		String availableSpace = SpaceInfoUtils.getAvailableSpace(volumeName);

		// item table
		TableItem item = new TableItem(diskspaceTable, SWT.NONE);
		item.setText(new String[] { volumeName,	availableSpace });

		// set column width
		int width = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, volumeName);
		// Each column is as wide as the wider of its header and its value.
		width1 = Math.max(width1, width);

		width = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, availableSpace);
		width2 = Math.max(width2, width);

		// reset layout data
		GridData data = (GridData) diskspaceTable.getLayoutData();
		// The height covers exactly two items, the header and the value row.
		data.heightHint = diskspaceTable.getItemHeight() * 2;

		TableColumn col1 = diskspaceTable.getColumn(0);
		col1.setWidth(width1);
		TableColumn col2 = diskspaceTable.getColumn(1);
		col2.setWidth(width2);
		
		diskspaceTable.redraw();
	}

	/**
	 * Check whether the agent is installed or not
	 */
	@Override
	public boolean shouldSkip() {
		// The page is skipped whenever the agent is already installed.
		return InstallAgentUtils.hasAgentInstalled();
	}	
	
	/**
	 * This method gets the agent install jobs.
	 * @return jobs
	 */
	private List getSelectedAgentJobs() {
		// This returns a new one-element list holding the first job whose offering is the agent
		// offering, or null if there is none.
		List jobs = getSelectedJobs();
		if (jobs == null || jobs.size() == 0) 
			return null;
		
		Agent agent = AgentUI.getDefault().getAgent();
		for (int i = 0; i < jobs.size(); i++) {
			AbstractJob job = (AbstractJob) jobs.get(i);
			
			IOffering offering = job.getOffering();
			if (offering != null && agent.isAgentOffering(offering)) {
				List result = new ArrayList(1);
				result.add(job);
				return result;
			}
		}
		
		return null;
	}
}
