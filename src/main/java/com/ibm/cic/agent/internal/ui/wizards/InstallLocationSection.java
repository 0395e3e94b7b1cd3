/*
 * Lets the user choose where to install: one button shows the single profile that would be created
 * for the selected product jobs, the other shows the agent's existing profiles, and a tree lists
 * them with name, location and, on multi-bit-mode platforms, bit-mode columns. setInput drives the
 * flow. When the job list changes or the last recommendation failed, it asks the owning page to
 * recompute recommended profiles, sets the buttons and locationType, fills the viewer and selects
 * a default row. locationType is the shared state read by the content provider, the row colouring
 * and primeSelection, so it must be set before each refresh.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.ProductProfileFilter;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.parts.IFormContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class InstallLocationSection extends TreeMasterPart {

	/**
	 * Values held in locationType; with NONE the content provider returns no rows.
	 */
	public static final int				LOCATION_TYPE_NONE	= 0;

	public static final int				LOCATION_TYPE_EXISTING	= 1;

	public static final int				LOCATION_TYPE_NEW	= 2;

	/**
	 * Flat list whose rows depend only on locationType and ignore the viewer input, so calling
	 * refresh() after changing locationType is enough to swap the rows; no element has children.
	 */
	class ProfileContentProvider implements ITreeContentProvider {
		public void dispose() {
		}

		public Object[] getChildren(Object parentElement) {
			return new Object[0];
		}

		public Object[] getElements(Object inputElement) {

			Profile[] profiles = (Profile[]) null;

			// NEW mode shows one row, the profile currently held in newProfile, which
			// createNewProfile leaves unchanged when it is given no jobs.
			if (locationType == LOCATION_TYPE_NEW) {
				profiles = new Profile[] { getNewProfile() };
			} else {
				if (locationType == LOCATION_TYPE_EXISTING) {

					// EXISTING mode starts from every profile the agent knows; the
					// ProductProfileFilter added in configureViewer is then applied to what is
					// shown.
					profiles = AgentUI.getDefault().getAgent().getProfiles();

				} else {

					// Clear the table
					profiles = new Profile[0];
				}
			}
			return profiles;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
	}

	/**
	 * Connects to the shared agent label provider in its constructor and creates a disabled
	 * colour, so dispose must run to disconnect and release that colour.
	 */
	class ProfileLabelProvider extends LabelProvider implements ITableLabelProvider,
			ITableColorProvider, ITableFontProvider {

		private Color						disabledColor;

		private AgentUILabelProvider	agentLabelProvider		= AgentUI.getDefault().getLabelProvider();

		public ProfileLabelProvider(Display display) {
			super();
			agentLabelProvider.connect(this);
			disabledColor = CommonUIUtils.createDisabledColor(display);
		}

		/*
		 * Disconnect from the agent label provider and dispose of the disabled color
		 * 
		 * @see
		 * org.eclipse.jface.viewers.LabelProvider#dispose()
		 */
		public void dispose() {
			super.dispose();
			agentLabelProvider.disconnect(this);
			disabledColor.dispose();
		}

		/*
		 * Return null to be the default background color
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITableColorProvider#getBackground(java.lang.Object,
		 * int)
		 */
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		// columns:
		// col 1: name
		// col 2: install location
		// col 3: bit mode
		public Image getColumnImage(Object element, int columnIndex) {
			switch (columnIndex) {
				case 0:
					return getImage(element);
				default:
					return null;
			}
		}

		/**
		 * Column 0 returns before the switch, so the switch handles column 1 (install location,
		 * passed through TextProcessor for bidirectional display) and column 2 (bit mode);
		 * non-Profile elements get an empty string in those columns.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return getText(element);
			}
			String s = ""; //$NON-NLS-1$
			if (element instanceof Profile) {

				Profile profile = (Profile) element;
				switch (columnIndex) {
					case 0:
						s = getText(element);
						break;
					case 1:
						s = TextProcessor.process(profile.getInstallLocation());
						break;
					case 2:
						s = getBitModeText(element);
						break;
					default:;
				}
			}
			return s;
		}

		public Font getFont(Object element, int columnIndex) {
			return null;
		}

		/*
		 * If creating a new location, all profiles are active, otherwise, profiles that
		 * are not recommended are displayed as inactive
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITableColorProvider#getForeground(java.lang.Object,
		 * int)
		 */
		public Color getForeground(Object element, int columnIndex) {
			if (locationType == LOCATION_TYPE_EXISTING) {
				if (element instanceof Profile) {
					if (isRecommendedProfile((Profile) element)) {
						return null;
					}
				}
				// Reached in EXISTING mode for profiles that are not recommended and for any
				// element that is not a Profile.
				return disabledColor;
			}
			return null;
		}

		public Image getImage(Object element) {
			if (element instanceof Profile) {
				return agentLabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
			} else if (element instanceof IOffering) {
				return agentLabelProvider.getOfferingImage((IOffering) element);
			}
			return null;
		}

		public String getText(Object element) {
			if (element instanceof Profile) {
				return ((Profile) element).getProfileId();
			} else if (element instanceof IOffering) {
				return ((IOffering) element).getName();
			}
			return super.getText(element);
		}

		/**
		 * The cell stays blank unless BitModeUtils finds bit mode applicable to this profile given
		 * the page's selected product offerings.
		 */
		private String getBitModeText(Object element) {
			if (element instanceof Profile) {
				Profile profile = (Profile) element;
				if (BitModeUtils.isBitModeApplicable(profile, locationPage.getSelectedProductOfferings())) {
					return BitModeUtils.getBitModeText(profile);
				}
			}
			return ""; //$NON-NLS-1$
		}

	}

	/**
	 * Matches by reference against the page's current recommended profiles, so only the same
	 * Profile instances count; with no recommended profiles every profile is treated as not
	 * recommended.
	 */
	private boolean isRecommendedProfile(Profile profile) {
		Profile[] profiles = locationPage.getRecommendedProfiles();
		for (int i = 0; i < profiles.length; i++) {
			if (profiles[i] == profile) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sorts recommended profiles first, then by profile id.
	 */
	private class ProfileSorter extends ViewerSorter {

		/**
		 * Category 0 (recommended) sorts before 1; e.g. recommended versus not recommended gives 0
		 * - 1 = -1. Within a category, profiles are ordered by id with the sorter's comparator,
		 * and other elements fall back to the default comparison.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			int cat1 = category(e1);
			int cat2 = category(e2);

			if (cat1 != cat2) {
				return cat1 - cat2;
			}
			
			if (e1 instanceof Profile && e2 instanceof Profile) {
				String label1 = ((Profile) e1).getProfileId();
				String label2 = ((Profile) e2).getProfileId();
				return getComparator().compare(label1, label2);
			}
			
			return super.compare(viewer, e1, e2);
		}

		public int category(Object element) {
			if (element instanceof Profile && isRecommendedProfile((Profile) element)) {
				return 0;
			} else {
				return 1;
			}
		}

	}

	/**
	 * Last job list accepted by setInput, compared with equals so that an identical list does not
	 * trigger recalculation.
	 */
	private List							currentInput		= new ArrayList();

	private Button							existingLocationButton;

	private Button							newLocationButton;
	
	/**
	 * Owning page: source of selected jobs, offerings and recommended profiles, and target of
	 * selection resets.
	 */
	private InstallLocationPage		locationPage;

	/**
	 * One of the LOCATION_TYPE_* values; it is NONE (0) until configureLocationButtons or a button
	 * handler sets it.
	 */
	private int								locationType;

	/**
	 * Profile built for the selected offerings; it is the only row in NEW mode and the one
	 * primeSelection selects there.
	 */
	private Profile							newProfile;

	/**
	 * Viewer built in createTreeViewer; getTreeViewer and primeSelection use this field.
	 */
	private TreeViewer						treeViewer;

	/**
	 * Status of the last recommended-profile calculation; while it is not OK, setInput
	 * recalculates even for an unchanged job list.
	 */
	private IStatus getRecommendedProfileStatus = Status.OK_STATUS;

	public InstallLocationSection(IFormContext context, Composite parent, InstallLocationPage locationPage) {

		super(context, parent, 4096, new String[0], 512);
		this.locationPage = locationPage;
		// Installs the providers, sorter, filter and columns on the tree part's viewer once
		// locationPage is available.
		configureViewer(getTreePart().getTreeViewer());

		getSection().setText(Messages.InstallLocationSection_header);
	}

	/**
	 * Enables each button according to whether it has something to show, then picks locationType.
	 * With recommended profiles the choice is EXISTING, unless no recommended profile matches the
	 * selected jobs and a new profile could be built, in which case it is NEW. Without recommended
	 * profiles it is NEW if a new profile exists, otherwise EXISTING if any product profile
	 * exists, otherwise NONE with neither button selected.
	 */
	private void configureLocationButtons() {

		// The local variable shadows the field: for an empty job list it is null even if the field
		// still holds an earlier profile, while for non-empty jobs the field is also replaced.
		Profile newProfile = createNewProfile(locationPage.getSelectedProductJobs());
		Profile[] profiles = AgentUI.getDefault().getAgent().getProfiles();

		if (newProfile == null) {
			newLocationButton.setEnabled(false);
		} else {
			newLocationButton.setEnabled(true);
		}

		if (!hasProductProfile(profiles)) {
			existingLocationButton.setEnabled(false);
		} else {
			existingLocationButton.setEnabled(true);
		}

		Profile[] recommendedProfiles = locationPage.getRecommendedProfiles();
		if (recommendedProfiles.length > 0) {

			Profile recommendedProfile = getRecommendedProfileFromSelectedJobs(recommendedProfiles);
			if (recommendedProfile == null && newProfile != null) {

				locationType = LOCATION_TYPE_NEW;
				newLocationButton.setSelection(true);
				existingLocationButton.setSelection(false);

			} else {
				
				locationType = LOCATION_TYPE_EXISTING;				
				existingLocationButton.setSelection(true);
				newLocationButton.setSelection(false);
			}

		} else {

			if (newProfile != null) {
				locationType = LOCATION_TYPE_NEW;
				newLocationButton.setSelection(true);
				existingLocationButton.setSelection(false);
			} else {
				if (hasProductProfile(profiles)) {
					locationType = LOCATION_TYPE_EXISTING;
					existingLocationButton.setSelection(true);
					newLocationButton.setSelection(false);
				} else {
					locationType = LOCATION_TYPE_NONE;
					existingLocationButton.setSelection(false);
					newLocationButton.setSelection(false);
				}
			}
		}
	}

	/**
	 * True as soon as a profile of kind "product" or "existingEclipse" is found; a null or empty
	 * array gives false.
	 */
	private boolean hasProductProfile(Profile[] profiles) {
		
		if (profiles == null || profiles.length == 0) {
			return false;
		}
		
		for (int i = 0; i < profiles.length; i++) {
			Profile profile = profiles[i];
			if (profile.getProfileKind().equals("product") || profile.getProfileKind().equals("existingEclipse")) { //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
		}

		return false;
	}

	/**
	 * Because locationType is still NONE here, the closing setInput(null) leaves the tree empty
	 * until setInput supplies jobs.
	 */
	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);

		viewer.setLabelProvider(new ProfileLabelProvider(viewer.getControl().getDisplay()));
		
		viewer.setContentProvider(new ProfileContentProvider());
		
		viewer.setSorter(new ProfileSorter());
		
		viewer.addFilter(new ProductProfileFilter());
		

		createColumns(viewer);

		viewer.setInput(null);
	}

	/**
	 * With a TableLayout, the width value serves as both the weight and the minimum pixel width of
	 * a ColumnWeightData; only a null layout sets a fixed width.
	 */
	private TreeColumn createColumn(Tree tree, String name, TableLayout tableLayout, int width) {
		TreeColumn column = new TreeColumn(tree, 8388608);
		column.setText(name);
		column.setResizable(true);
		if (tableLayout == null) {
			column.setWidth(width);
		} else {
			tableLayout.addColumnData(new ColumnWeightData(width, width, true));
		}
		return column;
	}

	private void createColumns(TreeViewer viewer) {

		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);

		TableLayout tableLayout = new TableLayout();
		// Name and location columns share a base of 300, and on multi-bit-mode platforms each
		// gives up half the bit column's width; e.g. a 60-pixel bit column yields 270, 270 and 60,
		// which keeps the total at 600.
		int width = 300;
		int bitColWidth = 0;
		if (BitModeUtils.isMultiBitModePlatform()) {
			// a bit xtra room is needed for column title to fit
			bitColWidth = AgentUIUtils.calculateStringWidth(tree, Messages.InstallLocationSection_columnBitMode, 2);
			width -= (bitColWidth / 2);
		}

		createColumn(tree, Messages.InstallLocationSection_columnName, tableLayout, width);
		createColumn(tree, Messages.InstallLocationSection_columnLocation, tableLayout, width);
		if (BitModeUtils.isMultiBitModePlatform()) {
			createColumn(tree, Messages.InstallLocationSection_columnBitMode, tableLayout, bitColWidth);
		}
		tree.setLayout(tableLayout);

	}

	/**
	 * Both buttons start disabled until configureLocationButtons enables them. widgetSelected acts
	 * only while its button is selected, so an event from a button being turned off does not
	 * change locationType.
	 */
	protected Control createLocationTypeButtons(Composite parent) {

		Composite buttonsGroup = new Composite(parent, 0);
		GridLayout layout = new GridLayout();

		buttonsGroup.setLayout(layout);
		GridData gd = new GridData(1, 1, false, false);
		gd.horizontalSpan = 2;
		buttonsGroup.setLayoutData(gd);

		existingLocationButton = new Button(buttonsGroup, 8388624);
		existingLocationButton.setText(Messages.InstallLocationSection_showExistingLocations);
		existingLocationButton.setEnabled(false);
		existingLocationButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				handleExistingLocationPressed(e);
			}

			public void widgetSelected(SelectionEvent e) {
				if (existingLocationButton.getSelection()) {
					handleExistingLocationPressed(e);
				}
			}
		});

		newLocationButton = new Button(buttonsGroup, 8388624);
		newLocationButton.setText(Messages.InstallLocationSection_showNewLocation);
		newLocationButton.setEnabled(false);
		newLocationButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				handleNewLocationPressed(e);
			}

			public void widgetSelected(SelectionEvent e) {
				if (newLocationButton.getSelection()) {
					handleNewLocationPressed(e);
				}
			}
		});

		return buttonsGroup;
	}

	/**
	 * An empty job list returns null and leaves newProfile as it was; otherwise a profile is built
	 * from the page's selected product offerings and these jobs, then stored.
	 */
	Profile createNewProfile(List jobs) {
		if (jobs.size() == 0) {
			return null;
		}
		newProfile = AgentUtil.makeNewProfileForOfferings(locationPage.getSelectedProductOfferings(),
				jobs);
		return newProfile;
	}

	/**
	 * The location buttons are created in parent ahead of the tree; the style argument is not
	 * used.
	 */
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		createLocationTypeButtons(parent);

		treeViewer = new TreeViewer(parent, 2052);
		getContext().getForm().getToolkit().adapt(treeViewer.getControl(), true, true);
		return treeViewer;
	}

	ITreeContentProvider getContentProvider() {
		return ((ITreeContentProvider) getTreePart().getTreeViewer().getContentProvider());
	}

	public IBaseLabelProvider getLabelProvider() {
		return getTreePart().getTreeViewer().getLabelProvider();
	}

	Profile getNewProfile() {
		return newProfile;
	}

	/**
	 * locationType is set first because refresh re-reads it through the content and label
	 * providers, and primeSelection then picks a row from the refreshed tree.
	 */
	private void handleExistingLocationPressed(SelectionEvent event) {
		locationType = LOCATION_TYPE_EXISTING;
		refresh();
		primeSelection();
	}

	private void handleNewLocationPressed(SelectionEvent event) {
		locationType = LOCATION_TYPE_NEW;
		refresh();
		primeSelection();
	}

	/**
	 * Does nothing when the tree has no rows. In NEW mode it selects the new profile. In EXISTING
	 * mode it selects the recommended profile matching the selected jobs, else the first
	 * recommended profile, else the first row shown. If no profile results, the page's selection
	 * is cleared instead.
	 */
	public void primeSelection() {
		TreeViewer profileTreeViewer = getTreeViewer();
		TreeItem items[] = profileTreeViewer.getTree().getItems();

		if (items == null || items.length == 0) {
			return;
		}

		Profile profile = null;
		if (locationType == LOCATION_TYPE_NEW) {
			
			profile = getNewProfile();
			
		} else if (locationType == LOCATION_TYPE_EXISTING) {

			Profile[] profiles = locationPage.getRecommendedProfiles();
			if (profiles.length > 0) {
				profile = getRecommendedProfileFromSelectedJobs(profiles);
				if (profile == null) {
					profile = profiles[0];
				}
			} else {
				// prime the selection with the first entry
				Tree profileTree = getTreeViewer().getTree();
				int itemCount = profileTree.getItemCount();
				if (itemCount > 0) {
					TreeItem firstItem = profileTree.getItem(0);
					Object data = firstItem.getData();
					if (data instanceof Profile) {
						profile = (Profile) data;
					}
				}
			}
		}
		if (profile != null) {
			Profile selectProfile[] = { profile };
			// Selecting through the viewer fires its selection-changed event.
			profileTreeViewer.setSelection(new StructuredSelection(selectProfile));
		} else {
			locationPage.setSelection(null);
		}
	}

	/**
	 * Refreshes the superclass part, then the viewer, which re-runs the content provider for the
	 * current locationType.
	 */
	public void refresh() {
		super.refresh();
		getTreePart().getTreeViewer().refresh();
	}

	/**
	 * Only List input is handled, and only when it differs by equals from currentInput or the last
	 * calculation failed. currentInput is updated before calculating, so a failure retries with
	 * the same list on the next call. On success the order matters: locationType is set before the
	 * viewer input so the providers read it, and primeSelection needs the filled tree.
	 */
	protected void setInput(Object inputElement) {
		if (inputElement instanceof List
				&& (!currentInput.equals(inputElement) || !getRecommendedProfileStatus.isOK())) {
			currentInput = (List) inputElement;
			getRecommendedProfileStatus = locationPage.calculateRecommendedProfiles();
			
			if (getRecommendedProfileStatus.isOK()) {
				configureLocationButtons();
				locationPage.calculateDependencyStatus();
				getTreePart().getTreeViewer().setInput(inputElement);
				primeSelection();
			}
		}
	}
	
	/**
	 * Holds OK_STATUS until setInput has run a calculation, then that calculation's result.
	 */
	protected IStatus getCalculateRecommendedProfilStatus() {
		return getRecommendedProfileStatus;
	}

	void setNewProfile(Profile newProfile) {
		this.newProfile = newProfile;
	}

	public void showURL(String url) {
		AgentUI.getDefault().showURL(url);
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	int getLocationType() {
		return locationType;
	}

	/**
	 * Takes the profile id of the first selected job whose profile is set and is not the agent
	 * profile. Failing that, it uses the default profile of the eligible offering with the
	 * shortest maximum install path. That id is matched by equals against recommendedProfiles; the
	 * method returns null when there is no id or no match.
	 */
	private Profile getRecommendedProfileFromSelectedJobs(Profile[] recommendedProfiles) {
		List jobs = locationPage.getSelectedProductJobs();
		String profileId = null;
		// use the profile of the first selected job that has a non-agent profile
		for (Iterator it = jobs.iterator(); it.hasNext(); ) {
			AbstractJob job = (AbstractJob)it.next();
			Profile jobProfile = job.getProfile();
			if (jobProfile != null  && !jobProfile.isAgentProfile()) {
				profileId = jobProfile.getProfileId();
				break;
			}
		}
		// if we don't find one in the jobs take the offering with the shortest path
		if (profileId == null) {
			// lets get the default profile for the  offering with the shortest length
			IOffering offering = getOfferingWithShortestPath(locationPage.getSelectedProductOfferings());
			if (offering != null) {
				profileId = OfferingProperty.getDefaultProfile(offering);
			}
		}
		if (profileId != null) {
			for (int i = 0; i < recommendedProfiles.length; i++) {
				if (recommendedProfiles[i].getProfileId().equals(profileId)) {
					return recommendedProfiles[i];
				}
			}
		}

		return null;
	}

	/**
	 * Extension and PEK offerings are skipped. The strict comparison keeps the earliest offering
	 * on ties, e.g. lengths 120, 80, 80 pick the second. The result is null for an empty array or
	 * when every offering is skipped.
	 */
	private IOffering getOfferingWithShortestPath(IOffering[] offerings) {
		int minLength = Integer.MAX_VALUE;
		IOffering offering = null;
		for (int i = 0; i < offerings.length; i++) {
			IOffering currentOffering = offerings[i];
			// skip extension and PEK offerings
			if (Agent.isExtensionOffering(currentOffering) || LicenseUtils.isPEKOffering(currentOffering)) {
				continue;
			}
			int pathLength = PlatformUtils.getMaxInstallLocationLengthForOffering(currentOffering);
			if (pathLength < minLength) {
				minLength = pathLength;
				offering = currentOffering;
			}
		}
		return offering;
	}

}
