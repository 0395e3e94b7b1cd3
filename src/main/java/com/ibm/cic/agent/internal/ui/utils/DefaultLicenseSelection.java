package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.common.core.model.IOffering;

public class DefaultLicenseSelection {
	/**
	 * Values for licenceSelection. An unset selection reads 0, which is ConfigureLumLicense.
	 */
	public static final int ConfigureLumLicense = 0;
	public static final int ConfigureFloatingLicense = 1;
	public static final int ConfigureFloatingAndLumLicense = 2;
	
	private ProfileOffering profileOffering;
	private int licenceSelection;
	private IOffering pekOffering;

	public ProfileOffering getProfileOffering() {
		return profileOffering;
	}

	public void setProfileOffering(ProfileOffering profileOffering) {
		this.profileOffering = profileOffering;
	}

	public int getLicenceSelection() {
		return licenceSelection;
	}

	public void setLicenceSelection(int licenceSelection) {
		this.licenceSelection = licenceSelection;
	}

	public IOffering getPekOffering() {
		return pekOffering;
	}

	public void setPekOffering(IOffering pekOffering) {
		this.pekOffering = pekOffering;
	}

}
