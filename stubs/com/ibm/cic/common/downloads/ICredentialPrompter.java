/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IStatus;

/**
 * Asks the user for credentials.
 */
public interface ICredentialPrompter {

	/**
	 * Asks for a user name and a password until the validator accepts them or the user gives up.
	 *
	 * @param connectMessage what the credentials are asked for
	 * @param requested what the server asks credentials for
	 * @param previous the credentials given before, or null
	 * @param ret receives the accepted credentials in its first element
	 * @return OK with the credentials in ret, CANCEL when the user gave up, or why it failed
	 */
	IStatus askUserIdAndPassword(ICredentialValidator validator, String connectMessage, CredentialRequested requested,
			CredentialInfo previous, CredentialInfo[] ret);
}
