/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.osgi.framework.Version;

import com.ibm.cic.common.core.repository.IRepository;

/**
 * What offerings and fixes have in common: an identity, an internal version, a name, display
 * information, properties and the repository they were read from.
 */
public interface IOfferingOrFix extends IAdaptable {

	IIdentity getIdentity();

	Version getVersion();

	String getName();

	Information getInformation();

	/** Properties of the offering or fix, e.g. "vendor.name"; never null. */
	Properties getProperties();

	/** The repository the offering or fix comes from, or null. */
	IRepository getRepository();

	/** The {@link IInstallableUnit}s of the offering or fix; never null. */
	List getInstallableUnits();

	/** The {@link IProblemsResolved} lists of the offering or fix; never null. */
	List getProblemsResolvedList();
}
