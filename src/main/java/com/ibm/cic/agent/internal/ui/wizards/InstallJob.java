/*
 * An agent job that defaults to the install job type; constructors taking a job type pass it
 * through instead, and those without a profile let the base class pick one.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOfferingOrFix;

public class InstallJob extends AbstractJob {
	
	public InstallJob(IOfferingOrFix toInstall) {
		super(AgentJobType.INSTALL_JOB, toInstall);
	}

	public InstallJob(Profile profile, IOfferingOrFix toInstall) {
		super(AgentJobType.INSTALL_JOB, profile, toInstall);
	}

	public InstallJob(AgentJobType jobType, IOfferingOrFix toInstall) {
		super(jobType, toInstall);
	}

	public InstallJob(AgentJobType jobType, Profile profile, IOfferingOrFix toInstall) {
		super(jobType, profile, toInstall);
	}
	
}
