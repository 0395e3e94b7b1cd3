/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

/**
 * Thrown when a feature's relations cannot be worked out, e.g. a required feature is missing
 * from the offering.
 */
public class IllegalFeatureStateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IllegalFeatureStateException(String message) {
		super(message);
	}
}
