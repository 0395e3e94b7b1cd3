/*
 * Feeds a JFace tree viewer: ArrayContentProvider turns the input array or collection into
 * top-level elements, and profile and offering nodes expand into their own child lists.
 */
package com.ibm.cic.agent.internal.ui.utils;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class CustomPanelContentProvider extends ArrayContentProvider implements ITreeContentProvider{

	/**
	 * Only profile and offering nodes have children; any other element yields null, matching
	 * hasChildren returning false for it.
	 */
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof CustomPanelProfileNode){
			CustomPanelProfileNode profileNode=(CustomPanelProfileNode)parentElement;
			List children=profileNode.getChildren();
			return children.toArray();
		} else if(parentElement instanceof ConfigurationOfferingNode){
			ConfigurationOfferingNode panelNode=(ConfigurationOfferingNode)parentElement;
			List children=panelNode.getChildren();
			return children.toArray();
		} 		
		return null;
	}

	/**
	 * Parents are not tracked, so every element reports no parent.
	 */
	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if(element instanceof CustomPanelProfileNode){
			CustomPanelProfileNode profileNode=(CustomPanelProfileNode)element;
			List children=profileNode.getChildren();
			// An empty child list makes the node a leaf with no expand arrow.
			return !children.isEmpty();
		} else if(element instanceof ConfigurationOfferingNode){
			ConfigurationOfferingNode panelNode=(ConfigurationOfferingNode)element;
			List children=panelNode.getChildren();			
			return !children.isEmpty();
		}		
		return false;
	}
	
}
