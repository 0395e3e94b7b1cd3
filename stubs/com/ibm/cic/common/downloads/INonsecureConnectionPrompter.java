/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.downloads;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Asks the user whether to connect to a server whose certificate is not trusted.
 */
public interface INonsecureConnectionPrompter {

	/** The answer: connect, and allow such connections for the rest of this run. */
	int ACCEPT_FOR_SESSION = 1;

	/** The answer: connect, and allow such connections from now on. */
	int ACCEPT_ALWAYS = 2;

	/** The answer: do not connect. */
	int REFUSE = 3;

	/**
	 * @param host the server
	 * @param certificates the certificate chain the server sent
	 * @param authType the key exchange of the connection
	 * @param ce why the certificate is not trusted
	 * @return the user's choice: {@link #ACCEPT_FOR_SESSION}, {@link #ACCEPT_ALWAYS} or {@link #REFUSE}
	 */
	int promptEnterNonsecureSSLMode(String host, X509Certificate[] certificates, String authType, CertificateException ce);
}
