/*
 * Abstract checkbox tree section that places a quick-filter box above its tree and restores check
 * marks from node selection state. The inner part adapter builds a margin-free container, then
 * creates the filter box, the tree, and the link between them, in that order. restoreCheckState
 * expands the tree and walks down to its leaves, checking selected VersionNode and FixNode items
 * and propagating the check to their parents. getChildren passes the superclass children through
 * every filter on the viewer.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.parts.TreeFilterBoxPart;
import com.ibm.cic.agent.internal.ui.utils.FixNode;
import com.ibm.cic.agent.internal.ui.utils.VersionNode;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class CheckboxTreeFilterSection extends CheckboxTreeMasterSection {

	// for quick filter
	protected TreeFilterBoxPart filterBoxPart;

	class TreeViewerWithFilterPartAdapter extends TreeSection.PartAdapter {

		/**
		 * Passed to TreeFilterBoxPart; the two-argument constructor leaves it false.
		 */
		private boolean filterOffering = false;

		public TreeViewerWithFilterPartAdapter(String[] buttonLabels, int buttonsOrientation) {
			super(buttonLabels, buttonsOrientation);
		}

		public TreeViewerWithFilterPartAdapter(String[] buttonLabels, int buttonsOrientation, boolean filterOffering) {
			this(buttonLabels, buttonsOrientation);
			this.filterOffering = filterOffering;
		}

		protected void createMainControl(Composite parent, int style, int span, FormToolkit toolkit) {
			Composite mainContainer = toolkit.createComposite(parent);
			GridLayout mainLayout = new GridLayout();
			mainLayout.verticalSpacing = 0;
			mainLayout.marginHeight = 0;
			mainLayout.marginWidth = 0;
			mainContainer.setLayout(mainLayout);

			GridData mainData = new GridData(GridData.FILL_BOTH);
			// The container spans the section's columns, while the tree inside it is given a span
			// of 1 because the container has a single column.
			mainData.horizontalSpan = span;
			mainContainer.setLayoutData(mainData);

			filterBoxPart = new TreeFilterBoxPart(CheckboxTreeFilterSection.this, filterOffering);
			filterBoxPart.createFilterBoxControl(mainContainer, toolkit);

			// The filter box is created first so it sits above the tree; it is bound to the viewer
			// only afterwards, because the viewer exists only once super.createMainControl has
			// run.
			super.createMainControl(mainContainer, style, 1, toolkit);
			filterBoxPart.setFilterTreeViewer(getTreeViewer());
		}
	}

	public CheckboxTreeFilterSection(IFormContext context, Composite parent, int sectionStyle, String[] buttonLabels, int buttonsOrientation) {
		super(context, parent, sectionStyle, buttonLabels, buttonsOrientation);
	}

	public CheckboxTreeFilterSection(IFormContext context, Composite parent, String[] buttonLabels) {
		super(context, parent, buttonLabels);
	}

	public void restoreCheckState() {

		CheckboxTreeViewer viewer = getCheckboxTreeViewer();

		Tree tree = viewer.getTree();
		// An empty tree returns at once, before redraw is turned off.
		if (tree.getItemCount() == 0)
			return;

		// Disabling redraw avoids repainting for every item during expandAll and checking; it is
		// turned back on at the end.
		tree.setRedraw(false);

		// must expand all and check leaf items only
		viewer.expandAll();

		TreeItem[] items = tree.getItems();
		/*
		 * check all leaf elements if the entry is selected go till the leaf items and mark them if their children are selected
		 */
		checkLeafItems(viewer, items);

		tree.setRedraw(true);
	}

	protected void checkLeafItems(CheckboxTreeViewer viewer, TreeItem[] items) {
		for (int i = 0; i < items.length; i++) {
			// Items with children are recursed into; only leaves are examined for selection.
			TreeItem[] children = items[i].getItems();
			if (children != null && children.length != 0) {
				checkLeafItems(viewer, children);
			} else {
				/* item is a leaf */
				Object data = items[i].getData();
				if (data instanceof VersionNode) {
					VersionNode vNode = (VersionNode) data;
					// Only selected leaves that are still unchecked change, so parents are updated
					// once per newly checked leaf.
					if (vNode.isSelected() && !items[i].getChecked()) {
						items[i].setChecked(true);
						updateParents(viewer, vNode.getParent(), true);
					}
				} else if (data instanceof FixNode) {
					FixNode fixNode = (FixNode) data;
					if (fixNode.isSelected() && !items[i].getChecked()) {
						items[i].setChecked(true);
						updateParents(viewer, fixNode.getParent(), true);
					}
				}
			}
		}
	}

	/**
	 * Return all filtered children of the given element.
	 * 
	 * @param element
	 *            the parent
	 * @return the filtered children
	 */
	protected Object[] getChildren(Object element) {
		Object[] result = super.getChildren(element);
		CheckboxTreeViewer viewer = getCheckboxTreeViewer();
		ViewerFilter[] filters = viewer.getFilters();
		if (filters != null) {
			for (ViewerFilter filter : filters) {
				// Each filter runs on the previous filter's output, so only elements that pass
				// every filter remain.
				result = filter.filter(viewer, element, result);
			}
			return result;
		}
		return result;
	}
}
