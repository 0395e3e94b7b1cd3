/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingProperty;

/**
 * Offerings and their updates. An update is an offering that names the offering it updates in
 * its {@link OfferingProperty#UPDATE_OF} property. An extension is an offering that provides an
 * extension capability ({@link OfferingProperty#PROVIDES_EXTENSION_CAPABILITY}).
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

	/**
	 * Every offering of the group's repositories, each version on its own, extensions included;
	 * see {@link #getAllOfferingsAndTheirUpdates(boolean, IRepositoryGroup, boolean, IProgressMonitor)}.
	 */
	public static List getAllOfferingsAndTheirUpdates(IRepositoryGroup group, boolean includeUpdates,
			IProgressMonitor monitor) {
		return getAllOfferingsAndTheirUpdates(true, group, includeUpdates, monitor);
	}

	/**
	 * Every offering of the group's repositories, in group order: each version of an offering is
	 * an entry of its own (the caller picks the one to recommend), an offering found in several
	 * repositories is listed once.
	 *
	 * @param includeExtensions whether extension offerings are listed
	 * @param includeUpdates whether update offerings are listed
	 * @return a new list of {@link IOffering}
	 */
	public static List getAllOfferingsAndTheirUpdates(boolean includeExtensions, IRepositoryGroup group,
			boolean includeUpdates, IProgressMonitor monitor) {
		List result = new ArrayList();
		for (IOffering offering : RepositorySearch.getAllOfferings(group, monitor)) {
			if (!includeUpdates && isUpdate(offering))
				continue;
			if (!includeExtensions && OfferingProperty.getProvidesExtensionCapability(offering) != null)
				continue;
			result.add(offering);
		}
		return result;
	}

	/**
	 * The offerings of the group with this identity (and version, if not null), highest version
	 * first.
	 */
	public static Collection findAllOfferingsAndTheirUpdates(IRepositoryGroup group, IIdentity id, Version version,
			boolean includeUpdates, IProgressMonitor monitor) {
		List<IOffering> result = new ArrayList<IOffering>();
		for (Object next : getAllOfferingsAndTheirUpdates(true, group, includeUpdates, monitor)) {
			IOffering offering = (IOffering) next;
			if (offering.getIdentity().equals(id) && (version == null || version.equals(offering.getVersion())))
				result.add(offering);
		}
		Collections.sort(result, new Comparator<IOffering>() {
			public int compare(IOffering o1, IOffering o2) {
				return o2.compareVersion(o1);
			}
		});
		return result;
	}
}
