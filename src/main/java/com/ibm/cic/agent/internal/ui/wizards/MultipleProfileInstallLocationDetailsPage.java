/*
 * Forms the details half of a master/details form, while MultipleProfileInstallLocationPage holds
 * the selection and the jobs. createContents builds the widgets once. Each time the page's
 * selection moves to another profile, selectionChanged refills them, then refreshes the installed
 * list and the volume table and asks the page to validate. User edits to the location and the bit
 * mode go back to the page through its handle methods. The settingDirectory flag keeps text that
 * is filled in from a profile from being reported back as an edit.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.SpaceInfoUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

/**
 * The details of the profile selected on the install location page of a multiple-profile
 * install: its install location (editable for a new profile), its bit mode where the platform
 * has two, the packages already in it, and the free space of the volumes the install uses.
 */
public class MultipleProfileInstallLocationDetailsPage extends AbstractFormPart implements IDetailsPage {

	/**
	 * Supplies the selected profile and the jobs, and receives the location and bit-mode changes.
	 */
	private final MultipleProfileInstallLocationPage locationPage;
	private FormToolkit toolkit;
	/**
	 * Kept so that showInstalledOfferings can lay out again after the form text changes height.
	 */
	private Composite sectionParent;

	private Label installLocationNameText;
	private Text installLocationDirectoryText;
	private Button installLocationButton;
	/**
	 * The label and both radio buttons are created only on a platform with two bit modes and stay
	 * null otherwise; the code tests bits32button to tell which.
	 */
	private Label bitModeLabel;
	private Button bits32button;
	private Button bits64button;
	private FormText installedOfferings;
	private Table diskspaceTable;

	/**
	 * The profile whose details are shown.
	 */
	private Profile shownProfile;

	/**
	 * True while the directory text is set from the profile, so the change is not taken as the
	 * user's.
	 */
	private boolean settingDirectory = false;

	public MultipleProfileInstallLocationDetailsPage(MultipleProfileInstallLocationPage locationPage) {
		this.locationPage = locationPage;
	}

	public void createContents(Composite parent) {
		// The toolkit comes from the managed form, so the part must already be initialized with
		// its form.
		toolkit = getManagedForm().getToolkit();
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 20;
		parent.setLayout(layout);
		sectionParent = parent;

		createInstallLocationArea(parent);

		// Puts the profile details on the left and the disk space on the right, split 60 to 40.
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		toolkit.adapt(sashForm, false, false);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createProfileDetailsSection(sashForm);
		createDiskspaceSection(sashForm);
		// setWeights needs one weight per child, so it must follow the creation of both sections.
		sashForm.setWeights(new int[] { 60, 40 });
	}

