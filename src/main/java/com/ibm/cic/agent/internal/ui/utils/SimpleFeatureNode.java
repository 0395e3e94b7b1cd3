package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.sharedUI.FeatureBaseNode;
import com.ibm.cic.agent.core.sharedUI.FeatureGroupNode;
import com.ibm.cic.common.core.model.IFeature;

/**
 * Node type specifically for features not inside of an offering with multiple
 * features. ie, the easy case where there is just a feature.
 * 
 */
public class SimpleFeatureNode extends FeatureBaseNode {

	private final IFeature feature;

	/**
	 * The parent group goes to FeatureBaseNode, and the feature is held only here.
	 */
	public SimpleFeatureNode(IFeature feature, FeatureGroupNode parent) {
		super(parent);
		this.feature = feature;
	}

	public IFeature getFeature() {
		return feature;
	}

}
