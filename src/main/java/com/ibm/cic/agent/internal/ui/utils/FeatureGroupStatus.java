/*
 * Pairs a feature group's label with its status, both set once in the constructor and only read
 * back through getters.
 */
package com.ibm.cic.agent.internal.ui.utils;

import org.eclipse.core.runtime.IStatus;

public class FeatureGroupStatus {
	private IStatus status;
	private String featureGroupLabel;

	public FeatureGroupStatus(String featureGroupLabel, IStatus status) {
		this.featureGroupLabel = featureGroupLabel;
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}

	public String getFeatureGroupLabel() {
		return featureGroupLabel;
	}
}
