/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The version of the running agent: that of its offering installed in the agent package group, else read
 * from the bundle that carries this class.
 */
package com.ibm.cic.agent.core;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

import com.ibm.cic.common.core.model.IOffering;

public class AgentSettings {

	private AgentSettings() {
	}

	/**
	 * The running agent's version: that of its installed offering where the agent is installed
	 * (an update of the agent is recorded there), else its bundle version, or 0.0.0 when not run
	 * as a bundle.
	 */
	public static Version getRunningAgentVersion() {
		IOffering installed = AgentProfiles.getAgentOffering();
		if (installed != null) {
			return installed.getVersion();
		}
		Bundle bundle = FrameworkUtil.getBundle(AgentSettings.class);
		return bundle != null ? bundle.getVersion() : Version.emptyVersion;
	}

	/** The version shown to users: major.minor.micro. */
	public static String getRunningAgentVersionStr() {
		Version v = getRunningAgentVersion();
		return v.getMajor() + "." + v.getMinor() + "." + v.getMicro(); //-NLS-1$ //-NLS-2$
	}

	/** The full internal version, with its qualifier. */
	public static String getRunningAgentInternalVersionStr() {
		return getRunningAgentVersion().toString();
	}
}
