/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentDependencyCheckerUtil;
import com.ibm.cic.agent.core.AgentJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Dependency checks the wizards run on the selected jobs.
 */
public class SharedUIDependenciesCheckUtils {

	/** Flags of a check against the profiles as they will be after the jobs ran. */
	public static final AgentDependencyCheckerUtil.DependencyCheckerFlags UI_CHECK_FLAGS_FINAL = AgentDependencyCheckerUtil.FLAGS_FINAL_PROFILE;

	private SharedUIDependenciesCheckUtils() {
	}

	/**
	 * Checks the dependencies of jobs that span several profiles, each against the final state
	 * of its profile, loading and unloading the bundles the check needs.
	 */
	public static IStatus checkDependenciesMultiFinalProfilesPrepareUnprepare(AgentJob[] jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("SharedUIDependenciesCheckUtils.checkDependenciesMultiFinalProfilesPrepareUnprepare"); //$NON-NLS-1$
	}
}
