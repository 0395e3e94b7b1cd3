package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.BaseJobNodeLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.FixNode;
import com.ibm.cic.agent.internal.ui.utils.OnlyFixesNode;
import com.ibm.cic.agent.internal.ui.utils.PackageNode;
import com.ibm.cic.agent.internal.ui.utils.ProfileNode;
import com.ibm.cic.agent.internal.ui.utils.VersionNode;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.StructuredViewerPart;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * This section displays the version tree and the fix tree for all installed
 * offerings. It also supports filtering and checking the recommended updates.
 * 
 * The version tree includes the current profiles and their installed offerings.
 * Under each installed offering is a list of possible updates. The fix tree
 * includes the current profiles, their installed offerings, and the installed
 * offerings fixes.
 * 
 * The version tree is shown if an update is available for any installed
 * offering; otherwise the fix tree is shown if fixes are available.
 */
public class AvailableUpdateSection extends CheckboxTreeFilterSection {

	private Button showRecommendedButton;
	private RecommendedFilter filter;
	/**
	 * Holds recommended version, fix and only fixes nodes; cleared before each build and filled
	 * while nodes are created.
	 */
	private final List recommendedNodes = new ArrayList();
	/**
	 * Every only fixes node created; read for the selected offerings and to drop the selection of
	 * non-recommended ones.
	 */
	private final List<OnlyFixesNode> onlyFixesNodes = new ArrayList<OnlyFixesNode>();

	/**
	 * ITreeContentProvider for the update offering node tree and fix node tree.
	 */
	class JobContentProvider extends ArrayContentProvider implements ITreeContentProvider {
	
		
		/*
		 * Returns children of profile nodes: the package list; of package
		 * nodes: their children list
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof ProfileNode)
				return ((ProfileNode) parentElement).getPackages().toArray();
			if (parentElement instanceof PackageNode)
				return ((PackageNode) parentElement).getChildren().toArray();
			return new Object[0];
		}

		public Object[] getElements(Object inputElement) {
			return getRootNodes((List) inputElement);
		}

		public Object getParent(Object element) {
			if (element instanceof PackageNode)
				return ((PackageNode) element).getParent();
			if (element instanceof VersionNode)
				return ((VersionNode) element).getParent();
			if (element instanceof FixNode)
				return ((FixNode) element).getParent();
			if (element instanceof OnlyFixesNode) {
				return ((OnlyFixesNode) element).getParent();
			} else
				return null;
		}

		public boolean hasChildren(Object element) {
			if (getChildren(element).length > 0)
				return true;
			return false;
		}

	}

	private static class OfferingSorter extends ViewerSorter {
		public int category(Object element) {
			// Packages sort first, then the only fixes node, versions and fixes; within a category
			// the order is by name and version.
			if (element instanceof PackageNode)
				return 1;
			if (element instanceof OnlyFixesNode)
				return 2;
			if (element instanceof VersionNode)
				return 3;
			if (element instanceof FixNode)
				return 4;
			return super.category(element);
		}

		public void sort(Viewer viewer, Object[] elements) {
			AgentUIUtils.sortByNameAndVersion(viewer, this, elements);
		}

	}

	/**
	 * View filter to hide all package nodes with no children
	 */
	private static class PackageNodeFilter extends ViewerFilter {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
		 *      java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof PackageNode){
				List children = ((PackageNode)element).getChildren();
				// A package with no children is hidden.
				if (children.size() == 0){
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * View filter to show only recommended update offering nodes and fix nodes.
	 */
	private static class RecommendedFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof VersionNode) {
				VersionNode node = (VersionNode) element;
				if (node.isRecommended())
					return true;
				// This filter has side effects: hiding a non-recommended version node also
				// deselects its job and the jobs of all its fix nodes, because children of a
				// hidden node are never offered to the filter and would otherwise stay selected
				// while invisible.
				if (node.getJob().isSelected())
					node.getJob().setSelected(false);
				List fixNodes = node.getFixes();
				for (int i = 0; i < fixNodes.size(); i++) {
					FixNode fixNode = (FixNode) fixNodes.get(i);
					if (fixNode.getJob().isSelected()) {
						fixNode.getJob().setSelected(false);
					}
				}
				return false;
			} else if (element instanceof FixNode) {
				FixNode node = (FixNode) element;
				if (node.isRecommended())
					return true;
				if (node.getJob().isSelected())
					node.getJob().setSelected(false);
				return false;
			} else if (element instanceof OnlyFixesNode) {
				OnlyFixesNode node = (OnlyFixesNode) element;
				// Only fixes nodes are only hidden here, not deselected; updateCheckStatus clears
				// their selection after the filter is applied.
				return node.isRecommended();
			}
			// profile and package nodes are always shown
			return true;
		}
	}

	private List currentProfiles = new ArrayList();
	private final Map/*Profile, ProfileNode*/profilesMap = new HashMap();

	private AvailableUpdateSection.JobContentProvider contentProvider;
	private final AvailableUpdatePage updatePage;
	private Map repLocationMsgMap = new HashMap();
	// Tells whether any of the selected profiles have any update offering to show
	private boolean hasUpdateOfferings = false;
	// Tells whether any of the selected profiles have any fix to show
	private boolean hasFixForInstalledOfferings = false;

	/**
	 * Constructs an instance of this section.
	 * 
	 * @param context
	 * @param parent
	 *            the parent composite control
	 * @param wizardPage
	 */
	public AvailableUpdateSection(IFormContext context, Composite parent, AvailableUpdatePage wizardPage) {
		// Button index 0 is the select-recommended button handled in buttonSelected.
		super(context, parent, 4096, new String[] { Messages.AvailableUpdateSection_selectRecommendedBtn }, SWT.HORIZONTAL);
		this.updatePage = wizardPage;
		configureViewer(getCheckboxTreeViewer());
		getSection().setText(Messages.AvailableUpdateSection_title);
	}

	protected StructuredViewerPart createViewerPart(String[] buttonLabels) {
		return new TreeViewerWithFilterPartAdapter(buttonLabels, buttonsOrientation);
	}

