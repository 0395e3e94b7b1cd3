/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Collects packages (id, version) from the given repositories and writes the response file that installs
 * them from those repositories (format in README.md, "Response files").
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

import com.ibm.cic.agent.core.internal.response.Messages;
import com.ibm.cic.agent.core.internal.response.Response;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOfferingOrFix;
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

	/**
	 * Writes the response file: the install wizard with the repositories and each package (offering
	 * or fix, by the kind the repositories give it) at its version; no package group is named, so
	 * the install makes a new one as it does for a package chosen in the wizard.
	 *
	 * @throws CoreException ERROR when a package is in none of the repositories or the file cannot
	 *             be written
	 */
	public void generate(File file) throws CoreException {
		Response response = new Response(0);
		for (IRepository repository : repositories) {
			response.addRepository(repository.getLocationStr());
		}
		for (Entry entry : packages) {
			IOfferingOrFix found = find(entry);
			if (found == null) {
				throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT,
						NLS.bind(Messages.Generate_notInRepositories, entry.id.getId(), entry.version)));
			}
			response.addPackage(found instanceof IFix, entry.id.getId(), String.valueOf(found.getVersion()), null, null);
		}
		response.write(file);
	}

	private IOfferingOrFix find(Entry entry) {
		for (IRepository repository : repositories) {
			List all = new ArrayList(repository.getAllOfferings(null));
			all.addAll(repository.getAllFixes(null));
			for (Object o : all) {
				IOfferingOrFix x = (IOfferingOrFix) o;
				if (entry.id.getId().equals(x.getIdentity().getId())
						&& (entry.version == null || entry.version.equals(x.getVersion()))) {
					return x;
				}
			}
		}
		return null;
	}
}
