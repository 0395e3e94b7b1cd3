/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A repository packed in one jar file (e.g. a licence kit); reading the jar is not there yet.
 */
package com.ibm.cic.common.core.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.osgi.framework.Version;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

/**
 * A repository packed in a single jar file. Without a repository info it stands for no file and
 * holds nothing.
 */
public class JarRepository extends PlatformObject implements IRepository {

	public static final String REPOSITORY_TYPE = "Jar"; //$NON-NLS-1$

	public static final String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$

	private final IRepositoryInfo info;

	private final Properties siteProperties = new Properties();

	public JarRepository() {
		this(null);
	}

	public JarRepository(IRepositoryInfo info) {
		this.info = info;
	}

	public IRepositoryInfo getRepositoryInfo() {
		return info;
	}

	public String getLocationStr() {
		return info == null ? null : info.getLocationStr();
	}

	public Properties getSiteProperties() {
		return siteProperties;
	}

	public List getAllOfferings(IProgressMonitor monitor) {
		if (info == null)
			return new ArrayList();
		throw new UnsupportedOperationException("JarRepository.getAllOfferings"); //$NON-NLS-1$
	}

	public List getAllFixes(IProgressMonitor monitor) {
		if (info == null)
			return new ArrayList();
		throw new UnsupportedOperationException("JarRepository.getAllFixes"); //$NON-NLS-1$
	}

	public IOffering findOffering(IIdentity id, Version version, IProgressMonitor monitor) {
		if (info == null)
			return null;
		throw new UnsupportedOperationException("JarRepository.findOffering"); //$NON-NLS-1$
	}

	public IOffering findUpdate(IIdentity id, Version version, IProgressMonitor monitor) {
		if (info == null)
			return null;
		throw new UnsupportedOperationException("JarRepository.findUpdate"); //$NON-NLS-1$
	}

	public String toString() {
		String location = getLocationStr();
		return location == null ? REPOSITORY_TYPE : location;
	}
}
