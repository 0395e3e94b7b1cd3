package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.views.OfferingUpdate;
import com.ibm.cic.common.core.model.IOffering;

public class UpdateOfferingJob extends InstallOfferingJob {

	private IOffering updatedOffering;
	
	/**
	 * Create an update job for the new offering of the pair, remembering the old offering as the updated one
	 * @param offeringPair
	 */
	public UpdateOfferingJob(OfferingUpdate offeringPair) {
		this(offeringPair.getNewOffering());
		// The chained constructor leaves updatedOffering null, so it is set afterwards. The other
		// constructors keep it null, and the label provider then shows the profile id instead of a
		// name.
		updatedOffering = offeringPair.getOldOffering();
	}
	
	public UpdateOfferingJob(IOffering offering) {
		super(AgentJobType.UPDATE_JOB, offering);
	}
	
	public UpdateOfferingJob(Profile host, IOffering offering) {
		super(AgentJobType.UPDATE_JOB,host, offering);
	}

	public IOffering getUpdatedOffering(){
		return this.updatedOffering;
	}

	/**
	 * Passing null clears the updated offering.
	 */
	public void setUpdatedOffering(IOffering nullOffering){
		this.updatedOffering = nullOffering;
	}
}
