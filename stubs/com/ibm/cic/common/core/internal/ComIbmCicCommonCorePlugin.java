/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.internal;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The plug-in of the common core. The stand-in is built into the agent UI bundle, so its plug-in
 * id is the id of the bundle that holds this class.
 */
public class ComIbmCicCommonCorePlugin {

	/** The id used outside OSGi: the bundle the stand-in is built into. */
	private static final String DEFAULT_PLUGIN_ID = "com.ibm.cic.agent.ui"; //$NON-NLS-1$

	private ComIbmCicCommonCorePlugin() {
	}

	public static String getPluginId() {
		Bundle bundle = FrameworkUtil.getBundle(ComIbmCicCommonCorePlugin.class);
		return bundle == null ? DEFAULT_PLUGIN_ID : bundle.getSymbolicName();
	}
}
