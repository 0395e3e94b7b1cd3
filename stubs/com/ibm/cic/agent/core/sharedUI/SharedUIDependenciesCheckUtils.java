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
		java.util.Collection<AgentJob[]> groups = com.ibm.cic.agent.core.AgentUtil.groupByProfile(jobs, false);
		org.eclipse.core.runtime.SubMonitor progress = org.eclipse.core.runtime.SubMonitor.convert(monitor, groups.size());
		java.util.List<IStatus> problems = new java.util.ArrayList<IStatus>();
		try {
			for (AgentJob[] group : groups) {
				IStatus status;
				try {
					status = AgentDependencyCheckerUtil.checkOfferingFixDependenciesProfilePrepareUnprepare(UI_CHECK_FLAGS_FINAL,
							group, progress.newChild(1));
				} catch (org.eclipse.core.runtime.CoreException e) {
					status = e.getStatus();
				}
				if (!status.isOK()) {
					problems.add(status);
				}
			}
		} finally {
			progress.done();
		}
		if (problems.isEmpty()) {
			return org.eclipse.core.runtime.Status.OK_STATUS;
		}
		return new org.eclipse.core.runtime.MultiStatus(com.ibm.cic.agent.core.Agent.PI_AGENT, 0,
				problems.toArray(new IStatus[problems.size()]), Messages.DependencyProblems, null);
	}
}
