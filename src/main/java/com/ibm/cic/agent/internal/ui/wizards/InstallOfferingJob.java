/*
 * An install job for an offering that also holds a license language selection, an int that is 0
 * until setLicenseLanguageSelection stores another value.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;

public class InstallOfferingJob extends InstallJob {
	
	/**
	 * Stored and returned as given, with no range check.
	 */
	private int licenseLanguageSelection;

	public InstallOfferingJob(IOffering offering) {
		super(offering);
	}

	public InstallOfferingJob(AgentJobType jobType, IOffering offering) {
		super(jobType, offering);
	}

	public InstallOfferingJob(AgentJobType jobType, Profile profile, IOffering offering) {
		super(jobType, profile, offering);
	}

	public int getLicenseLanguageSelection() {
		return licenseLanguageSelection;
	}

	public void setLicenseLanguageSelection(int licenseLanguageSelection) {
		this.licenseLanguageSelection = licenseLanguageSelection;
	}

}
