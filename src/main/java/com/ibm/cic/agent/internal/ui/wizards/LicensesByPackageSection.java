/*
 * Builds the license-management section of a wizard page: a tree of profiles, their
 * license-bearing offerings and those offerings' licensed features or feature groups, with name,
 * vendor, license type and expiration columns. Selecting a tree row runs
 * handleSelectionChangedEvent, which swaps a stacked panel between two radio choices (import a
 * license or configure a license server) and a push button that launches an offering's external
 * license tool, enabling each control per the selected row's license rules. Every selection change
 * and button action forwards the tree selection to the owning wizard page, which then asks
 * importLicense, configLicenseServer or configureTeamProductLicense what the user chose.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.ui.utils.ProfileOffering;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.DefaultLicenseSelection;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.PolicyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree view to list all installed packages grouped by profile for selection in license management page.
 * 
 */
@SuppressWarnings("unchecked")
public class LicensesByPackageSection extends TreeMasterPart {
	/**
	 * Radio button on the common panel; its listener sets setupFlexButton to the opposite state,
	 * and importLicense only reports true while it is both enabled and selected.
	 */
	private Button importLicenseButton;
	private Button setupFlexButton;
	/**
	 * Receives the tree selection in sendSelectionChangedEvent; it is assigned only after
	 * configureViewer has run, so selection events fired during construction reach no page.
	 */
	private LicensesByPackagePage wizardPage;
	/**
	 * When it is non-null and carries an offering, DefaultSelectionFilter narrows the tree to that
	 * offering and primeSelection preselects it; it must be assigned before configureViewer
	 * because setInput already runs the filter.
	 */
	private DefaultLicenseSelection defaultSelection;
	/**
	 * Its topControl decides which panel is visible, and importLicense, configLicenseServer and
	 * configureTeamProductLicense compare topControl with the two panel composites to learn which
	 * choice is active; it stays unset until the first handled selection.
	 */
	private StackLayout stackLayout;
	private Composite commonOfferingBtnComp;
	private Composite teamProductBtnComp;
	private Label teamProductLabel;
	/**
	 * Push button on the external-tool panel; enabled only when a single offering row is selected,
	 * which configureTeamProductLicense checks before reading a launch result.
	 */
	private Button teamProductButton;

	/**
	 * Passes a selection to handleSelectionChangedEvent only when its first element is non-null
	 * and differs by equals from the first element of the previous event.
	 */
	public class ViewerListener implements ISelectionChangedListener {
		Object previousSelection = null;

		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();

