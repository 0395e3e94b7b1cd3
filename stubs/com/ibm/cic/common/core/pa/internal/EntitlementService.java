/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The sign-in and entitlement (Passport Advantage) service cannot be reached from this agent: every
 * sign-in is refused, and nothing is sent over the network.
 */
package com.ibm.cic.common.core.pa.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

/**
 * The sign-in to the entitlement service.
 */
public final class EntitlementService {

	private EntitlementService() {
	}

	/**
	 * Signs in to the service.
	 *
	 * @return always an ERROR status saying that the service cannot be reached from here
	 */
	public static IStatus signIn(IProgressMonitor monitor) {
		return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), Messages.EntitlementService_unreachable);
	}
}
