/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The agent as pages and custom panels see it through their IAdaptable.
 */
package com.ibm.cic.agent.core.api;

public interface IAgent {
}
