/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.repository.IRepository;

/**
 * Views of a repository as one of its optional kinds of access.
 */
public class RepoAs {

	private RepoAs() {
	}

	/** The repository's access by disk, or null when it is not spread over disks. */
	public static IVolumeAccessByDisk IVolumeAccessByDisk(IRepository repository) {
		if (repository == null)
			return null;
		if (repository instanceof IVolumeAccessByDisk)
			return (IVolumeAccessByDisk) repository;
		Object adapter = repository.getAdapter(IVolumeAccessByDisk.class);
		return adapter instanceof IVolumeAccessByDisk ? (IVolumeAccessByDisk) adapter : null;
	}
}
