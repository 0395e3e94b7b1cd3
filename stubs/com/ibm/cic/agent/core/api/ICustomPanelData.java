/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What a custom configuration panel is given: the agent, the jobs and the package group it configures.
 */
package com.ibm.cic.agent.core.api;

public interface ICustomPanelData {

	IAgent getAgent();

	/**
	 * @return the jobs of the whole wizard
	 */
	IAgentJob[] getAllJobs();

	/**
	 * @return the package group the panel configures
	 */
	IProfile getProfile();

	/**
	 * @return the jobs of that package group
	 */
	IAgentJob[] getProfileJobs();
}
