/*
 * Leaf node of an installed-offering tree that holds one fix, its parent package node and a
 * selection flag of its own, separate from the parent's. Adapting yields only the fix.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.sharedUI.IContainsFix;
import com.ibm.cic.common.core.model.IFix;

import org.eclipse.core.runtime.IAdaptable;

public class InstalledOfferingTreeFixNode implements IContainsFix, IAdaptable {
	private final IFix fix;
	private final InstalledOfferingTreePackageNode packageNode;
	private boolean isSelected;

	public InstalledOfferingTreeFixNode(IFix fix,
			InstalledOfferingTreePackageNode parent) {
		this.fix = fix;
		this.packageNode = parent;
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IFix.class) {
			return getFix();
		}
		return null;
	}
	
	public IFix getFix() {
		return fix;
	}

	public InstalledOfferingTreePackageNode getPackageNode() {
		return packageNode;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
