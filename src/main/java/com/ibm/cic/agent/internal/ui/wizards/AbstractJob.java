/*
 * Base for wizard agent jobs; it fills in a default profile when none is given and carries a
 * selected flag that starts as true.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOfferingOrFix;

public abstract class AbstractJob extends AgentJob {

	private boolean selected = true;

	public AbstractJob(AgentJobType jobType, IOfferingOrFix toInstall) {
		this(jobType, null, toInstall);
	}

	public AbstractJob(AgentJobType jobType, Profile profile, IOfferingOrFix toInstall) {
		super(jobType, toInstall, profile);
		// The superclass call must come first, so a missing profile is resolved afterwards: the
		// UI's single profile if there is one, else the agent profile.
		if (profile==null) {
			profile = AgentUI.getDefault().getSingleProfile();
			if (profile == null) {
				profile = AgentUI.getDefault().getAgent().getAgentProfile();
			}
			super.setProfile(profile);
		}
	}
		
	/**
	 * @return Returns the selected.
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * @param selected The selected to set.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
