/*
 * Checks every fix in a set of agent jobs against the platforms supported by that job group's
 * profile, and gathers each non-OK result under one multi-status. Jobs are grouped by profile
 * first. When there is more than one group, each profile's failures are nested under a child
 * status named after that profile; with a single group they are added directly.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class BitModeUIUtils {
	public static IStatus checkFixesSupportedPlatformsAgainstProfile(AgentJob[] allJobs) {
		
		CicMultiStatus retStatus = Statuses.ST.createMultiStatus(Messages.Agent_unsatisfiedDependencies);
		
		boolean multiprofile;
		Collection<AgentJob[]> profileJobsList = AgentUtil.groupByProfile(allJobs, false);
		
		// Nesting per profile is used only when there is more than one group.
		multiprofile = profileJobsList.size() > 1;
		
		for( AgentJob[] profileJobs : profileJobsList) {
			// The first job in a group stands for the group's profile, so each group must be
			// non-empty. The profile may be null, and the message chosen below handles that.
			Profile profile = profileJobs[0].getProfile();
			List<IFix> fixes = AgentUtil.getFixesFromJobs(profileJobs);
			List<IStatus> statuses = new ArrayList<IStatus>();
			
			for(IFix fix : fixes) {
				IStatus status = BitModeUtils.checkSupportedPlatformsInOfferingOrFixAgainstProfile(fix , profile );				
				// Only failing results are kept, so a profile whose fixes all pass adds nothing.
				if ( !status.isOK()) 
					statuses.add(status);
			}			
			
			if( ! statuses.isEmpty() ) {
				if (multiprofile) {
					CicMultiStatus ms = Statuses.ST.createMultiStatus(profile != null ? NLS.bind(Messages.Agent_unsatisfiedDependenciesInProfile, profile.getProfileId()) : Messages.Agent_unsatisfiedDependenciesInNullProfile);
					ms.addAll(statuses);
					retStatus.add(ms);
				} else {
					retStatus.addAll(statuses);
				}
			} 			
		}
		
		return retStatus;	

	}
}
