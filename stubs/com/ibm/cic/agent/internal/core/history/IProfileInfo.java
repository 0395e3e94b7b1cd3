/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A profile as the install history knows it.
 */
package com.ibm.cic.agent.internal.core.history;

public interface IProfileInfo {

	IProfileIdentity getProfileIdentity();

	IHistory getHistory();
}
