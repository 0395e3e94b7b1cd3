/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What a repository's descriptor asks of the user before its content can be read: a user name and password.
 * It also reads the descriptor's <nurture> element (where the repository's nurture questions are).
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.ModelReader;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialPrompter;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.downloads.ICredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialValidator;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

/**
 * <ul>
 * <li>{@code <credentials user="name" passwordSha256="hex of the SHA-256 of the password"/>}: the
 * repository is opened only after the user gave that user name and password to the credential
 * prompter (once per run and location, or once per run for all locations when the user chose to
 * keep the password).</li>
 * <li>{@code <nurture source="id" questions="URL" [answers="URL"]/>}: the nurture questions of the
 * repository's offerings. A relative questions URL is read in the repository's folder, a relative
 * answers URL in the agent data location.</li>
 * </ul>
 */
final class RepositoryAccess {

	/** The locations whose credentials the user gave in this run. */
	private static final Set<String> ACCEPTED = Collections.synchronizedSet(new HashSet<String>());

	private RepositoryAccess() {
	}

	/**
	 * Asks for the user name and password the descriptor names, if it names any.
	 *
	 * @throws CoreException when the user gave none (CANCEL) or nobody can be asked (ERROR)
	 */
	static void checkCredentials(Element root, String name, String location) throws CoreException {
		List<Element> elements = ModelReader.children(root, "credentials"); //$NON-NLS-1$
		if (elements.isEmpty() || ACCEPTED.contains(location)) {
			return;
		}
		final String user = elements.get(0).getAttribute("user"); //$NON-NLS-1$
		final String hash = elements.get(0).getAttribute("passwordSha256").trim().toLowerCase(Locale.ENGLISH); //$NON-NLS-1$
		CredentialInfo kept = CredentialStore.INSTANCE.getCredential(location);
		if (kept != null && matches(kept, user, hash)) {
			ACCEPTED.add(location);
			return;
		}
		String shown = name == null ? location : name + " (" + location + ')'; //$NON-NLS-1$
		ICredentialPrompter prompter = CredentialPrompter.INSTANCE.getPrompter();
		if (prompter == null) {
			throw new CoreException(error(NLS.bind(AccessMessages.Credentials_noPrompter, shown)));
		}
		ICredentialValidator validator = new ICredentialValidator() {
			public IStatus validate(CredentialInfo credential, IProgressMonitor monitor) {
				return matches(credential, user, hash) ? Status.OK_STATUS : error(AccessMessages.Credentials_wrong);
			}
		};
		CredentialInfo[] answer = new CredentialInfo[1];
		IStatus status = prompter.askUserIdAndPassword(validator, NLS.bind(AccessMessages.Credentials_prompt, shown),
				new CredentialRequested(location, name), kept, answer);
		if (status == null || status.matches(IStatus.CANCEL) || (status.isOK() && answer[0] == null)) {
			throw new CoreException(new Status(IStatus.CANCEL, ComIbmCicCommonCorePlugin.getPluginId(),
					NLS.bind(AccessMessages.Credentials_notGiven, shown)));
		}
		if (!status.isOK()) {
			throw new CoreException(status);
		}
		// the prompter's answer is checked here too: only the right one opens the repository
		if (!matches(answer[0], user, hash)) {
			throw new CoreException(error(AccessMessages.Credentials_wrong));
		}
		ACCEPTED.add(location);
		if (answer[0].isSavePassword()) {
			CredentialStore.INSTANCE.saveCredential(location, answer[0]);
		}
	}

	private static boolean matches(CredentialInfo credential, String user, String hash) {
		return credential != null && user.equals(credential.getUserName()) && credential.getPassword() != null
				&& hash.equals(sha256(credential.getPassword()));
	}

	/** The SHA-256 of the text's UTF-8 bytes, as lower-case hex. */
	static String sha256(String text) {
		try {
			StringBuilder result = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) { //$NON-NLS-1$
				result.append(String.format("%02x", Integer.valueOf(b & 0xff))); //$NON-NLS-1$
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return source id, questions URL and answers URL (null when not given) of the descriptor's
	 *         &lt;nurture&gt; element, or null when it has none
	 */
	static String[] nurture(Element root, File base) {
		List<Element> elements = ModelReader.children(root, "nurture"); //$NON-NLS-1$
		if (elements.isEmpty()) {
			return null;
		}
		Element nurture = elements.get(0);
		String questions = nurture.getAttribute("questions"); //$NON-NLS-1$
		String answers = nurture.getAttribute("answers"); //$NON-NLS-1$
		return new String[] { nurture.getAttribute("source"), //$NON-NLS-1$
				questions.length() == 0 ? null : resolve(questions, base),
				answers.length() == 0 ? null : resolve(answers, new File(CicCommonSettings.getApplicationDataLocation())) };
	}

	/** The URL itself when it has a scheme, else the file: URL of the path in the folder. */
	private static String resolve(String url, File folder) {
		try {
			if (new URI(url).getScheme() != null && url.indexOf(':') > 1) {
				return url;
			}
		} catch (Exception e) {
			// not a URL: a path
		}
		File file = new File(url);
		return (file.isAbsolute() ? file : new File(folder, url)).toURI().toString();
	}

	static IStatus error(String message) {
		return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), message);
	}
}