			if (selection instanceof StructuredSelection) {
				Object selectedObj = ((StructuredSelection) selection).getFirstElement();
				// An empty selection is not handled but still resets previousSelection to null, so
				// selecting the same row again after a clear is handled as new.
				if (selectedObj != null && !selectedObj.equals(previousSelection)) {
					handleSelectionChangedEvent(event);
				}
				previousSelection = selectedObj;
			}
		}
	}

	/**
	 * Top-level tree node that wraps one Profile with the list of its offerings that the content
	 * provider chose to show; it adapts to IProfile or Profile and returns null for any other
	 * adapter type.
	 */
	private class ProfileNode implements IAdaptable {
		private List versions = new ArrayList();
		private Profile profile;

		public ProfileNode(Profile profile) {
			this.profile = profile;
		}

		public void addVersionNode(ProfileOffering profileOffering) {
			versions.add(profileOffering);
		}

		/**
		 * Checks this object to see if it equals the specified object. Returns true if the profile in both objects equal.
		 */
		public boolean equals(Object obj) {
			// Nodes are rebuilt on every getChildren call, so the viewer can only match an old
			// node to a new one through this profile-based equality.
			if (obj == null) {
				return false;
			} else if (obj instanceof ProfileNode) {
				return ((ProfileNode) obj).getProfile().equals(profile);
			}

			// Any object that is not a ProfileNode falls back to identity comparison.
			return super.equals(obj);
		}

		public List getVersions() {
			return versions;
		}

		public String getName() {
			return profile.getProfileId();
		}

		public Profile getProfile() {
			return profile;
		}

		public Object getAdapter(Class adapter) {
			if (adapter == IProfile.class || adapter == Profile.class) {
				return getProfile();
			}
			return null;
		}
	}

	/**
	 * Leaf node for one installed licensed feature or feature group; profileOffering links it back
	 * to its offering for the label, license and selection code, and equality considers only the
	 * feature or group, not the offering.
	 */
	private class FeatureOrGroupNode {
		private IFeatureBase featureOrGroup;

		/**
		 * Set by generateFeatureOrGroupNodes right after construction; the label provider and
		 * selection handler dereference it without a null check.
		 */
		ProfileOffering profileOffering;

		FeatureOrGroupNode(IFeatureBase featureOrGroup) {
			this.featureOrGroup = featureOrGroup;
		}

		IFeatureBase getFeatureOrGroup() {
			return featureOrGroup;
		}

		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			} else if (obj instanceof FeatureOrGroupNode) {
				return ((FeatureOrGroupNode) obj).getFeatureOrGroup().equals(featureOrGroup);
			}
			return super.equals(obj);
		}
	}

	/**
	 * Serves a three-level tree under the Agent input: ProfileNode children of the Agent,
	 * ProfileOffering children of a ProfileNode, and FeatureOrGroupNode children of a
	 * ProfileOffering; any other element has no children.
	 */
	public class InstalledPackagesContentProvider implements ITreeContentProvider, IPropertyChangeListener {

		/**
		 * Profiles of kind "self" or "license" are left out of the tree; every other kind is shown
		 * if it has at least one qualifying offering.
		 */
		private boolean showThisProfile(String profileKind) {
			if (profileKind.equals("self") //$NON-NLS-1$
					|| profileKind.equals("license")) { //$NON-NLS-1$
				return false;
			}
			return true;
		}

		/**
		 * An offering is listed only if it has LUM or FlexLM licensing or an external license
		 * manager; a ProfileOffering without an offering is dropped.
		 */
		private boolean showThisOffering(ProfileOffering profileOffering) {
			IOffering offering = profileOffering.getOffering();
			if (offering == null) {
				return false;
			}

			// Offering is flexlm enablement offering or LUM enablement offering or  uses external license tool.
			if (!LicenseUtils.isOfferingLumApplicable(offering) && !LicenseUtils.isOfferingFlexlmApplicable(offering) && !LicenseUtils.hasExternalLicenseManager(offering)) {
				return false;
			}
			return true;
		}

		/**
		 * Builds new ProfileNode objects on each call, filling each with the offerings that pass
		 * showThisOffering and skipping profiles whose list stays empty, so a profile of a shown
		 * kind with no license-bearing offering does not appear.
		 */
		private Object[] getProfileNodes(Agent agent) {
			List profileNodes = new ArrayList();
			Profile[] profiles = agent.getProfiles();
			for (int i = 0; i < profiles.length; i++) {
				if (showThisProfile(profiles[i].getProfileKind())) {
					ProfileOffering[] profileOfferings = ProfileOffering.getOfferingsFromProfile(profiles[i]);
					ProfileNode profileNode = new ProfileNode(profiles[i]);
					for (int j = 0; j < profileOfferings.length; j++) {
						if (showThisOffering(profileOfferings[j])) {
							profileNode.addVersionNode(profileOfferings[j]);
						}
					}
					List offerings = profileNode.getVersions();
					if (offerings != null && !offerings.isEmpty()) {
						profileNodes.add(profileNode);
					}
				}
			}
			return profileNodes.toArray();
		}

		/**
		 * Wraps each installed, visible, licensed feature or group of the offering in a
		 * FeatureOrGroupNode tied back to this ProfileOffering; a null or empty lookup yields no
		 * children.
		 */
		private Object[] generateFeatureOrGroupNodes(ProfileOffering profileOffering) {
			IOffering offering = profileOffering.getOffering();
			Profile profile = profileOffering.getProfile();

			IFeatureBase[] installedVisibleLicensedFeatureOrGroups = AgentUIUtils.getInstalledVisibleLicensedFeatureOrGroup(offering, profile);
			if (installedVisibleLicensedFeatureOrGroups == null || installedVisibleLicensedFeatureOrGroups.length == 0) {
				return new Object[0];
			}
			List return_result = new ArrayList();
			for (int i = 0; i < installedVisibleLicensedFeatureOrGroups.length; i++) {
				FeatureOrGroupNode node = new FeatureOrGroupNode(installedVisibleLicensedFeatureOrGroups[i]);
				node.profileOffering = profileOffering;
				return_result.add(node);
			}
			return return_result.toArray();
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof Agent) {
				return getProfileNodes((Agent) parentElement);
			} else if (parentElement instanceof ProfileNode) {
				return ((ProfileNode) parentElement).getVersions().toArray();
			} else if (parentElement instanceof ProfileOffering) {
				return generateFeatureOrGroupNodes((ProfileOffering) parentElement);
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Computes the full child array just to test its length, so each call repeats the profile
		 * or feature lookups done by getChildren.
		 */
		public boolean hasChildren(Object element) {
			if (getChildren(element).length > 0) {
				return true;
			}
			return false;
		}

		/**
		 * The roots are the children of the Agent that configureViewer sets as input, that is the
		 * filtered ProfileNodes.
		 */
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	/**
	 * Supplies names, icons, vendor, license type, expiration and font for the four columns; icons
	 * come from the shared AgentUI label provider.
	 */
	public class LBPLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {
		private Font boldFont;
		private Image profileImage;
		private Image featureGroupImage;
		private Image featureImage;
		/**
		 * The shared provider is connected in the constructor and disconnected in dispose, so each
		 * LBPLabelProvider instance must be disposed to release its registration.
		 */
		private AgentUILabelProvider labelProvider = AgentUI.getDefault().getLabelProvider();

		public LBPLabelProvider() {
			labelProvider.connect(this);
			profileImage = labelProvider.get(CommonImages.DESC_PROFILE_OBJ);
			featureGroupImage = labelProvider.get(CommonImages.DESC_FEATUREGROUP_OBJ);
			featureImage = labelProvider.get(CommonImages.DESC_FEATURE_OBJ);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object obj) {
			// Profiles get the profile icon, offerings the shared provider's offering icon, and
			// feature nodes a group or feature icon depending on whether the wrapped object is an
			// IFeatureGroup.
			if (obj instanceof ProfileNode) {
				return profileImage;
			} else if (obj instanceof ProfileOffering) {
				IOffering offering = ((ProfileOffering) obj).getOffering();
				return labelProvider.getOfferingImage(offering);
			} else if (obj instanceof FeatureOrGroupNode) {
				IFeatureBase featureOrGroup = ((FeatureOrGroupNode) obj).getFeatureOrGroup();
				if (featureOrGroup instanceof IFeatureGroup) {
					return featureGroupImage;
				} else {
					return featureImage;
				}
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object obj) {
			if (obj instanceof ProfileNode) {
				return ((ProfileNode) obj).getName();
			} else if (obj instanceof ProfileOffering) {
				ProfileOffering profileOffering = (ProfileOffering) obj;
				return AgentUIUtils.getOfferingOrFixLabel(profileOffering.getOffering());
			} else if (obj instanceof FeatureOrGroupNode) {
				IFeatureBase featureOrGroup = ((FeatureOrGroupNode) obj).getFeatureOrGroup();

				return SharedUIUtils.getFeatureBaseLabel(featureOrGroup);
			}

			return super.getText(obj);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return getImage(element);
			} else {
				return null;
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			// Column indices follow the order in which createColumns adds the columns: 0 name, 1
			// vendor, 2 license type, 3 expiration.
			switch (columnIndex) {
				case 0: // Name Column
					return getText(element);
				case 1: // Vendor Column
					if (element instanceof ProfileOffering) {
						// The vendor comes from the offering's "vendor.name" property, with an
						// empty string when the property is absent; feature nodes and profiles
						// show no vendor.
						return ((ProfileOffering) element).getOffering().getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					break;
				case 2: // License Type Column
					if (element instanceof ProfileOffering) {
						// An offering's license kinds come straight from LicenseUtils; a feature
						// node shows its own kind only when its offering has an IPLA unit for that
						// feature, otherwise the cell falls through to the empty string.
						return LicenseUtils.getRuntimeLicenseKinds(((ProfileOffering) element).getOffering(), 1);
					} else if (element instanceof FeatureOrGroupNode) {
						IFeatureBase featureOrGroup = ((FeatureOrGroupNode) element).getFeatureOrGroup();
						IOffering offering = ((FeatureOrGroupNode) element).profileOffering.getOffering();
						IInstallableUnit iu = LicenseUtils.getFeatureIplaUnit(offering, featureOrGroup);
						if (iu != null) {
							return LicenseUtils.getRuntimeLicenseKind(iu);
						}
					}
					break;
				case 3: // Expiration Column
					if (element instanceof ProfileOffering) {
						// Only the first status in the array is shown; an empty array leaves the
						// cell empty, as does a feature node without an IPLA unit or without a
						// runtime status.
						LicenseStatus[] status = LicenseUtils.getRuntimeLicenseStatusArray(((ProfileOffering) element).getOffering(), 1);
						if (status.length > 0) {
							return AgentUIUtils.getLicenseExpirationDateLabel(status[0]);
						}
					} else if (element instanceof FeatureOrGroupNode) {
						IFeatureBase featureOrGroup = ((FeatureOrGroupNode) element).getFeatureOrGroup();
						IOffering offering = ((FeatureOrGroupNode) element).profileOffering.getOffering();
						IInstallableUnit iu = LicenseUtils.getFeatureIplaUnit(offering, featureOrGroup);
						if (iu != null) {
							LicenseStatus status = LicenseUtils.getRuntimeLicenseStatus(iu);
							if (status != null) {
								return AgentUIUtils.getLicenseExpirationDateLabel(status);
							}
						}
					}
					break;
				default:
					break;
			}

			// Reached for profile rows in columns 1 to 3, for unknown column indices and for every
			// case above that found nothing to show.
			return ""; //$NON-NLS-1$
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Shows the profile whose id equals the DEFAULT_PROFILE preference in bold and every other
		 * row in the default JFace font; the preference is read again on every call.
		 */
		public Font getFont(Object element, int columnIndex) {
			if (element instanceof ProfileNode) {
				String defaultProfile = AgentUI.getDefault().getAgentPreferenceStore().getString(ICicPreferenceConstants.DEFAULT_PROFILE.key());
				if (defaultProfile.equals(((ProfileNode) element).getProfile().getProfileId())) {
					// The bold font is fetched once from the JFace font registry, keyed by the
					// name of the default font's first FontData, and reused afterwards.
					if (boldFont == null) {
						FontData[] data = JFaceResources.getDefaultFont().getFontData();
						boldFont = JFaceResources.getFontRegistry().getBold(data[0].getName());
					}
					return boldFont;
				}
			}
			return JFaceResources.getDefaultFont();
		}

		public void dispose() {
			labelProvider.disconnect(this);
			super.dispose();
		}
	}

	/**
	 * Places feature groups (category 1) ahead of plain features (category 2) under an offering;
	 * profiles and offerings keep the default category, and ViewerSorter then orders rows within a
	 * category by their label text.
	 */
	private class LicenseByPackageSorter extends ViewerSorter {
		public int category(Object element) {
			if (element instanceof FeatureOrGroupNode) {
				IFeatureBase featureOrGroup = ((FeatureOrGroupNode) element).getFeatureOrGroup();
				if (featureOrGroup instanceof IFeatureGroup) {
					return 1;
				}
				return 2;
			}
			return super.category(element);
		}
	}

	/**
	 * Maps each offering to a Boolean recording whether the last launch of its external license
	 * tool succeeded; written by the team product button and read by configureTeamProductLicense.
	 */
	private Map teamProductConfigurationMap = new HashMap();

	/**
	 * Reloads the license policy from the agent's license policy file before configureViewer sets
	 * the input, so the first label and column computations run after the reload.
	 */
	public LicensesByPackageSection(IFormContext context, Composite parent, DefaultLicenseSelection defaultSelection, LicensesByPackagePage wizardPage) {
		super(context, parent, 4096, new String[0], SWT.V_SCROLL);
		this.defaultSelection = defaultSelection;
		PolicyManager.reload(AgentUI.getDefault().getAgent().getLicensePolicyFile().getAbsolutePath());
		configureViewer(getTreePart().getTreeViewer());
		getSection().setText(Messages.LicenseManagementPage_header);
		this.wizardPage = wizardPage;
	}

	/**
	 * Installs label provider, content provider and sorter before the input is set, so the first
	 * fill already uses them, then adds the four columns, sets the Agent as input, registers the
	 * selection listener, expands every level and scrolls to the first top-level row.
	 */
	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);
		viewer.setLabelProvider(new LBPLabelProvider());
		viewer.setContentProvider(new InstalledPackagesContentProvider());
		viewer.setSorter(new LicenseByPackageSorter());

		createColumns(viewer);
		viewer.setInput(AgentUI.getDefault().getAgent());
		viewer.addSelectionChangedListener(new ViewerListener());
		viewer.expandAll();
		Tree tree = viewer.getTree();
		if (tree.getItemCount() > 0) {
			TreeItem item = tree.getItem(0);
			tree.setTopItem(item);
		}
	}

	/**
	 * The style constant passed to TreeColumn is used as given; the caller only supplies the
	 * header text.
	 */
	private TreeColumn createColumn(Tree tree, String name) {
		TreeColumn column = new TreeColumn(tree, 8388608);
		column.setText(name);
		return column;
	}

	/**
	 * Adds the four columns in the index order that getColumnText relies on and gives them a
	 * weighted TableLayout.
	 */
	private void createColumns(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);

		// Name Column
		createColumn(tree, Messages.LicenseManagementPage_columnName);

		// Vendor Column
		createColumn(tree, Messages.LicenseManagementPage_columnVendor);

		// Licene type Column
		createColumn(tree, Messages.LicenseManagementPage_columnLicenseType);

		// Expiration Column
		createColumn(tree, Messages.LicenseManagementPage_columnLicenseExpiration);

		// Set table layout
		TableLayout tableLayout = new TableLayout();

		// Weights 54, 11, 14 and 20 share the tree width roughly in that proportion, while each
		// column keeps a minimum of 385, 80, 100 and 140 pixels and can be resized by the user.
		tableLayout.addColumnData(new ColumnWeightData(54, 385, true));
		tableLayout.addColumnData(new ColumnWeightData(11, 80, true));
		tableLayout.addColumnData(new ColumnWeightData(14, 100, true));
		tableLayout.addColumnData(new ColumnWeightData(20, 140, true));
		tree.setLayout(tableLayout);
	}

	public IBaseLabelProvider getLabelProvider() {
		return getTreePart().getTreeViewer().getLabelProvider();
	}

	/**
	 * A style of SWT.NULL is replaced by the toolkit's border style plus single selection; the
	 * DefaultSelectionFilter is attached here, so it is in place before configureViewer sets the
	 * input.
	 */
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		if (style == SWT.NULL)
			style = getToolkit().getBorderStyle() | SWT.SINGLE;
		TreeViewer viewer = new TreeViewer(parent, style);
		getContext().getForm().getToolkit().adapt(viewer.getControl(), true, true);
		viewer.addFilter(new DefaultSelectionFilter());

		return viewer;
	}

	/**
	 * When a default offering is given, only its profile node and that offering pass; feature
	 * nodes always pass. For example, with offering X of profile P as default, profile Q is
	 * hidden, and under P only X stays, showing all its feature nodes.
	 */
	private class DefaultSelectionFilter extends ViewerFilter {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (defaultSelection == null) {
				return true;
			}
			ProfileOffering defaultSelectedProfileOffering = defaultSelection.getProfileOffering();
			if (defaultSelectedProfileOffering == null) {
				return true;
			}

			if (element instanceof ProfileNode) {
				Profile profile = defaultSelectedProfileOffering.getProfile();
				if (((ProfileNode) element).getProfile().equals(profile)) {
					return true;
				}
				return false;
			}

			if (element instanceof ProfileOffering) {
				if (element.equals(defaultSelectedProfileOffering)) {
					return true;
				}
				return false;
			}

			return true;
		}
	}

	/**
	 * Requires createFilterButtons to have run, since it reads the radio buttons. Setting the
	 * viewer selection first runs handleSelectionChangedEvent, which enables the radio buttons
	 * that apply, so the enabled checks that follow see the state for the selected offering.
	 */
	public void primeSelection() {
		TreeViewer viewer = getTreePart().getTreeViewer();
		if (viewer != null) {
			if (defaultSelection != null) {
				ProfileOffering profileOffering = defaultSelection.getProfileOffering();
				if (profileOffering != null) {
					viewer.setSelection(new StructuredSelection(profileOffering));
					// A license selection of 1 preselects the license server choice and 0
					// preselects the license import choice, each only if that button is enabled
					// for the offering; other values preselect nothing.
					if (defaultSelection.getLicenceSelection() == 1 && setupFlexButton.isEnabled()) {
						setupFlexButton.setSelection(true);
					} else if (defaultSelection.getLicenceSelection() == 0 && importLicenseButton.isEnabled()) {
						importLicenseButton.setSelection(true);
					}
				}
			} else {
				// Without a default selection, the first child of the first top-level item, which
				// is the first offering of the first profile after sorting, is selected; nothing
				// is selected when that profile item has no children.
				Tree tree = viewer.getTree();
				if (tree.getItemCount() > 0) {
					TreeItem item = tree.getItem(0);
					if (item.getItemCount() > 0) {
						TreeItem childItem = item.getItem(0);
						viewer.setSelection(new StructuredSelection(childItem.getData()));
					}
				}
			}
		}

	}

	public void showURL(String url) {
		AgentUI.getDefault().showURL(url);
	}

	/**
	 * Builds both panels inside one StackLayout composite; neither becomes topControl here, so no
	 * panel is visible until a selection is handled.
	 */
	protected Control createFilterButtons(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		stackLayout = new StackLayout();
		composite.setLayout(stackLayout);
		composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));

		// common offering button composite
		commonOfferingBtnComp = new Composite(composite, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		commonOfferingBtnComp.setLayout(layout);
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
		commonOfferingBtnComp.setLayoutData(gd);

		Label importLicenseLabel = new Label(commonOfferingBtnComp, SWT.WRAP);
		importLicenseLabel.setText(Messages.ManageLicenseWizardPage_importLicenseLabel);
		importLicenseLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// The radio buttons start disabled; handleSelectionChangedEvent enables each one only when
		// the selected row's license rules allow it.
		this.importLicenseButton = new Button(commonOfferingBtnComp, SWT.RADIO);
		importLicenseButton.setText(Messages.LicenseManagementPage_installLumkitButton);
		importLicenseButton.setEnabled(false);
		importLicenseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Setting the other radio to the opposite state keeps the pair mutually exclusive,
				// and the page is notified so it can update its buttons.
				setupFlexButton.setSelection(!importLicenseButton.getSelection());
				sendSelectionChangedEvent();
			}
		});

		Label configureLicenseLabel = new Label(commonOfferingBtnComp, SWT.WRAP);
		configureLicenseLabel.setText(Messages.ManageLicenseWizardPage_configureLicenseLabel);
		configureLicenseLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		this.setupFlexButton = new Button(commonOfferingBtnComp, SWT.RADIO);
		setupFlexButton.setText(Messages.LicenseManagementPage_flexButton);
		setupFlexButton.setEnabled(false);
		setupFlexButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				importLicenseButton.setSelection(!setupFlexButton.getSelection());
				sendSelectionChangedEvent();
			}
		});

		// product with external tool button composite
		teamProductBtnComp = new Composite(composite, SWT.NULL);
		teamProductBtnComp.setLayout(new GridLayout());
		teamProductBtnComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
		teamProductLabel = new Label(teamProductBtnComp, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// A fixed width hint lets the wrapping description label break into lines instead of
		// growing to one long row.
		data.widthHint = 700;
		teamProductLabel.setLayoutData(data);
		teamProductButton = new Button(teamProductBtnComp, SWT.PUSH);
		teamProductButton.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// Acts only on a selected ProfileOffering whose offering has an external license
				// tool; any other selection leaves the map and the page unchanged.
				ISelection selection = getTreePart().getTreeViewer().getSelection();
				if (selection == null || !(selection instanceof StructuredSelection)) {
					return;
				}
				StructuredSelection structuredSelection = (StructuredSelection) selection;
				if (!structuredSelection.isEmpty()) {
					Object selectedObj = structuredSelection.getFirstElement();
					if (selectedObj instanceof ProfileOffering) {
						IOffering offering = ((ProfileOffering) selectedObj).getOffering();
						Profile profile = ((ProfileOffering) selectedObj).getProfile();
						if (offering != null) {
							// Run it
							if (hasExternalLicenseTool(offering)) {
								// offering has external tool, run it
								boolean launchExternalToolSuccess = false;
								try {
									// The tool command is expanded with the variables of the
									// profile's install context before it is handed to the
									// platform launcher.
									String path = getExternalToolPath(offering);
									SubstitutionOperation operation = new SubstitutionOperation(getInstallContext(profile));
									String command = operation.performVariableSubstitutions(path);
									launchExternalToolSuccess = Program.launch(command);
								} catch (Exception ex) {
									launchExternalToolSuccess = false;
								}
								// The latest result replaces any earlier one for the offering, and
								// the page is notified so configureTeamProductLicense can report
								// the new state.
								teamProductConfigurationMap.put(offering, new Boolean(launchExternalToolSuccess));
								sendSelectionChangedEvent();
							}
						}
					}
				}
			}

		});
		return composite;
	}

	/**
	 * Uses the install context whose id is stored in the profile's "eclipseContext" data; when
	 * that id is missing or names no known context, the profile's root context is used instead.
	 */
	private InstallContext getInstallContext(Profile profile) {
		String contextId = profile.getData("eclipseContext"); //$NON-NLS-1$
		if (contextId == null) {
			return profile.getRootContext();
		}
		InstallContext context = profile.findInstallContext(contextId);
		if (context == null) {
			return profile.getRootContext();
		}
		return context;
	}

	/**
	 * Chooses the visible panel and the enabled state of each button from the type of the first
	 * selected element; an offering row with a null offering returns early, skipping the
	 * notification at the end.
	 */
	private void handleSelectionChangedEvent(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();

		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			Object selectedObj = structuredSelection.getFirstElement();
			if (selectedObj instanceof ProfileOffering) {
				IOffering offering = ((ProfileOffering) selectedObj).getOffering();

				if (offering == null) {
					return;
				}

				// An offering with an external license tool shows the tool's description and
				// command label, and its launch button is enabled.
				if (hasExternalLicenseTool(offering)) {
					// enable team product button
					stackLayout.topControl = teamProductBtnComp;
					teamProductLabel.setText(getLicenseDescription(offering));
					teamProductButton.setText(getExternalToolLabel(offering));
					teamProductButton.setEnabled(true);
					teamProductBtnComp.layout();
					teamProductBtnComp.getParent().layout();
				} else {
					// show common offering btn panel
					stackLayout.topControl = commonOfferingBtnComp;
					commonOfferingBtnComp.getParent().layout();

					// button for install license
					if (importLicenseButton != null && setupFlexButton != null) {
						// The license server choice is enabled when the offering uses FlexLM or
						// floating licensing; otherwise it is cleared and disabled, so a stale
						// selection cannot be reported by configLicenseServer.
						if (!LicenseUtils.isOfferingFlexlmApplicable(offering) && !LicenseUtils.isOfferingFloatingEnabled(offering)) {
							// deselect button for install license
							setupFlexButton.setSelection(false);
							setupFlexButton.setEnabled(false);
						} else {
							setupFlexButton.setEnabled(true);
						}

						if (!LicenseUtils.isOfferingLumApplicable(offering)) {
							importLicenseButton.setSelection(false);
							importLicenseButton.setEnabled(false);
						} else {
							// License import is enabled for non-permanent LUM offerings, and also
							// for permanent ones for which isRbdRdiSoaOffering returns true; any
							// other permanent LUM offering has the choice cleared and disabled.
							if (!LicenseUtils.isOfferingLumPermanent(offering) || isRbdRdiSoaOffering(offering)) {
								importLicenseButton.setEnabled(true);
							} else {
								// This permanent lum offering is not allowed to install any lum enablement package.
								importLicenseButton.setSelection(false);
								importLicenseButton.setEnabled(false);
							}
						}
					}
				}
			} else if (selectedObj instanceof ProfileNode) {
				// A profile row takes the panel type from its first offering only; the tool button
				// is shown disabled because a launch needs an offering row, and in the common
				// panel both radio choices are cleared and disabled.
				List versions = ((ProfileNode) selectedObj).getVersions();

				if (versions.size() > 0) {
					// If any offering under this profile uses external license tool,
					// get the license tool label from the first one only
					IOffering offering = ((ProfileOffering) versions.get(0)).getOffering();

					if (hasExternalLicenseTool(offering)) {
						// enable team product button
						stackLayout.topControl = teamProductBtnComp;
						teamProductLabel.setText(getLicenseDescription(offering));
						teamProductButton.setText(getExternalToolLabel(offering));
						teamProductButton.setEnabled(false);
						teamProductBtnComp.layout();
						teamProductBtnComp.getParent().layout();
					} else {
						// show common offering btn panel
						stackLayout.topControl = commonOfferingBtnComp;
						commonOfferingBtnComp.getParent().layout();

						importLicenseButton.setSelection(false);
						importLicenseButton.setEnabled(false);

						setupFlexButton.setSelection(false);
						setupFlexButton.setEnabled(false);
					}
				}
			} else if (selectedObj instanceof FeatureOrGroupNode) {
				// Feature rows always show the common panel; their enabled state is derived from
				// the feature's own FlexLM and LUM data within its offering.
				stackLayout.topControl = commonOfferingBtnComp;
				commonOfferingBtnComp.getParent().layout();
				// button for install license
				if (importLicenseButton != null && setupFlexButton != null) {
					FeatureOrGroupNode featureOrGroupNode = (FeatureOrGroupNode) selectedObj;
					IOffering offering = featureOrGroupNode.profileOffering.getOffering();
					IFeatureBase featureBase = featureOrGroupNode.getFeatureOrGroup();

					// The license server choice needs a non-null offering and feature and FlexLM
					// licensing for that feature; otherwise it is cleared and disabled.
					if (offering != null && featureBase != null && LicenseUtils.isFeatureFlexlmApplicable(offering, featureBase)) {
						setupFlexButton.setEnabled(true);
					} else {
						// deselect button for install license
						setupFlexButton.setSelection(false);
						setupFlexButton.setEnabled(false);
					}

					if (offering == null || featureBase == null) {
						importLicenseButton.setSelection(false);
						importLicenseButton.setEnabled(false);
					} else {
						// License import needs an IPLA unit for the feature and a feature LUM
						// license that is not permanent; a missing unit or a permanent license
						// clears and disables the choice.
						IInstallableUnit iu = LicenseUtils.getFeatureIplaUnit(offering, featureBase);
						if (iu != null) {
							if (!LicenseUtils.isFeatureLumPermanent(offering, featureBase)) {
								importLicenseButton.setEnabled(true);
							} else {
								importLicenseButton.setSelection(false);
								importLicenseButton.setEnabled(false);
							}
						} else {
							importLicenseButton.setSelection(false);
							importLicenseButton.setEnabled(false);
						}
					}

				}
			}
		}

		// Check if the next button need to be enabled
		sendSelectionChangedEvent();
	}

	/**
	 * Passes every element of the current viewer selection to the wizard page; nothing is sent
	 * when there is no page.
	 */
	private void sendSelectionChangedEvent() {
		if (wizardPage != null) {
			ISelection selection = getViewerSelection();
			if (selection instanceof IStructuredSelection) {
				wizardPage.setSelection(((IStructuredSelection) selection).toArray());
			}
		}
	}

	/**
	 * True only when the common panel is on top and the import radio is both enabled and selected;
	 * a disabled but still selected button counts as false.
	 */
	public boolean importLicense() {
		if (stackLayout.topControl == commonOfferingBtnComp) {
			if (importLicenseButton.isEnabled() && importLicenseButton.getSelection()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same rule as importLicense, applied to the license server radio.
	 */
	public boolean configLicenseServer() {
		if (stackLayout.topControl == commonOfferingBtnComp) {
			if (setupFlexButton.isEnabled() && setupFlexButton.getSelection()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * True only when the external-tool panel is on top, its button is enabled, the selected
	 * offering has an external tool and its last recorded launch succeeded; an offering never
	 * launched has no map entry and yields false.
	 */
	public boolean configureTeamProductLicense() {
		if (stackLayout.topControl == teamProductBtnComp) {
			if (teamProductButton.isEnabled()) {
				ISelection selection = getTreePart().getTreeViewer().getSelection();
				if (selection == null || !(selection instanceof StructuredSelection)) {
					return false;
				}
				StructuredSelection structuredSelection = (StructuredSelection) selection;
				if (!structuredSelection.isEmpty()) {
					Object selectedObj = structuredSelection.getFirstElement();
					if (selectedObj instanceof ProfileOffering) {
						IOffering offering = ((ProfileOffering) selectedObj).getOffering();
						if (offering != null && hasExternalLicenseTool(offering)) {
							Boolean configuredSuccess = (Boolean) teamProductConfigurationMap.get(offering);
							if (configuredSuccess != null) {
								return configuredSuccess.booleanValue();
							}
						}
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns a ProfileOfferingFeature for an offering row, or one that also carries the feature
	 * or group for a feature row; profile rows and empty selections give null.
	 */
	public ProfileOfferingFeature getSelectedProfileOfferingFeature() {
		ISelection selection = getViewerSelection();
		if (selection instanceof IStructuredSelection) {
			Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
			if (selectedObject instanceof ProfileOffering) {
				return new ProfileOfferingFeature((ProfileOffering) selectedObject);
			} else if (selectedObject instanceof FeatureOrGroupNode) {
				FeatureOrGroupNode featureOrGroupNode = (FeatureOrGroupNode) selectedObject;
				ProfileOfferingFeature pof = new ProfileOfferingFeature(featureOrGroupNode.profileOffering);
				pof.setFeatureOrGroup(featureOrGroupNode.getFeatureOrGroup());
				return pof;
			}
		}

		return null;
	}

	private boolean hasExternalLicenseTool(IOffering offering) {
		return LicenseUtils.hasExternalLicenseManager(offering);
	}

	private String getLicenseDescription(IOffering offering) {
		return LicenseUtils.getExternalLicenseManagerDescription(offering);
	}

	private String getExternalToolLabel(IOffering offering) {
		return LicenseUtils.getExternalLicenseManagerCommandLabel(offering);
	}

	private String getExternalToolPath(IOffering offering) {
		return LicenseUtils.getExternalLicenseManagerCommand(offering);
	}

	/**
	 * Checks only the first IPLA unit of the offering: it must have the "enablement.lum.id"
	 * property "35" and an "enablement.lum.version" that LicenseUtils.isPre75RbdLumVersion
	 * accepts; an offering with no IPLA units yields false.
	 */
	private static boolean isRbdRdiSoaOffering(IOffering offering) {
		IInstallableUnit[] iplaUnits = LicenseUtils.getIplaUnits(offering);
		if (iplaUnits.length > 0) {
			// Only the first IPLA unit is checked.
			IInstallableUnit unit = iplaUnits[0];

			String lumid = unit.getProperties().getProperty("enablement.lum.id"); //$NON-NLS-1$
			String lumversion = unit.getProperties().getProperty("enablement.lum.version"); //$NON-NLS-1$
			if ("35".equals(lumid) && LicenseUtils.isPre75RbdLumVersion(lumversion)) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
}
