/*
 * A tree node for one offering under a profile node, created either from an offering job, which
 * supplies the offering, or from an offering directly. Fix jobs are attached as FixNode children
 * through addFix, and the installed flag is set separately by callers. getAdapter exposes the
 * offering to adapter-based lookups.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.sharedUI.IContainsOffering;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public class OfferingTreeNode implements IContainsOffering, IAdaptable{
	
	private final IOffering offering;
	/**
	 * Null when the node was built from an offering directly, since only the job constructor sets
	 * it.
	 */
	private AbstractJob offeringJob;
	private final ProfileTreeNode parent;
	private final List children = new ArrayList();
	private boolean isInstalled = false;
	
	/**
	 * The offering is taken from the job once at construction, so later changes to the job's
	 * offering are not reflected.
	 */
	public OfferingTreeNode(AbstractJob offeringJob, ProfileTreeNode profileTreeNode){
		this.offeringJob = offeringJob;
		this.offering = offeringJob.getOffering();
		this.parent = profileTreeNode;
	}
	
	public OfferingTreeNode(IOffering offering, ProfileTreeNode profileTreeNode) {
			this.offering = offering;
			this.parent = profileTreeNode;
	}

	/**
	 * The new FixNode receives this node as its parent and is appended to the shared children
	 * list.
	 */
	public FixNode addFix(AbstractJob fixJob)
	{
		FixNode fixNode = new FixNode(fixJob, this);
		this.getChildren().add(fixNode);
		return fixNode;
	}
	
	public IOffering getOffering() {
		return offering;
	}
	
	public AbstractJob getOfferingJob(){
		return offeringJob;
	}

	public ProfileTreeNode getParent() {
		return parent;
	}

	/**
	 * Returns the live list, so changes made through it alter this node's children.
	 */
	public List getChildren() {
		return children;
	}
	
	public boolean isInstalled()
	{
		return isInstalled;
	}
	
	public void setInstalled(boolean isInstalled)
	{
		this.isInstalled = isInstalled;
	}
	
	/**
	 * Answers only for exactly IOffering; every other adapter class gives null.
	 */
	public Object getAdapter(Class adapter) {
		if(IOffering.class.equals(adapter)) {
			return offering;
		}
		return null;
	}
}
