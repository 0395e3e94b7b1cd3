/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

/**
 * A set of platforms written as a comma list of "os" or "os/arch" entries, with the
 * Platform.getOS()/getOSArch() names, e.g. "win32/x86_64, linux". "*" in place of a name matches
 * any.
 */
public class PlatformFilter {

	private final String filter;

	public PlatformFilter(String filter) {
		this.filter = filter == null ? "" : filter.trim(); //$NON-NLS-1$
	}

	/** OK if the platform is one of the filter's, otherwise an INFO status saying it is not. */
	public IStatus matchesPlatform(String os, String arch) {
		String[] entries = filter.split(","); //$NON-NLS-1$
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i].trim();
			if (entry.length() == 0)
				continue;
			int slash = entry.indexOf('/');
			String entryOs = slash < 0 ? entry : entry.substring(0, slash).trim();
			String entryArch = slash < 0 ? "*" : entry.substring(slash + 1).trim(); //$NON-NLS-1$
			if (matches(entryOs, os) && matches(entryArch, arch))
				return Status.OK_STATUS;
		}
		return new Status(IStatus.INFO, ComIbmCicCommonCorePlugin.getPluginId(),
				NLS.bind(Messages.PlatformFilter_noMatch, new Object[] { os, arch, filter }));
	}

	private static boolean matches(String pattern, String value) {
		return "*".equals(pattern) || pattern.equalsIgnoreCase(value); //$NON-NLS-1$
	}

	public String toString() {
		return filter;
	}
}
