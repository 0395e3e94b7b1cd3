/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The content of a new-format response file: preferences, repositories and jobs. Reading and applying
 * it is not done yet.
 */
package com.ibm.cic.agent.core.internal.response;

import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.agent.core.Agent;

public class Response {

	public IStatus initializeAgentPreferences(Agent agent) {
		throw new UnsupportedOperationException("Response.initializeAgentPreferences"); //-NLS-1$
	}

	public IStatus initializeAgentRepositories(Agent agent) {
		throw new UnsupportedOperationException("Response.initializeAgentRepositories"); //-NLS-1$
	}
}
