/*
 * Orders update result tree elements: profile nodes in category 0, offering nodes in 1 and fix
 * nodes in 2, with nodes of the same kind compared by the standard sorter. The actual sorting is
 * handed to AgentUIUtils.sortByNameAndVersion together with this sorter and the uninstall flag.
 */
package com.ibm.cic.agent.internal.ui.utils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class UpdateResultTreeViewerSorter extends ViewerSorter {
	private final boolean uninstall;

	public UpdateResultTreeViewerSorter() {
		this(false);
	}

	public UpdateResultTreeViewerSorter(boolean uninstall) {
		this.uninstall = uninstall;
	}

	@Override
	public int category(Object element) {
		if (element instanceof ProfileTreeNode) {
			return 0;
		}
		if (element instanceof OfferingTreeNode) {
			return 1;
		}
		if (element instanceof FixNode) {
			return 2;
		}
		return super.category(element);
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof ProfileTreeNode && e2 instanceof ProfileTreeNode) {
			return super.compare(viewer, e1, e2);
		}
		if (e1 instanceof OfferingTreeNode && e2 instanceof OfferingTreeNode) {
			return super.compare(viewer, e1, e2);
		}
		if (e1 instanceof FixNode && e2 instanceof FixNode) {
			return super.compare(viewer, e1, e2);
		}		
		// Elements of different kinds, or of other types, compare as equal here.
		return 0;
	}

	@Override
	public void sort(Viewer viewer, Object[] elements) {
		AgentUIUtils.sortByNameAndVersion(viewer, this, elements, uninstall);
	}
}
