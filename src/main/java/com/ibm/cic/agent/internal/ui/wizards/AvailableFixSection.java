/*
 * Builds and drives a checkbox tree that lists fixes under the offerings they apply to, so a
 * wizard page can choose which fixes to install. buildVersionTree fills the shared roots map
 * (offering to VersionNode) and the recommendedNodes list from the page's offering and fix jobs.
 * resetTreeViewer clears both, rebuilds them, feeds the viewer and then checks either the fixes
 * already marked selected or the recommended ones. Check events pass through grayed-item,
 * tolerance and precheck tests before the superclass applies them, and checking a fix mirrors the
 * mark onto the same fix under other applicable offerings. The search button runs a three-step
 * progress task: an optional agent update check, service repository loading, and a fix search
 * whose new jobs are appended to the tree. The result is then reported in a dialog, while a filter
 * hides non-recommended fixes unless showAll is set from the toggle button.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.BaseJobContentProvider;
import com.ibm.cic.agent.internal.ui.utils.BaseJobNodeLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.FixContainerNode;
import com.ibm.cic.agent.internal.ui.utils.FixNode;
import com.ibm.cic.agent.internal.ui.utils.PackageNode;
import com.ibm.cic.agent.internal.ui.utils.VersionNode;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.StructuredViewerPart;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class AvailableFixSection extends CheckboxTreeFilterSection {

	/**
	 * category returns 1 for package and version nodes and 2 for fix nodes. sort hands the whole
	 * ordering to AgentUIUtils.sortByNameAndVersion and passes this sorter along.
	 */
	private static class OfferingSorter extends ViewerSorter {
		public int category(Object e) {
			if (e instanceof PackageNode)
				return 1;
			if (e instanceof VersionNode)
				return 1;
			else if (e instanceof FixNode)
				return 2;
			// Any other element type falls back to ViewerSorter's default category.
			return super.category(e);
		}

		public void sort(Viewer viewer, Object[] elements) {
			AgentUIUtils.sortByNameAndVersion(viewer, this, elements);
		}
	}

	/**
	 * An inner class that reads the outer showAll on every call, so a viewer.refresh after showAll
	 * changes re-applies it. Only FixNode elements can be hidden; every other node type always
	 * passes.
	 */
	private class RecommendedFilter extends ViewerFilter {

		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			// When showAll is true, nothing is filtered.
			if (showAll) {
				return true;
			}

			// the element is not a fix node, keep the element
			if (element instanceof FixNode) {
				FixNode node = (FixNode) element;
				return node.isRecommended();
			}
			return true;
		}
	}

	// nodes to be checked
	protected List recommendedNodes = new ArrayList();

	/**
	 * The page that supplies the selected offering jobs, the fix job list, the multiple-profile
	 * flag, the detail page and the wizard. It is told through setSelection after check changes.
	 */
	private final IFixesInRepPage fixPage;

	/**
	 * False means only recommended fixes are shown. It is kept as the inverse of the
	 * show-recommended-only toggle by handleShowRecommendedPressed, and it is forced to true by
	 * setSelectionForShowRecommendedOnlyButton.
	 */
	private boolean showAll = false;

	/**
	 * Created in createFilterButtons. setRecommendedButtonsVisible, isShowAllChecked and
	 * setSelectionForShowRecommendedOnlyButton dereference it, so they need that method to have
	 * run first.
	 */
	private Button showRecommendedButton;

	// the wizard mode
	private final boolean isWizardMode;

	/**
	 * A one-element array so the anonymous runnable in searchForOtherFixes can write it.
	 * buttonSelected resets it to false before each search, the runnable sets it to true when the
	 * monitor was canceled, and the report reads it to pick the cancel wording.
	 */
	private final boolean searchForFixWasCanceled[] = new boolean[1];

	/**
	 * Created lazily by getContentProvider and then reused.
	 */
	private BaseJobContentProvider contentProvider;

	/**
	 * Created lazily by getLabelProvider and then reused.
	 */
	private FixTreeJobLabelProvider labelProvider;

	/**
	 * Labels version nodes with the offering label and image, shows the not-entitled text in the
	 * fourth column for unavailable fixes, and draws unavailable version and fix nodes in the
	 * disabled color. Every other case goes to BaseJobNodeLabelProvider.
	 */
	protected static class FixTreeJobLabelProvider extends
			BaseJobNodeLabelProvider {

		public FixTreeJobLabelProvider(Display _display) {
			super(_display);
		}

		public String getText(Object element) {
			if (element instanceof VersionNode) {
				IOffering offering = ((VersionNode) element).getOffering();
				return OfferingUtil.getOfferingOrFixLabel(offering, false);
			}
			return super.getText(element);
		}

		public String getColumnText(Object element, int columnIndex) {

			// Index 3 is the fourth column made in createColumns, the installed-version column.
			if (columnIndex == 3) { // "Installed Version"
				if (element instanceof FixNode) {
					FixNode fixNode = (FixNode) element;
					if (fixNode.isUnavailable()) {
						return Messages.AvailableOfferingSection_notEntitled;
					}
				}
			}
			return super.getColumnText(element, columnIndex);
		}

		/**
		 * Adjust the image in the left column of an element.
		 */
		public Image getImage(Object element) {
			if (element instanceof VersionNode) {
				IOffering offering = ((VersionNode) element).getOffering();
				// agentLabelProvider is inherited from the base label provider.
				return agentLabelProvider.getOfferingImage(offering);

			}
			return super.getImage(element);
		}

		/**
		 * Adjust the color of an element.
		 */
		public Color getForeground(Object element, int columnIndex) {
			if (element instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) element;
				if (versionNode.isUnavailable()) {
					// disabledColor is inherited from the base label provider.
					return disabledColor;
				}
			} else if (element instanceof FixNode) {
				FixNode fixNode = (FixNode) element;
				if (fixNode.isUnavailable()) {
					return disabledColor;
				}

			}
			return super.getForeground(element, columnIndex);
		}
	}

	/**
	 * Maps each IOffering to its single parent node, so every fix job for the same offering lands
	 * under one VersionNode. buildVersionTree fills it, resetTreeViewer clears it, and its values
	 * are the viewer input.
	 */
	protected Map roots;

	/**
	 * Created in configureViewer and added to the viewer as its only filter set here.
	 */
	private RecommendedFilter recommendedFilter;

	/**
	 * Checking or unchecking a fix also mirrors the mark onto the same fix under every other
	 * parent whose offering it applies to. With a multiple-profile install the mirror is limited
	 * to nodes whose profile is the same object. A version or package node asked to clear without
	 * gray is shown unchecked and not grayed.
	 */
	protected void checkItem(final CheckboxTreeViewer viewer, Object element,
			boolean check, boolean setGray) {
		// For parent nodes, clearing without gray goes through setGrayChecked(false), which drops
		// both the check and the gray in one call; any other request sets the two states
		// separately.
		if ((element instanceof VersionNode)
				|| (element instanceof PackageNode)) {
			if (!check && !setGray) {
				viewer.setGrayChecked(element, false);
			} else {
				viewer.setChecked(element, check);
				viewer.setGrayed(element, setGray);
			}
		} else if (element instanceof FixNode) {
			// set other children check state
			viewer.setChecked(element, check);
			viewer.setGrayed(element, setGray);
			((FixNode) element).setSelected(check);

			// The selected flag of the clicked fix is updated. The other copies below get only
			// their viewer check and gray state set directly, followed by updateParents on their
			// parents.
			AgentJob fixJob = ((FixNode) element).getJob();
			IFix fix = fixJob.getFix();
			// Every root whose offering the fix applies to is searched. Example: fix F applies to
			// offerings A and B, and each has a FixNode for F. Checking F under A also checks F
			// under B and updates B's parent state.
			Set rootKeys = roots.entrySet();
			for (Iterator keysIt = rootKeys.iterator(); keysIt.hasNext();) {
				Map.Entry entry = (Map.Entry) keysIt.next();
				IOffering offering = (IOffering) entry.getKey();
				// get the parent that supports the fix to find the
				// same fix
				if (FixUtil.isFixApplicable(fix, offering)) {
					Object parent = entry.getValue();
					// Children are read from the model node, so copies hidden by the filter are
					// also updated.
					List childrenNodes = getChildrenFixNodes(parent);
					for (int i = 0; i < childrenNodes.size(); i++) {
						FixNode otherFixNode = (FixNode) childrenNodes.get(i);
						AgentJob otherFixJob = otherFixNode.getJob();
						// same fix, need to be checked too
						if (otherFixNode != element
								&& fix.equals(otherFixJob.getFix())) {

							// In a multiple-profile install the same fix can appear once per
							// profile, and only copies whose job profile is the identical object
							// are mirrored. Checking F for profile P1 therefore leaves F for
							// profile P2 unchanged.
							if (fixPage.isMultipleProfileInstall()) {
								if (fixJob.getProfile() == otherFixJob
										.getProfile()) {
									viewer.setChecked(otherFixNode, check);
									viewer.setGrayed(otherFixNode, setGray);
									updateParents(viewer, otherFixNode
											.getParent(), check);
								}
							} else {
								viewer.setChecked(otherFixNode, check);
								viewer.setGrayed(otherFixNode, setGray);
								updateParents(viewer, otherFixNode.getParent(),
										check);
							}

						}
					}
				}
			}
		}

		else {
			// other nodes are handled by the superclass
			super.checkItem(viewer, element, check, setGray);
		}

	}

	/**
	 * Runs from the constructor. It installs the providers, the sorter, the recommended filter and
	 * the four columns, while resetTreeViewer sets the input later.
	 */
	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);
		viewer.setLabelProvider(getLabelProvider());
		viewer.setContentProvider(getContentProvider());
		viewer.setSorter(new OfferingSorter());
		recommendedFilter = new RecommendedFilter();
		viewer.addFilter(recommendedFilter);
		createColumns(viewer);
		// filterBoxPart is inherited from the superclass.
		filterBoxPart.setFilterContainerVisible(true);
		// not set input and expand all here, do it in resetTreeViewer method
	}

	/**
	 * Constructor for AvailableFixSection.
	 */
	public AvailableFixSection(IFormContext formContext, Composite parent,
			IFixesInRepPage fixPage, String[] buttonLabels) {
		// The numeric style arguments pass straight to the superclass. roots and fixPage are
		// assigned before configureViewer runs at the end.
		super(formContext, parent, 4096, buttonLabels,
				256);
		this.fixPage = fixPage;
		roots = new HashMap();
		// Derived from the shared AgentInput mode and sub-mode. It decides whether
		// searchForOtherFixes checks for an agent update, whether installed product offerings join
		// the service search, and how the show-recommended toggle starts.
		isWizardMode = AgentInput.getInstance().getMode() == 1
				&& AgentInput.getInstance().getWizardSubMode() != 8;
		configureViewer(getCheckboxTreeViewer());
	}
	
	/**
	 * When false, onCheckStateChange skips the grayed-item and tolerance tests. It defaults to
	 * true and is changed only by the five-argument constructor, after the four-argument
	 * constructor has finished.
	 */
	private boolean checkCondition = true;
	
	public AvailableFixSection(IFormContext formContext, Composite parent,
			IFixesInRepPage fixPage, String[] buttonLabels, boolean checkCondition) {
		this(formContext, parent, fixPage, buttonLabels);
		this.checkCondition = checkCondition;
	}

	public AvailableFixSection(IFormContext formContext, Composite parent,
			IFixesInRepPage fixPage) {
		// The button order here fixes the indices in buttonSelected: 0 selects the recommended
		// fixes and 1 searches for other fixes.
		this(formContext, parent, fixPage, new String[] {
				Messages.AvailableUpdateSection_selectRecommendedBtn,
				Messages.AvailableFixSection_searchOtherFixes});
	}

	protected StructuredViewerPart createViewerPart(String[] buttonLabels) {
		// buttonsOrientation is inherited from the superclass.
		StructuredViewerPart treePart = new TreeViewerWithFilterPartAdapter(
				buttonLabels, buttonsOrientation);
		return treePart;
	}
	
	protected void buildVersionTree(List<AgentJob> offeringJobs, List fixJobs) {
		// Nodes are appended to roots and recommendedNodes and nothing is cleared. resetTreeViewer
		// clears first, while addNewFixes passes only new fix jobs so existing nodes stay. A null
		// list leaves everything unchanged.
		if (null == offeringJobs || null == fixJobs)
			return;

		// Group selected offerings by arch so parent offerings can be matched to
		// applicable fixes.
		// Install Location Changeable profile may have multi architectures
		Collection<AgentJob[]> groupedOfferingJobs = AgentUtil.groupByProfile(
				AgentJob.toArray(offeringJobs), false);
		MapList<String, AgentJob> archJobMap = new MapList<String, AgentJob>();
		for (AgentJob[] jobs : groupedOfferingJobs) {
			// The first job's profile stands for its whole group, so the group is assumed to share
			// that profile.
			Profile profile = jobs[0].getProfile();
			// A job with no package group yet (none chosen, no agent group) goes by the recommended one.
			String arch = profile == null || profile.isInstallLocationChangeable() ? BitModeUtils.getRecommendedProfileArch(jobs): profile.getArch();
			// addAll appends, so groups that resolve to the same arch share one list.
			archJobMap.addAll(arch, Arrays.asList(jobs));
		}

		// Create version and fix tree nodes
		Iterator fixIt = fixJobs.iterator();
		while (fixIt.hasNext()) {
			// The raw fixJobs list is read as AbstractJob.
			AbstractJob fixJob = (AbstractJob) fixIt.next();
			IFix fix = fixJob.getFix();
			// Each fix is tested against every offering job in every arch group. One FixNode is
			// made per applicable offering job, so a fix that applies to two offerings appears
			// under both parents, and checkItem mirrors it between them.
			Set<String> allArchs = archJobMap.keySet();
			for (String arch : allArchs) {
				List<AgentJob> offJobs = archJobMap.get(arch);
				for (AgentJob offeringJob : offJobs) {
					// get the parent that supports the fix
					IOffering offering = offeringJob.getOffering();
					if (offering != null
							&& FixUtil.isFixApplicable(fix, offering)) {
						if (fixPage.isMultipleProfileInstall()) {
							// The profiles are compared by reference.
							if (fixJob.getProfile() == offeringJob.getProfile()) {
								// ok, it supports the fix, update the fix table
								VersionNode parent = (VersionNode) roots
										.get(offering);
								// The first applicable fix for an offering creates its VersionNode
								// and registers it in roots, and later fixes reuse that node.
								if (parent == null) {
									parent = new VersionNode(
											(AbstractJob) offeringJob, null);
									roots.put(offering, parent);
								}
								FixNode fixNode = new FixNode(fixJob, parent);
								parent.getFixes().add(fixNode);
								// Every applicable fix goes into the tree. Only those that can be
								// installed, are recommended and support the current OS with this
								// group's arch go into recommendedNodes, which checkRecommended
								// later checks.
								if (fixNode.canBeInstalled()
										&& fixNode.isRecommended()
										&& BitModeUtils
												.checkSupportsSpecificPlatform(
														fix, Platform.getOS(),
														arch)) {
									recommendedNodes.add(fixNode);
								}
							}
						} else {
							// ok, it supports the fix, update the fix table
							VersionNode parent = (VersionNode) roots
									.get(offering);
							// Same node creation as the profile-matched branch, but without the
							// profile test.
							if (parent == null) {

								parent = new VersionNode(
										(AbstractJob) offeringJob, null);
								roots.put(offering, parent);
							}
							FixNode fixNode = new FixNode(fixJob, parent);
							parent.getFixes().add(fixNode);
							if (fixNode.canBeInstalled()
									&& fixNode.isRecommended()
									&& BitModeUtils
											.checkSupportsSpecificPlatform(fix,
													Platform.getOS(), arch)) {
								recommendedNodes.add(fixNode);
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Only top-level items and their direct children are scanned. The method returns the first
	 * checked child found under a checked top-level item, or null when there is none; deeper
	 * levels are not searched.
	 */
	private TreeItem getFirstCheckedItem(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		if (tree.getItemCount() > 0) {
			TreeItem[] items = tree.getItems();
			for (TreeItem item : items) {
				if (item.getChecked()) {
					for (TreeItem packageItem : item.getItems()) {
						if (packageItem.getChecked()) {
							return packageItem;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Set the selection for the first item in the tree or first checked item
	 * under the package section.
	 */
	public void primeSelection() {
		TreeViewer viewer = getTreePart().getTreeViewer();
		if (viewer != null) {
			TreeItem firstCheckedPkgItem = getFirstCheckedItem(viewer);
			// The selection is built from the item's data, because the viewer selects model
			// elements rather than TreeItems.
			if (firstCheckedPkgItem != null) {				
				viewer.setSelection(new StructuredSelection(firstCheckedPkgItem
						.getData()));
			} else {
				// if no checked item then select first item
				Tree tree = viewer.getTree();
				if (tree.getItemCount() > 0) {
					TreeItem item = tree.getItem(0);
					viewer.setSelection(new StructuredSelection(item.getData()));
				}
			}
		}
	}

	protected void buttonSelected(int index) {
		// Indices follow the button label order, and any other index throws AssertionError.
		switch (index) {
		case 0:
			doCheckRecommended();
			break;
		case 1:
			// The cancel flag is reset so a cancel from an earlier search does not change this
			// search's message.
			searchForFixWasCanceled[0] = false;
			searchForOtherFixes();
			break;
		default:
			throw new AssertionError();
		}
	}

	/**
	 * The order matters. Clearing first leaves only recommended fixes checked, and the tolerance
	 * pass then unchecks any that do not tolerate the agent and may prompt for an agent update.
	 */
	private void doCheckRecommended() {
		clearAllSelection();
		checkRecommended();
		checkJobsToleranceForAgent();
	}

	/**
	 * Each root is unchecked through elementChecked. For version and package nodes this reaches
	 * parentNodeChecked, and with false it goes on to the superclass.
	 */
	protected void clearAllSelection() {
		Collection rootNodes = roots.values();
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		for (Iterator it = rootNodes.iterator(); it.hasNext();) {
			Object parentObject = it.next();
			elementChecked(viewer, parentObject, false);
		}
	}

	public void checkRecommended() {
		// With nothing recommended the current checks are left alone and fixPage is not notified.
		if (recommendedNodes.isEmpty()) {
			return;
		}
		// setCheckedElements replaces the viewer's whole checked set, so fixes checked earlier
		// lose their viewer check here.
		getCheckboxTreeViewer().setCheckedElements(recommendedNodes.toArray());
		// update all the parent nodes for recommended nodes
		for (int i = 0; i < recommendedNodes.size(); i++) {
			updateParents(getCheckboxTreeViewer(), recommendedNodes
					.get(i), true);
		}
		fixPage.setSelection();
	}

	/**
	 * Re-checks the fixes whose nodes are already marked selected, keeping only those that can be
	 * installed and whose precheck gives no error or cancel. The rest have their selected flag
	 * cleared, so they drop out of the selection.
	 */
	private void checkDefaultSelectedJobs() {
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		for (Iterator parentIterator = roots.values().iterator(); parentIterator
				.hasNext();) {
			Object parent = parentIterator.next();
			List childrenNodes = getChildrenFixNodes(parent);
			for (Iterator fixIterator = childrenNodes.iterator(); fixIterator
					.hasNext();) {
				FixNode fixNode = (FixNode) fixIterator.next();
				if (fixNode.isSelected()) {
					AbstractJob job = fixNode.getJob();
					IStatus precheckStatus = Status.OK_STATUS;
					if (job != null) {
						// A node without a job keeps the OK status and skips the precheck.
						precheckStatus = AgentUIUtils.runPrecheckBundles(job);
					}
					if (!StatusUtil.isErrorOrCancel(precheckStatus)
							&& fixNode.canBeInstalled()) {
						elementChecked(viewer, fixNode, true);
						updateParents(viewer, fixNode.getParent(), true);
					} else {
						fixNode.setSelected(false);
					}
				}
			}
		}
		fixPage.setSelection();
	}

	/**
	 * Adjust the check state on an element.
	 */
	protected void elementChecked(CheckboxTreeViewer viewer, Object element,
			boolean isChecked) {
		// Parent nodes go to parentNodeChecked, and fixes and any other node go to the superclass.
		if ((element instanceof VersionNode)
				|| (element instanceof PackageNode)) {
			parentNodeChecked(viewer, element, isChecked);
		} else {
			super.elementChecked(viewer, element, isChecked);
		}
	}

	/**
	 * Checking a parent checks only the children that can be installed, pass the precheck (or have
	 * no job adapter) and have an OK tolerance status. Example: with three fixes, one not
	 * installable and one failing tolerance, only the third is checked, and updateItem then sets
	 * the parent's own state from its children.
	 */
	private void parentNodeChecked(CheckboxTreeViewer viewer, Object element,
			boolean isChecked) {
		// The loop below casts every child to FixNode.
		Object[] children = getChildren(element);
		if (children.length > 0) {
			if (isChecked) {
				for (Object childElement : children) {
					FixNode child = (FixNode) childElement;
					// The job adapter is cast to AgentJob, and a null job skips the precheck.
					AgentJob job = (AgentJob)child.getAdapter(AbstractJob.class);
					// only check the available fixes
					if (child.canBeInstalled() && (job==null||!StatusUtil.isErrorOrCancel(AgentUIUtils
							.runPrecheckBundles(job)))) {
						if (child.getToleranceStatus().isOK()) {
							elementChecked(viewer, child, isChecked);
						}
					}
				}
		
				// get the correct grey check state of current offering from
				// children
				updateItem(viewer, element, isChecked);
			} else {
				// Unchecking a parent, or checking one with no children, is left to the
				// superclass.
				super.elementChecked(viewer, element, isChecked);
			}
		} else {
			super.elementChecked(viewer, element, isChecked);
		}
	}

	protected ITreeContentProvider getContentProvider() {
		if (contentProvider == null) {
			contentProvider = new BaseJobContentProvider();
		}
		return contentProvider;
	}

	public IBaseLabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new FixTreeJobLabelProvider(DisplayKeeper.INSTANCE
					.getDisplay());
		}
		return labelProvider;
	}

	/**
	 * Returns the model's full child list whatever the filter shows. An unknown parent type gets a
	 * new empty list.
	 */
	private List getChildrenFixNodes(Object parent) {
		if (parent instanceof PackageNode) {
			return ((PackageNode) parent).getChildren();
		} else if (parent instanceof VersionNode) {
			return ((VersionNode) parent).getFixes();
		}
		return new ArrayList();
	}

	private List getVisibleChildrenFixNodes(Object parent) {
		// Wraps getChildren(parent) in a fixed-size list.
		return Arrays.asList(getChildren(parent));
	}

	/**
	 * Return the list of nodes that are not in the main tree but should be
	 * considered when all fixes are shown. This method is intended for
	 * subclasses to override. Default is none.
	 */
	protected List<FixNode> getExtraFixNodes() {
		// The default is an empty list, so only the tree's own nodes are restored when all fixes
		// are shown.
		return new ArrayList<FixNode>(1);
	}

	private void handleShowRecommendedPressed(SelectionEvent e) {
		// showAll is the inverse of the toggle, and the refresh re-runs the filter with the new
		// value.
		showAll = !((Button) e.getSource()).getSelection();
		CheckboxTreeViewer viewer = (CheckboxTreeViewer) getTreePart()
				.getTreeViewer();
		viewer.refresh();
		// make all of the previously selected items checked again when all
		// fixes are shown
		if (showAll) {
			// Newly revealed fixes get their viewer check back from each node's selected flag. The
			// extra nodes from getExtraFixNodes are included as well.
			Collection parentNodes = roots.values();
			for (Iterator it = parentNodes.iterator(); it.hasNext();) {
				Object parent = it.next();
				List fixNodes = getChildrenFixNodes(parent);
				for (int j = 0; j < fixNodes.size(); j++) {
					FixNode fNode = (FixNode) fixNodes.get(j);
					if (fNode.isSelected()) {
						checkItem(viewer, fNode, true, false);
					}
				}
			}
			List<FixNode> extraFixNode = getExtraFixNodes();
			for (FixNode fNode : extraFixNode) {
				if (fNode.isSelected()) {
					checkItem(viewer, fNode, true, false);
				}
			}
		}
		// The tree is expanded, scrolled to the top, and the detail page is refreshed.
		viewer.expandAll();
		setTopItemVisible(viewer);
		fixPage.refreshDetailPage();
	}

	protected void onCheckStateChange(CheckStateChangedEvent event) {
		
		if (checkCondition == true) {
			// check whether a grayed item was clicked
			if (checkIfGrayedItemWasChecked(event)) {
				CheckboxTreeViewer viewer = (CheckboxTreeViewer) getTreePart()
						.getTreeViewer();
				viewer.setChecked(event.getElement(), false);
				return;
			}
			// check whether items are allowed to install this fix
			if (event.getChecked()) {
				boolean checked = checkJobsToleranceForAgentOnCheckStateChanged(event);
				if (!checked) {
					event = new CheckStateChangedEvent(event.getCheckable(),
							event.getElement(), checked);
				}
			}
		}
		// check all the subnotes if a mainNode is checked
		if (event.getElement() instanceof VersionNode
				|| event.getElement() instanceof PackageNode
				|| event.getElement() instanceof FixContainerNode) {
			// if any of the installable subnodes is not selected, all of
			// them get checked
			boolean checkAll = false;
			// Only installable children count. Example: installable fixes A (selected) and B (not
			// selected) make checkAll true, so the click checks them all. If every installable
			// child is already selected, checkAll stays false and the click unchecks them.
			Object parent = event.getElement();
			List fixNodes = getVisibleChildrenFixNodes(parent);
			for (int i = 0; i < fixNodes.size(); i++) {
				FixNode fNode = (FixNode) fixNodes.get(i);
				if (fNode.canBeInstalled()) {
					if (!fNode.isSelected()) {
						checkAll = true;
						break;
					}
				}
			}
			// sync all the children's state
			event = new CheckStateChangedEvent(event.getCheckable(), event
					.getElement(), checkAll);
		}

		// After the superclass applies the event, the clicked element becomes the selection unless
		// it is already the single selected element.
		super.onCheckStateChange(event);

		CheckboxTreeViewer viewer = null;
		boolean resetSelection = true;
		ISelection currentSelection = getCheckboxTreeViewer().getSelection();
		if (currentSelection != null
				&& currentSelection instanceof StructuredSelection) {
			StructuredSelection strutSelection = (StructuredSelection) currentSelection;
			if (strutSelection.size() == 1) {
				Object selectedItem = strutSelection.getFirstElement();
				if (selectedItem.equals(event.getElement())) {
					resetSelection = false;
				}
			}
		}
		if (resetSelection) {
			viewer = getCheckboxTreeViewer();
			viewer.setSelection(new StructuredSelection(event.getElement()));
		}
		fixPage.setSelection();
	}

	/**
	 * Returns true only for a check on a FixNode that can't be installed. Unchecks and parent
	 * nodes always give false.
	 */
	private boolean checkIfGrayedItemWasChecked(
			CheckStateChangedEvent event) {
		if (event.getChecked()) {
			Object element = event.getElement();
			if (element instanceof FixNode) {
				FixNode fixNode = (FixNode) element;
				return !fixNode.canBeInstalled();
			}
		}
		return false;
	}

	/*
	 * Return true if the txn job may apply, otherwise returns false;
	 */
	private boolean checkJobsToleranceForAgentOnCheckStateChanged(
			CheckStateChangedEvent event) {
		IStatus status = Status.OK_STATUS;
		Object element = event.getElement();
		IAdaptable checkedNode = null;
		// For a parent, the status fails only when every installable child fails tolerance, and
		// the failures are merged into one multi-status. Example: with two installable fixes and
		// one failing, allFixesNotTolerant becomes false, the status stays OK and the check
		// proceeds; parentNodeChecked later skips the failing child.
		if (element instanceof VersionNode || element instanceof PackageNode) {
			List fixNodes = getChildrenFixNodes(element);
			boolean allFixesNotTolerant = true;
			CicMultiStatus fixToleranceStatus = Statuses.ST.createMultiStatus();
			for (int i = 0; i < fixNodes.size(); i++) {
				FixNode fixNode = (FixNode) fixNodes.get(i);
				if (fixNode.canBeInstalled()) {
					IStatus fixStatus = fixNode.getToleranceStatus();
					if (!fixStatus.isOK()) {
						fixToleranceStatus.add(fixStatus);
						// The first intolerant child becomes the node that is prechecked below.
						if (checkedNode == null) {
							checkedNode = fixNode;
						}
					} else {
						allFixesNotTolerant = false;
					}
				}
			}
			if (!fixToleranceStatus.isOK() && allFixesNotTolerant) {
				status = fixToleranceStatus;
			}
		} else if (element instanceof FixNode) {
			FixNode fixNode = (FixNode) element;
			status = fixNode.getToleranceStatus();
			checkedNode = fixNode;
		}
		IStatus sta = Status.OK_STATUS;
		// The precheck runs on just one node: the clicked fix, or the first intolerant child of a
		// parent. An error or cancel returns false without the agent update prompt.
		if (checkedNode != null) {
			AgentJob job = (AgentJob)checkedNode.getAdapter(AbstractJob.class);
			if (job!=null) {
				sta = AgentUIUtils.runPrecheckBundles(job);
				if (StatusUtil.isErrorOrCancel(sta)) {
					return false;
				}
			}
		}
		if (!status.isOK()) {
			fixPage.getDetailPage().getObjectDescription(element);
			// checkForAgentUpdate is queued with asyncExec, so it runs on the UI thread after this
			// check event has been handled.
			DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
				public void run() {
					fixPage.getPrimaryWizard().checkForAgentUpdate();
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Asks the agent for all fixes and pairs each with every selected offering job it applies to
	 * and whose platforms it supports. A job is created for that offering's profile and kept only
	 * when inExistingFixJobs does not find it.
	 */
	private void addNewFixes(List newFixJobs, IProgressMonitor monitor) {
		Agent agent = AgentUI.getDefault().getAgent();
		Collection<IFix> allFixes = agent.findAllFixes(true, monitor);

		List fixJobs = fixPage.getFixJobs();
		List selectedOfferingJobs = fixPage.getSelectedOfferingJobs();
		for (IFix fix : allFixes) {
			for (int i = 0; i < selectedOfferingJobs.size(); i++) {
				AbstractJob offeringJob = (AbstractJob) selectedOfferingJobs
						.get(i);
				IOffering offering = offeringJob.getOffering();
				Profile profile = offeringJob.getProfile();
				if (FixUtil.isFixApplicable(fix, offering)) {
					if (!BitModeUtils.checkFixSupportedPlatforms(fix, offering)) {
						continue;
					}
					AgentJob fixJob = null;
					fixJob = fixPage.createJob(fix, profile);

					if (!AgentUIUtils.inExistingFixJobs(fixJob, fixJobs,
							fixPage.isMultipleProfileInstall())) {
						newFixJobs.add(fixJob);
						// The page's own fix list grows as well, so a repeat of the same job later
						// in this loop is caught as existing.
						fixJobs.add(fixJob);
					}
				}
			}
		}
		// The platform flag on existing nodes is reset, and nodes are built only for the new jobs.
		resetSupportCurrentPlatform();
		buildVersionTree(selectedOfferingJobs, newFixJobs);
	}

	private void resetSupportCurrentPlatform() {
		Collection versionNodes = roots.values();
		for (Iterator it = versionNodes.iterator(); it.hasNext();) {
			// Every root value is cast to VersionNode.
			VersionNode vNode = (VersionNode) it.next();
			List fixNodes = vNode.getFixes();
			for (int i = 0; i < fixNodes.size(); i++) {
				FixNode fNode = (FixNode) fixNodes.get(i);
				fNode.resetSupportCurrentPlatform();
			}
		}
	}

	/**
	 * This method checks the latest IM version, then checks the latest service
	 * packages for installed products and selected offerings, and retrieves all
	 * the latest updates/fixes from the repositories for the selected
	 * offerings.
	 */
	private void searchForOtherFixes() {
		// The results live in final holders and one-element arrays so the anonymous runnable can
		// fill them for the code after it.
		final ArrayList newFixes = new ArrayList();
		Agent agent = AgentUI.getDefault().getAgent();
		final IRepositoryGroup repositories = agent.getRepositoryGroup();

		// setup status variables to capture results
		final IStatus[] updateIMStatus = new IStatus[] { Status.OK_STATUS };
		final IStatus[] loadServiceRepStatus = new IStatus[] { Status.OK_STATUS };
		final Map[] repLocationMsgMap = new Map[] { new HashMap() };

		final CheckboxTreeViewer viewer = (CheckboxTreeViewer) getTreePart()
				.getTreeViewer();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// Three work units: the agent update check, the service repository load and the
				// fix search.
				monitor.beginTask("", 3); //$NON-NLS-1$
				IProgressMonitor smonitor = new SubProgressMonitor(monitor, 1,
						SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

				try {
					// first check for IM update for the wizard
					if (!isWizardMode || !Agent.getInstance().searchForAgentUpdate()) {
						updateIMStatus[0] = Statuses.ST
								.createMultiStatus();
					} else {
						boolean mandatoryUpdate = false;
						// an agent update takes over, skip the search for fixes
						if (fixPage.getPrimaryWizard().checkForAgentUpdate(updateIMStatus,
								mandatoryUpdate, smonitor)) {
							return;
						}
					}
				} finally {
					smonitor.done();
				}

				// now check for other fixes
				smonitor = new SubProgressMonitor(monitor, 1,
						SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

				List selectedOfferings = AgentUIUtils
						.getSelectedProductOfferings(fixPage
								.getSelectedOfferingJobs());

				List offeringsToSearchServiceRep = new ArrayList(
						selectedOfferings);

				// Outside wizard mode, installed product offerings join the selected ones in the
				// service repository search.
				if (!isWizardMode) {
					Set installedProductOfferings = AgentUIUtils
							.getInstalledProductOfferings();
					if (!installedProductOfferings.isEmpty()) {
						offeringsToSearchServiceRep
								.addAll(installedProductOfferings);
					}
				}

				// Service repositories load only when the preference is set. The message for each
				// location is collected into repLocationMsgMap[0] for the final report.
				loadServiceRepStatus[0] = ServiceRepositoryUtils
						.loadServiceRepositoriesIfPrefIsSet(
								repLocationMsgMap[0],
								repositories,
								(IOffering[]) offeringsToSearchServiceRep
										.toArray(new IOffering[offeringsToSearchServiceRep.size()]),
								smonitor);

				smonitor = new SubProgressMonitor(monitor, 1,
						SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

				// find new fixes
				addNewFixes(newFixes, smonitor);

				// The cancel is only recorded here, and it changes the wording of the report.
				if (monitor.isCanceled()) {
					searchForFixWasCanceled[0] = true;
				}
				monitor.done();
			}
		};
		ISelection viewerSelection = null;
		try {

			// If the search added new root offerings, the viewer input is reset to include them.
			// Otherwise a refresh is enough to show new children of existing roots.
			int previousRootNodesSize = roots.size();
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,runnable);

			// An error or cancel from the agent update step ends the method without refreshing or
			// reporting.
			if (StatusUtil.isErrorOrCancel(updateIMStatus[0])) {
				return;
			}
			if (previousRootNodesSize < roots.size()) {
				viewer.setInput(roots.values().toArray());
				viewerSelection = viewer.getSelection();
				if (!viewerSelection.isEmpty()) {
					fixPage.refreshDetailPage();
				}
				viewer.expandAll();
			} else {
				viewer.refresh();
				viewerSelection = viewer.getSelection();
				if (!viewerSelection.isEmpty()) {
					fixPage.refreshDetailPage();
				}
				viewer.expandAll();
			}
			// The filter box is shown only when the tree needs a visible vertical scrollbar.
			ScrollBar vScrollbar = viewer.getTree().getVerticalBar();
			if (vScrollbar != null && vScrollbar.isVisible()) {
				filterBoxPart.showFilterBox();
			}
			// The message starts as the no-fix text and takes its cancel variant when the search
			// was canceled. Example: 3 new fixes without a cancel bind "3" into the fixes-found
			// text. With a cancel, both the one-fix and many-fix cases use the before-cancel text.
			String message = com.ibm.cic.agent.core.sharedUI.Messages.AvailableFixSection_noFixFoundMsg;
			if (searchForFixWasCanceled[0]) {
				message = Messages.AvailableFixSection_noFixFoundBeforeCancel;
			}
			int newFixCount = newFixes.size();
			if (newFixCount > 0) { // new fixes found
				if (newFixCount > 1) {
					if (!searchForFixWasCanceled[0]) {
						message = NLS
								.bind(
										com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_fixesFound,
										String.valueOf(newFixCount));
					} else {
						message = NLS
								.bind(
										Messages.AvailableOfferingSection_fixesFoundBeforeCancel,
										String.valueOf(newFixCount));
					}
				} else if (newFixCount == 1) {
					if (!searchForFixWasCanceled[0]) {
						message = NLS
								.bind(
										com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_oneFixFound,
										String.valueOf(newFixCount));
					} else {
						message = NLS
								.bind(
										Messages.AvailableOfferingSection_fixesFoundBeforeCancel,
										String.valueOf(newFixCount));
					}
				}

				// Messages from the repository locations are appended after a blank line when
				// there are any.
				String repStatusMessage = CommonSharedUIUtils.constructRepositoryMessages(
						repLocationMsgMap[0], true);
				if (repStatusMessage.length() > 0) {
					message += "\n\n"; //$NON-NLS-1$
					message += repStatusMessage;
				}

				MessageDialog.openInformation(viewer.getTree().getShell(),
						com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new, message);

				// Both recommended controls are shown only while there are recommended nodes.
				setRecommendedButtonsVisible(!recommendedNodes.isEmpty());
			} else { // no new fixes found
				// With no new fixes, a successful repository load gives a plain information
				// dialog. A multi-status with children gives a detail dialog, and any other
				// failure gives a plain dialog with the message.
				if (loadServiceRepStatus[0].isOK()) {
					// all ok, but no updates found
					String repStatusMessage = CommonSharedUIUtils
							.constructRepositoryMessages(repLocationMsgMap[0],
									true);
					if (repStatusMessage.length() > 0) {
						message += "\n\n"; //$NON-NLS-1$
						message += repStatusMessage;
					}

					MessageDialog.openInformation(viewer.getTree().getShell(),
							com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new, message);
				} else {
					if (loadServiceRepStatus[0].isMultiStatus()
							&& loadServiceRepStatus[0].getChildren() != null
							&& loadServiceRepStatus[0].getChildren().length > 0) {
						// there was some failure to load service repos
						message += "\n\n" + Messages.AvailableFixSection_noUpdateServiceRepMsg; //$NON-NLS-1$
						String repStatusMessage = CommonSharedUIUtils
								.constructRepositoryMessages(
										repLocationMsgMap[0], true);
						if (repStatusMessage.length() > 0) {
							message += "\n\n"; //$NON-NLS-1$
							message += repStatusMessage;
						}

						CicMultiStatus displayStatus = Statuses.ST
								.createMultiStatus(message);
						IStatus[] children = loadServiceRepStatus[0]
								.getChildren();
						for (IStatus childStatus : children) {
							String msg = childStatus.getMessage();
							// The message of each child failure is re-wrapped as an INFO status
							// under the plugin id and added to the detail dialog.
							IStatus displayChild = new Status(IStatus.INFO,
									"com.ibm.cic.agent.ui", msg); //$NON-NLS-1$
							displayStatus.add(displayChild);
						}

						WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(
								viewer.getTree().getShell(),
								com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new,
								null, displayStatus, IStatus.INFO);
						dlg.open();
					} else {
						// there was some other failure, report the message
						String repStatusMessage = CommonSharedUIUtils
								.constructRepositoryMessages(
										repLocationMsgMap[0], true);
						if (repStatusMessage.length() > 0) {
							message += "\n\n"; //$NON-NLS-1$
							message += repStatusMessage;
						}
						MessageDialog
								.openInformation(
										viewer.getTree().getShell(),
										com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new,
										message);
					}
				}
			}
		} catch (InvocationTargetException e) {
			// Exceptions from the runnable, or an interruption, are passed to
			// AgentUI.reportException.
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}
	}

	/**
	 * Walks the items recursively and syncs each leaf FixNode from its selected flag. A selected
	 * but unchecked leaf is checked and its parents updated with true. An unselected leaf updates
	 * its parents with false, and its own check box is not changed here.
	 */
	protected void checkLeafItems(CheckboxTreeViewer viewer, TreeItem[] items) {
		for (int i = 0; i < items.length; i++) {
			TreeItem[] children = items[i].getItems();
			if (children == null || children.length == 0) {
				Object data = items[i].getData();
				if (data instanceof FixNode) {
					FixNode fixNode = (FixNode) data;
					if (fixNode.isSelected() && !items[i].getChecked()) {
						items[i].setChecked(true);
						updateParents(viewer, fixNode.getParent(), true);
					} else if (!fixNode.isSelected()) {
						updateParents(viewer, fixNode.getParent(), false);
					}
				}
			} else {
				checkLeafItems(viewer, children);
			}
		}
	}

	/**
	 * Scrolls the tree so its first root item is at the top; an empty tree is left alone.
	 */
	private void setTopItemVisible(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		if (tree.getItemCount() > 0) {
			TreeItem item = tree.getItem(0);
			tree.setTopItem(item);
		}
	}

	void checkJobsToleranceForAgent() {
		// Nothing is done when no fix had to be unchecked.
		if (!uncheckJobsThatDontTolerateAgent()) {
			return;
		}
		fixPage.setSelection();
		fixPage.getPrimaryWizard().checkForAgentUpdate();
	}

	/**
	 * Unchecks the selected fixes that don't tolerate the agent.
	 * 
	 * @return true if at least one job is un-checked, and false otherwise
	 */
	private boolean uncheckJobsThatDontTolerateAgent() {
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		boolean uncheckedJob = false;
		// Only the expanded roots from getRootNodesInOrder are visited, in the order the viewer
		// returns them. The first intolerant fix becomes the selection and every later one is just
		// unchecked.
		List rootNodes = getRootNodesInOrder();
		for (Iterator rootNodeIt = rootNodes.iterator(); rootNodeIt.hasNext();) {
			Object parent = rootNodeIt.next();
			List childrenNodes = getChildrenFixNodes(parent);
			for (int j = 0; j < childrenNodes.size(); j++) {
				FixNode fixNode = (FixNode) childrenNodes.get(j);
				if (fixNode.isSelected()
						&& !fixNode.getToleranceStatus().isOK()) {
					if (!uncheckedJob) {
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
	 * Collects the version and package nodes from getExpandedElements, so collapsed roots are left
	 * out.
	 */
	private List getRootNodesInOrder() {
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		ArrayList rootNodes = new ArrayList();
		Object[] expandedElements = viewer.getExpandedElements();
		for (Object object : expandedElements) {
			if (object instanceof VersionNode || object instanceof PackageNode) {
				rootNodes.add(object);
			}
		}
		return rootNodes;
	}

	private void setRecommendedButtonsVisible(boolean visible) {
		// Button 0 (select recommended) and the show-recommended toggle are shown or hidden
		// together.
		getTreePart().setButtonVisible(0, visible);
		showRecommendedButton.setVisible(visible);
	}

	protected Object[] getTreeInput() {
		// The values come in HashMap order, and the sorter sets the order on screen.
		return roots.values().toArray();
	}

	protected void resetTreeViewer(boolean checkDefaultSelectedJobs) {
		// Both collections are cleared, because buildVersionTree only appends.
		roots.clear();
		recommendedNodes.clear();

		buildVersionTree(fixPage.getSelectedOfferingJobs(), fixPage
				.getFixJobs());

		// is there any recommended fixes?
		setSelectionForShowRecommendedOnlyButton();

		// update viewer
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		// The toggle state is set before the input, so the filter sees the final showAll. The
		// checks follow once the input is set and expanded.
		viewer.setInput(getTreeInput());
		viewer.expandAll();
		setTopItemVisible(viewer);
		// A true argument restores the fixes already marked selected, after precheck, and false
		// checks the recommended set. Either way the first checked fix or the first root is then
		// selected.
		if (checkDefaultSelectedJobs) {
			checkDefaultSelectedJobs();
		} else {
			checkRecommended();
		}
		primeSelection();
		AgentUIUtils.showOrHideFilterBoxAsync(viewer, filterBoxPart);
	}

	private void setSelectionForShowRecommendedOnlyButton() {
		// In wizard mode all fixes are shown when none are recommended or when any non-recommended
		// fix exists. Example: 2 recommended and 1 non-recommended fix set showAll to true and
		// clear the toggle. Outside wizard mode only an empty recommended list does this. showAll
		// is only ever set to true here.
		if (isWizardMode) {
			if (recommendedNodes.isEmpty()
					// There are no recommended fixes to install.
					|| isNonRecommendedFixesAvailable()) {
				// or there are non-recommended fixes available
				showAll = true;
				showRecommendedButton.setSelection(false);
			}
		} else {
			if (recommendedNodes.isEmpty()) {
				showAll = true;
				showRecommendedButton.setSelection(false);
			}
		}
		setRecommendedButtonsVisible(!recommendedNodes.isEmpty());
	}

	/**
	 * Returns true at the first non-recommended fix under any root, unavailable fixes included,
	 * and false when roots is empty.
	 */
	protected boolean isNonRecommendedFixesAvailable() {
		for (Iterator iterator = roots.values().iterator(); iterator.hasNext();) {
			Object parent = iterator.next();
			List childrenNodes = getChildrenFixNodes(parent);
			for (Iterator childIterator = childrenNodes.iterator(); childIterator
					.hasNext();) {
				Object childObject = childIterator.next();
				FixNode fixNode = (FixNode) childObject;
				if (!fixNode.isRecommended()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates a column
	 */
	private TreeColumn createColumn(Tree tree, String name,
			TableLayout tableLayout, int width) {
		TreeColumn column = new TreeColumn(tree, 8388608);
		column.setText(name);
		column.setResizable(true);
		// Without a layout the width is a fixed pixel width. With a layout it becomes both the
		// weight and the minimum width of ColumnWeightData.
		if (tableLayout == null) {
			column.setWidth(width);
		} else {
			tableLayout.addColumnData(new ColumnWeightData(width, width, true));
		}
		return column;
	}

	/**
	 * Create columns for the tree.
	 */
	private void createColumns(TreeViewer viewer) {
		// The columns get indices 0 to 3 in creation order: fix, recommended, vendor and
		// installed; the label provider relies on index 3. Weights 480, 100, 120 and 120 out of
		// 820 give about 58%, 12%, 15% and 15% of the width.
		Tree tree = viewer.getTree();

		tree.setHeaderVisible(true);
		TableLayout tableLayout = new TableLayout();

		createColumn(tree, Messages.AvailableFixSection_fixCol, tableLayout, 480);
		createColumn(tree, Messages.AvailableUpdateSection_recommendedCol, tableLayout, 100);
		createColumn(tree, Messages.InstalledOfferingSection_columnVendor, tableLayout, 120);
		createColumn(tree, Messages.AvailableOfferingSection_columnInstalled, tableLayout, 120);

		tree.setLayout(tableLayout);
	}

	protected Control createFilterButtons(Composite parent) {
		Composite buttonsGroup = new Composite(parent, 0);
		GridLayout layout = new GridLayout();
		buttonsGroup.setLayout(layout);
		GridData gd = new GridData(1, 1, false, false);
		buttonsGroup.setLayoutData(gd);
		showRecommendedButton = getToolkit().createButton(
				buttonsGroup,
				Messages.AvailableFixSection_showRecommendedOnlyBtn,
				8388640);
		// The toggle starts selected, which matches the initial showAll of false.
		showRecommendedButton.setSelection(true);
		showRecommendedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleShowRecommendedPressed(e);
			}
		});
		return buttonsGroup;
	}

	public boolean isShowAllChecked() {
		// The inverse of the toggle's selection, and so the same as showAll after any toggle
		// press.
		return !showRecommendedButton.getSelection();
	}
}
