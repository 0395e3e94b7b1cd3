package com.ibm.cic.agent.internal.ui.utils;

import org.eclipse.core.runtime.IStatus;

/**
 * Label and status of one feature; OfferingFeatureStatus treats a null status as no error.
 */
public class FeatureStatus {
	private IStatus status;
	private String featureLabel;

	public FeatureStatus(String featureLabel, IStatus status) {
		this.featureLabel = featureLabel;
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}

	public String getFeatureLabel() {
		return featureLabel;
	}
}
