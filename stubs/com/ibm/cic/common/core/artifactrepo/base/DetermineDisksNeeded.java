/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Reading where artifacts lie on disks is not there yet.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactsOnDisksInfo;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;

/**
 * Works out which disks of a repository spread over disks hold a collection of artifacts.
 */
public class DetermineDisksNeeded {

	private DetermineDisksNeeded() {
	}

	public static ArtifactsOnDisksInfo execute(IArtifactSession session, IVolumeAccessByDisk diskRepository,
			Collection artifacts, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("DetermineDisksNeeded.execute"); //$NON-NLS-1$
	}
}
