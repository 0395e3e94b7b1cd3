/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Flags that ask the program to start again when it closes (after the agent installed or updated itself).
 */
package com.ibm.cic.agent.core;

public class AgentRelaunch {

	private static final AgentRelaunch INSTANCE = new AgentRelaunch();

	private volatile boolean needsRelaunch;
	private volatile boolean agentPostUpdateInProgress;

	private AgentRelaunch() {
	}

	public static AgentRelaunch getInstance() {
		return INSTANCE;
	}

	public boolean needsRelaunch() {
		return needsRelaunch;
	}

	public void setNeedsRelaunch(boolean needsRelaunch) {
		this.needsRelaunch = needsRelaunch;
	}

	/** Whether the agent has just updated itself and restarts to finish that update. */
	public boolean isAgentPostUpdateInProgress() {
		return agentPostUpdateInProgress;
	}

	public void setAgentPostUpdateInProgress(boolean inProgress) {
		this.agentPostUpdateInProgress = inProgress;
	}
}
