/*
 * Wraps a single feature as a node attached under a feature group node.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.sharedUI.FeatureBaseNode;
import com.ibm.cic.agent.core.sharedUI.FeatureGroupNode;
import com.ibm.cic.common.core.model.IFeature;

/**
 * A node that holds a feature.
 *
 */
public class FeatureNode extends FeatureBaseNode {

	private IFeature feature;

	public FeatureNode(IFeature feature, FeatureGroupNode parent) {
		super(parent);
		// The feature is stored as given, and null is not rejected.
		this.feature = feature;
	}

	public IFeature getFeature() {
		return feature;
	}

}
