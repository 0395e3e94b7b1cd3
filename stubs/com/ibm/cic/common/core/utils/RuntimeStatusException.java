/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/**
 * An unchecked exception that carries a status.
 */
public class RuntimeStatusException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final IStatus status;

	public RuntimeStatusException(IStatus status) {
		super(status.getMessage(), status.getException());
		this.status = status;
	}

	/** @return the status this exception carries */
	public IStatus getStatus() {
		return status;
	}
}
