/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * The id of an offering, fix or feature. Two identities are equal when their ids are equal.
 */
public interface IIdentity {

	String getId();
}
