package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.ui.utils.SpaceInfoUtils;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * This UI page displays the location details for the selected profile.
 * The page includes three UI sections:
 * <ul>
 * <li> The install location name and directory, with bit mode buttons if applicable
 * <li> Basic information about the profile (common component location, eclipse location if applicable) and its installed packages
 * <li> A table containing list of volumes which will be affected by the install and their available space.
 */
public class InstallLocationDetailsPage extends AbstractFormPart implements IDetailsPage {
    
    private InstallLocationPage locationPage;
    private FormToolkit toolkit;

    private Table diskspaceTable;
    private Button installLocationButton;
    private Text installLocationDirectoryText;
    private Label installLocationNameText;
    private FormText installedOfferings;

    private Label bitModeLabel;
    private Button bits32button;
    private Button bits64button;
    
    private boolean hasOfferingInterdependencyError = false;
    private boolean hasOfferingFixDependencyError = false;
    
    private boolean isDetailSectionOk = false;
    private boolean isDetailDirectoryOk = false;
    private boolean isOfferingApplicabilityOk = false;

    /**
     * Parent composite of the install location page
     */
    private Composite sectionParent;

    /**
     * Constructs a location details page that displays the selected install location information - package install location, details of any affected volumes and their available space.
     * 
     * @param locationPage - the location page
     */
    public InstallLocationDetailsPage(InstallLocationPage locationPage) {
        this.locationPage = locationPage;
    }

    public void createContents(Composite parent) {
        toolkit = getManagedForm().getToolkit();
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 20;
        parent.setLayout(layout);
        this.sectionParent = parent;

        createInstallLocationSection(parent);
        createDetailsSection(parent);
    }

    /** Creates a sash containing the detail section and the volume table section with sash form weights 60%-40% **/
    private void createDetailsSection(Composite parent) {
        SashForm sashForm = new SashForm(parent, SWT.NONE);
        toolkit.adapt(sashForm, false, false);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        sashForm.setLayout(layout);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sashForm.setOrientation(SWT.HORIZONTAL);

        createProfileDetailsSection(sashForm);
        createDiskspaceSection(sashForm);
        // Weights are set after both children exist, since the sash form needs one weight per
        // child.
        sashForm.setWeights(new int[] {60, 40});
    }

    /** Creates the Profile Details section in which the installed offering details, eclipse location and common component location will appear **/
    protected void createProfileDetailsSection(Composite container) {
        Section detailsSection = toolkit.createSection(container, Section.SHORT_TITLE_BAR);
        detailsSection.setText(Messages.DetailsPage_title);
        SharedScrolledComposite detailsComposite = new SharedScrolledComposite(detailsSection, toolkit.getOrientation()) {
        };
        detailsComposite.setExpandVertical(true);
        toolkit.adapt(detailsComposite);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        detailsComposite.setLayoutData(gridData);
        detailsSection.setClient(detailsComposite);

        detailsSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        installedOfferings = toolkit.createFormText(detailsComposite, true);
        installedOfferings.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        detailsComposite.setContent(installedOfferings);
    }

    /** Creates the diskspace section in which the available space on each of the required volumes resides **/
    protected void createDiskspaceSection(Composite container) {
        Section spaceSection = toolkit.createSection(container, Section.SHORT_TITLE_BAR);
        spaceSection.setText(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_diskspaceInfo);
        Composite spaceComposite = toolkit.createComposite(spaceSection);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 0;
        spaceComposite.setLayout(layout);
        spaceSection.setClient(spaceComposite);
        spaceSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The toolkit is shared, so its border style is changed only while the table is created
        // and restored afterwards.
        int originalBorderStype = toolkit.getBorderStyle();
        toolkit.setBorderStyle(SWT.NONE);

        int spaceTableStyle = SWT.SINGLE | SWT.HIDE_SELECTION;
        diskspaceTable = toolkit.createTable(spaceComposite, spaceTableStyle);

        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        // Initial height fits two rows, the header row plus one volume; showDiskSpaceInfo resizes
        // it later.
        data.heightHint = diskspaceTable.getItemHeight() * 2;
        diskspaceTable.setLayoutData(data);

        TableLayout tableLayout = new TableLayout();
        // Column weights are 3:7 with minimum widths of 80 and 150; showDiskSpaceInfo later sets
        // explicit widths from the content.
        tableLayout.addColumnData(new ColumnWeightData(3, 80, false));
        tableLayout.addColumnData(new ColumnWeightData(7, 150, false));
        diskspaceTable.setLayout(tableLayout);
        new TableColumn(diskspaceTable, SWT.LEFT, 0);
        new TableColumn(diskspaceTable, SWT.LEFT, 1);
        diskspaceTable.pack();

        toolkit.setBorderStyle(originalBorderStype);
    }

