/*
 * Defines an agent job of type UNINSTALL_JOB for an offering or fix on a given profile; all of its
 * state is held by AbstractJob.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOfferingOrFix;

public class UninstallJob extends AbstractJob {

	public UninstallJob(Profile host, IOfferingOrFix offerings) {
		super(AgentJobType.UNINSTALL_JOB, host, offerings);
	}
}
