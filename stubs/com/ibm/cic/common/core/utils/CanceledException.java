/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Thrown when an operation is canceled; its status says what was canceled.
 */
public class CanceledException extends CoreException {

	private static final long serialVersionUID = 1L;

	/** A canceled operation with the plain cancel status. */
	public CanceledException() {
		this(ICicStatus.CANCEL_STATUS);
	}

	public CanceledException(IStatus status) {
		super(status);
	}
}
