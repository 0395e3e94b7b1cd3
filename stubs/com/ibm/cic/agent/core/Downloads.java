/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The files an install fetches from the repositories before laying them down: copies in the agent data
 * location (D/downloads), one folder per repository folder, mirroring its layout.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;

/**
 * An install run by the wizards first downloads the files its jobs lay down (the sources of the
 * selected features of offerings, the files of fixes), then lays them from the downloads. After
 * the install the downloads are deleted; when it failed or was cancelled, the user is asked first
 * whether to keep them: kept files are not fetched again by the next install.
 */
final class Downloads {

	/** The download folder of each repository folder, while an install runs. */
	private static final Map<File, File> active = new LinkedHashMap<File, File>();

	private int count;
	private long size;
	private final List<File> folders = new ArrayList<File>();

	/** The folder under the agent data location that holds the downloads. */
	static File root() {
		return new File(CicCommonSettings.getApplicationDataLocation(), "downloads"); //$NON-NLS-1$
	}

	/** The folder the source is to be read from: the download of it while one exists, else the repository folder. */
	static synchronized File redirect(File base, String source) {
		File folder = base == null ? null : active.get(base.getAbsoluteFile());
		return folder != null && new File(folder, source).isFile() ? folder : base;
	}

	/** Downloads the files the install and update jobs lay down; an ERROR names the first that cannot be fetched. */
	IStatus fetch(AgentJob[] jobs, IProgressMonitor monitor) {
		Map<File, Collection<String>> sources = new LinkedHashMap<File, Collection<String>>();
		for (AgentJob job : jobs) {
			if (job.getType() == AgentJob.AgentJobType.UNINSTALL_JOB || job.getType() == AgentJob.AgentJobType.ROLLBACK_JOB
					|| !InstallChecks.checkEntitlement(job).isOK()) {
				continue; // nothing is fetched for what the user is not entitled to
			}
			IOfferingOrFix target = job.getOfferingOrFix();
			Element element = AgentInstaller.elementOf(target);
			File base = AgentInstaller.baseOf(target);
			if (element == null || base == null) {
				continue;
			}
			Collection<AgentInstaller.FileSpec> specs;
			if (job.getOffering() != null) {
				List<String> ids = AgentInstaller.requestedFeatures(job);
				List<String> features = new ArrayList<String>(ids == null || ids.isEmpty() ? AgentInstaller.defaultFeatures(element)
						: ids);
				features.addAll(AgentInstaller.requiredFeatures(element));
				specs = AgentInstaller.filesOf(element, features).values();
			} else {
				specs = AgentInstaller.fileSpecs(element);
			}
			Collection<String> list = sources.get(base.getAbsoluteFile());
			if (list == null) {
				list = new ArrayList<String>();
				sources.put(base.getAbsoluteFile(), list);
			}
			for (AgentInstaller.FileSpec spec : specs) {
				if (spec.disk <= 1 && !list.contains(spec.source)) {
					list.add(spec.source);
				}
			}
		}
		int total = 0;
		for (Collection<String> list : sources.values()) {
			total += list.size();
		}
		SubMonitor progress = SubMonitor.convert(monitor, InstallCheckMessages.Downloads_task, total);
		for (Map.Entry<File, Collection<String>> entry : sources.entrySet()) {
			File base = entry.getKey();
			File folder = new File(root(), Integer.toHexString(base.getPath().hashCode()));
			folders.add(folder);
			synchronized (Downloads.class) {
				active.put(base, folder);
			}
			for (String source : entry.getValue()) {
				if (progress.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				long length = AgentInstaller.sourceSize(base, source);
				if (length < 0) {
					continue; // laying it reports the missing source
				}
				File target = new File(folder, source);
				try {
					if (!target.isFile() || target.length() != length) {
						AgentInstaller.copy(base, source, target);
					}
				} catch (IOException e) {
					return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallCheckMessages.Downloads_failed, source,
							e.toString()), e);
				}
				count++;
				size += length;
				progress.worked(1);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Ends the downloads of an install with the result: deleted, unless the install failed or was
	 * cancelled and the user chooses to keep them.
	 */
	void finish(IStatus result, UserFeedbackProvider provider) {
		synchronized (Downloads.class) {
			active.clear();
		}
		boolean failed = result.matches(IStatus.ERROR) || result.matches(IStatus.CANCEL);
		if (failed && count > 0 && provider != null && provider.keepDownloadedArtifacts(result, count, size)) {
			return;
		}
		for (File folder : folders) {
			AgentInstaller.deleteTree(folder);
		}
		File root = root();
		String[] left = root.list();
		if (left != null && left.length == 0) {
			root.delete();
		}
	}
}
