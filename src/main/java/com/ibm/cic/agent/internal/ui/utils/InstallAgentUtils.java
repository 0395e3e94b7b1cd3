/*
 * Static helpers that set the agent's own offering apart from product offerings when handling
 * install jobs and offering arrays. Each asks the agent whether an offering or fix is the agent
 * offering, and the product filter also drops PEK offerings.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;

import java.util.ArrayList;
import java.util.List;

public class InstallAgentUtils {
	/**
	 * The list must hold only AbstractJob elements, because it is copied into an AbstractJob
	 * array.
	 */
	public static boolean onlyAgentJob(List seletedJobs){
		AbstractJob[] jobsArray = (AbstractJob[]) seletedJobs
				.toArray(new AbstractJob[seletedJobs.size()]);
		return onlyAgentJob(jobsArray);
	}
	public static boolean onlyAgentJob(AbstractJob[] jobs){
		// True only for exactly one job that is the agent offering; null, empty or several jobs
		// give false, even when one of them is the agent.
		if(jobs ==null || jobs.length == 0) return false;
		else if(jobs.length == 1 && Agent.getInstance().isAgentOffering(jobs[0].getOfferingOrFix())) return true;
		else return false;
	}

	public static boolean hasAgentInstalled(){
		// Whether the agent is installed is judged solely by the agent reporting a non-null agent
		// offering.
		IOffering agentOffering = AgentUI.getDefault().getAgent().getAgentOffering();
		if(agentOffering!=null){
			return true;
		}else{
			return false;
		}
	}
	
	public static List getSelectedJobsWithoutAgentJob(List jobs){
		List return_value = new ArrayList();
		// Keeps the selected jobs that are not the agent offering, in their original order;
		// unselected jobs are dropped whatever they hold.
		for(int i = 0; i<jobs.size(); i++){
			AbstractJob job = (AbstractJob)jobs.get(i);
			if(!job.isSelected()){
				continue;
			}
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			if(!AgentUI.getDefault().getAgent().isAgentOffering(offeringOrFix)){
				return_value.add(job);
			}
		}
		return return_value;
	}
	
	 /** 
     * Removes IM and PEK offerings from the list and returns only product offerings.
     * 
     * @param offeringArray list of either product offerings or a mixture of product 
     * and foundation offerings.
     * @return list of just product offerings, will never return 'null' may return empty list.
     */  
	public static IOffering[] getSelectedProductOfferings(IOffering[] offeringArray) {
	    	List productOfferingList = new ArrayList();
	    	
	    	// A null or empty input yields an empty array, never null.
	    	if (offeringArray != null  &&  offeringArray.length > 0) {
	    		for (IOffering offering : offeringArray) {
	    			if (!Agent.getInstance().isAgentOffering(offering) && 
	    				!LicenseUtils.isPEKOffering(offering)) {
	    				
	    				productOfferingList.add(offering);
	    			}
	    		}
	    	}

	    	return (IOffering[]) productOfferingList.toArray(new IOffering[productOfferingList.size()]);	    	
	    }
}
