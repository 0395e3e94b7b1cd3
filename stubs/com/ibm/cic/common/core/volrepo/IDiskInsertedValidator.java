/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.volrepo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Checks that the disk the user points to is the one asked for.
 */
public interface IDiskInsertedValidator {

	/** OK if the disk at the location (a path) is the expected one, otherwise why not. */
	IStatus validate(String location, IProgressMonitor monitor);
}
