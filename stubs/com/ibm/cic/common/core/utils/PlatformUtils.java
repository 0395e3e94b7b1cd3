/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.logging.Logger;

/**
 * Facts about the platform the agent runs on, and path checks.
 */
public final class PlatformUtils {

	/**
	 * The offering property giving the longest install location (in characters) the offering
	 * allows.
	 */
	public static final String MAX_INSTALL_LOCATION_LENGTH = "offering.maxInstallLocationLength"; //$NON-NLS-1$

	/** Characters Windows does not allow in a file name. */
	private static final String WINDOWS_INVALID_CHARS = "<>\"|?*"; //$NON-NLS-1$

	private PlatformUtils() {
	}

	/**
	 * @return the environment of this process as "name=value" entries, for starting programs
	 *         with the same environment
	 */
	public static String[] getEnvironmentVariablesArg() {
		Map<String, String> env = System.getenv();
		String[] result = new String[env.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : env.entrySet()) {
			result[i++] = entry.getKey() + '=' + entry.getValue();
		}
		return result;
	}

	/**
	 * @return the device of the location: the drive on Windows (such as "C:"), else the directory
	 *         at which its file system is mounted; an empty string when it cannot be found
	 */
	public static String getLocationDevice(String location) {
		if (location == null || location.trim().length() == 0) {
			return ""; //$NON-NLS-1$
		}
		File mount = DeviceSystem.getMountPoint(new File(location));
		if (mount == null) {
			return ""; //$NON-NLS-1$
		}
		String device = mount.getPath();
		if (CicCommonSettings.isWindows() && device.endsWith(File.separator) && device.length() > 1) {
			device = device.substring(0, device.length() - 1);
		}
		return device;
	}

	/**
	 * @return the longest install location the offering allows, from its property
	 *         {@link #MAX_INSTALL_LOCATION_LENGTH}; {@link Integer#MAX_VALUE} when it sets none
	 */
	public static int getMaxInstallLocationLengthForOffering(IOffering offering) {
		if (offering != null && offering.getProperties() != null) {
			String value = offering.getProperties().getProperty(MAX_INSTALL_LOCATION_LENGTH);
			if (value != null) {
				try {
					return Integer.parseInt(value.trim());
				} catch (NumberFormatException e) {
					Logger.getLogger(PlatformUtils.class).warning(e);
				}
			}
		}
		return Integer.MAX_VALUE;
	}

	/** @return whether the operating system is a 64-bit one */
	public static boolean is64bitOS() {
		if (CicCommonSettings.isWindows()) {
			String wow = System.getenv("PROCESSOR_ARCHITEW6432"); //$NON-NLS-1$
			if (wow != null && wow.endsWith("64")) { //$NON-NLS-1$
				return true;
			}
		}
		String arch = System.getProperty("os.arch", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return arch.contains("64"); //$NON-NLS-1$
	}

	/**
	 * @return whether the two paths name the same directory (after resolving ., .. and links
	 *         where the directories exist)
	 */
	public static boolean areSameDirectories(String dir1, String dir2) {
		if (dir1 == null || dir2 == null) {
			return dir1 == dir2;
		}
		return canonical(dir1).equals(canonical(dir2));
	}

	private static File canonical(String path) {
		File file = new File(path);
		try {
			return file.getCanonicalFile();
		} catch (IOException e) {
			return file.getAbsoluteFile();
		}
	}

	/**
	 * Checks that the path is a full path this platform can use.
	 *
	 * @return OK, or an error saying what is wrong
	 */
	public static IStatus validatePath(String path) {
		if (path == null || path.trim().length() == 0) {
			return error(Messages.PlatformUtils_emptyPath);
		}
		if (CicCommonSettings.isWindows()) {
			// the drive colon is the only colon allowed
			String rest = path.length() > 2 && path.charAt(1) == ':' ? path.substring(2) : path;
			for (int i = 0; i < rest.length(); i++) {
				char c = rest.charAt(i);
				if (c < ' ' || c == ':' || WINDOWS_INVALID_CHARS.indexOf(c) >= 0) {
					return error(NLS.bind(Messages.PlatformUtils_invalidCharacter, path, String.valueOf(c)));
				}
			}
		}
		try {
			Paths.get(path);
		} catch (InvalidPathException e) {
			return error(NLS.bind(Messages.PlatformUtils_invalidPath, path, e.getReason()));
		}
		if (!new File(path).isAbsolute()) {
			return error(NLS.bind(Messages.PlatformUtils_notAbsolute, path));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Restarting the computer is not done by this stand-in: the request is written to the log.
	 */
	public static void reboot() {
		Logger.getLogger(PlatformUtils.class).info(Messages.PlatformUtils_rebootRecorded);
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, Statuses.PLUGIN_ID, message);
	}
}
