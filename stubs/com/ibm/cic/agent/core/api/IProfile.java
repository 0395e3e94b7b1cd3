/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The public view of a package group (profile).
 */
package com.ibm.cic.agent.core.api;

public interface IProfile {

	/**
	 * @return the kind of package group: "self" for the agent's own, "license" for licence keys, else a product kind
	 */
	String getProfileKind();
}
