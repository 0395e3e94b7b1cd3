/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * Helpers for the OSGi runtime the agent runs in.
 */
public final class EclipseUtil {

	private EclipseUtil() {
	}

	/**
	 * Stops the OSGi framework (the system bundle), which ends the runtime.
	 *
	 * @throws IllegalStateException when the agent does not run in an OSGi framework, or the
	 *             framework refuses to stop
	 */
	public static void shutdownFramework() {
		Bundle bundle = FrameworkUtil.getBundle(EclipseUtil.class);
		BundleContext context = bundle == null ? null : bundle.getBundleContext();
		if (context == null) {
			throw new IllegalStateException("not running in an OSGi framework"); //$NON-NLS-1$
		}
		try {
			context.getBundle(0).stop();
		} catch (BundleException e) {
			throw new IllegalStateException(e);
		}
	}
}
