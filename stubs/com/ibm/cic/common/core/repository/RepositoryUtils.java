/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.common.core.model.IOffering;

/**
 * Repository helpers.
 */
public class RepositoryUtils {

	private RepositoryUtils() {
	}

	/** Reads the full content of an offering (features, units) from its repository. */
	public static IStatus resolve(IOffering offering, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("RepositoryUtils.resolve"); //$NON-NLS-1$
	}
}
