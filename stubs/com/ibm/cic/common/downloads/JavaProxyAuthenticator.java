/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Answers the requests of java.net for proxy credentials: with the credentials kept for the
 * proxy ({@link CredentialStore}), else by asking the user through the {@link CredentialPrompter}.
 * Requests of servers other than proxies are not answered.
 */
public final class JavaProxyAuthenticator extends Authenticator {

	public static final JavaProxyAuthenticator INSTANCE = new JavaProxyAuthenticator();

	private JavaProxyAuthenticator() {
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		String location = getRequestingHost() + ':' + getRequestingPort();
		CredentialInfo credential = CredentialStore.INSTANCE.getCredential(location);
		if (credential == null) {
			ICredentialPrompter prompter = CredentialPrompter.INSTANCE.getPrompter();
			if (prompter == null) {
				return null;
			}
			CredentialInfo[] ret = new CredentialInfo[1];
			ICredentialValidator acceptAll = new ICredentialValidator() {
				public IStatus validate(CredentialInfo info, IProgressMonitor monitor) {
					// the proxy itself judges the credentials when the request is repeated
					return Status.OK_STATUS;
				}
			};
			IStatus status = prompter.askUserIdAndPassword(acceptAll, getRequestingPrompt(),
					new CredentialRequested(location, getRequestingPrompt()), null, ret);
			if (status == null || !status.isOK() || ret[0] == null) {
				return null;
			}
			credential = ret[0];
			if (credential.isSavePassword()) {
				CredentialStore.INSTANCE.saveCredential(location, credential);
			}
		}
		String password = credential.getPassword();
		return new PasswordAuthentication(credential.getUserName(), password == null ? new char[0] : password.toCharArray());
	}
}
