/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Searching repositories for offerings and their updates is not there yet.
 */
package com.ibm.cic.common.core.repository;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingProperty;

/**
 * Offerings and their updates. An update is an offering that names the offering it updates in
 * its {@link OfferingProperty#UPDATE_OF} property.
 */
public class UpdateOfferingUtils {

	private UpdateOfferingUtils() {
	}

	public static boolean isUpdate(IOffering offering) {
		return OfferingProperty.getProperty(offering, OfferingProperty.UPDATE_OF) != null;
	}

	/** The identity of the offering an update updates, or null when it is not an update. */
	public static IIdentity getBaseOfferingId(IOffering offering) {
		String base = OfferingProperty.getProperty(offering, OfferingProperty.UPDATE_OF);
		return base == null ? null : new SimpleIdentity(base);
	}

	/** Every offering of the group's repositories, with the updates of each. */
	public static List getAllOfferingsAndTheirUpdates(IRepositoryGroup group, boolean latestOnly,
			IProgressMonitor monitor) {
		throw new UnsupportedOperationException("UpdateOfferingUtils.getAllOfferingsAndTheirUpdates"); //$NON-NLS-1$
	}

	public static List getAllOfferingsAndTheirUpdates(boolean includeExtensions, IRepositoryGroup group,
			boolean latestOnly, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("UpdateOfferingUtils.getAllOfferingsAndTheirUpdates"); //$NON-NLS-1$
	}

	/** The offerings with this identity (and version, if not null) and their updates. */
	public static Collection findAllOfferingsAndTheirUpdates(IRepositoryGroup group, IIdentity id, Version version,
			boolean latestOnly, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("UpdateOfferingUtils.findAllOfferingsAndTheirUpdates"); //$NON-NLS-1$
	}
}
