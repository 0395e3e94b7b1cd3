/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Collects installed packages (profile, id, version) and writes the response file that installs them
 * again: their repositories, package groups, features and fixes (format in README.md, "Response files").
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.ArrayList;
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
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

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

	/**
	 * Writes the response file: the install wizard with each package as installed (version,
	 * features, package group with its install location and data, the repository it came from).
	 *
	 * @throws CoreException ERROR when a package is not installed in its group or the file cannot be
	 *             written
	 */
	public void generate(File file) throws CoreException {
		Agent agent = Agent.getInstance();
		Response response = new Response(0);
		for (Entry entry : packages) {
			IOfferingOrFix installed = find(agent, entry);
			if (installed == null) {
				throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.Generate_notInstalled,
						new Object[] { entry.id.getId(), entry.version, entry.profile.getProfileId() })));
			}
			String location = ResponseFileRecorder.location(agent.getInstalledOfferingRepInfo(entry.profile, installed));
			if (location != null) {
				response.addRepository(location);
			}
			ResponseFileRecorder.addProfile(response, entry.profile);
			String features = installed instanceof IOffering
					? ResponseFileRecorder.featureIds(agent.getInstalledFeatures(entry.profile, (IOffering) installed))
					: null;
			response.addPackage(installed instanceof IFix, entry.id.getId(), String.valueOf(installed.getVersion()),
					entry.profile.getProfileId(), features);
		}
		response.write(file);
	}

	/** The offering or fix with the entry's id and version installed in its package group, or null. */
	private static IOfferingOrFix find(Agent agent, Entry entry) {
		List<IOfferingOrFix> installed = new ArrayList<IOfferingOrFix>();
		installed.addAll(java.util.Arrays.asList(agent.getInstalledOfferings(entry.profile)));
		installed.addAll(java.util.Arrays.asList(agent.getInstalledFixes(entry.profile)));
		for (IOfferingOrFix x : installed) {
			if (entry.id.getId().equals(x.getIdentity().getId())
					&& (entry.version == null || entry.version.equals(x.getVersion()))) {
				return x;
			}
		}
		return null;
	}
}
