/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Checks the prerequisites of the features the jobs select.
 */
public class PrerequisiteCheckerUtils {

	private PrerequisiteCheckerUtils() {
	}

	/**
	 * Checks the features of the selected jobs and returns one status object per offering.
	 * @param showInternalVersion whether versions are shown in their internal form
	 * @param singleProfileInstall whether this is an install into one profile
	 */
	public static List validateFeatures(IProgressMonitor monitor, List selectedJobs, boolean showInternalVersion,
			boolean singleProfileInstall) {
		throw new UnsupportedOperationException("PrerequisiteCheckerUtils.validateFeatures"); //$NON-NLS-1$
	}
}
