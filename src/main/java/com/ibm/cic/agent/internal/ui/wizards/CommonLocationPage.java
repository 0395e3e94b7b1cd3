/*
 * Builds and drives a wizard page where the user picks the shared cache directory and, when
 * AgentUtil.hasInstallAgentJob finds such a job among the selected jobs, the agent's install
 * directory. Both fields are checked on every edit through status objects, and each check shows an
 * error or a warning in the page's own message slot. Two flags, one per field, let each check mark
 * the page complete only while the other field has no error. The chosen cache location is held in
 * a lazily filled field, shown with its free space in a small table, and handed to
 * CacheLocationManager when the wizard moves on.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.SpaceInfoUtils;
import com.ibm.cic.agent.internal.core.AgentPathValidator;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * Wizard page for the common location, with an optional agent location area built inside the same
 * grid.
 */
public class CommonLocationPage extends AbstractAgentUIWizardPage {

	// Error id for the shared location field error
	public static final CustomMessageWizardPage.ErrorId COMMON_LOCATION_ERROR = new CustomMessageWizardPage.ErrorId();
	/**
	 * Pairs with COMMON_LOCATION_ERROR. The checks clear one slot whenever they set the other, so
	 * only one of them shows at a time.
	 */
	public static final CustomMessageWizardPage.WarningId COMMON_LOCATION_WARNING = new CustomMessageWizardPage.WarningId();
	private Button commonLocationButton;
	private Text commonLocationText;
	private Composite locationComposite;
	private Composite detailsComposite;
	private Table diskspaceTable;
	/**
	 * Null until getEclipseCacheLocation computes it from the selected product jobs. After that it
	 * holds the last common location that passed validation without error.
	 */
	private String eclipseCacheLocation = null;
	/**
	 * Set by the common location checks and read by the agent checks, so that an agent check never
	 * marks the page complete while the common field is in error.
	 */
	private boolean hasCommonLocationError = false;
	/**
	 * Mirror of hasCommonLocationError for the agent field, read by the common location checks
	 * before they call setPageComplete.
	 */
	private boolean hasAgentInstallLocationError = false;

	public CommonLocationPage(FormToolkit toolkit,
			AgentUIWizard wizard,
			String desc) {
		super(toolkit, Messages.InstallLocationPage_title, desc, wizard);	
	}

