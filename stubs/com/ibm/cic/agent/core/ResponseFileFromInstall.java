/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Collects installed packages (profile, id, version) and writes a response file for them; the writing
 * is not done yet.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

import com.ibm.cic.common.core.model.IIdentity;

public class ResponseFileFromInstall {

	/** One installed package to put in the response file. */
	private static class Entry {
		final Profile profile;
		final IIdentity id;
		final Version version;

		Entry(Profile profile, IIdentity id, Version version) {
			this.profile = profile;
			this.id = id;
			this.version = version;
		}
	}

	private final List<Entry> packages = new ArrayList<Entry>();

	public ResponseFileFromInstall() {
	}

	public void addPackage(Profile profile, IIdentity id, Version version) {
		packages.add(new Entry(profile, id, version));
	}

	public void generate(File file) throws CoreException {
		throw new UnsupportedOperationException("ResponseFileFromInstall.generate"); //-NLS-1$
	}
}
