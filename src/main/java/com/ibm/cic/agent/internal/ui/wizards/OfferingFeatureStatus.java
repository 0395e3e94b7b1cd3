/*
 * Pairs an offering with two lists of status entries, one for features and one for feature groups.
 * All three values are fixed by the constructor and returned as given. The lists are stored
 * without copying, so the caller's later changes show through the getters.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.common.core.model.IOffering;

import java.util.List;

public class OfferingFeatureStatus {

	private IOffering offering;
	private List featureStatusList;
	private List featureGroupStatusList;
	
	public OfferingFeatureStatus(IOffering offering, List featureStatusList, List featureGroupStatusList) {
		this.offering = offering;
		this.featureStatusList = featureStatusList;
		this.featureGroupStatusList = featureGroupStatusList;
	}

	public List getFeatureStatusList() {
		return featureStatusList;
	}

	public List getFeatureGroupStatusList() {
		return featureGroupStatusList;
	}

	public IOffering getOffering() {
		return offering;
	}

}
