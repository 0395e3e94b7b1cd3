/*
 * Displays installed offerings as a checkbox tree of profiles, the packages under each profile,
 * and the fixes under each package, and keeps the check marks in step with the nodes' own selected
 * flags and with the wizard page. Construction sets up the viewer, loads the root nodes from the
 * page's generated profile map and applies default checks from the nodes' selected flags. User
 * clicks go through onCheckStateChange, which rejects checks on invalid profiles or packages and
 * handles fix nodes itself. checkItem copies every check into the node's selected flag and carries
 * a fix's state to the equal fix under other applicable packages of the same profile. The page is
 * told about check changes through checkStatusChanged.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreeFixNode;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreePackageNode;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreeProfileNode;
import com.ibm.cic.agent.internal.ui.utils.ProfileNode;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/** 
 * Master section containing the tree of installed offerings
 */
public class InstalledOfferingSection extends CheckboxTreeMasterSection {
	/**
	 * Builds a three-level tree from node types: the input array gives the profile roots, profiles
	 * give packages, packages give fixes, and anything else has no children.
	 */
	private static class JobContentProvider extends ArrayContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof InstalledOfferingTreeProfileNode) {
				return ((InstalledOfferingTreeProfileNode) parentElement).getPackages().toArray();
			} else if (parentElement instanceof InstalledOfferingTreePackageNode) {
				return ((InstalledOfferingTreePackageNode) parentElement).getFixes().toArray();
			}
			return new Object[0];
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be an Object[]; configureViewer passes getRootNodes(), and any other
			// input type would fail this cast.
			return (Object[]) inputElement;
		}

		@Override
		public Object getParent(Object element) {
			// Walking up goes fix to package to profile; profile nodes and unknown elements return
			// null, which marks them as roots.
			if (element instanceof InstalledOfferingTreePackageNode) {
				return ((InstalledOfferingTreePackageNode) element).getProfileNode();
			} else if (element instanceof InstalledOfferingTreeFixNode) {
				return ((InstalledOfferingTreeFixNode) element).getPackageNode();
			} else {
				return null;
			}

		}

		@Override
		public boolean hasChildren(Object element) {
			// Builds the child array just to test its length, so fix nodes and unknown elements
			// always report no children.
			if (getChildren(element).length > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Gives text, image and greyed foreground per column: column 0 is the name with an icon, 1 the
	 * version, 2 the vendor.
	 */
	private static class JobLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

		private final Color disabledColor;
		private final AgentUILabelProvider agentLabelProvider;

		public JobLabelProvider(Display display) {
			super();
			// The disabled colour is created here and freed in dispose; the shared agent label
			// provider is connected here and disconnected in dispose, so the two calls stay
			// paired.
			disabledColor = CommonUIUtils.createDisabledColor(display);
			agentLabelProvider = AgentUI.getDefault().getLabelProvider();
			agentLabelProvider.connect(this);
		}

		@Override
		public void dispose() {
			super.dispose();
			// The colour is created by this provider, so it must be disposed here or its graphics
			// resource is never freed.
			disabledColor.dispose();
			agentLabelProvider.disconnect(this);
		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// only show image for Name column
			if (columnIndex == 0) {
				return getImage(element);
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Name column
			if (columnIndex == 0) {
				return getText(element);
			} else {
				if (element instanceof InstalledOfferingTreePackageNode) {
					IOffering offering = ((InstalledOfferingTreePackageNode) element).getOffering();
					switch (columnIndex) {
					case 1:
						return AgentUIUtils.getDisplayableVersion(offering);
					case 2:
						// Falls back to an empty string when the offering has no vendor.name
						// property.
						return offering.getProperties().getProperty("vendor.name", "");

					}
				}
				if (element instanceof InstalledOfferingTreeFixNode) {
					IFix fix = ((InstalledOfferingTreeFixNode) element).getFix();
					switch (columnIndex) {
					case 1:
						return AgentUIUtils.getDisplayableVersion(fix);
					case 2:
						return fix.getProperties().getProperty("vendor.name", "");
					}
				}

			}
			// Profile nodes and any column index other than 1 or 2 get empty text.
			return "";
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			// Only invalid profile and package nodes are greyed; fix nodes always use the default
			// colour.
			if (element instanceof InstalledOfferingTreeProfileNode) {
				if (!((InstalledOfferingTreeProfileNode) element).isValid()) {
					return disabledColor;
				}
			} else if (element instanceof InstalledOfferingTreePackageNode) {
				if (!((InstalledOfferingTreePackageNode) element).isValid()) {
					return disabledColor;
				}
			}
			return null;
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof InstalledOfferingTreePackageNode) {
				IOffering offering = ((InstalledOfferingTreePackageNode) element).getOffering();
				return agentLabelProvider.getOfferingImage(offering);
			} else if (element instanceof InstalledOfferingTreeProfileNode) {
				return agentLabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
			} else if (element instanceof InstalledOfferingTreeFixNode) {
				return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
			}
			return null;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof InstalledOfferingTreeFixNode) {
				IFix fix = ((InstalledOfferingTreeFixNode) element).getFix();
				return fix.getName();
			}
			if (element instanceof InstalledOfferingTreePackageNode) {
				return ((InstalledOfferingTreePackageNode) element).getOffering().getName();
			}
			if (element instanceof InstalledOfferingTreeProfileNode) {
				// Profile rows are labelled with the profile id, not a display name.
				return ((InstalledOfferingTreeProfileNode) element).getProfile().getProfileId();
			}
			return super.getText(element);
		}

	}

	/**
	 * Ranks packages as category 1 and fixes as category 2, with every other element falling back
	 * to the base category.
	 */
	private static class OfferingSorter extends ViewerSorter {
		@Override
		public int category(Object element) {
			if (element instanceof InstalledOfferingTreePackageNode) {
				return 1;
			}
			if (element instanceof InstalledOfferingTreeFixNode) {
				return 2;
			}
			return super.category(element);
		}

		@Override
		public void sort(Viewer viewer, Object[] elements) {
			// Ordering is handed to AgentUIUtils.sortByNameAndVersion, which receives this sorter
			// so it can use the categories above.
			AgentUIUtils.sortByNameAndVersion(viewer, this, elements, true);
		}
	}

	private final IInstalledOfferingsPage wizardPage;
	private JobContentProvider contentProvider;
	/**
	 * Maps each profile to its root node; getRootNodes returns these values in the map's own
	 * iteration order.
	 */
	private Map<Profile, InstalledOfferingTreeProfileNode> profilesMap;
	/**
	 * Counted up in checkDefaultTreeNodes; if it is still zero afterwards, configureViewer
	 * disables both buttons.
	 */
	private int validProfileNumber = 0;

	public InstalledOfferingSection(IFormContext context, Composite parent, IInstalledOfferingsPage wizardPage) {
		// The two button labels give button indices 0 (select all) and 1 (deselect all), which
		// buttonSelected depends on.
		super(context, parent, 4096, new String[] { Messages.LogFilterDialog_selectAllBtn, Messages.LogFilterDialog_deselectAllBtn }, 256);
		this.wizardPage = wizardPage;
		// wizardPage is assigned first because configureViewer calls generateInput and
		// defaultChecked on it.
		configureViewer(getCheckboxTreeViewer());
		getSection().setText(Messages.InstalledOfferingSection_header);
	}

	@Override
	protected void buttonSelected(int index) {
		switch (index) {
		case 0:
			// Select all
			doSelectAll(true);
			break;
		case 1:
			// Deselect all
			doSelectAll(false);
			break;
		}
	}

	/**
	 * Scans items depth-first in display order (each profile, its packages, then each package's
	 * fixes) and returns the first checked package or fix item. Profile items' own checks are
	 * ignored, and an empty tree returns null.
	 */
	private TreeItem getFirstCheckedItem(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		if (tree.getItemCount() > 0) {
			TreeItem[] items = tree.getItems();
			for (TreeItem item : items) {
				TreeItem[] packageItems = item.getItems();
				for (TreeItem packageItem : packageItems) {
					if (packageItem.getChecked()) {
						return packageItem;
					}
					TreeItem[] fixItems = packageItem.getItems();
					for (TreeItem fixItem : fixItems) {
						if (fixItem.getChecked()) {
							return fixItem;
						}
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public void primeSelection() {
		TreeViewer viewer = getTreePart().getTreeViewer();
		if (viewer != null) {
			TreeItem firstCheckedPkgItem = getFirstCheckedItem(viewer);
			if (firstCheckedPkgItem != null) {
				viewer.setSelection(new StructuredSelection(firstCheckedPkgItem.getData()));
			} else {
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

	/**
	 * Just check the tree item which is selected by default.
	 * 
	 */
	private void checkDefaultTreeNodes() {
		// Walks every profile and package once, counting valid profiles and turning stored
		// selected flags into check marks.
		Object[] roots = getRootNodes();
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		for (Object root : roots) {
			InstalledOfferingTreeProfileNode profileNode = (InstalledOfferingTreeProfileNode) root;
			if (profileNode.isValid()) {
				validProfileNumber++;
			}
			List packageNodes = profileNode.getPackages();
			Iterator packageIterator = packageNodes.iterator();
			while (packageIterator.hasNext()) {
				InstalledOfferingTreePackageNode packageNode = (InstalledOfferingTreePackageNode) packageIterator.next();
				// A selected, valid package is checked and its profile's check state is then
				// refreshed from its children.
				if (packageNode.isSelected() && packageNode.isValid()) {
					elementChecked(viewer, packageNode, true);
					updateParents(viewer, packageNode.getProfileNode(), true);
				} else if (packageNode.isSelected() && !packageNode.isValid()) {
					// A selected but invalid package loses its selected flag and is not checked.
					packageNode.setSelected(false);
					// The warning is queued with asyncExec so it opens after the current UI work;
					// each such package queues its own dialog.
					DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openWarning(AgentUI.getActiveWorkbenchShell(), Messages.AgentUIWorkbenchWindowAdvisor_windowTitle, Messages.InstalledOfferingPage_uninstallIM_msg);
						}
					});
				}
				List fixNodes = packageNode.getFixes();
				Iterator fixNodesIterator = fixNodes.iterator();
				while (fixNodesIterator.hasNext()) {
					InstalledOfferingTreeFixNode fixNode = (InstalledOfferingTreeFixNode) fixNodesIterator.next();
					// Selected fixes are checked with updateItem, which is called only for the fix
					// node itself; the package's validity is not tested.
					if (fixNode.isSelected()) {
						updateItem(viewer, fixNode, true);
					}
				}

			}
		}
	}

	@Override
	protected void checkItem(CheckboxTreeViewer viewer, Object element, boolean checked, boolean grayed) {
		// The base implementation applies the check mark, and this override then copies the new
		// state into the node's selected flag.
		super.checkItem(viewer, element, checked, grayed);
		// keep the same fix in sync under every applicable package of the profile
		if (element instanceof InstalledOfferingTreePackageNode) {
			((InstalledOfferingTreePackageNode) element).setSelected(checked);
		} else if (element instanceof InstalledOfferingTreeFixNode) {
			InstalledOfferingTreeFixNode fixNode = (InstalledOfferingTreeFixNode) element;
			fixNode.setSelected(checked);
			IFix fix = fixNode.getFix();
			InstalledOfferingTreeProfileNode profileNode = null;
			InstalledOfferingTreePackageNode pkgNode = fixNode.getPackageNode();
			if (pkgNode != null) {
				profileNode = pkgNode.getProfileNode();
			}
			// A fix with no package or no profile has only its own flag updated and nothing is
			// carried to other packages.
			if (profileNode == null) {
				return;
			}
			List pkgNodeList = profileNode.getPackages();
			for (int i = 0; i < pkgNodeList.size(); i++) {
				InstalledOfferingTreePackageNode packageNode = (InstalledOfferingTreePackageNode) pkgNodeList.get(i);
				IOffering offering = packageNode.getOffering();
				// Only packages to which this fix is applicable are searched, and within them only
				// other fix nodes whose fix equals this one.
				if (FixUtil.isFixApplicable(fix, offering)) {
					List fixNodeList = packageNode.getFixes();
					for (int j = 0; j < fixNodeList.size(); j++) {
						InstalledOfferingTreeFixNode fNode = (InstalledOfferingTreeFixNode) fixNodeList.get(j);
						if (fixNode != fNode) {
							if (fix.equals(fNode.getFix())) {
								if (checked) {
									if (!viewer.getChecked(fNode)) {
										// Uses the base method for the twin fix node, and only
										// when its state actually differs, so this override's loop
										// is not started from the twin here.
										super.checkItem(viewer, fNode, checked, grayed);
									}
								} else {
									if (viewer.getChecked(fNode)) {
										if (!wizardPage.fixDependOnOffering()) {
											super.checkItem(viewer, fNode, checked, grayed);
										} else {
											// When fixes depend on offerings, unchecking a twin
											// fix also unchecks that twin's package and refreshes
											// its profile. For example, with fix F under packages
											// A and B of one profile, unchecking F under A
											// unchecks F under B, then B itself, then updates the
											// profile.
											super.checkItem(viewer, fNode, false, false);
											InstalledOfferingTreePackageNode parentNode = fNode.getPackageNode();
											checkItem(viewer, parentNode, false, false);
											updateParents(viewer, getParent(parentNode), false);
										}
									}
								}
							}
						}
					}
				}
			}

		}
	}

	@Override
	protected void configureViewer(TreeViewer viewer) {
		// Providers, sorter and columns are set before the input; generateInput must run before
		// getRootNodes, which reads profilesMap.
		super.configureViewer(viewer);
		contentProvider = new JobContentProvider();
		viewer.setLabelProvider(new JobLabelProvider(DisplayKeeper.INSTANCE.getDisplay()));
		viewer.setContentProvider(contentProvider);
		viewer.setSorter(new OfferingSorter());
		createColumns(viewer);
		profilesMap = wizardPage.generateInput();
		viewer.setInput(getRootNodes());
		// Expanding every level creates the package and fix items before the default checks are
		// applied to them.
		viewer.expandAll();
		checkDefaultTreeNodes();
		wizardPage.defaultChecked();
		// With no valid profile, Select all and Deselect all (buttons 0 and 1) are both disabled.
		if (validProfileNumber <= 0) {
			getTreePart().setButtonEnabled(0, false);
			getTreePart().setButtonEnabled(1, false);
		}

		Tree tree = viewer.getTree();
		if (tree.getItemCount() > 0) {
			TreeItem item = tree.getItem(0);
			// Scrolls the tree so the first profile is at the top after expansion.
			tree.setTopItem(item);
		}

	}

	/**
	 * Returns whether any child of the element is unchecked.
	 */
	private boolean containsUnselected(CheckboxTreeViewer viewer, Object element) {
		// Returns true at the first unchecked child; an element with no children returns false.
		Object[] children = getChildren(element);
		for (int i = 0; i < children.length; i++) {
			if (!viewer.getChecked(children[i])) {
				return true;
			}
		}
		return false;
	}

	private TreeColumn createColumn(Tree tree, String name, int width) {
		TreeColumn column = new TreeColumn(tree, 8388608);
		column.setText(name);
		column.setWidth(width);
		column.setResizable(true);
		return column;
	}

	private void createColumns(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		// Column order must match the indices used in getColumnText and getColumnImage: name 0,
		// version 1, vendor 2.
		createColumn(tree, Messages.InstalledOfferingSection_columnName, 350);
		createColumn(tree, Messages.InstalledOfferingSection_columnVersion, 150);
		createColumn(tree, Messages.InstalledOfferingSection_columnVendor, 80);
	}

	@SuppressWarnings("unchecked")
	/**
	 * check or uncheck all the items
	 */
	private void doSelectAll(boolean checked) {
		// Only valid profiles are touched; within each, fixes are set before their package, and
		// the profile is refreshed after each package.
		Object[] roots = getRootNodes();
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();

		for (Object root : roots) {
			InstalledOfferingTreeProfileNode profileNode = (InstalledOfferingTreeProfileNode) root;
			if (profileNode.isValid()) {
				List pkgNodeList = profileNode.getPackages();
				Iterator packageIterator = pkgNodeList.iterator();
				while (packageIterator.hasNext()) {
					InstalledOfferingTreePackageNode packageNode = (InstalledOfferingTreePackageNode) packageIterator.next();
					List fixNodes = packageNode.getFixes();
					Iterator fixNodesIterator = fixNodes.iterator();
					while (fixNodesIterator.hasNext()) {
						InstalledOfferingTreeFixNode fixNode = (InstalledOfferingTreeFixNode) fixNodesIterator.next();
						updateItem(viewer, fixNode, checked);
					}
					elementChecked(viewer, packageNode, checked);
					updateParents(viewer, packageNode.getProfileNode(), checked);
				}
			}
		}
		// The page is notified once at the end, not once per node.
		wizardPage.checkStatusChanged(checked);
	}

	/**
	 * Called when an element in the tree viewer is checked
	 * 
	 * @param element
	 * @param checked
	 */
	@Override
	protected void elementChecked(CheckboxTreeViewer viewer, Object element, boolean checked) {
		// For profile nodes the caller's checked value is ignored. For example, if one package is
		// unchecked, containsUnselected gives true and the base method checks the profile. If all
		// packages are checked, or the profile has none, the result is false and the profile is
		// cleared.
		if (element instanceof ProfileNode) {
			/*
			 * A profile node toggles: if all of its children are already checked, uncheck them and the node;
			 * otherwise check it.
			 */
			checked = containsUnselected(viewer, element);
			if (!checked) {
				// uncheck the children of this node
				Object[] children = getChildren(element);
				for (Object child : children) {
					// Each child is unchecked through this method again, so fix and package
					// children are handled by the same rules.
					elementChecked(viewer, child, checked);
				}
				// update only this node
				updateItem(viewer, element, checked);
				return;
			}
		}
		super.elementChecked(viewer, element, checked);
	}

	@Override
	protected ITreeContentProvider getContentProvider() {
		return contentProvider;
	}

	@Override
	public IBaseLabelProvider getLabelProvider() {
		// Returns whatever label provider the viewer currently holds, which configureViewer sets
		// to a JobLabelProvider.
		return getCheckboxTreeViewer().getLabelProvider();
	}

	private Object[] getRootNodes() {
		// Root order here is the map's value iteration order; the viewer's sorter then orders what
		// is displayed.
		return profilesMap.values().toArray();
	}

	@Override
	protected void onCheckStateChange(CheckStateChangedEvent event) {
		Object element = event.getElement();
		// Checking an invalid profile or package is reverted at once, and the method returns
		// before selection or page notification; unchecking one is left as it is.
		if (element instanceof InstalledOfferingTreeProfileNode && !((InstalledOfferingTreeProfileNode) element).isValid()) {
			boolean checked = event.getChecked();
			if (checked) {
				CheckboxTreeViewer viewer = getCheckboxTreeViewer();
				viewer.setChecked(element, false);
			}
			return;
		} else {
			if (element instanceof InstalledOfferingTreePackageNode && !((InstalledOfferingTreePackageNode) element).isValid()) {
				boolean checked = event.getChecked();
				if (checked) {
					CheckboxTreeViewer viewer = getCheckboxTreeViewer();
					viewer.setChecked(element, false);
				}
				return;

			}
		}

		// for fix item
		if (element instanceof InstalledOfferingTreeFixNode) {
			CheckboxTreeViewer viewer = getCheckboxTreeViewer();
			// Unless fixes depend on offerings, a fix is checked or unchecked like any other
			// element.
			if (!wizardPage.fixDependOnOffering()) {
				elementChecked(viewer, element, event.getChecked());
			} else {
				if (event.getChecked()) {
					elementChecked(viewer, element, event.getChecked());
				} else {
					InstalledOfferingTreeFixNode fixNode = (InstalledOfferingTreeFixNode) element;
					// When fixes depend on offerings, unchecking a fix also unchecks its package
					// (clearing that package's selected flag through checkItem) and refreshes the
					// profile.
					elementChecked(viewer, element, event.getChecked());
					InstalledOfferingTreePackageNode parentNode = fixNode.getPackageNode();
					checkItem(viewer, parentNode, false, false);
					updateParents(viewer, getParent(parentNode), event.getChecked());
				}
			}
		} else {
			// Profile and package nodes that are valid go through the base handling.
			super.onCheckStateChange(event);
		}

		// select the changed element unless it is already the only selected one
		boolean resetSelection = true;
		ISelection selection = getCheckboxTreeViewer().getSelection();
		if (selection != null && selection instanceof StructuredSelection) {
			StructuredSelection strutSelection = (StructuredSelection) selection;
			if (strutSelection.size() == 1) {
				Object selectedItem = strutSelection.getFirstElement();
				// The selection is left alone only when it is a single element equal to the
				// changed one, so the view is not reset needlessly.
				if (selectedItem.equals(event.getElement())) {
					resetSelection = false;
				}
			}
		}
		if (resetSelection) {
			// After this, the page receives the new checked state to update its completion status.
			getCheckboxTreeViewer().setSelection(new StructuredSelection(event.getElement()));
		}
		// update page complete status.
		wizardPage.checkStatusChanged(event.getChecked());
	}
}
