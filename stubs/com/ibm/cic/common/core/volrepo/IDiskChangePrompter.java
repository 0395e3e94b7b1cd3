/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.volrepo;

import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.common.core.repository.ICicLocation;

/**
 * Asks the user to insert a disk of a multi-disk repository.
 */
public interface IDiskChangePrompter {

	/**
	 * Asks for disk number diskNum of the disk set; returns OK with the disk in place, CANCEL, or
	 * null when the prompt was closed otherwise.
	 *
	 * @param rootDir where the disk was expected
	 */
	IStatus promptInsertDisk(IDiskInsertedValidator validator, ICicLocation rootDir, String diskLabel, String diskSetId,
			int diskNum);
}