	public void createControl(Composite parent) {

		// Builds the widgets in this order: warning banner, common location row, optional agent
		// block, disk space table. Setup code and the later listeners rely on this order.
		detailsComposite = getToolkit().createComposite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 5;
		layout.marginHeight = 0;
		layout.marginBottom = 0;
		layout.marginWidth = 0;
		detailsComposite.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		detailsComposite.setLayoutData(gd);

		createWarningArea(detailsComposite);
		createCommonLocationArea(detailsComposite);
		// Without this block, agentLocationText, agentProfile and agentJob stay null. The
		// listeners, setFocus and showDiskSpaceInfo check for null before using them.
		if (AgentUtil.hasInstallAgentJob(getSelectedJobs())) {
						
			// Empty label spanning all three columns of locationComposite, used as vertical
			// spacing before the information box.
			Label separatorLabel = new Label(locationComposite, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData.horizontalSpan = 3;
			separatorLabel.setLayoutData(gridData);

			Composite AgentWarningComp = toolkit.createComposite(locationComposite, SWT.BORDER);
			layout = new GridLayout();
			layout.numColumns = 2;
			AgentWarningComp.setLayout(layout);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData.horizontalSpan = 3;
			AgentWarningComp.setLayoutData(gridData);
			Label warningIcon = toolkit.createLabel(AgentWarningComp, "", SWT.NONE); //$NON-NLS-1$
			warningIcon.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
			warningIcon.setImage(DisplayKeeper.INSTANCE.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
			Label AgentWarningMessage = toolkit.createLabel(AgentWarningComp,
					com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationPage_warningMsg, SWT.WRAP);
			AgentWarningMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Adds the agent label, text field and browse button as the next three-column row of
			// locationComposite, under the information box.
			createInstallLocationArea(locationComposite);
			
			Label separatorLabel2 = new Label(locationComposite, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData.horizontalSpan = 3;
			separatorLabel2.setLayoutData(gridData);
		}


		// Created last, but it must exist before any call to showDiskSpaceInfo, which uses
		// diskspaceTable without a null check.
		createDiskspaceSection(detailsComposite);
		setControl(detailsComposite);

	}

	private void createWarningArea(Composite parent) {
		Composite warningComposite = toolkit.createComposite(parent,
				SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		warningComposite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.horizontalIndent = 5;
		warningComposite.setLayoutData(data);
		Label warningIcon = toolkit.createLabel(warningComposite, "", SWT.NONE); //$NON-NLS-1$
		warningIcon.setLayoutData(new GridData(SWT.NONE,
				SWT.CENTER, false, false));
		warningIcon.setImage(DisplayKeeper.INSTANCE.getDisplay()
				.getSystemImage(SWT.ICON_WARNING));
		Label warningMessage = toolkit.createLabel(warningComposite,
				com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_informationMessage, SWT.WRAP);
		warningMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
						true, false));
	}

	private void createCommonLocationArea(Composite parent) {
		locationComposite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 2;
		locationComposite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.horizontalIndent = 2;
		locationComposite.setLayoutData(data);
		String initialEclipseCacheLocation = ""; //$NON-NLS-1$
		// A failure to compute the initial location leaves the field empty, shows the message in
		// the common error slot and blocks the page until the user enters a valid path.
		try {	
			initialEclipseCacheLocation = getEclipseCacheLocation();
		} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
			setErrorState(COMMON_LOCATION_ERROR, e.getMessage());
			hasCommonLocationError = true;
			setPageComplete(false);
			initialEclipseCacheLocation = ""; //$NON-NLS-1$
		} catch (Exception e) {
			String msg = e.getMessage();
			// Some exceptions carry no message, so toString is used to keep the error slot from
			// showing blank text.
			if (msg == null || msg.trim().length() == 0) {
				msg = e.toString();
			}
			setErrorState(COMMON_LOCATION_ERROR, msg);
			hasCommonLocationError = true;
			setPageComplete(false);
			AgentUI.reportException(e, false);
			initialEclipseCacheLocation = ""; //$NON-NLS-1$
		}
		toolkit.createLabel(locationComposite,
				com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_commonLocationLabel);
		commonLocationText = toolkit.createText(locationComposite, 
				TextProcessor.process(initialEclipseCacheLocation), SWT.BORDER);
		commonLocationText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
				false));
		commonLocationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String directory = ((Text) e.widget).getText();
				// The agent location is checked again after the common one because
				// validateAgentDirectory passes the stored cache location to its install-location
				// check. That stored value changes only when the new common path has no error.
				handleCommonLocationChange(TextProcessor.deprocess(directory.trim()));
				if (CommonLocationPage.this.agentLocationText != null) {
					String agentDirectory = CommonLocationPage.this.agentLocationText.getText().trim();
					checkInitialAgentLocation(TextProcessor.deprocess(agentDirectory));
				}
			}
		});
		commonLocationButton = toolkit.createButton(locationComposite,
				com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_browseButton, SWT.PUSH);
		commonLocationButton.setEnabled(false);
		commonLocationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String directory = UiServices.getInstance().getDirectoryDialog(parent.getShell())
						.title(com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_commonDialogTitle)
						.message(com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_commonDialogMessage)
						.filterPath(TextProcessor.deprocess(commonLocationText.getText())).run();
				// A null result leaves the field unchanged. Otherwise setText fires the modify
				// listener, which validates the chosen directory.
				if (directory != null) {
					commonLocationText.setText(TextProcessor.process(directory
							.trim()));
				}
			}
		});
		boolean enabled = isEditableCommonLocation();
		commonLocationText.setEditable(enabled);
		commonLocationButton.setEnabled(enabled);
	}

	protected void createDiskspaceSection(Composite container) {
		Section spaceSection = toolkit.createSection(container,
				ExpandableComposite.SHORT_TITLE_BAR);
		spaceSection.marginWidth = 0;
		spaceSection.setText(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_diskspaceInfo);
		GridData data1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		spaceSection.setLayoutData(data1);
		Composite spaceComposite = toolkit.createComposite(spaceSection,
				SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginLeft = 0;
		spaceComposite.setLayout(layout);
		spaceSection.setClient(spaceComposite);
		// The toolkit's border style is shared state, so it is switched off only while the table
		// is created and then restored for later widgets.
		int originalBorderStyle = toolkit.getBorderStyle();
		toolkit.setBorderStyle(SWT.NULL);
		int spaceTableStyle = SWT.SINGLE | SWT.HIDE_SELECTION;
		diskspaceTable = toolkit.createTable(spaceComposite, spaceTableStyle);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		// Space for two rows: the header row that showDiskSpaceInfo adds as a normal item, plus
		// one volume row.
		data.heightHint = 2 * diskspaceTable.getItemHeight();
		diskspaceTable.setLayoutData(data);
		TableLayout tableLayout = new TableLayout();
		// Columns split 3:7 with minimum widths of 80 and 150 pixels. showDiskSpaceInfo later sets
		// exact widths directly.
		tableLayout.addColumnData(new ColumnWeightData(3, 80, false));
		tableLayout.addColumnData(new ColumnWeightData(7, 150, false));
		diskspaceTable.setLayout(tableLayout);
		new TableColumn(diskspaceTable, SWT.LEFT, 0);
		new TableColumn(diskspaceTable, SWT.LEFT, 1);
		diskspaceTable.pack();
		toolkit.setBorderStyle(originalBorderStyle);
	}

    /**
     * Get the location to use as the eclipse cache location
     */
	String getEclipseCacheLocation() throws AbstractVariableSubstitution.VariableSubstitutionException {
		// Computed only once. Later calls return the cached value, including any path stored
		// through setEclipseCacheLocation, even if the job selection changes.
		if (this.eclipseCacheLocation == null) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			List jobs = AgentUtil.getSelectedProductAgentJobs(getAgentWizard().getSelectedJobs());
			this.eclipseCacheLocation = CacheLocationManager.getInstance().getEclipseCacheLocation(jobs);
		}
		return this.eclipseCacheLocation;
	}
	
	/**
	 * Same field-state handling as handleCommonLocationChange, but it neither stores the location
	 * nor refreshes the disk table. That lets setFocus and the agent listener re-show the common
	 * field's state without side effects.
	 */
	private void checkInitialCommonLocation(String directory) {
		// Messages and completion state are changed only once the wizard container shows a page,
		// so calls made while the page is still being built do nothing.
		if(!isWizardReady()) return;
		IStatus status = validateCommonDirectory(directory);
		if (StatusUtil.isErrorOrCancel(status)) {
			setPageComplete(false);
			setWarningState(COMMON_LOCATION_WARNING, null);
			setErrorStateWithStatus(COMMON_LOCATION_ERROR, status);
			hasCommonLocationError = true;
			return;
		} else if (status.matches(IStatus.WARNING)) {
			// A warning still allows completion, but only if the agent field has no error. For
			// example, with hasAgentInstallLocationError true the page stays incomplete here.
			setPageComplete(!hasAgentInstallLocationError);
			setWarningStateWithStatus(COMMON_LOCATION_WARNING, status);
			setErrorState(COMMON_LOCATION_ERROR, null);
			hasCommonLocationError = false;
		} else {
			setPageComplete(!hasAgentInstallLocationError);
			setWarningState(COMMON_LOCATION_WARNING, null);
			setErrorState(COMMON_LOCATION_ERROR, null);
			hasCommonLocationError = false;
		}
	}

	/**
	 * Runs on every edit of the common field. It validates the path, updates the messages and
	 * flags, and only on success stores the path and redraws the disk space table.
	 */
	void handleCommonLocationChange(String directory) {
		if(!isWizardReady()) return;
		IStatus status = validateCommonDirectory(directory);
		if (StatusUtil.isErrorOrCancel(status)) {
			setPageComplete(false);
			setWarningState(COMMON_LOCATION_WARNING, null);
			setErrorStateWithStatus(COMMON_LOCATION_ERROR, status);
			hasCommonLocationError = true;
			return;
		} else if (status.matches(IStatus.WARNING)) {
			setPageComplete(!hasAgentInstallLocationError);
			setWarningStateWithStatus(COMMON_LOCATION_WARNING, status);
			setErrorState(COMMON_LOCATION_ERROR, null);
			hasCommonLocationError = false;
		} else {
			setPageComplete(!hasAgentInstallLocationError);
			setWarningState(COMMON_LOCATION_WARNING, null);
			setErrorState(COMMON_LOCATION_ERROR, null);
			hasCommonLocationError = false;
		}
		// Reached only for OK or warning results, so a path with an error never becomes the cache
		// location that nextPage saves.
		setEclipseCacheLocation(directory);
		showDiskSpaceInfo();
	}

	/**
	 * @return true if we allow the user to edit the common location
	 */
	boolean isEditableCommonLocation() {
		return AgentUI.getDefault().isEclipseCacheChangeable();
	}
	
	/**
	 * Use this verify wizard is ready to accept function call like
	 * page.setErrorState(...) etc.
	 * 
	 * @return true if the container is ready to be accessed
	 */
	private boolean isWizardReady() {
		// The container's current page is null until the wizard is displayed.
		if (this.getWizard().getContainer().getCurrentPage() != null) return true;
		return false;
	}

	/**
	 * Saves the cache location to CacheLocationManager when leaving the page. A substitution
	 * failure is shown in the common error slot and not thrown.
	 */
	public void nextPage() {
		try {
			saveEclipseCacheLocation();
		} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
			setErrorState(COMMON_LOCATION_ERROR, e.getMessage());
		}
	}

	private void saveEclipseCacheLocation() throws AbstractVariableSubstitution.VariableSubstitutionException {
		String location = getEclipseCacheLocation();
		CacheLocationManager.getInstance().setCacheLocation(location);
	}

	void setEclipseCacheLocation(String location) {
		this.eclipseCacheLocation = location;
	}

	/**
	 * Re-runs both checks each time the page gains focus. The agent check is skipped while the
	 * common field is in error, so the common error keeps the page incomplete.
	 */
	protected void setFocus() {
		if (commonLocationText != null) {
			String commonLocation = commonLocationText.getText().trim();
			checkInitialCommonLocation(TextProcessor.deprocess(commonLocation));
		}
		if (!hasCommonLocationError && agentLocationText != null) {
			String initialAgentLocation = agentLocationText.getText().trim();
			checkInitialAgentLocation(TextProcessor.deprocess(initialAgentLocation));
		}
		showDiskSpaceInfo();
	}

	/**
	 * The page is shown only when the cache location may be changed and the agent is not portable.
	 * If either condition fails, the page is skipped.
	 */
	public boolean shouldSkip() {
		return (isEditableCommonLocation() && !Agent.getInstance()
				.isPortable()) ? false : true;
	}

	/**
	 * Rebuilds the table from scratch. Row one holds the column titles, row two the cache
	 * location's volume, and an optional row three the agent's volume when it differs.
	 */
	protected void showDiskSpaceInfo() {
		diskspaceTable.removeAll();
		TableItem tableItem = new TableItem(diskspaceTable, SWT.NONE);
        tableItem.setText(
        		new String[] {com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_volumeName, 
        		com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_availableSpace});

        // Starting widths fit the titles. Each later row can only widen a column, through
        // Math.max.
        int width1 = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable,
        		com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_volumeName);
    	int width2 = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable,
    			com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_availableSpace);
        
    	String volumeName;
		try {
			// Both the device name and its free space come from the current cache location, which
			// getEclipseCacheLocation may compute on first use.
			volumeName = PlatformUtils.getLocationDevice(getEclipseCacheLocation());
	        String availableSpace = SpaceInfoUtils.getAvailableSpace(volumeName);
	        TableItem item = new TableItem(diskspaceTable, SWT.NONE);
	        item.setText(new String[] {TextProcessor.process(volumeName), availableSpace});
	        
	        // check if the new volume name need to change the width of the first column
	        // or the width of the second column
	        int width = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, volumeName);
	        width1 = Math.max(width1, width);
	
	        width = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, availableSpace);
        	width2 = Math.max(width2, width);
        	if (this.agentProfile != null) {
        		String agentLocationVolumeName = PlatformUtils.getLocationDevice(agentProfile.getInstallLocation());
        		// On Windows the names are compared ignoring case, so two device names that differ
        		// only in letter case count as one volume and get one row.
        		boolean sameVolumeName = volumeName.equals(agentLocationVolumeName);
        		if (Platform.OS_WIN32.equals(Platform.getOS())) {
        			sameVolumeName = volumeName.equalsIgnoreCase(agentLocationVolumeName);
        		}

    			if (!sameVolumeName) {
					String agentAvailableSpace = SpaceInfoUtils
							.getAvailableSpace(agentLocationVolumeName);
					TableItem item2 = new TableItem(diskspaceTable, SWT.NONE);
					item2
							.setText(new String[] {
									TextProcessor.process(agentLocationVolumeName),
									agentAvailableSpace });
			        width = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, agentLocationVolumeName);
			        width1 = Math.max(width1, width);
        	
			        width = AgentUIUtils.calculateSpaceTableColumnWidth(diskspaceTable, agentAvailableSpace);
		        	width2 = Math.max(width2, width);
    			} 
	        			
        	}
		} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
			setErrorState(COMMON_LOCATION_ERROR, e.getMessage());
			setPageComplete(false);
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null || msg.trim().length() == 0) {
				msg = e.toString();
			}
			setErrorState(COMMON_LOCATION_ERROR, msg);
			setPageComplete(false);
			AgentUI.reportException(e, true);
		}
        
        // Column widths are set explicitly after the rows are filled, then the table is packed and
        // its enclosing forms are reflowed so a changed row count can be laid out.
        TableColumn col1 = diskspaceTable.getColumn(0);
		col1.setWidth(width1);
        TableColumn col2 = diskspaceTable.getColumn(1);
        col2.setWidth(width2);
        diskspaceTable.pack();
        diskspaceTable.redraw();
        reflowFor(diskspaceTable);
	}

    /**
     * Reflows this page and its enclosing forms up to the first scrolled comp.
     */
	protected void reflowFor(Control c) {
		// Walks up from the control's parent, laying out each composite. It stops at the first
		// SharedScrolledComposite, checked before layout, or the first ScrolledForm, checked after
		// moving up, and reflows that one.
		Composite parent = c.getParent();
		while (parent != null) {
			if (parent instanceof SharedScrolledComposite) {
				SharedScrolledComposite scrolledComp = (SharedScrolledComposite) parent;
				scrolledComp.reflow(true);
				break;
			}
			parent.layout();
			parent = parent.getParent();
			if (parent != null && parent instanceof ScrolledForm) {
				((ScrolledForm)parent).reflow(true);
				break;
			}
		}
	}

	/**
	 * Validate the common directory. If the result is a warning with a single
	 * child status, that child is returned on its own.
	 * 
	 */
	IStatus validateCommonDirectory(String directory) {
		// Null or empty input skips all checks and returns the enter-directory error from the end
		// of this method.
		if (directory != null && directory.length() != 0) {
			CicMultiStatus status = Statuses.ST.createMultiStatus(
					com.ibm.cic.common.core.utils.Messages.MultipleWarnings);
	
			// Check if the directory name is platform valid
			IStatus fileNameStatus = PlatformUtils.validatePath(directory);
			// Path syntax is checked first. Its error is rewrapped with the page's own message
			// prefix and plug-in id, while later errors are returned as they are.
			if (StatusUtil.isErrorOrCancel(fileNameStatus)) {
				return new Status(
						IStatus.ERROR,
						"com.ibm.cic.agent.ui", //$NON-NLS-1$
						-1,
						com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_invalidCommonDirectory + " " + fileNameStatus.getMessage(), //$NON-NLS-1$
						null);
			}
			// Results that are not errors are collected so that warnings from several checks can
			// be reported together.
			status.add(fileNameStatus);
			
			// check permission
			IStatus permStatus = AgentUtil.validateCommonDirectoryPermissions(directory);
			if (StatusUtil.isErrorOrCancel(permStatus)) {
				return permStatus;
			}
			status.add(permStatus);
			
			IOffering[] ofs = getSelectedProductOfferings();
			IStatus cacheLocationStatus = AgentUtil.validateCacheLocation(
					getSelectedJobs(), directory, ofs);
			if (StatusUtil.isErrorOrCancel(cacheLocationStatus)) {
				return cacheLocationStatus;
			}
			status.add(cacheLocationStatus);

			IStatus vistaLocationStatus = AgentUtil
					.validateVistaVirtualizationLocation(directory,
							getSelectedProductOfferings());
			if (StatusUtil.isErrorOrCancel(vistaLocationStatus)) {
				return vistaLocationStatus;
			}
			status.add(vistaLocationStatus);
			// A combined warning with exactly one child is returned as that child, and then the
			// symbolic link check below is not run.
			if (status.matches(IStatus.WARNING)) {
				IStatus[] children = status.getChildren();
				if (children != null && children.length == 1) {
					return children[0];
				}
				
			} 
			
			// The symbolic link check has no early return for errors. Its result is only added to
			// the combined status.
			status.add(AgentPathValidator.checkSymbolicLinks(directory));
			
			return status;
		}
		return new Status(
				IStatus.ERROR,
				"com.ibm.cic.agent.ui", //$NON-NLS-1$
				-1,
				com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_enterCommonDirectory, null);
	}
	
	/*
	 * Fails the page validation when the common directory has an error or is cancelled
	 */
	@Override
    public void validatePage() throws AbstractCicWizardPage.ValidationFailed {

       // Re-validates the field text with bidi markers removed. Warnings pass; an error or cancel
       // throws ValidationFailed carrying the status message.
       String directory = TextProcessor.deprocess(commonLocationText.getText().trim());
       IStatus status = validateCommonDirectory(directory);
       if (!status.matches(IStatus.ERROR) && !status.matches(IStatus.CANCEL)) return;
       throw new AbstractCicWizardPage.ValidationFailed(status.getMessage());
    }
	
	/**
	 * Message slots for the agent install field, kept separate from the common location slots so
	 * each field's message can be cleared on its own.
	 */
	public static final CustomMessageWizardPage.ErrorId AGENT_INSTALL_LOCATION_ERROR = new CustomMessageWizardPage.ErrorId();
	public static final CustomMessageWizardPage.WarningId AGENT_INSTALL_LOCATION_WARNING = new CustomMessageWizardPage.WarningId();
	private Button agentLocationButton;
	private Text agentLocationText;
	/**
	 * Set by createNewProfile from the first selected job with an agent offering. It supplies the
	 * supported locales and the maximum path length.
	 */
	private IOffering agentOffering;
	/**
	 * Null when no selected job carries an agent offering.
	 */
	private Profile agentProfile;
	private AbstractJob agentJob; // one of selected jobs of getSelectedJobs()
	/**
	 * When true, the agent field and its browse button are disabled and an existing agent profile
	 * is reused instead of replaced.
	 */
	private boolean hasAgentInstalled;

	private void createInstallLocationArea(Composite parent) {
		
		// The profile is created and selected before the text field exists, because the field's
		// initial text comes from the profile's install location.
		agentProfile = createNewProfile(getSelectedJobs());
		Profile.setLicenseProfileInstallLocation(agentProfile);
		setSelection(agentProfile);

		toolkit.createLabel(parent, com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationPage_locationLabel);
		String initialLocation = ""; //$NON-NLS-1$
		// With no agent profile the field starts empty.
		if (agentProfile != null) {
			initialLocation = agentProfile.getInstallLocation();
		}
		agentLocationText = toolkit.createText(parent, TextProcessor.process(initialLocation), SWT.BORDER);
		agentLocationText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		if(hasAgentInstalled) {
			agentLocationText.setEnabled(false);
		}
		agentLocationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String directory = ((Text)e.widget).getText();
				String commonDirectory = commonLocationText.getText().trim();
				// The common field is checked first and the agent field second, so the final
				// setPageComplete call comes from the agent handling, which reads
				// hasCommonLocationError.
				checkInitialCommonLocation(TextProcessor.deprocess(commonDirectory));
				handleAgentLocationChange(TextProcessor.deprocess(directory.trim()));
			}
		});
		agentLocationButton = toolkit.createButton(parent, com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationPage_browseButton, SWT.PUSH);
		if(hasAgentInstalled) {
			agentLocationButton.setEnabled(false);
		}
		agentLocationButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Uses the common dialog title with the agent-specific message, starting at the
                // current agent path.
                String directory = UiServices.getInstance().getDirectoryDialog(parent.getShell()).title(com.ibm.cic.agent.internal.ui.Messages.CommonLocationPage_commonDialogTitle).message(com.ibm.cic.agent.internal.ui.Messages.AgentInstallLocationDlg_msg)
                        .filterPath(TextProcessor.deprocess(agentLocationText.getText()))
                        .run();
                if (directory != null) {
                   agentLocationText.setText(TextProcessor.process(directory.trim()));
                }
            }
        });

	}


	/**
	 * Finds the agent job among the given jobs and returns the agent profile,
	 * creating a new one if none exists.
	 * If there is no agent offering among the jobs, then return null.
	 * 
	 * @param jobs
	 */
	@SuppressWarnings("rawtypes")
	Profile createNewProfile(List jobs) {
		// Null or empty job lists produce no profile.
		if (jobs == null || jobs.size() == 0) return null;
		Agent agent = AgentUI.getDefault().getAgent();
		// The first job whose offering is an agent offering wins. Its offering and job are kept in
		// fields for later validation and profile updates.
		for(int i = 0; i < jobs.size(); i++) {
			AbstractJob job = (AbstractJob) jobs.get(i);
			IOffering offering = job.getOffering();
			if (offering != null && agent.isAgentOffering(offering)) {
				this.agentOffering = offering;
				this.agentJob = job;
				break;
			}
		}
		if (this.agentOffering == null) return null;
		// Profile choice: with no existing agent profile a new one is made for the job. An
		// existing one is kept only if the agent is installed; otherwise it is deleted and
		// rebuilt.
		hasAgentInstalled = InstallAgentUtils.hasAgentInstalled();
		Profile profile = agent.getAgentProfile();
		if (profile == null) {
			profile = AgentUtil.makeNewIMProfileForJob(agentJob);
		} else if (!hasAgentInstalled){ // the existing profile is only kept when the agent is installed
			agent.deleteProfile(profile);
			profile = AgentUtil.makeNewIMProfileForJob(agentJob);
		}
		return profile;
	}

	/**
	 * Sets the given profile as the selected profile.
	 */
	@SuppressWarnings("unchecked")
	void setSelection(Profile profile) {
		// Clears the shared profile list and the profile-to-languages map, so afterwards they hold
		// at most this one profile.
		List profilesList = getAgentProfileList();
		profilesList.clear();
		Map profileLocaleLangs = getProfileLocalLanguagesMap();
		profileLocaleLangs.clear();
		if (profile != null) {
			profilesList.add(profile);
			Set supportedLangSet = OfferingProperty.getSupportedLocales(this.agentOffering);
			String supportedLangString = ProfileLanguageUtils.convertCodeSetToString(supportedLangSet);
			String currentLocaleLangs = profile.getData("cic.selector.nl"); //$NON-NLS-1$
			// Languages come from the profile's stored "cic.selector.nl" value when it is
			// non-empty, and otherwise from the agent offering's supported locales turned into a
			// string.
			if (currentLocaleLangs == null || currentLocaleLangs.length() == 0) {
				profileLocaleLangs.put(profile, supportedLangString);
			} else {
				profileLocaleLangs.put(profile, currentLocaleLangs);
			}
			updateJobsProfile(profile);
		}
	}

	/**
	 * Updates the agent job with the new profile.
	 */
	private void updateJobsProfile(Profile profile) {
		if (this.agentOffering != null) {
			// Starts at Integer.MAX_VALUE and is lowered to the offering's limit. For example, a
			// limit of 100 gives 100.
			int length = Integer.MAX_VALUE;
			int pathLength = PlatformUtils.getMaxInstallLocationLengthForOffering(this.agentOffering);
			if (pathLength < length) {
				length = pathLength;
			}
			profile.setMaxInstallLocationLength(length);
		}
		// The agent job is pointed at the selected profile so job-based checks see its install
		// location.
		if (this.agentJob != null) {
			this.agentJob.setProfile(profile);
		}
	}
	
	/**
	 * Validates the agent path without writing it into the profile. Used after common-location
	 * edits and on focus, where the agent field itself has not changed.
	 */
	private void checkInitialAgentLocation(String location) {
		if(!isWizardReady()) return;
		IStatus status = validateAgentDirectory(location);
		if (StatusUtil.isErrorOrCancel(status)) {
			this.setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, status);
			this.setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, null);
			setPageComplete(false);
			hasAgentInstallLocationError = true;
		} else if (status.matches(IStatus.WARNING)) {
			this.setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, null);
			this.setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, status);
			setPageComplete(!hasCommonLocationError);
			hasAgentInstallLocationError = false;
		} else {
			this.setErrorState(AGENT_INSTALL_LOCATION_ERROR, null);
			this.setWarningState(AGENT_INSTALL_LOCATION_WARNING, null);
			setPageComplete(!hasCommonLocationError);
			hasAgentInstallLocationError = false;
		}
	}
	
	/**
	 * Writes the path into the profile first, then validates it. Either failure shows the agent
	 * error, blocks the page and returns before the disk table is refreshed.
	 */
	void handleAgentLocationChange(String directory) {
		CicMultiStatus status = Statuses.ST.createMultiStatus(
				com.ibm.cic.common.core.utils.Messages.MultipleWarnings);
		IStatus setInstallLocationStatus = setAgentInstallLocation(directory);
		if (StatusUtil.isErrorOrCancel(setInstallLocationStatus)) {
			this.setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, setInstallLocationStatus);
			this.setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, null);
			setPageComplete(false);
			hasAgentInstallLocationError = true;
			return;
		}
		status.add(setInstallLocationStatus);
		
		IStatus validationStatus = validateAgentDirectory(directory);
		if (StatusUtil.isErrorOrCancel(validationStatus)) {
			this.setErrorStateWithStatus(AGENT_INSTALL_LOCATION_ERROR, validationStatus);
			this.setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, null);
			setPageComplete(false);
			hasAgentInstallLocationError = true;
			return;
		}
		status.add(validationStatus);

		// An exact warning severity shows a single warning unwrapped, or several together. Any
		// other non-error result clears the warning slot.
		if (status.getSeverity() == IStatus.WARNING) {
			IStatus[] children = status.getChildren();
			if (children != null && children.length == 1) {
				this.setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, children[0]);
			} else {
				this.setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, status);
			}
		} else {
			this.setWarningStateWithStatus(AGENT_INSTALL_LOCATION_WARNING, null);
		}
		this.setErrorState(AGENT_INSTALL_LOCATION_ERROR, null);
		setPageComplete(!hasCommonLocationError);
		hasAgentInstallLocationError = false;

		// Refreshes the table so a row for the agent's volume appears or disappears as the
		// location changes.
		showDiskSpaceInfo();
	}

	private IStatus setAgentInstallLocation(String location) {
		String oldLocation = agentProfile.getInstallLocation();
		// An unchanged path returns OK without marking the profile for requalification.
		if (oldLocation.equals(location)) {
			return Status.OK_STATUS;
		}
		IStatus status = agentProfile.setInstallLocation(location);
		// Only a location the profile accepted triggers requalification and updates the license
		// profile's install location.
		if (!StatusUtil.isErrorOrCancel(status)) {
			agentProfile.setNeedsRequalification();
			Profile.setLicenseProfileInstallLocation(agentProfile);
		}
		return status;
	}

	/**
	 * Validate the agent install directory. If the result is a warning with a
	 * single child status, that child is returned on its own.
	 * 
	 */
	private IStatus validateAgentDirectory(String directory) {
		// With no agent job there is nothing to validate, so the empty combined status is
		// returned.
		CicMultiStatus return_status = Statuses.ST.createMultiStatus();
		if (this.agentJob == null) {
			return return_status;
		}
		
		List<AbstractJob> agentJobList = new ArrayList<AbstractJob>();
		agentJobList.add(this.agentJob);
		
		// Check location on disk
		String commonLocation = null;
		// If substitution fails, commonLocation stays null and is still passed to the
		// install-location check.
		try {
			commonLocation = getEclipseCacheLocation();
		} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
			// commonLocation stays null
		}
		// Checks run in the order install location, offering applicability, then Vista
		// virtualization, each on the single agent job. The first error or cancel is returned
		// alone.
		IStatus verifyStatus = AgentUtil.validateJobsInstallLocation(agentJobList, commonLocation);
		if(StatusUtil.isErrorOrCancel(verifyStatus)) {
			return verifyStatus;
		}
		return_status.add(verifyStatus);
		
		// check offering applicability
		verifyStatus = AgentUtil.getOfferingsApplicability(agentJobList);
		if (StatusUtil.isErrorOrCancel(verifyStatus)) {
			return verifyStatus;
		}
		return_status.add(verifyStatus);
		
		// check Vista virtualization location
		verifyStatus = AgentUtil.validateVistaVirtualizationLocation(agentJobList, new IOffering[] {this.agentOffering});
		if (StatusUtil.isErrorOrCancel(verifyStatus)) {
			return verifyStatus;
		}
		return_status.add(verifyStatus);

		// A single warning is returned unwrapped. Several warnings stay combined under the
		// multiple-warnings message.
		if (return_status.matches(IStatus.WARNING)) {
			IStatus[] children = return_status.getChildren();
			if (children != null && children.length == 1) {
				return children[0];
			}
			return_status.setMessage(com.ibm.cic.common.core.utils.Messages.MultipleWarnings);
		}
		return return_status;
	}
	
}
