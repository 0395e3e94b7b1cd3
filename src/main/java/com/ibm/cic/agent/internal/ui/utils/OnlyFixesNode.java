/*
 * Tree node owned by a PackageNode that reports the parent's offering as its own and keeps its own
 * selection flag. Whether it counts as recommended comes from a flag given at construction
 * combined with the parent's current children.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.sharedUI.IContainsOffering;
import com.ibm.cic.common.core.model.IOffering;

public class OnlyFixesNode implements IContainsOffering {

	private boolean hasRecommended = false;
	private final PackageNode parent;
	private boolean isSelected = false;

	public OnlyFixesNode(PackageNode parent, boolean hasRecommended) {
		this.parent = parent;
		this.hasRecommended = hasRecommended;
	}
	
	public IOffering getOffering() {
		return parent.getOffering();
	}
	
	public boolean hasRecommended() {
		return hasRecommended;
	}
	
	public PackageNode getParent() {
		return this.parent;
	}
	
	/**
	 * This node counts as recommended when a recommendation exists and the
	 * parent has no version nodes.
	 */
	public boolean isRecommended() {
		// The parent's children are read on each call. Adding a VersionNode to the parent later
		// turns a true result into false, even though hasRecommended is unchanged.
		if (hasRecommended && parent.getVersionNodes().size() == 0) {
			return true; 
		}
		return false;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	
}
