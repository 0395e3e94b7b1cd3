/*
 * An install job for a fix that can also record the offering the fix updates; that offering stays
 * null until setUpdatedOffering stores one.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

public class InstallFixJob extends InstallJob {
	private IOffering updatedOffering;

	public InstallFixJob(IFix toInstall) {
		// Uses the install job type and leaves the profile for the base class to choose.
		super(toInstall);
	}

	public InstallFixJob(AgentJobType jobType, IFix toInstall) {
		super(jobType, toInstall);
	}

	public InstallFixJob(Profile profile, IFix toInstall) {
		super(profile, toInstall);
	}

	public IOffering getUpdatedOffering() {
		return this.updatedOffering; 
	}

	public void setUpdatedOffering(IOffering offering) {
		this.updatedOffering = offering;
	}
}
