/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.ibm.cic.common.downloads.SizeInfo;

/**
 * Which disks of which disk sets hold a collection of artifacts, and their size per disk set.
 */
public class ArtifactsOnDisksInfo {

	private final Map<IVolumeAccessByDisk.IDiskSet, SizeInfo> sizes = new LinkedHashMap<IVolumeAccessByDisk.IDiskSet, SizeInfo>();

	private final Map<IVolumeAccessByDisk.IDiskSet, IVolumeAccessByDisk.IDiskSetDisks> disks = new LinkedHashMap<IVolumeAccessByDisk.IDiskSet, IVolumeAccessByDisk.IDiskSetDisks>();

	/** Records the disks of a set that are used and the size of the artifacts on them. */
	public void put(IVolumeAccessByDisk.IDiskSet diskSet, IVolumeAccessByDisk.IDiskSetDisks usedDisks, SizeInfo size) {
		disks.put(diskSet, usedDisks);
		sizes.put(diskSet, size);
	}

	/** The disk sets that hold any of the artifacts, in the order recorded, as a new set. */
	public Set getUsedDiskSets() {
		return new LinkedHashSet(disks.keySet());
	}

	/** The disks of the set that hold artifacts, or null if the set is not used. */
	public IVolumeAccessByDisk.IDiskSetDisks getDiskSetDisksUsed(IVolumeAccessByDisk.IDiskSet diskSet) {
		return disks.get(diskSet);
	}

	/** The size of the artifacts on the set, or null if the set is not used. */
	public SizeInfo getDiskSetArtifactsSize(IVolumeAccessByDisk.IDiskSet diskSet) {
		return sizes.get(diskSet);
	}
}
