package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * A job that puts back an earlier version of an installed offering in a profile.
 */
public class RollbackJob extends AbstractJob {

	/**
	 * The installed version that the rollback replaces.
	 */
	private IOffering rollbackFromOffering;

	/**
	 * @param profile the profile the offering is installed in
	 * @param offering the earlier version to put back
	 */
	public RollbackJob(Profile profile, IOfferingOrFix offering) {
		super(AgentJobType.ROLLBACK_JOB, profile, offering);
	}

	/**
	 * @param offering the installed version that the rollback replaces
	 */
	public void setRollbackFromOffering(IOffering offering) {
		this.rollbackFromOffering = offering;
	}
}