    /**
     * Creates a section where an install location may be specified and displays bit mode buttons as well if applicable
     * 
     * @param parent
     *            the parent composite
     */
    private void createInstallLocationSection(Composite parent) {
        Composite locationComposite = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        locationComposite.setLayout(layout);
        locationComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        createLabel(locationComposite, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installLocationNameLabel);
        installLocationNameText = createLabel(locationComposite, ""); //$NON-NLS-1$
        installLocationNameText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        // An empty label fills the third column of the three-column grid, so the next label starts
        // a new row.
        createLabel(locationComposite, ""); //$NON-NLS-1$
        
        createLabel(locationComposite, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installLocationLabel);
        
        installLocationDirectoryText = toolkit.createText(locationComposite, null, SWT.BORDER);
        installLocationDirectoryText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        installLocationDirectoryText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                String directory = ((Text) e.widget).getText();
                // The field holds text run through TextProcessor.process, so it is deprocessed and
                // trimmed before reaching the location page, which then gets the plain path.
                locationPage.handleInstallLocationChange(TextProcessor.deprocess(directory.trim()));
            }
        });
        
        installLocationButton = toolkit.createButton(locationComposite, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_browseButton, SWT.PUSH);
        // Stays disabled until enableLocationArea finds a shadow profile.
        installLocationButton.setEnabled(false);
        
        installLocationButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
                dialog.setText(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installDialogTitle);
                dialog.setMessage(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installDialogMessage);
                // The dialog needs the plain path, without the display processing.
                dialog.setFilterPath(TextProcessor.deprocess(installLocationDirectoryText.getText()));

                String directory = dialog.open();
                if (directory != null) {
                    // The dialog path is processed for display; setting it fires the modify
                    // listener, which forwards the deprocessed path.
                    installLocationDirectoryText.setText(TextProcessor.process(directory.trim()));
                }
            }
        });

        if (BitModeUtils.isMultiBitModePlatform())
            createBitModeButtons(locationComposite);
    }
    
    private void createBitModeButtons(Composite locationComposite) {
        bitModeLabel = createLabel(locationComposite, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_bitModeLabel);
        
        Composite bitmodeComposite = toolkit.createComposite(locationComposite);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        bitmodeComposite.setLayout(layout);
        bitmodeComposite.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        
        bits32button = createBitModeButton(bitmodeComposite, 32);
        // 32-bit is selected by default until a profile's own bit mode is applied in
        // selectionChanged.
        bits32button.setSelection(true);
        bits64button = createBitModeButton(bitmodeComposite, 64);
        // An empty filler label takes up the extra width, keeping the radio buttons to the left.
        Label label = toolkit.createLabel(bitmodeComposite, ""); //$NON-NLS-1$
        label.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
    }
    
    private Button createBitModeButton(Composite bitmodeComposite, int bits) {
        Button bitModeButton = toolkit.createButton(bitmodeComposite, BitModeUtils.getBitModeText(bits), SWT.FLAT | SWT.RADIO);
        bitModeButton.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
        bitModeButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                handleBitModeChange(bits);
            }
            
            public void widgetSelected(SelectionEvent e) {
                // A radio group sends a selection event to the button being cleared as well as the
                // one being set, so only the button that is now selected reports its bit mode.
                if (bitModeButton.getSelection())
                    handleBitModeChange(bits);
            }
        });
        return bitModeButton;
    }
    
    /**
     * Passes the bit mode change to the location page and shows the resulting install location
     * @param bits
     */
    void handleBitModeChange(int bits) {
        locationPage.handleBitModeChange(bits);
        // restore text
        String profileDirectory = locationPage.getSelection().getInstallLocation();
        // Setting the text fires the modify listener, which passes this location back to the
        // location page.
        installLocationDirectoryText.setText(TextProcessor.process(profileDirectory));
    }

    private Label createLabel(Composite composite, String value) {
        Label label = toolkit.createLabel(composite, value);
        label.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
        return label;
    }

    private void enableLocationArea(Object object) {
        Profile profile = (Profile) object;
        // Only a shadow profile lets the user change the location, browse for it, or pick a bit
        // mode.
        boolean enableInstallLocation = profile.isShadow();
        // Enable bit mode, install location and install button if the profile is a shadow profile
        installLocationDirectoryText.setEditable(enableInstallLocation);
        installLocationDirectoryText.setEnabled(enableInstallLocation);
        installLocationButton.setEnabled(enableInstallLocation);
        // The bit mode widgets exist only on multi-bit-mode platforms, so they are touched only
        // behind this check; the same holds below.
        if (BitModeUtils.isMultiBitModePlatform()) {
            bits32button.setEnabled(enableInstallLocation);
            bits64button.setEnabled(enableInstallLocation);
            boolean bitModeIsVisible = BitModeUtils.isBitModeApplicable(profile, locationPage.getSelectedProductOfferings());
            bitModeLabel.setVisible(bitModeIsVisible);
            bits32button.setVisible(bitModeIsVisible);
            bits64button.setVisible(bitModeIsVisible);
        }
    }
    
    public void selectionChanged(IFormPart part, ISelection selection) {
        // Expects a StructuredSelection whose first element is a Profile.
        Object object = ((StructuredSelection) selection).getFirstElement();
        // Ensure an actual change occurred
        if (object != locationPage.getSelection()) {
            Profile profile = ((Profile) object);
            // The location page must hold the new profile before the directory text is set below,
            // because setting that text fires the modify listener, which forwards the location to
            // the location page.
            locationPage.setSelection(profile);
            
            String profileName = profile.getProfileId();
            installLocationNameText.setText(profileName);
            
            String profileDirectory = profile.getInstallLocation();
            installLocationDirectoryText.setText(TextProcessor.process(profileDirectory));
            
            if (BitModeUtils.isMultiBitModePlatform()) {
                bits32button.setSelection(profile.is32bit());
                bits64button.setSelection(profile.is64bit());
            }
            
            showInstalledOfferings();
            updateLocationInfo();
        }
    }

    /** Shows the details of the installed offering, a common component location and an eclipse location if applicable **/
    protected void showInstalledOfferings() {
        Profile profile = locationPage.getSelection();
        String details = "";
        if (profile != null) {           
            Agent agent = AgentUI.getDefault().getAgent();

            // The text is parsed as FormText markup, so paths are escaped to keep characters such
            // as < or & from breaking the parse.
            String profileDes = com.ibm.cic.agent.internal.ui.Messages.DetailSection_commonComponentLocation + " " + AgentUIUtils.escapeSpecialChars(profile.getCacheLocation());

            String eclipseLocation = AgentUIUtils.escapeSpecialChars(profile.getEclipseLocation());
            // The Eclipse location is listed only for non-shadow profiles that have one; in that
            // case both entries become list items, otherwise the common component location is
            // plain text.
            if (eclipseLocation != null && eclipseLocation.length() > 0 && !profile.isShadow()) {
                profileDes = "<li>" + profileDes + "</li>";
                String processedEclipseLocation = TextProcessor.process(eclipseLocation);
                profileDes += "<li>"+com.ibm.cic.agent.internal.ui.Messages.SummaryPage_eclipseIDELabel + " " + processedEclipseLocation + "</li>";                
            }           

            String installedOfferingsList = "";
            IOffering[] offerings = agent.getInstalledOfferings(profile);
            // The heading is added only when at least one offering is installed.
            if (offerings.length > 0) {
                installedOfferingsList = "<p><b>" + com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installedPackages + "</b></p>";
                SortUtil.sortByNameAndVersion(offerings);
                for (int i = 0; i < offerings.length; i++) {

                    String offeringLabel = AgentUIUtils.getOfferingOrFixLabel(offerings[i]);
                    // Offerings with a null or empty label are left out of the list.
                    if (offeringLabel != null && offeringLabel.length() > 0) {
                        installedOfferingsList += "<li>";
                        installedOfferingsList += AgentUIUtils.escapeSpecialChars(offeringLabel);
                        installedOfferingsList += "</li>";
                    }               
                }
            }
            
            details = "<form>" + profileDes + installedOfferingsList + "</form>";
        }

        // tags are parsed only when there is text
        installedOfferings.setText(details, details.length() > 0, false);
        
        // Null until createContents has run.
        if (sectionParent != null)
            sectionParent.layout();
    }
    
    public void setSelection(IStructuredSelection selection) {
        // We don't care about this
    }

    /**
     * Displays any volumes which are affected due to install and their corresponding available space.
     * The volume information and available space are determined by the profiles which are associated with
     * the packages which will be installed.
     */
    protected void showDiskSpaceInfo() {
        diskspaceTable.removeAll();
        // The table header is never made visible, so this first row acts as the header, and its
        // label widths seed the column widths below.
        TableItem tableItem = new TableItem(diskspaceTable, SWT.NONE);
        tableItem.setText(new String[] { com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_volumeName, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_availableSpace });

        int width1 = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_volumeName);
        int width2 = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_availableSpace);

        List jobs = locationPage.getSelectedProductJobs();
        // With no jobs the table shows only the header row, and the previous height hint and
        // column widths are left unchanged.
        if (jobs == null || jobs.size() == 0) {
            return;
        }
        // A set, so an install location and an Eclipse location on the same volume give a single
        // row; rows appear in set iteration order, not sorted.
        HashSet volumeNames = new HashSet();
        // gather up the set of unique volume names
        for (int i = 0; i < jobs.size(); i++) {
            AbstractJob job = (AbstractJob) jobs.get(i);
            Profile profile = job.getProfile();
            volumeNames.add(PlatformUtils.getLocationDevice(profile.getInstallLocation()));
            if (profile.getEclipseLocation() != null)
                volumeNames.add(PlatformUtils.getLocationDevice(profile.getEclipseLocation()));
        }

        // create one table row for each volume name, along with its available space
        Iterator it = volumeNames.iterator();
        while (it.hasNext()) {
            String driveName = (String) it.next();
            String availableSpace = SpaceInfoUtils.getAvailableSpace(driveName);

            TableItem item = new TableItem(diskspaceTable, SWT.NONE);
            item.setText(new String[] { driveName, availableSpace });

            int width = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, driveName);
            width1 = Math.max(width1, width);

            width = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, availableSpace);
            width2 = Math.max(width2, width);
        }

        // One extra row for the header; for example, two volumes give three rows and a height of
        // three item heights.
        int rowCount = volumeNames.size() + 1;
        GridData data = (GridData) diskspaceTable.getLayoutData();
        // The layout data is changed in place and takes effect at the next layout of the parent.
        data.heightHint = diskspaceTable.getItemHeight() * rowCount;

        TableColumn col1 = diskspaceTable.getColumn(0);
        col1.setWidth(width1);

        TableColumn col2 = diskspaceTable.getColumn(1);
        col2.setWidth(width2);

        diskspaceTable.redraw();
    }

    void updateLocationInfo() {
        showDiskSpaceInfo();
        enableLocationArea(locationPage.getSelection());
    }
    
    /**
     * 
     * @return an IStatus indicating the result of the install location directory validation
     */
    IStatus validateDirectory() {
        // validate the InstallLocation of each job to ensure it's valid
        List selectedJobs = locationPage.getSelectedJobsWithoutAgentJob();
        IStatus status = AgentUtil.validateJobsInstallLocation(selectedJobs);
        // The directory is ok unless the validation reports an error or cancel
        if (StatusUtil.isErrorOrCancel(status))
            isDetailDirectoryOk = false;
        else
            isDetailDirectoryOk = true;
        return status;
    }
    
    /**
     * 
     * @return an IStatus indicating the result of the applicability test of the install location directory
     */
    IStatus checkOfferingApplicability() {
        // Test to see if any of the supported offerings fail the applicability test
        List selectedJobs = locationPage.getSelectedJobsWithoutAgentJob();
        IStatus status = AgentUtil.getOfferingsApplicability(selectedJobs);
        // Only OK or WARNING severity passes here, so an INFO status counts as a failure, unlike
        // validateDirectory, which fails only on error or cancel.
        if (!status.isOK() && (status.getSeverity() != IStatus.WARNING))
            isOfferingApplicabilityOk = false;
        else
            isOfferingApplicabilityOk = true;
        return status;
    }

    /**
     * @return an IStatus telling whether the bit mode of the selected fixes suits the selected profile
     */
    IStatus checkFixApplicability() {
        List selectedJobs = locationPage.getSelectedJobsWithoutAgentJob();
        IStatus status = BitModeUtils.checkFixBitModeSupportedAgainstProfile(
                AgentUtil.getFixesFromJobs((AgentJob[]) selectedJobs.toArray(new AgentJob[selectedJobs.size()])), locationPage.getSelection());
        // Runs after checkOfferingApplicability, so it can only clear the flag that one set.
        if (StatusUtil.isErrorOrCancel(status))
            isOfferingApplicabilityOk = false;
        return status;
    }

    /**
     * Keeps the shared resources location of the selected profile as the agent's, while that may still change.
     */
    void saveSharedResourceLocation() {
        Profile profile = locationPage.getSelection();
        if (profile != null && profile.getCacheLocation() != null && CacheLocationManager.getInstance().isCacheLocationChangeable())
            CacheLocationManager.getInstance().setCacheLocation(profile.getCacheLocation());
    }

    /**
     * Validates the page by ensuring the following:
     * <ul>
     * <li>Vista virtualization location check returns positive</li>
     * <li>All interdependencies are successfully resolved</li>
     * <li>Offering and fix dependencies are accounted for</li>
     * </ul>
     * 
     * @return a non-OK IStatus if validation fails
     */
    IStatus validatePage() {
        // Both flags are cleared first because every check below can return early, and stale
        // errors from an earlier run must not survive.
        hasOfferingFixDependencyError = false; // reset this for each validation
        hasOfferingInterdependencyError = false; // reset this for each validation

        List selectedProductJobs = locationPage.getSelectedProductJobs();
        CicMultiStatus returned_status = Statuses.ST.createMultiStatus();
        IStatus status;
        // Stays false on every early return, and becomes true only after all checks pass.
        isDetailSectionOk = false;
        
        // Order matters: an error or cancel from any check is returned at once, so later checks
        // are skipped and their flags stay false.
        status = AgentUtil.validateVistaVirtualizationLocation(selectedProductJobs, locationPage.getSelectedProductOfferings());
        if (StatusUtil.isErrorOrCancel(status))
            return status;
        returned_status.add(status);

        status = locationPage.getRecommendedProfileStatus(locationPage.getSelection());
        // Set before the early return so callers can tell an interdependency failure apart from
        // the other failures.
        hasOfferingInterdependencyError = StatusUtil.isErrorOrCancel(status);
        if (StatusUtil.isErrorOrCancel(status))
            return status;
        returned_status.add(status);

        if (selectedProductJobs.size() > 0) {
            // Dependency status is looked up only for the profile of the first product job; with
            // no product jobs this check is skipped.
            Profile selectedProfile = (((AgentJob) selectedProductJobs.get(0)).getProfile());
            Map profileDependencyStatusMap = locationPage.getProfileDependencyStatusMap();
            if (profileDependencyStatusMap != null) {
                IStatus dependencyStatus = (IStatus) profileDependencyStatusMap.get(selectedProfile);
                if (dependencyStatus != null) {
                    hasOfferingFixDependencyError = StatusUtil.isErrorOrCancel(dependencyStatus);
                    if (StatusUtil.isErrorOrCancel(dependencyStatus))
                        return dependencyStatus;
                    returned_status.add(dependencyStatus);
                }
            }            
        }  
        isDetailSectionOk = true;
        // With exactly one warning child, that child is returned so its own message shows; with
        // more, the combined status gets a generic multiple-warnings message.
        if (returned_status.matches(IStatus.WARNING)) {
            IStatus[] children = returned_status.getChildren();
            if (children != null && children.length == 1) 
                return children[0];
            returned_status.setMessage( com.ibm.cic.agent.internal.ui.Messages.AgentUI_MultipleWarnings );
        }
        return returned_status;
    }

    boolean isReady() {
        // True once the profile details section has been created.
        if (installedOfferings != null)
            return true;
        return false;
    }
    
    /**
     * Check if the last validation found an offering interdependency error
     */
    boolean hasOfferingInterdependencyError() {
        return hasOfferingInterdependencyError;
    }
    
    /**
     * Check if the last validation found an offering or fix dependency error
     */
    boolean hasOfferingFixDependencyError() {
        return hasOfferingFixDependencyError;
    }
    
    boolean isDetailPageOk() {
        // Each flag is set by a different method (validatePage, validateDirectory,
        // checkOfferingApplicability), so this reflects the latest run of each; all three start
        // false.
        if (isDetailSectionOk && isDetailDirectoryOk && isOfferingApplicabilityOk)
            return true;
        else
            return false;
    }
}
