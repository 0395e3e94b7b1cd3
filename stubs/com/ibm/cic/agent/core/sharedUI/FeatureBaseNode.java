/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Node of a tree of the features and feature groups of an offering.
 */
package com.ibm.cic.agent.core.sharedUI;

/**
 * A node of a feature tree; the root group node has no parent.
 */
public abstract class FeatureBaseNode {

	private final FeatureGroupNode parent;

	protected FeatureBaseNode(FeatureGroupNode parent) {
		this.parent = parent;
	}

	public FeatureGroupNode getParent() {
		return parent;
	}
}
