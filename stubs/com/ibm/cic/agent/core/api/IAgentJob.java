/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The public view of a job that custom panels and extension pages receive.
 */
package com.ibm.cic.agent.core.api;

public interface IAgentJob {

	/**
	 * @return the package group the job works on
	 */
	IProfile getAssociatedProfile();
}
