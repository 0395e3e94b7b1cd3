/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.msdrepo;

import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;

/**
 * The repository on the master setup disk of a multi-disk installation.
 */
public class MasterSetupDiskRepository {

	/**
	 * The disk set that stands for the master setup disk itself; it holds no numbered disks and
	 * is equal only to itself.
	 */
	public static final IVolumeAccessByDisk.IDiskSet PSEUDO_MASTER_DISK_SET = new IVolumeAccessByDisk.IDiskSet() {

		public String getLabel() {
			return "master"; //$NON-NLS-1$
		}

		public IVolumeAccessByDisk.IDiskSetDisks useAllDisks() {
			return new IVolumeAccessByDisk.IDiskSetDisks() {
				public int[] getDiskNumbers() {
					return new int[0];
				}

				public IVolumeAccessByDisk.IDiskSetDisks getOtherDisks() {
					return this;
				}
			};
		}

		public String toString() {
			return getLabel();
		}
	};

	private MasterSetupDiskRepository() {
	}
}
