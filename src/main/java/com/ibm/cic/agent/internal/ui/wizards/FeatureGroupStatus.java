/*
 * Immutable pairing of one feature group with the status reported for it; the constructor stores
 * both values and the getters return them.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.common.core.model.IFeatureGroup;

import org.eclipse.core.runtime.IStatus;

public class FeatureGroupStatus {
	
	private IFeatureGroup featureGroup;
	private IStatus status;
	
	public FeatureGroupStatus(IFeatureGroup featureGroup, IStatus status) {
		this.featureGroup = featureGroup;
		this.status = status;
	}
	
	public IFeatureGroup getFeatureGroup() {
		return featureGroup;
	}
	
	public IStatus getStatus() {
		return status;
	}
	
}
