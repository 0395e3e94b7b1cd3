/*
 * Pairs a single feature with its status; the constructor stores both values and the getters
 * return them unchanged.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.common.core.model.IFeature;

import org.eclipse.core.runtime.IStatus;

public class FeatureStatus {
	private IFeature feature;
	private IStatus status;
	
	public FeatureStatus(IFeature feature, IStatus status) {
		this.feature = feature;
		this.status = status;
	}
	
	public IFeature getFeature() {
		return feature;
	}
	
	public IStatus getStatus() {
		return status;
	}
	
}
