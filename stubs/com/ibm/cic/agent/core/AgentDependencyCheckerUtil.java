/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Checks that the offerings and fixes of the jobs of one package group have what they require.
 */
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class AgentDependencyCheckerUtil {

	/**
	 * How a dependency check runs: a set of bit flags.
	 */
	public static class DependencyCheckerFlags {
		/** Check against a made-up package group, before the real one is chosen. */
		public static final int FAKE_PROFILE = 1;

		private final int flags;

		public DependencyCheckerFlags(int flags) {
			this.flags = flags;
		}

		public boolean isFakeProfile() {
			return (flags & FAKE_PROFILE) != 0;
		}
	}

	/** Final checks, against the package group the jobs will run in. */
	public static final DependencyCheckerFlags FLAGS_FINAL_PROFILE = new DependencyCheckerFlags(0);

	/** Preliminary checks, against a made-up package group. */
	public static final DependencyCheckerFlags FLAGS_FAKE_PROFILE = new DependencyCheckerFlags(DependencyCheckerFlags.FAKE_PROFILE);

	private AgentDependencyCheckerUtil() {
	}

	/**
	 * @return the result of checking the dependencies of the jobs, all of one package group
	 */
	public static IStatus checkOfferingFixDependenciesProfile(DependencyCheckerFlags flags, AgentJob[] profileJobs,
			IProgressMonitor monitor) throws CoreException {
		throw new UnsupportedOperationException("AgentDependencyCheckerUtil.checkOfferingFixDependenciesProfile"); //$NON-NLS-1$
	}

	/**
	 * As {@link #checkOfferingFixDependenciesProfile}, with the jobs prepared first and unprepared after.
	 */
	public static IStatus checkOfferingFixDependenciesProfilePrepareUnprepare(DependencyCheckerFlags flags,
			AgentJob[] profileJobs, IProgressMonitor monitor) throws CoreException {
		throw new UnsupportedOperationException("AgentDependencyCheckerUtil.checkOfferingFixDependenciesProfilePrepareUnprepare"); //$NON-NLS-1$
	}
}
