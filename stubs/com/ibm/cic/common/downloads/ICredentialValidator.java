/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Tries credentials, such as by connecting with them.
 */
public interface ICredentialValidator {

	/**
	 * @return OK when the credentials are accepted, else why not
	 */
	IStatus validate(CredentialInfo credential, IProgressMonitor monitor);
}
