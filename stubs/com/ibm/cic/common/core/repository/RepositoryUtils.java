/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.agent.core.RepositoryReopener;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

/**
 * Repository helpers.
 */
public class RepositoryUtils {

	private RepositoryUtils() {
	}

	/**
	 * Makes sure the full content of an offering or fix can be had. The stand-in reads every
	 * offering and fix completely when its repository opens, so this checks that the repository
	 * it comes from can still be read, or that one found or opened in its place holds it
	 * (RepositoryReopener.reopen, which asks the user): OK, or an ERROR saying it cannot. An
	 * offering or fix that comes from no repository of this stand-in (e.g. the copy kept with an
	 * installed offering) is complete as it is. CANCEL if the monitor is cancelled.
	 */
	public static IStatus resolve(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled())
			return Status.CANCEL_STATUS;
		IRepository repository = offeringOrFix.getRepository();
		if (repository instanceof AbstractRepository && !((AbstractRepository) repository).isReachable()
				&& RepositoryReopener.reopen(offeringOrFix, null) == null)
			return AbstractRepository.error(NLS.bind(Messages.Repository_gone, repository.getLocationStr(),
					OfferingUtil.getOfferingOrFixLabel(offeringOrFix)), null);
		return Status.OK_STATUS;
	}
}