	/**
	 * Create a RunnableWithProgress to build the update tree with progress
	 * monitor.
	 * 
	 * @param inputElement
	 */
	private void buildVersionTree(List/*Profiles*/inputElement) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				if (monitor == null)
					monitor = new NullProgressMonitor();
				try {
					// One unit per profile; a profile already in profilesMap counts without
					// building anything.
					monitor.beginTask(Messages.AvailableUpdateSection_progressMsg, currentProfiles.size());
					for (Iterator iterator = currentProfiles.iterator(); iterator.hasNext();) {
						Profile profile = (Profile) iterator.next();
						ProfileNode profileNode = (ProfileNode)profilesMap.get(profile);
						if(profileNode == null){
							profileNode = createProfileNode(profile, monitor);
							profilesMap.put(profile, profileNode);
						}	
						monitor.worked(1);
					}
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// init the recommended Nodes list
			recommendedNodes.clear();
			onlyFixesNodes.clear();
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, runnable);
		} catch (InvocationTargetException e) {
			// Failures are only reported; the tree keeps whatever profile nodes were built.
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
	}

	/**
	 * Checks the recommended leaf nodes in the version tree and fix tree and
	 * validates the resulting selection.
	 */
	private void checkRecommended() {
		List previousSelectedJobs = updatePage.getPrimaryUpdateWizard().getSelectedJobs();
		for (Iterator iter = getLeafRecommendedNodes().iterator(); iter.hasNext();) {
			Object node = iter.next();
			// updateParents runs before the unavailable-version skip, so checking a recommended
			// version first unchecks its sibling versions even when the version itself is then
			// left unchecked.
			updateParents(getCheckboxTreeViewer(), node, true);
			if (node instanceof VersionNode) {
				VersionNode vnode = (VersionNode) node;
				if (vnode.isUnavailable()) {
					continue;
				}
			}
			getCheckboxTreeViewer().setChecked(node, true);
		}
		List currentSelectedJobs = updatePage.getPrimaryUpdateWizard().getSelectedJobs();
		// Added = current minus previous, deselected = previous minus current; e.g. previous [A,
		// B] and current [B, C] give added [C] and deselected [A].
		List addedUpdates = new ArrayList(currentSelectedJobs);
		List deselectedUpdates = new ArrayList(previousSelectedJobs);
		addedUpdates.removeAll(previousSelectedJobs);
		deselectedUpdates.removeAll(currentSelectedJobs);
		updatePage.validateSelectedUpdates(addedUpdates, deselectedUpdates);
		updatePage.updateButtons();
	}

	/**
	 * A version node with fix children is skipped; only version nodes with no fixes, fix nodes and
	 * only fixes nodes count as leaves to check.
	 */
	private List getLeafRecommendedNodes() {
		List leafRecommendedNodes = new ArrayList();

		for (int i = 0; i < recommendedNodes.size(); i++) {
			Object element = recommendedNodes.get(i);
			if (element instanceof FixNode || element instanceof OnlyFixesNode) {
				leafRecommendedNodes.add(element);
			} else if (element instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) element;
				List fixes = versionNode.getFixes();
				if (fixes.isEmpty())
					leafRecommendedNodes.add(versionNode);
			}
		}
		return leafRecommendedNodes;
	}

	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);
		contentProvider = new JobContentProvider();
		viewer.setLabelProvider(new BaseJobNodeLabelProvider(DisplayKeeper.INSTANCE.getDisplay()) {
			public String getColumnText(Object element, int columnIndex) {
				// show the entitlement state in the last column
				if (columnIndex == 3) {
					boolean isUnavailable = false;
					if (element instanceof VersionNode) {
						VersionNode versionNode = (VersionNode) element;
						isUnavailable = versionNode.isUnavailable();
					} else if (element instanceof FixNode) {
						FixNode fixNode = (FixNode) element;
						isUnavailable = fixNode.isUnavailable();
					}

					if (isUnavailable) {
						return Messages.AvailableOfferingSection_notEntitled;
					}
				}
				return super.getColumnText(element, columnIndex);
			}

			/**
			 * Return the disabled color for the version node and the fix node
			 * if it can't be installed.
			 * 
			 * @param element
			 *            the tree node.
			 * @param columnIndex
			 *            the column index of tree.
			 * 
			 * @return color the foreground color of node
			 */
			public Color getForeground(Object element, int columnIndex) {
				Color result = super.getForeground(element, columnIndex);
				// Columns 1 to 3 are greyed for non-installable nodes; column 0 keeps its colour.
				if ((columnIndex == 1) || (columnIndex == 2) || (columnIndex == 3)) {
					if (element instanceof VersionNode) {
						VersionNode versionNode = (VersionNode) element;
						if (!versionNode.canBeInstalled())
							result = disabledColor;
					} else if (element instanceof FixNode) {
						FixNode fixNode = (FixNode) element;
						if (!fixNode.canBeInstalled())
							result = disabledColor;
					}
				}
				return result;
			}
		});
		viewer.setContentProvider(contentProvider);
		viewer.setSorter(new OfferingSorter());

		createColumns(viewer);
		viewer.setInput(null);
		// The filter box stays hidden until checkInputChanged decides which tree is shown.
		filterBoxPart.setFilterContainerVisible(false);
	}

	/**
	 * Build the update tree and fix tree if current profiles is changed.
	 */
	protected void checkInputChanged() {
		checkInputChanged(false);
	}

	/**
	 * Build the update tree and fix tree if current profiles is changed.
	 */
	protected void checkInputChanged(boolean refresh) {
		List newProfiles = Arrays.asList(updatePage.getProfiles());
		// List equality means the same profiles in the same order; refresh forces a full rebuild
		// even when they match.
		if (!newProfiles.equals(this.currentProfiles) || refresh) {
			this.currentProfiles = newProfiles;
			//create root node only when profiles changed
			profilesMap.clear();
			PrimaryUpdateWizard wizard = this.updatePage.getPrimaryUpdateWizard();
			// The wizard job list is cleared because building the version and fix nodes appends a
			// fresh job for each node.
			wizard.getJobs().clear();
			createRootNodes(this.currentProfiles);
			CheckboxTreeViewer viewer = getCheckboxTreeViewer();

			// With nothing to install, the tree, the recommended-only checkbox and button 0 are
			// all disabled.
			if (!hasUpdateOfferings && !hasFixForInstalledOfferings) {
				viewer.getTree().setEnabled(false);
				showRecommendedButton.setEnabled(false);
				getTreePart().setButtonEnabled(0, false);
			} else {
				viewer.getTree().setEnabled(true);
				showRecommendedButton.setEnabled(true);
				getTreePart().setButtonEnabled(0, true);
				if (hasUpdateOfferings) {
					// Column 0 is retitled for the version tree or the fix tree.
					viewer.getTree().getColumn(0).setText(Messages.AvailableUpdateSection_updateCol);
				} else {
					viewer.getTree().getColumn(0).setText(Messages.AvailableFixSection_fixCol);
				}
				viewer.setInput(newProfiles);
				// Expanding matters beyond display: getRootNodesInOrder only sees expanded package
				// nodes.
				viewer.expandAll();

				// add recommended filter and Package node filter.
				if (filter != null)
					((TreeViewer) viewer).removeFilter(filter);
				if (recommendedNodes.isEmpty()) {
					getTreePart().setButtonVisible(0, false);
					showRecommendedButton.setVisible(false);
					showRecommendedButton.setSelection(false);
				} else {
					getTreePart().setButtonVisible(0, true);
					showRecommendedButton.setVisible(true);
					if (showRecommendedButton.getSelection()) {
						if (filter == null)
							filter = new RecommendedFilter();
						((TreeViewer) viewer).addFilter(filter);
					}
					((TreeViewer) viewer).addFilter(new PackageNodeFilter());
				}
				// Called after the filters are in place so every rebuild starts with the
				// recommended leaves checked.
				checkRecommended();

				final ScrollBar vScrollbar = viewer.getTree().getVerticalBar();

				// the filter box is only shown for the fix tree
				DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (hasUpdateOfferings) {
							filterBoxPart.setFilterContainerVisible(false);
						} else {
							filterBoxPart.setFilterContainerVisible(true);
							if (vScrollbar != null) {
								filterBoxPart.resetFilterBoxState(vScrollbar.isVisible());
							}
						}
					}
				});
			}
		} else {
			// Unchanged input still revalidates the current selection, with no added or deselected
			// jobs.
			updatePage.validateSelectedUpdates(null, null);
			updatePage.updateButtons();
		}
	}

	/**
	 * Check whether has update or fixes to be selected to install.
	 * 
	 * @param refresh
	 *            whether refresh the update, version or fix tree
	 * 
	 * @return true if have updates or fixes to be selected to install.
	 */
	public boolean checkUpdate(boolean refresh) {
		checkInputChanged(refresh);

		boolean hasUpdate = hasUpdateOfferings || hasFixForInstalledOfferings;
		
		/*
		 * Check to make sure the selected jobs' tolerance and precheck statuses allow installation
		 */
		if (hasUpdate && refresh){
			// The precheck and tolerance sweep runs only on refresh and only when there is
			// something to install.
			checkJobsToleranceForAgent();
		}
		
		return hasUpdate;
	}

	protected void checkItem(CheckboxTreeViewer viewer, Object element, boolean checked, boolean grayed) {
		
		if (element instanceof VersionNode) {
			VersionNode versionNode = (VersionNode) element;

			// A node that cannot be installed may be unchecked, but a check is dropped before the
			// superclass sees it, so the viewer state stays unchanged.
			if (versionNode.canBeInstalled())
				versionNode.getJob().setSelected(checked);
			else if (checked) // can be uncheck but not check
				return;
			
		} else if (element instanceof FixNode) {
			FixNode fixNode = (FixNode) element;
			if (fixNode.canBeInstalled())
				fixNode.getJob().setSelected(checked);
			else if (checked) // can be uncheck but not check
				return;
		}
		super.checkItem(viewer, element, checked, grayed);
	}

	protected void updateParents(CheckboxTreeViewer viewer, Object element, boolean checked) {
		if (element != null && element instanceof VersionNode) {
			// if we are checking a version node in the same package then we
			// should unselect other version nodes in that package
			if (checked) {
				PackageNode parent = ((VersionNode) element).getParent();
				List versionNodes = parent.getVersionNodes();
				for (int i = 0; i < versionNodes.size(); i++) {
					VersionNode node = (VersionNode) versionNodes.get(i);
					if (!node.equals(element)) {
						checkAll(viewer, node, false);
					}
				}
			}
		}
		
		// any successful check or uncheck of an only fix node should count towards
		// selecting or deselecting that whole only fix node
		if (element != null && (element instanceof OnlyFixesNode)) {
			OnlyFixesNode node = (OnlyFixesNode) element;
			node.setSelected(checked);
		}
		super.updateParents(viewer, element, checked);
	}

	protected void onCheckStateChange(CheckStateChangedEvent event) {
		List previousSelectedJobs = updatePage.getPrimaryUpdateWizard().getSelectedJobs();
		Object element = event.getElement();
		boolean checked = event.getChecked();
		// Unchecking a fix that sits under a version node skips the grayed, precheck and tolerance
		// checks and goes straight to elementChecked.
		if(element != null && element instanceof FixNode && !checked && ((FixNode)element).getParent() instanceof VersionNode){
			// if version is uncheck then fix will uncheck
			CheckboxTreeViewer viewer = getCheckboxTreeViewer(); 
			elementChecked(viewer, element, event.getChecked());
		} else if (checkGrayedItem(event)) {
			//When the version or fix can't be installed, uncheck it.
			CheckboxTreeViewer viewer = (CheckboxTreeViewer)getTreePart().getTreeViewer();
			viewer.setChecked(event.getElement(), false);
			return;
	    }else if (checkNoInstallableChildrenNode(event)) {
			//For a package node without children, or a profile node whose package nodes all have no children,
			//uncheck it.
			CheckboxTreeViewer viewer = (CheckboxTreeViewer)getTreePart().getTreeViewer();
			viewer.setChecked(event.getElement(), false);
			return;
	    } else {
			// Precheck and tolerance run only when checking; a failure replaces the event with an
			// unchecked one so the superclass handles it as an uncheck.
			if (checked) { // validate selected Offerings
				if (element != null && element instanceof IAdaptable) {
					AbstractJob job = (AbstractJob) ((IAdaptable) element).getAdapter(AbstractJob.class);
					if (job != null) {
						checked = !(StatusUtil.isErrorOrCancel(AgentUIUtils.runPrecheckBundles(job)));
					}
				}
				if (checked) { // check tolerance for the agent
					checked = checkJobsToleranceForAgentOnCheckStateChanged(event);
				}
				
				if (!checked) {
					event = new CheckStateChangedEvent(event.getCheckable(), event.getElement(), checked);
				}
			}

			super.onCheckStateChange(event);
		}
		List currentSelectedJobs = new ArrayList(updatePage.getPrimaryUpdateWizard().getSelectedJobs());
		List addedUpdates = new ArrayList(currentSelectedJobs);
		List deselectedUpdates = new ArrayList(previousSelectedJobs);
		addedUpdates.removeAll(previousSelectedJobs);
		deselectedUpdates.removeAll(currentSelectedJobs);
		updatePage.validateSelectedUpdates(addedUpdates, deselectedUpdates);
		//Reset the focus for the selected item.
		boolean resetSelection = true;
		ISelection currentSelection = getCheckboxTreeViewer().getSelection();
		if(currentSelection != null && currentSelection instanceof StructuredSelection){
			StructuredSelection strutSelection = (StructuredSelection)currentSelection;
			if(strutSelection.size() == 1){
				Object selectedItem = strutSelection.getFirstElement();
				if(selectedItem.equals(event.getElement())){
					resetSelection = false;
				}
			}
		}
		
		if(resetSelection){
			getCheckboxTreeViewer().setSelection(new StructuredSelection(event.getElement()));
		}
		updatePage.updateButtons();
	}

	/**
	 * Returns true if current node is checked and it has no children (for a
	 * package node) or none of its package nodes has children (for a profile
	 * node).
	 * 
	 * @param event
	 *            the check state change event.
	 * @return boolean
	 */
	private boolean checkNoInstallableChildrenNode(CheckStateChangedEvent event) {
		if(event.getChecked()){
			Object element = event.getElement();
			if(element instanceof PackageNode) {
				return ((PackageNode)element).getChildren().isEmpty();
			} else if (element instanceof ProfileNode) {
				//If any package node under this profile contains children, then, it is false.
				List packageChildren = ((ProfileNode) element).getPackages();
				// A profile with no packages, or whose packages are all empty, counts as having
				// nothing to install.
				for (int i=0; i<packageChildren.size(); i++) {
					PackageNode pkgNode = (PackageNode)packageChildren.get(i);
					if (!pkgNode.getChildren().isEmpty()) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if current node is checked but can't be installed.
	 * 
	 * @param event
	 *            the check state change event.
	 * @return boolean
	 */
	private boolean checkGrayedItem(CheckStateChangedEvent event) {
		if(event.getChecked()){
			Object element = event.getElement();
			if(element instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) element;
				return !versionNode.canBeInstalled();
			} else if (element instanceof FixNode) {
				FixNode fixNode = (FixNode) element;
				return !fixNode.canBeInstalled();
			}
		}
		return false;
	}

	/*
	 * checks or unchecks the given node and all its children.
	 */
	public void checkAll(final CheckboxTreeViewer viewer, Object element, final boolean checked) {
		checkItem(viewer, element, checked, false);
		
		if (element instanceof FixNode) {
			checkOrUncheckOtherFixNodes((FixNode)element, viewer, checked);
		}
    	
    	if (element instanceof OnlyFixesNode) {
			OnlyFixesNode onlyFixesNode = (OnlyFixesNode) element;
			onlyFixesNode.setSelected(checked);
		}

		// Recursion goes as deep as the tree, covering profile, package, version or only fixes,
		// and fix nodes.
		Object[] children = getChildren(element);
		for (Object child : children) {
			checkAll(viewer, child, checked);
		}
	}

	/*
	 * checks or unchecks children version and fix nodes for given element
	 */
	protected void elementChecked(CheckboxTreeViewer viewer, Object element, boolean checked) {
		/* if uncheck the root node then uncheck the children nodes */
		if(!checked) {
			checkAll(viewer, element, checked);
			return;
		}
		// Checking a profile recurses only into packages that have children.
		if(element instanceof ProfileNode) {
			/* profile is checked. go down and check the children's packages */
			List packageNodes = ((ProfileNode)element).getPackages();
			for (int i=0; i<packageNodes.size(); i++) {
				PackageNode pkgNode = (PackageNode)packageNodes.get(i);
				if(!pkgNode.getChildren().isEmpty()) {
					elementChecked(viewer, packageNodes.get(i), checked);
				}
			}
		}
		if (element instanceof PackageNode) {
			PackageNode pkgNode = (PackageNode)element;
			List versionNodes = pkgNode.getVersionNodes();
			// Fixes are checked only when the package has no installable version; otherwise the
			// recommended version below carries the check.
			if(versionNodes.size() == 0 || !containInstallableVersion(pkgNode)) {
				// no versions installable, then consider the fixes
				List fixNodes = pkgNode.getFixNodes();
				for (int i = 0; i < fixNodes.size(); i++) {
					FixNode fixNode = (FixNode) fixNodes.get(i);
					if (fixNode.canBeInstalled() && fixNode.getToleranceStatus().isOK()) {
						elementChecked(viewer, fixNode, checked);
					}
				}
			} 
			for (int i = 0; i < versionNodes.size(); i++) {
				VersionNode versionNode = (VersionNode) versionNodes.get(i);
				// Unchecking returned earlier, so here checked is true and only recommended
				// versions whose tolerance status is OK get checked.
				if (checked == false || versionNode.isRecommended()) {
					if (versionNode.getToleranceStatus().isOK()) {
						elementChecked(viewer, versionNode, checked);
					}
				}
			}
		}
		if (element instanceof VersionNode) {
			VersionNode versionNode = (VersionNode) element;
			List fixNodes = versionNode.getFixes();
			for (int i = 0; i < fixNodes.size(); i++) {
				FixNode fixNode = (FixNode) fixNodes.get(i);
				// Under a recommended version, recommended tolerant fixes follow the check and
				// every other fix is unchecked; under any other version all fixes follow the
				// check.
				if (versionNode.isRecommended()) {
					// We want to make sure we select all fix nodes that are marked as recommended
					// We also want to make sure we deselect all fix nodes that are not recommended
					// for the selected version node that is also recommended
					if (fixNode.isRecommended() == true && fixNode.getToleranceStatus().isOK())
						elementChecked(viewer, fixNode, checked);
					else
						elementChecked(viewer, fixNode, false);
				} else
					elementChecked(viewer, fixNode, checked);
			}
			
			// checking a version node deselects the other version nodes and
			// the only fixes node of the same package
			PackageNode parentNode = versionNode.getParent();
			List versionNodes = parentNode.getVersionNodes();
			for (int i = 0; i < versionNodes.size(); i++) {
				VersionNode node = (VersionNode) versionNodes.get(i);
				if (!node.equals(versionNode)) {
					elementChecked(viewer, node, false);
				}
			}
			OnlyFixesNode onlyFixesNode = parentNode.getOnlyFixesNode();
			if(onlyFixesNode != null) {
				elementChecked(viewer, onlyFixesNode, false);
			}
		}
		if(element instanceof OnlyFixesNode) {
			OnlyFixesNode onlyFixesNode = (OnlyFixesNode) element;
			onlyFixesNode.setSelected(checked);
			
			// checking an only fixes node deselects the version nodes of the same package
			PackageNode parentNode = onlyFixesNode.getParent();
			List versionNodes = parentNode.getVersionNodes();
			for(int i=0; i<versionNodes.size(); i++) {
				VersionNode node = (VersionNode)versionNodes.get(i);
				elementChecked(viewer, node, false);
			}
		}
		updateItem(viewer, element, checked);
		
		// Runs after updateItem so the same-job fix nodes in other packages end up with this
		// node's new state.
		if (element instanceof FixNode) {
			checkOrUncheckOtherFixNodes((FixNode)element, viewer, checked);
		}
	}

	/**
	 * Check or uncheck between other sibling profile package nodes fix nodes of the passed
	 * in thisFixNode that have the same fix job.
	 * 
	 * @param thisFixNode
	 * @param viewer
	 * @param checked
	 */
	private void checkOrUncheckOtherFixNodes(FixNode thisFixNode, CheckboxTreeViewer viewer, boolean checked) {
		if(!(thisFixNode.getParent() instanceof PackageNode)){
			return;
		}
		PackageNode pkgNode = (PackageNode)thisFixNode.getParent();
		if(pkgNode == null){
			return;
		}
		
		ProfileNode profileNode = (ProfileNode)pkgNode.getParent();
		if(profileNode == null){
			return;
		}
		
		List childrenPkgNodes = profileNode.getPackages();
		
		for(int i=0; i<childrenPkgNodes.size(); i++){
			PackageNode packageNode = (PackageNode)childrenPkgNodes.get(i);
			if(!packageNode.equals(pkgNode)){
				List childrenFixNodes = packageNode.getFixNodes();
				for(int j=0; j<childrenFixNodes.size(); j++){
					FixNode fixNode = (FixNode)childrenFixNodes.get(j);
					if(fixNode.getJob().equals(thisFixNode.getJob())){
						// Only nodes whose state differs are changed, so the updateParents call
						// cannot bounce back and forth between packages that share a job.
						if(viewer.getChecked(fixNode) != checked){
							viewer.setChecked(fixNode, checked);
							viewer.setGrayed(fixNode, false);
							updateParents(viewer, fixNode.getParent(), checked);
						}
					}
				}
			}
		}
	}

	/**
	 * Create a column for a passed-in tree
	 * 
	 * @param tree
	 * @param name
	 * @param width
	 *            Initial column width
	 */
	private TreeColumn createColumn(Tree tree, String name, int width) {
		TreeColumn column = new TreeColumn(tree, SWT.FLAT);
		column.setText(name);
		column.setWidth(width);
		column.setResizable(true);
		return column;
	}

	private void createColumns(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);

		// Column order must match the indices 1 to 3 used by the label provider.
		createColumn(tree, Messages.AvailableUpdateSection_updateCol, 400);
		createColumn(tree, Messages.AvailableUpdateSection_recommendedCol, 110); 
		createColumn(tree, Messages.InstalledOfferingSection_columnVendor, 120);
		createColumn(tree, Messages.AvailableOfferingSection_columnInstalled, 120);
	}

	/**
	 * Creates a show recommended button in the bottom.
	 * 
	 * @param parent
	 * @return the composite holding this button
	 */
	protected Control createFilterButtons(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		showRecommendedButton = getContext().getForm().getToolkit().createButton(comp, Messages.AvailableFixSection_showRecommendedOnlyBtn, SWT.CHECK | SWT.FLAT);
		showRecommendedButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		showRecommendedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleShowRecommendedPressed();
			}
		});
		// The checkbox starts selected, so the recommended-only view is the default.
		showRecommendedButton.setSelection(true);
		showRecommendedButton.setEnabled(true);
		return comp;
	}

	void setShowAll() {
		showRecommendedButton.setSelection(false);
		handleShowRecommendedPressed();
	}

	protected void buttonSelected(int index) {
		if (index == 0)
			doCheckRecommended();
	}

	private void doCheckRecommended() {
		checkRecommended();
		checkJobsToleranceForAgent();
	}

	/**
	 * 1. Update the filter situation.
	 * 
	 * 2. Update the recommended check status.
	 * 
	 * 3. Refresh the detail page.
	 */
	private void handleShowRecommendedPressed() {
		if (showRecommendedButton.getSelection()) {
			if (filter == null) {
				filter = new RecommendedFilter();
			}
			getTreePart().getTreeViewer().addFilter(filter);
			// Adding the filter may deselect hidden jobs, so parent check states are recomputed
			// afterwards.
			updateCheckStatus();
		} else if (filter != null) {
			getTreePart().getTreeViewer().removeFilter(filter);
			// Expanded so the nodes revealed by removing the filter are visible.
			getTreePart().getTreeViewer().expandAll();
		}
		if (filterBoxPart.isFilterContainerVisible()) {
			// Make sure have filter box shown since this check box only works
			// if have filter box
			ScrollBar vScrollbar = getTreePart().getTreeViewer().getTree().getVerticalBar();
			if ((vScrollbar != null && vScrollbar.isVisible())) {
				filterBoxPart.showFilterBox();
			}
		}
		updatePage.refreshDetailPage();
	}

	private void updateCheckStatus() {
		List leafRecommendedNodes = getLeafRecommendedNodes();
		for (int i = 0; i < leafRecommendedNodes.size(); i++) {
			Object node = leafRecommendedNodes.get(i);
			boolean checked = getCheckboxTreeViewer().getChecked(node);
			// Each leaf's parent chain is recomputed from the leaf's current check state.
			updateParents(getCheckboxTreeViewer(), getParent(node), checked);
		}
		for (OnlyFixesNode node: onlyFixesNodes) {
			if (!node.isRecommended() && node.isSelected()) {
				//only fixes nodes that aren't recommended are hidden by the
				//recommended filter, so make sure they are deselected
				node.setSelected(false);
			}
		}
		updatePage.updateButtons();
	}

	protected ITreeContentProvider getContentProvider() {
		return contentProvider;
	}

	public IBaseLabelProvider getLabelProvider() {
		return getCheckboxTreeViewer().getLabelProvider();
	}

	/**
	 * Returns all the profile nodes that build the version tree and the fix
	 * tree.
	 * 
	 * @return nodes that represent the Profiles currently selected
	 */
	private Object[] getRootNodes(List/*Profiles*/profiles) {
		List profileNodes = new ArrayList();
		for (Iterator iterator = profiles.iterator(); iterator.hasNext();) {
			Object profile = iterator.next();
			// Profiles without a built ProfileNode are left out of the tree.
			ProfileNode profileNode = (ProfileNode)profilesMap.get(profile); 
			if(profileNode != null)
				profileNodes.add(profileNode);
		}
		return profileNodes.toArray();
	}

	private void createRootNodes(List/*Profiles*/profiles){
		repLocationMsgMap = new HashMap();
		hasUpdateOfferings = false;
		hasFixForInstalledOfferings = false;
		updatePage.setServiceReposStatus(Status.OK_STATUS);
		//If the profile isn't in the map the profile node will be computed in the buildVersionTree method.
		buildVersionTree(profiles);
		AgentUIUtils.reportRepositoryConnectionMsg(
				CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell(), 
				updatePage.getServiceReposStatus(), repLocationMsgMap);
	}

	private ProfileNode createProfileNode(Profile profile, IProgressMonitor monitor) {
		ProfileNode profileNode = new ProfileNode(profile);
		Agent agent = AgentUI.getDefault().getAgent();
		createPackageNodes(profileNode, agent, monitor);
		return profileNode;
	}

	/**
	 * create package nodes for given profile
	 */
	private void createPackageNodes(ProfileNode profileNode, Agent agent, IProgressMonitor monitor) {
		Profile profile = profileNode.getProfile();
		IOffering[] installedOfferings = agent.getInstalledOfferings(profile);
		// 6 works: 5 for calling getRecommendedUpdates and 1 for loading the service repos
		final SubMonitor sm = SubMonitor.convert(monitor, 6 + installedOfferings.length);
		IStatus status = ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(true, repLocationMsgMap, 
				agent.getRepositoryGroup(), installedOfferings, sm.newChild(1));
		// The most severe status over all profiles is kept.
		if (status.getSeverity() > updatePage.getServiceReposStatus().getSeverity()) {
			updatePage.setServiceReposStatus(status);
		}
		
		// Both flags are reset for each profile before its offerings are scanned; what the earlier
		// profiles found is added back afterwards.
		boolean previousHasUpdateOfferings = hasUpdateOfferings;
		boolean previousHasFixForInstalledOfferings = hasFixForInstalledOfferings;
		hasUpdateOfferings = false;
		hasFixForInstalledOfferings = false;
		Map recommended = agent.getRecommendedUpdates(profile, Statuses.ST.createMultiStatus(), sm.newChild(5));
		for (IOffering installed : installedOfferings) {
			PackageNode packageNode = profileNode.addPackage(installed);
			createVersionNodes(recommended, installed, packageNode, profile, agent, sm.newChild(1));
		}

		// only show only fixes node when there are updates
		if (hasUpdateOfferings) {
			List packageNodes = profileNode.getPackages();
			for (int i = 0; i < packageNodes.size(); i++) {
				PackageNode pkgNode = (PackageNode) packageNodes.get(i);
				IOffering installedOffering = pkgNode.getOffering();
				createOnlyFixesNode(installedOffering, pkgNode, profile, agent, monitor);
			}
		}

		// if no update offering, then show the fix nodes if available
		hasFixForInstalledOfferings = checkIfHasFixForInstalledOfferings(installedOfferings, profile, sm.newChild(1));
		if (!hasUpdateOfferings && hasFixForInstalledOfferings) {
			List packageNodes = profileNode.getPackages();
			for (int i = 0; i < packageNodes.size(); i++) {
				PackageNode pkgNode = (PackageNode) packageNodes.get(i);
				IOffering installedOffering = pkgNode.getOffering();
				createFixNodes(installedOffering, pkgNode, profile, agent, monitor);
			}
		}
		hasUpdateOfferings |= previousHasUpdateOfferings;
		hasFixForInstalledOfferings |= previousHasFixForInstalledOfferings;
	}

	/*
	 * creates version nodes for given package node
	 */
	private void createVersionNodes(Map recommended, IOffering installedOffering, PackageNode packageNode, Profile profile, Agent agent, IProgressMonitor monitor) {
		PrimaryUpdateWizard wizard = this.updatePage.getPrimaryUpdateWizard();
		List wizardJobs = wizard.getJobs();

		IOffering updates[] = agent.findUpdates(true, profile, installedOffering, monitor);
		if (updates.length > 0) {
			hasUpdateOfferings = true;
		}
		for (IOffering updateOffering : updates) {
			AbstractJob updateJob = wizard.createJob(installedOffering, profile, updateOffering);
			wizardJobs.add(updateJob);
			VersionNode versionNode = packageNode.addVersion(updateJob);
			// initially mark the recommended version
			IOffering recommendedUpdate = (IOffering) recommended.get(updateOffering.getIdentity());
			if (recommendedUpdate != null && updateOffering.equals(recommendedUpdate)) {
				versionNode.setRecommended(true);
				recommendedNodes.add(versionNode);
			}
		}
	}

	/*
	 * creates the only fixes node if the installed offering has fixes that are
	 * not installed yet
	 */
	private void createOnlyFixesNode(IOffering installedOffering, PackageNode packageNode, Profile profile, Agent agent, IProgressMonitor monitor) {
		IFix fixes[] = agent.findFixes(true, installedOffering, monitor);
		boolean hasFixes = false;
		boolean hasRecommendedFixes = false;
		for (IFix fix: fixes) {
			if (AgentUIUtils.isFixInstalled(fix, profile)) {
				continue;
			}
			hasFixes = true;
			// The loop stops at the first uninstalled recommended fix that meets the beta
			// requirement; installed fixes never count.
			if (agent.checkBetaRequirement(fix).isOK() && FixProperty.isRecommended(fix)) {
				hasRecommendedFixes = true;
				break;
			}
		}

		// The only fixes node is created only when at least one fix is not yet installed.
		if (hasFixes) {
			OnlyFixesNode onlyFixesNode = packageNode.addOnlyFixesNode(hasRecommendedFixes);
			onlyFixesNodes.add(onlyFixesNode);
			if (onlyFixesNode.isRecommended())
				recommendedNodes.add(onlyFixesNode);
		}

	}

	private boolean checkIfHasFixForInstalledOfferings(IOffering installedOfferings[], Profile profile, IProgressMonitor monitor) {
		Agent agent = AgentUI.getDefault().getAgent();

		for (IOffering installedOffering : installedOfferings) {
			IFix[] installedFixes = agent.getInstalledFixes(profile, installedOffering);
			List<IFix> fixes = agent.findFixesForProfile(true, installedOffering, monitor, profile);
			fixes.removeAll(Arrays.asList(installedFixes));
			// when updating all, only recommended fixes count
			if (updatePage.isUpdateAll) {
				for (IFix f : fixes) {
					if (FixProperty.isRecommended(f)) {
						return true;
					}
				}
				continue;
			}
			if (fixes.size() > 0) {
				return true;
			}
		}
		// An empty offering array, or offerings with no uninstalled fixes, give false.
		return false;
	}

	/*
	 * creates fix nodes for given profile and package node
	 */
	private void createFixNodes(IOffering installedOffering, PackageNode parentNode, Profile profile, Agent agent, IProgressMonitor monitor) {
		PrimaryUpdateWizard wizard = this.updatePage.getPrimaryUpdateWizard();
		List wizardJobs = wizard.getJobs();

		List<IFix> fixes = agent.findFixesForProfile(true, installedOffering, monitor, profile);
		for (IFix fix : fixes) {
			if (!AgentUIUtils.isFixInstalled(fix, profile)) {
				// Reusing an existing job means the same fix in the same profile shares one job
				// across packages, which is what checkOrUncheckOtherFixNodes relies on when it
				// compares jobs.
				AbstractJob fixJob = fixJobIsInJobList(fix, profile, wizardJobs);
				if (fixJob == null) {
					fixJob = wizard.createJob(installedOffering, profile, fix);
					wizardJobs.add(fixJob);
				}
				FixNode fixNode = parentNode.addFix(fixJob);
				// A fix node is recommended only when it is also installable, so non-installable
				// fixes are never auto-checked.
				if (fixNode.canBeInstalled() && fixNode.isRecommended())
					recommendedNodes.add(fixNode);
			}
		}
	}

	private AbstractJob fixJobIsInJobList(IFix fix, Profile profile, List jobList) {
		for (int i = 0; i < jobList.size(); i++) {
			AbstractJob existingJob = (AbstractJob) jobList.get(i);
			if (existingJob.getOfferingOrFix().equals(fix) && existingJob.getProfile().equals(profile)) {
				return existingJob;
			}
		}
		return null;
	}

	/*
	 * returns true if any version node of the package can be installed
	 */
	private boolean containInstallableVersion(PackageNode pkgNode) {
		List versionNodes = pkgNode.getVersionNodes();
		// A null or empty version list means no installable version.
		if (versionNodes != null && versionNodes.size() > 0) {
			for (int i = 0; i < versionNodes.size(); i++) {
				VersionNode verNode = (VersionNode) versionNodes.get(i);
				if (verNode.canBeInstalled()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	protected void setCurrentProfile(List currentProfiles) {
		this.currentProfiles = currentProfiles;
	}

	/**
	 * Unchecks the selected jobs that fail the precheck or don't tolerate the
	 * agent, then validates the new selection and checks for an agent update.
	 */
	protected void checkJobsToleranceForAgent() {
		List previousSelectedJobs = updatePage.getPrimaryUpdateWizard().getSelectedJobs();
		// Nothing unchecked means nothing to revalidate, so the selection update and the agent
		// update check are skipped.
		if(!uncheckJobsThatDontTolerateAgent()){
			return;
		}
		updatePage.setSelection(getSelectedJobs());
		List currentSelectedJobs = updatePage.getPrimaryUpdateWizard().getSelectedJobs();
		List addedUpdates = new ArrayList(currentSelectedJobs);
		List deselectedUpdates = new ArrayList(previousSelectedJobs);
		addedUpdates.removeAll(previousSelectedJobs);
		deselectedUpdates.removeAll(currentSelectedJobs);
		updatePage.validateSelectedUpdates(addedUpdates, deselectedUpdates);
		// The agent update check is queued on the UI thread to run after the current event.
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
			public void run(){
				updatePage.getPrimaryUpdateWizard().checkForAgentUpdate();
			}
		});
	}

	/**
	 * Returns the jobs currently selected in the wizard.
	 */
	protected AbstractJob[] getSelectedJobs() {
		List selectedJobs = updatePage.getPrimaryUpdateWizard().getSelectedJobs();
		return (AbstractJob[]) selectedJobs.toArray(new AbstractJob[selectedJobs.size()]);
	}

	private boolean uncheckJobsThatDontTolerateAgent(){
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		boolean uncheckedJob = false;
		// Only package nodes that are currently expanded are visited, so a selected job under a
		// collapsed package is not rechecked here.
		List rootNodes = getRootNodesInOrder();
		//traverse the package nodes from top to bottom in the tree
		for (Iterator packageIterator = rootNodes.iterator(); packageIterator.hasNext();) {
			PackageNode nextPackage = (PackageNode) packageIterator.next();
			for (Iterator versionIterator = nextPackage.getVersionNodes().iterator(); versionIterator.hasNext();) {
				VersionNode versionNode = (VersionNode) versionIterator.next();
				List fixNodes = versionNode.getFixes(); 
				if(fixNodes != null && !fixNodes.isEmpty()){
					for(int j=0; j<fixNodes.size(); j++){
						FixNode fixNode = (FixNode)fixNodes.get(j);
						if(fixNode.isSelected()){
							// Read as (job non-null and precheck is error or cancel) or tolerance
							// not OK; a tolerance failure unchecks the fix even when its job is
							// null.
							if(fixNode.getJob() != null && StatusUtil.isErrorOrCancel(AgentUIUtils.runPrecheckBundles(fixNode.getJob())) || !fixNode.getToleranceStatus().isOK()){
								// Only the first offending node is selected in the viewer, so the
								// user is shown where the first uncheck happened; later ones are
								// unchecked silently.
								if(!uncheckedJob){
									viewer.setSelection(new StructuredSelection(fixNode));
									uncheckedJob = true;
								}	
								elementChecked(viewer, fixNode, false);
								updateParents(viewer, fixNode.getParent(), false);
							}
						}
					}
				}
				if(versionNode.isSelected() && (StatusUtil.isErrorOrCancel(AgentUIUtils.runPrecheckBundles(versionNode.getJob()))
						|| !versionNode.getToleranceStatus().isOK())){
					if(!uncheckedJob){
						viewer.setSelection(new StructuredSelection(versionNode));
						uncheckedJob = true;
					}
					elementChecked(viewer, versionNode, false);
					updateParents(viewer, versionNode.getParent(), false);
				}
			}
			for (Object element : nextPackage.getFixNodes())
			{
				FixNode fixNode = (FixNode) element;
				if(fixNode.isSelected() && (StatusUtil.isErrorOrCancel(AgentUIUtils.runPrecheckBundles(fixNode.getJob())) || !fixNode.getToleranceStatus().isOK())){
					if(!uncheckedJob){
						viewer.setSelection(new StructuredSelection(fixNode));
						uncheckedJob = true;
					}
					elementChecked(viewer, fixNode, false);
					updateParents(viewer, fixNode.getParent(), false);
				}
			}
		}
		return uncheckedJob;
	}

	/**
	 * Returns the currently expanded package nodes in the order the user sees
	 */
	private List getRootNodesInOrder() {
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		ArrayList rootNodes = new ArrayList();
		Object[] expandedElements = viewer.getExpandedElements();
		for (Object object : expandedElements) {
			if(object instanceof PackageNode){
				rootNodes.add(object);
			}
		}
		return rootNodes;
	}

	private boolean checkJobsToleranceForAgentOnCheckStateChanged(CheckStateChangedEvent event) {
		IStatus status = Status.OK_STATUS;
		Object element = event.getElement();
		if(element instanceof VersionNode) {
			VersionNode versionNode = (VersionNode) element;
			status = versionNode.getToleranceStatus();
		} else if(element instanceof PackageNode){
			// For a package, the recommended installable version decides; without one, the check
			// is refused only when every installable fix fails tolerance.
			PackageNode packageNode = (PackageNode)element;
				VersionNode recommendedVersion = packageNode.getRecommendedVersion();
				if(recommendedVersion != null && recommendedVersion.canBeInstalled()){
					status = recommendedVersion.getToleranceStatus();
				} else{
					List installableFixes = packageNode.getInstallableFixNodes();
					boolean allFixesNotTolerant = true;
					CicMultiStatus fixToleranceStatus = Statuses.ST.createMultiStatus();
					for (int i = 0; i < installableFixes.size(); i++) {
						FixNode fixNode = (FixNode)installableFixes.get(i);
						IStatus fixStatus = fixNode.getToleranceStatus();
						
						if(!fixStatus.isOK()){
							fixToleranceStatus.add(fixStatus);
						} else {
							allFixesNotTolerant = false;
						}
					}
					if(!fixToleranceStatus.isOK() && allFixesNotTolerant){
						status = fixToleranceStatus;
					}
				}
		} else if(element instanceof FixNode) {
			FixNode fixNode = (FixNode)element;
			status = fixNode.getToleranceStatus();
			Object parentObject = null;
			// A tolerant fix under an installable version still needs that version to be tolerant,
			// since checking the fix checks the version too.
			if(status.isOK() && ((parentObject = fixNode.getParent())!= null && (parentObject instanceof VersionNode))) {
				VersionNode parentNode = (VersionNode)parentObject;
				if(parentNode.canBeInstalled()){
					status = parentNode.getToleranceStatus();
				}
			} 
		}
		// The description call refreshes the detail page for this element; the agent update check
		// is deferred to the UI queue, and returning false makes the caller turn the check into an
		// uncheck.
		if(!status.isOK()) {
			updatePage.offeringDetailPage.getObjectDescription(element);
			DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
				public void run(){
					updatePage.getPrimaryUpdateWizard().checkForAgentUpdate();
				}
			});
			
			return false; 
		}
		
		return true;
	}
	

	protected boolean hasUpdateOfferings() {
		return this.hasUpdateOfferings;
	}

	protected boolean hasFixesForInstalledOfferings() {
		return this.hasFixForInstalledOfferings;
	}

	public boolean hasInstallableNodeSelected () {
		Object[] elements = getCheckboxTreeViewer().getCheckedElements();
		for(Object element : elements){
			// Any checked version, fix or only fixes node counts; profile and package nodes do
			// not.
			if(element instanceof VersionNode || element instanceof FixNode || element instanceof OnlyFixesNode)
				return true;
		}
		
		return false;
	}
	
	public List getUpdateOnlyFixesOfferings(){
		List updateOnlyFixesOfferings = new ArrayList(onlyFixesNodes.size());
		for (OnlyFixesNode node: onlyFixesNodes){
			if(node.isSelected()){
				updateOnlyFixesOfferings.add(node.getOffering());
			}
		}
		return updateOnlyFixesOfferings;
	}

	/**
	 * 
	 * @return true if the "Show All" button is checked false otherwise
	 */
	public boolean isShowAllChecked() {
		// Show all is the inverse of the recommended-only checkbox.
		return !showRecommendedButton.getSelection();
	}

}
