package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.List;
import java.util.Set;

public class ModifyJob extends AbstractJob {


	/**
	 * @param target the target profile.  must not be null.
	 * @param offering the offering in this job. must not be null
	 */
	public ModifyJob(Profile target, IOfferingOrFix offering) {
		super(AgentJobType.MODIFY_JOB,target, offering);
	}

	/**
	 * @param type the kind of job run for the change: INSTALL_JOB adds features, UNINSTALL_JOB
	 *            removes them
	 */
	public ModifyJob(Profile target, IOfferingOrFix offering, AgentJobType type) {
		super(type, target, offering);
	}

	/**
	 * Determine the difference from the installed features and the selected
	 * features.  
	 * 
	 * This should be called by a viable modify job on running 
	 * modify jobs so that only the features that will be added and removed
	 * will get executed.
	 * @param agent
	 * @param added out, must not be null
	 * @param removed out, must not be null
	 */
	public void determineFeaturesToAddRemove(Agent agent, List added, List removed) {
		// remove doubles as the membership test. After the loop, the set holds installed features
		// that are not selected. For example, installed {A,B} and selected {B,C} gives added [C]
		// and removed [A].
		Set installedFeatures = agent.getInstalledFeatures(getProfile(), getOffering());
		List selectedFeatures = getFeatures();
		for (int i = 0; i < selectedFeatures.size(); i++) {
			IFeature feature = (IFeature) selectedFeatures.get(i);
			if (!installedFeatures.remove(feature)) {
				//all selected features minus the installed features become 
				//features to add
				added.add(feature);
			}
		}
		//installed features that are not selected must be removed
		removed.addAll(installedFeatures);
		
	}
}
