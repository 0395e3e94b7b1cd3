/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Lets pages and panels observe the install jobs the agent runs.
 */
package com.ibm.cic.agent.core;

public interface IAgentObserverRegistrar {

	void addInstallOfferingOrFixListener(IAgentEventManager.AgentJobListener listener);

	void removeInstallOfferingOrFixListener(IAgentEventManager.AgentJobListener listener);
}
