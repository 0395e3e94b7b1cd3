/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.repository.IRepository;

/**
 * A repository spread over numbered disks, grouped in disk sets.
 */
public interface IVolumeAccessByDisk {

	/** A set of numbered disks with a label, e.g. "Installation disks". */
	public interface IDiskSet {

		String getLabel();

		/** All the disks of the set. */
		IDiskSetDisks useAllDisks();
	}

	/** Some disks of one disk set. */
	public interface IDiskSetDisks {

		/** The numbers of the disks, ascending. */
		int[] getDiskNumbers();

		/** The disks of the set that are not among these. */
		IDiskSetDisks getOtherDisks();
	}

	/** The repository the disks belong to. */
	IRepository getRepository();

	IDiskSet[] getDiskSets(IArtifactSession session, IProgressMonitor monitor) throws CoreException;
}
