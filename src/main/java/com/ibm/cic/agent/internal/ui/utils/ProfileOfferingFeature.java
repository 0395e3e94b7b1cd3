/*
 * Pairs a fixed ProfileOffering with a feature or feature group that is attached after
 * construction; it stays null until setFeatureOrGroup is called.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.common.core.model.IFeatureBase;

public class ProfileOfferingFeature {
	private final ProfileOffering profileOffering;
	private IFeatureBase featureOrGroup;

	public ProfileOfferingFeature(ProfileOffering profileOffering) {
		this.profileOffering = profileOffering;
	}

	public void setFeatureOrGroup(IFeatureBase featureOrGroup) {
		this.featureOrGroup = featureOrGroup;
	}

	public IFeatureBase getFeatureOrGroup() {
		return featureOrGroup;
	}

	public ProfileOffering getProfileOffering() {
		return profileOffering;
	}

}
