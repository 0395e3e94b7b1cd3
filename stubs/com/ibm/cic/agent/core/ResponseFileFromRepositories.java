/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Collects packages (id, version) from the given repositories and writes a response file that
 * installs them; the writing is not done yet.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.repository.IRepository;

public class ResponseFileFromRepositories {

	/** One package to put in the response file. */
	private static class Entry {
		final IIdentity id;
		final Version version;

		Entry(IIdentity id, Version version) {
			this.id = id;
			this.version = version;
		}
	}

	private final List<IRepository> repositories;
	private final List<Entry> packages = new ArrayList<Entry>();

	public ResponseFileFromRepositories(Collection<IRepository> repositories) {
		this.repositories = new ArrayList<IRepository>(repositories);
	}

	public void addPackage(IIdentity id, Version version) {
		packages.add(new Entry(id, version));
	}

	public void generate(File file) throws CoreException {
		throw new UnsupportedOperationException("ResponseFileFromRepositories.generate"); //-NLS-1$
	}
}
