/*
 * Node of an installed-offering tree that holds one offering, its parent profile node, the fix
 * nodes added under it and its own selection flag. Adapting yields only the offering.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.sharedUI.IContainsOffering;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public class InstalledOfferingTreePackageNode implements IContainsOffering,
		IAdaptable {
	private final InstalledOfferingTreeProfileNode profileNode;
	private final IOffering offering;
	/**
	 * Filled only through addFix, and getFixes returns this list itself, so callers see later
	 * additions.
	 */
	private final List fixes = new ArrayList();
	private boolean isSelected;

	public InstalledOfferingTreePackageNode(IOffering offering,
			InstalledOfferingTreeProfileNode profileNode) {
		this.offering = offering;
		this.profileNode = profileNode;
	}

	public void addFix(InstalledOfferingTreeFixNode fixNode) {
		fixes.add(fixNode);
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IOffering.class) {
			return offering;
		}
		return null;
	}

	public List getFixes() {
		return fixes;
	}

	public IOffering getOffering() {
		return offering;
	}

	public InstalledOfferingTreeProfileNode getProfileNode() {
		return profileNode;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	public boolean isValid() {
		// Valid when the Eclipse cache is reported changeable; otherwise only a non-agent offering
		// is valid, so the agent offering passes only in the first case.
		boolean noProductInstalled = AgentUI.getDefault().isEclipseCacheChangeable();
		return noProductInstalled || !AgentUI.getDefault().getAgent().isAgentOffering(getOffering());
	}
}
