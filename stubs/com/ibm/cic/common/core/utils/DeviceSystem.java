/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Facts about the storage devices that hold files.
 */
public final class DeviceSystem {

	private DeviceSystem() {
	}

	/**
	 * @return the bytes free for this user on the device of the location (which need not exist
	 *         yet: its nearest existing parent is used), or -1 when it cannot be found
	 */
	public static long getFreeSpace(File location) {
		File existing = existingAncestor(location);
		if (existing == null) {
			return -1;
		}
		return existing.getUsableSpace();
	}

	/**
	 * @return the directory at which the device holding the location is mounted (on Windows, the
	 *         drive root), or null when it cannot be found
	 */
	public static File getMountPoint(File location) {
		File existing = existingAncestor(location);
		if (existing == null) {
			return null;
		}
		try {
			Path path = existing.toPath().toRealPath();
			FileStore store = Files.getFileStore(path);
			Path mount = path;
			Path parent = mount.getParent();
			while (parent != null && store.equals(Files.getFileStore(parent))) {
				mount = parent;
				parent = mount.getParent();
			}
			return mount.toFile();
		} catch (IOException e) {
			return null;
		}
	}

	private static File existingAncestor(File location) {
		if (location == null) {
			return null;
		}
		File file = location.getAbsoluteFile();
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		return file;
	}
}
