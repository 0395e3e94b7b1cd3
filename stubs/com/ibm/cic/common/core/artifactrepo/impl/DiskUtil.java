/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Finding out which disks are in place is not there yet.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;

/**
 * Helpers for repositories spread over disks.
 */
public class DiskUtil {

	private DiskUtil() {
	}

	/** Whether any of the offerings or fixes comes from a repository spread over disks. */
	public static boolean canFindAvailableDisks(List offeringsOrFixes) {
		if (offeringsOrFixes == null)
			return false;
		for (Iterator it = offeringsOrFixes.iterator(); it.hasNext();) {
			Object next = it.next();
			if (next instanceof IOfferingOrFix && RepoAs.IVolumeAccessByDisk(((IOfferingOrFix) next).getRepository()) != null)
				return true;
		}
		return false;
	}

	/** Whether any of the repositories is spread over disks. */
	public static boolean canFindAvailableDisksForRepositories(Collection repositories) {
		if (repositories == null)
			return false;
		for (Iterator it = repositories.iterator(); it.hasNext();) {
			Object next = it.next();
			if (next instanceof IRepository && RepoAs.IVolumeAccessByDisk((IRepository) next) != null)
				return true;
		}
		return false;
	}

	/** The disk numbers separated by ", ", e.g. "1, 2, 4"; "" for none. */
	public static String formatDiskNumbers(IVolumeAccessByDisk.IDiskSetDisks disks) {
		StringBuffer result = new StringBuffer();
		int[] numbers = disks == null ? null : disks.getDiskNumbers();
		if (numbers == null)
			return ""; //$NON-NLS-1$
		for (int i = 0; i < numbers.length; i++) {
			if (i > 0)
				result.append(", "); //$NON-NLS-1$
			result.append(numbers[i]);
		}
		return result.toString();
	}

	/** The disks of the set that can be read now. */
	public static IVolumeAccessByDisk.IDiskSetDisks getAvailableDisks(IArtifactSession session,
			IVolumeAccessByDisk diskRepository, IVolumeAccessByDisk.IDiskSet diskSet, IProgressMonitor monitor)
			throws IOException, CoreException {
		throw new UnsupportedOperationException("DiskUtil.getAvailableDisks"); //$NON-NLS-1$
	}

	/** The needed disks that cannot be read now. */
	public static IVolumeAccessByDisk.IDiskSetDisks getUnavailableNeededDisks(IArtifactSession session,
			IVolumeAccessByDisk diskRepository, IVolumeAccessByDisk.IDiskSetDisks neededDisks, IProgressMonitor monitor)
			throws IOException, CoreException {
		throw new UnsupportedOperationException("DiskUtil.getUnavailableNeededDisks"); //$NON-NLS-1$
	}
}
