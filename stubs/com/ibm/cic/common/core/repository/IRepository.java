/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

/**
 * An opened repository: a source of offerings and fixes.
 */
public interface IRepository extends IAdaptable {

	IRepositoryInfo getRepositoryInfo();

	/** The location of the repository as a string, or null. */
	String getLocationStr();

	/** Properties attached to the repository by the agent (e.g. that it is a licence kit); never null. */
	Properties getSiteProperties();

	/** Every {@link com.ibm.cic.common.core.model.IOffering} in the repository. */
	List getAllOfferings(IProgressMonitor monitor);

	/** Every {@link com.ibm.cic.common.core.model.IFix} in the repository. */
	List getAllFixes(IProgressMonitor monitor);

	/** The offering with this id and version that is not an update, or null. */
	IOffering findOffering(IIdentity id, Version version, IProgressMonitor monitor);

	/** The update offering with this id and version, or null. */
	IOffering findUpdate(IIdentity id, Version version, IProgressMonitor monitor);
}
