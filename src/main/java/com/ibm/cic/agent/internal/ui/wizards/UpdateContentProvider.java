/*
 * Feeds a JFace tree whose root elements come from the input array and whose children are lists
 * looked up in a map keyed by job; setUpdateFixMap must run before the tree expands nodes.
 */
package com.ibm.cic.agent.internal.ui.wizards;


import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class UpdateContentProvider extends ArrayContentProvider implements ITreeContentProvider {

	private Map updateFixMap;

	public Object[] getChildren(Object parentElement) {
	    if (parentElement instanceof AbstractJob) {
	        List children = (List) updateFixMap.get(parentElement);
	        if (children != null) {
	        	return children.toArray();
	        }
	    }
		return new Object[0];
	}

	public Object getParent(Object element) {
		// Parents are never tracked, so reveal-style lookups get no path.
		return null;
	}

	/**
	 * Only an UpdateOfferingJob with a map entry reports children, while getChildren answers for
	 * any AbstractJob.
	 */
	public boolean hasChildren(Object element) {
	    if (element instanceof InstallFixJob) {
	        return false;
	    } else if (element instanceof UpdateOfferingJob) {
	        if (updateFixMap.get(element) != null) {
	        	return true;        
	        }
	    }
	    return false;
	}

	public void setUpdateFixMap(Map map) {
	    updateFixMap = map;
	}

}
