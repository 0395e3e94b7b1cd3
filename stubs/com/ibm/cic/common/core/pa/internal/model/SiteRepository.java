/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The entitlement service cannot be reached here, so refreshing always fails.
 */
package com.ibm.cic.common.core.pa.internal.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.utils.Messages;

/**
 * The sites of the signed-in user at the entitlement (Passport Advantage) service.
 */
public class SiteRepository {

	private final List sites = new ArrayList();

	/** @param sites the {@link Site}s known so far */
	public SiteRepository(List sites) {
		if (sites != null)
			this.sites.addAll(sites);
	}

	/** The {@link Site}s, as a new list. */
	public synchronized List getSites() {
		return new ArrayList(sites);
	}

	/**
	 * Reads the site list again from the service. The service is not available to the stand-in,
	 * so this returns an ERROR status and keeps the list as it is.
	 */
	public IStatus refresh(IProgressMonitor monitor) {
		return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(),
				Messages.SiteRepository_serviceUnavailable);
	}
}
