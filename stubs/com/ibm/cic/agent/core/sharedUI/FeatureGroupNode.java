/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Node of a tree of the features and feature groups of an offering.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.model.IFeatureGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A feature group in a feature tree, with its child nodes in order.
 */
public class FeatureGroupNode extends FeatureBaseNode {

	private final IFeatureGroup featureGroup;
	private final List<FeatureBaseNode> children = new ArrayList<FeatureBaseNode>();

	public FeatureGroupNode(IFeatureGroup featureGroup, FeatureGroupNode parent) {
		super(parent);
		this.featureGroup = featureGroup;
	}

	public IFeatureGroup getFeatureGroup() {
		return featureGroup;
	}

	public void addChild(FeatureBaseNode child) {
		children.add(child);
	}

	/** The child nodes in order; not changeable through this view. */
	public List<FeatureBaseNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
