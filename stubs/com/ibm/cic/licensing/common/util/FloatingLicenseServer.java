/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A stand-in for a floating (FlexLM) licence server: no server is ever contacted, and every request is refused.
 */
package com.ibm.cic.licensing.common.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.licensing.common.util.LicensePolicyData.ServerData;

/**
 * Asks a licence server for a floating licence. This program has no licence client, so the answer
 * is always a refusal; nothing is sent over the network.
 */
public final class FloatingLicenseServer {

	private FloatingLicenseServer() {
	}

	/**
	 * @param server the server named in the licence policy
	 * @param featureId the id of the licence on the server
	 * @return always an ERROR status saying the server refused
	 */
	public static IStatus requestLicense(ServerData server, String featureId) {
		return new Status(IStatus.ERROR, "com.ibm.cic.licensing.common", //$NON-NLS-1$
				NLS.bind("The licence server {0} refused the request for {1}: this program has no licence client.", //$NON-NLS-1$
						server, featureId));
	}
}
