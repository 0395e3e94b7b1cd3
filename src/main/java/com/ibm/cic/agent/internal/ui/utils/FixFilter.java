/*
 * Hides tree-viewer elements that neither match the filter text nor have a matching descendant. An
 * element is kept when it is a FixNode whose job's fix passes FixUtil.isFixWithString, or when any
 * of its children, checked recursively through the viewer's tree content provider, is kept; a null
 * or empty filter keeps everything.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FixFilter extends ViewerFilter {
	private String filterString;
	
	public FixFilter() {
		super();
		filterString="";
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (filterString == null || filterString.length() == 0) {
			return true;
		}
		return isElementVisible(viewer, element);		
	}
	
	public boolean isElementVisible(Viewer viewer, Object element) {
		if (isParentMatch(viewer, element) || isLeafMatch(viewer, element)){
			return true;
		} else {
			return false;
		}		
	}
	
	private boolean isParentMatch(Viewer viewer, Object element) {
		// Assumes the viewer is an AbstractTreeViewer whose content provider is an
		// ITreeContentProvider; any other viewer fails the cast.
		ITreeContentProvider tcp = (ITreeContentProvider)((AbstractTreeViewer)viewer).getContentProvider();
		Object[] children=tcp.getChildren(element);
		if (children != null && children.length > 0) {
			return isAnyVisible(viewer, element, children);
		} else {
			return false;
		}
	}
	
	private boolean isLeafMatch(Viewer viewer, Object element) {
		if (element instanceof FixNode) {
			AgentJob job=((FixNode)element).getJob();
			IFix fix=job.getFix();
			// A fix node whose job has no fix never matches.
			if (fix == null) {
				return false;
			}
			return FixUtil.isFixWithString(fix, filterString);
		} else {
			return false;
		}
	}
	
	private boolean isAnyVisible(Viewer viewer, Object parent, Object[] elements) { 
		Object element;
		boolean elementFound=false;
		// Stops at the first visible child, so a branch is kept as soon as one descendant matches.
		for (int i=0;i<elements.length && !elementFound;++i) {
			element=elements[i];
			elementFound=isElementVisible(viewer, element);
		}
		return elementFound;
	}

	public void setFilterString(String filterText) {
		this.filterString=filterText;
	}
}
