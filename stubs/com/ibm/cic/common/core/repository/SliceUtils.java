/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.Messages;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.PlatformFilter;

/**
 * Checks of the platform slices of offerings and fixes.
 */
public class SliceUtils {

	private SliceUtils() {
	}

	/**
	 * OK if the offering or fix can be installed on the operating system and architecture: it
	 * names no platforms ({@link OfferingProperty#PLATFORMS}) or one of them matches. Otherwise an
	 * ERROR status.
	 */
	public static IStatus checkPlatform(IOfferingOrFix offeringOrFix, String os, String arch) {
		String platforms = OfferingProperty.getProperty(offeringOrFix, OfferingProperty.PLATFORMS);
		if (platforms == null)
			return Status.OK_STATUS;
		if (new PlatformFilter(platforms).matchesPlatform(os, arch).isOK())
			return Status.OK_STATUS;
		return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), NLS.bind(
				Messages.SliceUtils_platformNotSupported,
				new Object[] { OfferingUtil.getOfferingOrFixLabel(offeringOrFix), os, arch }));
	}
}