	private void createInstallLocationArea(final Composite parent) {
		Composite composite = toolkit.createComposite(parent);
		// Three columns for label, field and Browse button; the name label and the bit-mode
		// composite each span the last two.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		toolkit.createLabel(composite, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installLocationNameLabel);
		installLocationNameText = toolkit.createLabel(composite, ""); //$NON-NLS-1$
		installLocationNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		toolkit.createLabel(composite, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installLocationLabel);
		installLocationDirectoryText = toolkit.createText(composite, null, SWT.BORDER);
		installLocationDirectoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		installLocationDirectoryText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Ignored while a profile's location is being shown, and before any profile is
				// shown.
				if (!settingDirectory && shownProfile != null) {
					// The text shows the path processed for display; the page gets the plain path.
					locationPage.handleInstallLocationChange(TextProcessor.deprocess(installLocationDirectoryText.getText().trim()));
				}
			}
		});

		installLocationButton = toolkit.createButton(composite, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_browseButton, SWT.PUSH);
		// Stays disabled until updateLocationInfo finds that the shown profile is new.
		installLocationButton.setEnabled(false);
		installLocationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
				dialog.setText(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installDialogTitle);
				dialog.setMessage(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installDialogMessage);
				// Opens the dialog at the current location, turned back into a plain path.
				dialog.setFilterPath(TextProcessor.deprocess(installLocationDirectoryText.getText()));
				String directory = dialog.open();
				// Null means the dialog was cancelled, and the location is left as it is.
				if (directory != null) {
					// Fires the modify listener, which passes the location to the page.
					installLocationDirectoryText.setText(TextProcessor.process(directory.trim()));
				}
			}
		});

		if (BitModeUtils.isMultiBitModePlatform()) {
			bitModeLabel = toolkit.createLabel(composite, com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_bitModeLabel);
			Composite bitModeComposite = toolkit.createComposite(composite);
			bitModeComposite.setLayout(new GridLayout(2, false));
			bitModeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			bits32button = createBitModeButton(bitModeComposite, 32);
			bits64button = createBitModeButton(bitModeComposite, 64);
		}
	}

	private Button createBitModeButton(Composite parent, final int bits) {
		final Button button = toolkit.createButton(parent, BitModeUtils.getBitModeText(bits), SWT.RADIO);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both radio buttons report a change; only the one now selected counts.
				if (button.getSelection() && shownProfile != null) {
					// After the page has handled the new mode, the location is read again from the
					// profile and shown without being reported back as an edit.
					locationPage.handleBitModeChange(bits);
					setDirectoryText(shownProfile.getInstallLocation());
				}
			}
		});
		return button;
	}

	private void createProfileDetailsSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
		section.setText(Messages.DetailsPage_title);
		installedOfferings = toolkit.createFormText(section, true);
		section.setClient(installedOfferings);
	}

	private void createDiskspaceSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
		section.setText(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_diskspaceInfo);
		Composite composite = toolkit.createComposite(section);
		composite.setLayout(new GridLayout());
		section.setClient(composite);

		// The table has two unnamed columns, and showDiskSpaceInfo puts the column names in its
		// first row.
		diskspaceTable = toolkit.createTable(composite, SWT.SINGLE | SWT.HIDE_SELECTION);
		diskspaceTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		new TableColumn(diskspaceTable, SWT.LEFT);
		new TableColumn(diskspaceTable, SWT.LEFT);
	}

	private void setDirectoryText(String location) {
		// The finally clause clears the flag even if setText throws, so later user edits are still
		// reported.
		settingDirectory = true;
		try {
			// A profile with no location shows empty text.
			installLocationDirectoryText.setText(location == null ? "" : TextProcessor.process(location)); //$NON-NLS-1$
		} finally {
			settingDirectory = false;
		}
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
		Profile profile = locationPage.getSelection();
		// The profile is read from the page, not from the selection argument; no selection, or the
		// profile already shown, leaves every widget as it is.
		if (profile == null || profile == shownProfile) {
			return;
		}
		shownProfile = profile;
		installLocationNameText.setText(profile.getProfileId());
		setDirectoryText(profile.getInstallLocation());
		if (bits32button != null) {
			// Setting a radio button in code sends no selection event in SWT, so this does not
			// call handleBitModeChange.
			bits32button.setSelection(profile.is32bit());
			bits64button.setSelection(profile.is64bit());
		}
		showInstalledOfferings();
		updateLocationInfo();
		// Validation runs last, once every widget shows the new profile.
		locationPage.validateProfileSelectionChange();
	}

	/**
	 * Shows the shared resources location of the selected profile, its Eclipse location if it
	 * has one, and the packages installed in it.
	 */
	void showInstalledOfferings() {
		// The field is null until createContents has run.
		if (installedOfferings == null) {
			return;
		}
		Profile profile = locationPage.getSelection();
		String details = ""; //$NON-NLS-1$
		if (profile != null) {
			// The text is FormText markup, so paths and labels are escaped.
			StringBuffer buf = new StringBuffer("<form>"); //$NON-NLS-1$
			buf.append("<li>").append(com.ibm.cic.agent.internal.ui.Messages.DetailSection_commonComponentLocation).append(' ') //$NON-NLS-1$
					.append(AgentUIUtils.escapeSpecialChars(profile.getCacheLocation())).append("</li>"); //$NON-NLS-1$
			String eclipseLocation = profile.getEclipseLocation();
			// An Eclipse location is listed only when it is non-empty and the profile is not a new
			// one.
			if (eclipseLocation != null && eclipseLocation.length() > 0 && !profile.isShadow()) {
				buf.append("<li>").append(com.ibm.cic.agent.internal.ui.Messages.SummaryPage_eclipseIDELabel).append(' ') //$NON-NLS-1$
						.append(TextProcessor.process(AgentUIUtils.escapeSpecialChars(eclipseLocation))).append("</li>"); //$NON-NLS-1$
			}
			IOffering[] offerings = AgentUI.getDefault().getAgent().getInstalledOfferings(profile);
			if (offerings.length > 0) {
				buf.append("<p><b>").append(com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installedPackages).append("</b></p>"); //$NON-NLS-1$ //$NON-NLS-2$
				// Sorts the array in place before it is listed.
				SortUtil.sortByNameAndVersion(offerings);
				for (int i = 0; i < offerings.length; i++) {
					String label = AgentUIUtils.getOfferingOrFixLabel(offerings[i]);
					// An offering without a label gets no list item.
					if (label != null && label.length() > 0) {
						buf.append("<li>").append(AgentUIUtils.escapeSpecialChars(label)).append("</li>"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			details = buf.append("</form>").toString(); //$NON-NLS-1$
		}
		// The text is parsed as markup only when it is non-empty, which holds whenever a profile
		// is selected.
		installedOfferings.setText(details, details.length() > 0, false);
		// Lays out all descendants, since the form text may now need a different height.
		sectionParent.layout(true, true);
	}

	/**
	 * Lists each volume that the install and Eclipse locations of the selected jobs' profiles are
	 * on, with its free space. The first row names the columns.
	 */
	void showDiskSpaceInfo() {
		if (diskspaceTable == null) {
			return;
		}
		// The table is rebuilt from scratch on each call, header row first.
		diskspaceTable.removeAll();
		new TableItem(diskspaceTable, SWT.NONE).setText(new String[] {
				com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_volumeName,
				com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_spaceTable_availableSpace });

		// The set keeps each volume once, in first-seen order; for example, two profiles whose
		// install and Eclipse locations all lie on one volume give a single row.
		Set volumeNames = new LinkedHashSet();
		List jobs = locationPage.getSelectedProductJobs();
		// A null job list leaves only the header row.
		for (int i = 0; jobs != null && i < jobs.size(); i++) {
			Profile profile = ((AbstractJob) jobs.get(i)).getProfile();
			volumeNames.add(PlatformUtils.getLocationDevice(profile.getInstallLocation()));
			String eclipseLocation = profile.getEclipseLocation();
			if (eclipseLocation != null && eclipseLocation.length() > 0) {
				volumeNames.add(PlatformUtils.getLocationDevice(eclipseLocation));
			}
		}
		for (Object name : volumeNames) {
			String volume = (String) name;
			new TableItem(diskspaceTable, SWT.NONE).setText(new String[] { volume, SpaceInfoUtils.getAvailableSpace(volume) });
		}
		// Packed after the rows are filled, so each column fits its widest text, the header row
		// included.
		diskspaceTable.getColumn(0).pack();
		diskspaceTable.getColumn(1).pack();
	}

	/**
	 * Refreshes the volume table and allows editing the location only for a new profile.
	 */
	void updateLocationInfo() {
		// The volume table is refreshed even when no profile is selected.
		showDiskSpaceInfo();
		Profile profile = locationPage.getSelection();
		if (profile == null || installLocationDirectoryText == null) {
			return;
		}
		// Only a new profile lets the user change its location or bit mode.
		boolean editable = profile.isShadow();
		installLocationDirectoryText.setEditable(editable);
		installLocationDirectoryText.setEnabled(editable);
		installLocationButton.setEnabled(editable);
		if (bits32button != null) {
			List jobs = locationPage.getProfileProductJobs(profile);
			// Visibility depends on the profile and the offerings of its jobs, and enablement on
			// editability, so an existing profile can show its bit mode disabled.
			boolean bitModeVisible = BitModeUtils.isBitModeApplicable(profile,
					AgentUIUtils.getSelectedProductOfferingArray(jobs));
			bits32button.setEnabled(editable);
			bits64button.setEnabled(editable);
			bitModeLabel.setVisible(bitModeVisible);
			bits32button.setVisible(bitModeVisible);
			bits64button.setVisible(bitModeVisible);
		}
	}
}
