/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The identity of a profile in the install history.
 */
package com.ibm.cic.agent.internal.core.history;

public interface IProfileIdentity {

	String getProfileId();
}
