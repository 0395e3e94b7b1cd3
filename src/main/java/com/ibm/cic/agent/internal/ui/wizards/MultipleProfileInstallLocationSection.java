/*
 * Shows the profiles being installed as a single-selection tree, with their child nodes built by
 * AgentUIUtils.generateProfileJobFeatureTree and with columns for name, location and, on
 * multi-bit-mode platforms, bit mode. The section is tied to a MultipleProfileInstallLocationPage.
 * setInput passes each new job list to the page for initialization and validation. The page's
 * three status maps (set-location, profile status and location overlap) then decide which profile
 * is selected first and which error or warning icon each profile row shows. Profile nodes sort
 * ahead of other nodes, and treeViewer is set only in createTreeViewer, so the methods that read
 * it need that override to have run.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.ProductProfileFilter;
import com.ibm.cic.agent.internal.ui.utils.ProfileTreeNode;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultContentProvider;
import com.ibm.cic.agent.internal.ui.utils.UpdateResultLabelProvider;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class MultipleProfileInstallLocationSection extends TreeMasterPart
{
	/**
	 * Puts profile nodes (category 0) ahead of every other element (category 1), orders two
	 * profile nodes by profile id with the sorter's comparator, and leaves any other pair to the
	 * default comparison.
	 */
	private static class ProfileSorter extends ViewerSorter
	{
		@Override
		public int compare(Viewer viewer, Object e1, Object e2)
		{
			int cat1 = category(e1);
			int cat2 = category(e2);

			// if the categories aren't the same we don't
			// need to compare
			if (cat1 != cat2)
			{
				// Categories are only 0 or 1, so this is -1, 0 or 1; a profile node against a
				// feature node gives 0 - 1 = -1, which puts the profile first.
				return cat1 - cat2;
			}

			if (e1 instanceof ProfileTreeNode && e2 instanceof ProfileTreeNode)
			{
				String label1 = ((ProfileTreeNode) e1).getProfile().getProfileId();
				String label2 = ((ProfileTreeNode) e2).getProfile().getProfileId();
				return getComparator().compare(label1, label2);
			}

			return super.compare(viewer, e1, e2);
		}

		@Override
		public int category(Object element)
		{
			if (element instanceof ProfileTreeNode)
			{
				return 0;
			}
			return 1;
		}
		
		@Override
		public void sort(Viewer viewer, Object[] elements) {
			// The element order comes from AgentUIUtils.sortByNameAndVersion, which receives this
			// sorter in place of ViewerSorter's own sort.
			AgentUIUtils.sortByNameAndVersion(viewer, this, elements);
		}
	}
	
	/**
	 * Runs the product-profile filter on the Profile wrapped by each ProfileTreeNode rather than
	 * on the node itself; every non-profile element passes.
	 */
	private static class MultipleProfileViewFilter extends ProductProfileFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof ProfileTreeNode) {
				Profile profile = ((ProfileTreeNode) element).getProfile();
				return super.select(viewer, parentElement, profile);
			}
			
			return true; 
		}
	}
	
	/**
	 * Last list given to setInput, compared with equals to choose between rebuilding the tree and
	 * only revalidating; it starts empty, so a first call with an empty list takes the
	 * revalidation path.
	 */
	private List currentInput = new ArrayList();

	private final MultipleProfileInstallLocationPage locationPage;
	
	private TreeViewer treeViewer; 
	
	public MultipleProfileInstallLocationSection(IFormContext context,
			Composite parent,
			MultipleProfileInstallLocationPage locationPage) {
		super(context, parent, 4096, new String[] {}, 512);
		this.locationPage = locationPage;
		// Runs after locationPage is assigned, because the label provider and setInput read the
		// page's status maps.
		configureViewer(getTreePart().getTreeViewer());
		getSection().setText(Messages.InstallLocationSection_header);
	}

	@Override
	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);
		viewer.setLabelProvider(new MultipleProfileTreeLabelProvider(
				DisplayKeeper.INSTANCE.getDisplay()));
		viewer.setContentProvider(new UpdateResultContentProvider(false));
		viewer.setSorter(new ProfileSorter());
		viewer.addFilter(new MultipleProfileViewFilter());
		createColumns(viewer);
		// A null input leaves the tree empty until setInput supplies a job list.
		viewer.setInput(null);
	}

	/**
	 * With a TableLayout, width is both the column's weight and its minimum width; without one,
	 * width is a fixed pixel width.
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
		// Worked example: on a multi-bit-mode platform where the bit-mode header measures 60, name
		// and location each get 300 - 60 / 2 = 270, so the three weights still total 600.
		int width = 300;
		int bitColWidth = 0;
		if (BitModeUtils.isMultiBitModePlatform()) {
			bitColWidth = CommonUIUtils.calculateStringWidth(tree, Messages.InstallLocationSection_columnBitMode, 2);
			width -= bitColWidth / 2;
		}
		createColumn(tree, Messages.InstallLocationSection_columnName, tableLayout, width);
		createColumn(tree, Messages.InstallLocationSection_columnLocation, tableLayout, width);
		if (BitModeUtils.isMultiBitModePlatform()) {
			createColumn(tree, Messages.InstallLocationSection_columnBitMode, tableLayout, bitColWidth);
		}
		tree.setLayout(tableLayout);
	}	
	
	/**
	 * Returns the Profile at the top segment of the first selected path, so a feature selected
	 * under a profile still yields that profile; returns null when the selection is empty or the
	 * top segment is not a profile node.
	 */
	protected Profile getSelection() {
		ISelection selection = treeViewer.getSelection();
		if (!selection.isEmpty() && selection instanceof TreeSelection) {
			 TreePath path = ((TreeSelection)selection).getPaths()[0];
			 Object firstObj = path.getFirstSegment();
			 if (firstObj instanceof ProfileTreeNode) {
				 return ((ProfileTreeNode)firstObj).getProfile();
			 }
		}
		
		return null; 
	}
	
	@Override
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		// The style argument is not used: the viewer is always bordered and single-selection,
		// which matches getSelection reading only the first path.
		treeViewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);
		getContext().getForm().getToolkit().adapt(treeViewer.getControl(), true, true);
		return treeViewer;
	}

	@Override
	public IBaseLabelProvider getLabelProvider() {
		return treeViewer.getLabelProvider();
	}
	
	/**
	 * Selects the first top-level profile that has an error or cancel status in any of the page's
	 * maps, checking set-location, then profile status, then overlap; if no profile has one, the
	 * first item is selected. Example: for items A and B where only B has an overlap error, B is
	 * selected.
	 */
	@Override
	public void primeSelection() {
		TreeItem[] items = treeViewer.getTree().getItems();

		if (items == null || items.length == 0) {
			return;
		}

		ProfileTreeNode primeSelectedProfile = null;
		for (TreeItem item : items) {
			// Top-level items are expected to hold ProfileTreeNode data, since setInput supplies
			// the values of the generated profile map.
			ProfileTreeNode profileWithError = (ProfileTreeNode) item.getData();
			
			Map map = locationPage.getProfileSetLocationMap();
			if (map != null) {
				IStatus status = (IStatus) map.get(profileWithError.getProfile());
				if (status != null && StatusUtil.isErrorOrCancel(status)) {
					primeSelectedProfile = profileWithError;
					break;
				}
			}
			
			map = locationPage.getProfileStatusMap();
			if (map != null) {
				IStatus status = (IStatus) map.get(profileWithError.getProfile());
				if (status != null && StatusUtil.isErrorOrCancel(status)) {
					primeSelectedProfile = profileWithError;
					break;
				}
			}
			
			map = locationPage.getProfileLocationOverlapStatusMap();
			if (map != null) {
				IStatus status = (IStatus) map.get(profileWithError.getProfile());
				if (status != null && StatusUtil.isErrorOrCancel(status)) {
					primeSelectedProfile = profileWithError;
					break;
				}
			}
		}
		if (primeSelectedProfile == null) {
			primeSelectedProfile = (ProfileTreeNode) items[0].getData();
		}
		
		// Setting the selection through the viewer notifies its selection listeners, as a user
		// click would.
		ProfileTreeNode[] selectProfile = new ProfileTreeNode[] {primeSelectedProfile};
		StructuredSelection selection = new StructuredSelection(selectProfile);
		treeViewer.setSelection(selection);

	}
	
	@Override
	public void refresh() {
		super.refresh();
		treeViewer.refresh();
	}
	
	/**
	 * Handles only List input. A list that differs from currentInput makes the page initialize and
	 * validate, rebuilds the tree and primes the selection. An equal list only revalidates and
	 * resets the current profile status. Input of any other type is ignored.
	 */
	protected void setInput(Object inputElement) {
		if (inputElement instanceof List) {
			if (!currentInput.equals(inputElement)) {
				currentInput = (List)inputElement; 
				// The page is initialized and validated before the tree is built, so its status
				// maps are filled when primeSelection and getImage read them.
				locationPage.initializeProfileProperties();
				locationPage.validateInitialStatus();
				
				Map profileRootMap = AgentUIUtils.generateProfileJobFeatureTree((List)currentInput);
				// The map's profile keys become the page's selection, and its ProfileTreeNode
				// values become the viewer input.
				locationPage.setSelection(new ArrayList(profileRootMap.keySet()));
				treeViewer.setInput(profileRootMap.values());
				treeViewer.expandAll();
				primeSelection();
			} else {
				locationPage.revalidateProfileStatus();
				locationPage.resetCurrentProfileStatus(true); 
			}
		}
	}
	
	@Override
	public void showURL(String url) {
		AgentUI.getDefault().showURL(url);
	}
	
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	/**
	 * For a profile row, returns the error icon as soon as any status map holds an error or cancel
	 * for that profile. It returns the warning icon only when none of the three maps has an error
	 * and at least one has a warning. Every other element gets the default image.
	 */
	private class MultipleProfileTreeLabelProvider extends UpdateResultLabelProvider {
		public MultipleProfileTreeLabelProvider(Display display) {
			super(display);
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof ProfileTreeNode) {
				Profile profile = ((ProfileTreeNode)element).getProfile();
				
				boolean isWarning = false;
				
				Map map = locationPage.getProfileSetLocationMap();
				if (map != null) {
					IStatus status = (IStatus)map.get(profile);
					if (status != null && StatusUtil.isErrorOrCancel(status)) {
						return agentLabelProvider.get(CommonImages.LOG_ERROR);
					}
					if (status != null && status.matches(IStatus.WARNING)) {
						isWarning = true;
					}
				}

				map = locationPage.getProfileStatusMap();
				if (map != null) {
					IStatus status = (IStatus)map.get(profile);
					if (status != null && StatusUtil.isErrorOrCancel(status)) {
						return agentLabelProvider.get(CommonImages.LOG_ERROR);
					}
					if (status != null && status.matches(IStatus.WARNING)) {
						isWarning = true;
					}
				}
				
				
				map = locationPage.getProfileLocationOverlapStatusMap();
				if (map != null) {
					IStatus status = (IStatus)map.get(profile);
					if (status != null && StatusUtil.isErrorOrCancel(status)) {
						return agentLabelProvider.get(CommonImages.LOG_ERROR);
					}
					if (status != null && status.matches(IStatus.WARNING)) {
						isWarning = true;
					}
				}
				
				if (isWarning) {
					return agentLabelProvider.get(CommonImages.LOG_WARNING);
				}
			}
			return super.getImage(element);
		}
	
		/**
		 * Column 2 exists only on multi-bit-mode platforms. It shows bit-mode text when the
		 * element adapts to a Profile and BitModeUtils finds bit mode applicable to the offerings
		 * selected in that profile's jobs; otherwise the superclass supplies the text.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// third column shows the bit mode
			if (columnIndex == 2 
					&& element instanceof IAdaptable) {
				Profile profile = ((Profile) ((IAdaptable)element).getAdapter(Profile.class));
				if (profile != null) {
					List productJobs = locationPage.getProfileProductJobs(profile);
					if (BitModeUtils.isBitModeApplicable(profile, AgentUIUtils.getSelectedProductOfferingArray(productJobs))) {
						return BitModeUtils.getBitModeText(profile);
					}
				}
			}
			return super.getColumnText(element, columnIndex);
		}
	}
}
