/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Helpers of the agent: the data location, directory permissions, grouping and filtering of jobs, and
 * the zip of the agent data; the checks that need profiles, repositories or licences are not done yet.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

public class AgentUtil {

	private static boolean onlyInstallingAgent;

	private AgentUtil() {
	}

	// ---- the agent data location ----

	/**
	 * Checks the agent data location (see CicCommonSettings.getApplicationDataLocation): it is
	 * created when missing and must be a writable folder.
	 */
	public static IStatus validateAndSetDataLocation() {
		String location = CicCommonSettings.getApplicationDataLocation();
		if (location == null || location.trim().length() == 0) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, Messages.AgentUtil_noDataLocation);
		}
		File dir = new File(location);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.AgentUtil_dataLocationNotCreated, location));
		}
		if (!dir.canWrite()) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.AgentUtil_dataLocationNotWritable, location));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Writes the agent data location, and the given additional files, into a zip file. Entries
	 * keep their paths relative to the data location; additional files go in at the top level.
	 */
	public static IStatus zipAgentAppDataWithAdditionalFiles(String zipFile, String[] additionalFiles,
			IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		File dataDir = new File(CicCommonSettings.getApplicationDataLocation());
		File target = new File(zipFile).getAbsoluteFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
			zipFolder(zip, dataDir, "", target, monitor); //$NON-NLS-1$
			if (additionalFiles != null) {
				for (String name : additionalFiles) {
					File f = new File(name);
					if (f.isFile()) {
						zipFile(zip, f, f.getName());
					}
				}
			}
		} catch (IOException e) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.AgentUtil_zipFailed, zipFile, e.getMessage()), e);
		}
		return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

	private static void zipFolder(ZipOutputStream zip, File dir, String prefix, File target, IProgressMonitor monitor)
			throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (monitor.isCanceled()) {
				return;
			}
			if (child.getAbsoluteFile().equals(target)) {
				continue;
			}
			if (child.isDirectory()) {
				zipFolder(zip, child, prefix + child.getName() + "/", target, monitor); //$NON-NLS-1$
			} else {
				zipFile(zip, child, prefix + child.getName());
			}
		}
	}

	private static void zipFile(ZipOutputStream zip, File file, String entryName) throws IOException {
		zip.putNextEntry(new ZipEntry(entryName));
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				zip.write(buffer, 0, n);
			}
		}
		zip.closeEntry();
	}

	public static File[] getLogFiles(boolean all) {
		throw new UnsupportedOperationException("AgentUtil.getLogFiles"); //$NON-NLS-1$
	}

	// ---- directories ----

	/** A directory can take an install when it is writable, or when it can be created. */
	public static IStatus validateInstallDirectoryPermissions(String directory) {
		return checkWritable(directory);
	}

	/** The shared (common) directory must be writable, or creatable. */
	public static IStatus validateCommonDirectoryPermissions(String directory) {
		return checkWritable(directory);
	}

	private static IStatus checkWritable(String directory) {
		if (directory == null) {
			return Status.OK_STATUS;
		}
		File f = new File(directory).getAbsoluteFile();
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		if (f == null || !f.isDirectory() || !f.canWrite()) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.AgentUtil_directoryNotWritable, directory));
		}
		return Status.OK_STATUS;
	}

	/** Windows Vista virtualizes writes under protected folders; elsewhere there is nothing to check. */
	public static IStatus validateVistaVirtualizationLocation(List jobs, IOffering[] offerings) {
		if (!CicCommonSettings.isWindows()) {
			return Status.OK_STATUS;
		}
		throw new UnsupportedOperationException("AgentUtil.validateVistaVirtualizationLocation"); //$NON-NLS-1$
	}

	public static IStatus validateVistaVirtualizationLocation(String installDir, IOffering[] offerings) {
		if (!CicCommonSettings.isWindows()) {
			return Status.OK_STATUS;
		}
		throw new UnsupportedOperationException("AgentUtil.validateVistaVirtualizationLocation"); //$NON-NLS-1$
	}

	public static IStatus validateJobsInstallLocation(List jobs) {
		throw new UnsupportedOperationException("AgentUtil.validateJobsInstallLocation"); //$NON-NLS-1$
	}

	public static IStatus validateJobsInstallLocation(List jobs, String commonLocation) {
		throw new UnsupportedOperationException("AgentUtil.validateJobsInstallLocation"); //$NON-NLS-1$
	}

	public static IStatus validateCacheLocation(List jobs, String location, IOffering[] offerings) {
		throw new UnsupportedOperationException("AgentUtil.validateCacheLocation"); //$NON-NLS-1$
	}

	public static String genPortableSharedLocation(String installLocation) {
		throw new UnsupportedOperationException("AgentUtil.genPortableSharedLocation"); //$NON-NLS-1$
	}

	// ---- jobs ----

	/**
	 * Groups the jobs by their profile, in the order the profiles first appear; jobs without a
	 * profile form one group. The flag of the engine's grouping is not needed for that.
	 */
	public static Collection<AgentJob[]> groupByProfile(AgentJob[] jobs, boolean flag) {
		Map<Object, List<AgentJob>> groups = new LinkedHashMap<Object, List<AgentJob>>();
		Object noProfile = new Object();
		if (jobs != null) {
			for (AgentJob job : jobs) {
				Object key = job.getProfile() != null ? job.getProfile() : noProfile;
				List<AgentJob> group = groups.get(key);
				if (group == null) {
					group = new ArrayList<AgentJob>();
					groups.put(key, group);
				}
				group.add(job);
			}
		}
		List<AgentJob[]> result = new ArrayList<AgentJob[]>(groups.size());
		for (List<AgentJob> group : groups.values()) {
			result.add(group.toArray(new AgentJob[group.size()]));
		}
		return result;
	}

	/** The fixes of the jobs that have one, in job order. */
	public static List<IFix> getFixesFromJobs(AgentJob[] jobs) {
		List<IFix> fixes = new ArrayList<IFix>();
		if (jobs != null) {
			for (AgentJob job : jobs) {
				if (job.getFix() != null) {
					fixes.add(job.getFix());
				}
			}
		}
		return fixes;
	}

	/**
	 * The selected jobs of product offerings: jobs with an offering that is neither a licence key
	 * (PEK) offering nor the agent itself. Wizard jobs that are not selected are left out.
	 */
	public static List<AgentJob> getSelectedProductAgentJobs(List jobs) {
		List<AgentJob> result = new ArrayList<AgentJob>();
		if (jobs == null) {
			return result;
		}
		Agent agent = Agent.getInstance();
		for (Object o : jobs) {
			AgentJob job = (AgentJob) o;
			if (job instanceof AbstractJob && !((AbstractJob) job).isSelected()) {
				continue;
			}
			IOffering offering = job.getOffering();
			if (offering != null && !LicenseUtils.isPEKOffering(offering) && !agent.isAgentOffering(offering)) {
				result.add(job);
			}
		}
		return result;
	}

	public static AgentJob[] getSelectedProductAgentJobArray(List jobs) {
		List<AgentJob> result = getSelectedProductAgentJobs(jobs);
		return result.toArray(new AgentJob[result.size()]);
	}

	/** Whether one of the jobs installs the agent's own offering. */
	public static boolean hasInstallAgentJob(AgentJob[] jobs) {
		if (jobs != null) {
			for (AgentJob job : jobs) {
				if (isInstallAgentJob(job)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasInstallAgentJob(List jobs) {
		return jobs != null && hasInstallAgentJob((AgentJob[]) jobs.toArray(new AgentJob[jobs.size()]));
	}

	/** Whether there are jobs and every one of them installs the agent's own offering. */
	public static boolean onlyInstallAgent(List jobs) {
		if (jobs == null || jobs.isEmpty()) {
			return false;
		}
		for (Object o : jobs) {
			if (!isInstallAgentJob((AgentJob) o)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isInstallAgentJob(AgentJob job) {
		return job != null && job.isInstall() && Agent.getInstance().isAgentOffering(job.getOffering());
	}

	/** Remembers whether the current install installs only the agent. */
	public static void setOnlyInstallingAgent(boolean only) {
		onlyInstallingAgent = only;
	}

	public static boolean isOnlyInstallingAgent() {
		return onlyInstallingAgent;
	}

	public static AgentJob[] addUninstallFixJobs(AgentJob[] jobs, boolean flag) {
		throw new UnsupportedOperationException("AgentUtil.addUninstallFixJobs"); //$NON-NLS-1$
	}

	public static AgentJob[] convertShadowProfiles(List jobs) {
		throw new UnsupportedOperationException("AgentUtil.convertShadowProfiles"); //$NON-NLS-1$
	}

	public static IOfferingOrFix[] getResultingOfferingsAndFixes(Profile profile, AgentJob[] jobs, boolean adjustJobs) {
		throw new UnsupportedOperationException("AgentUtil.getResultingOfferingsAndFixes"); //$NON-NLS-1$
	}

	public static IStatus checkZeroFeatureSelection(AgentJob[] jobs, boolean flag) {
		throw new UnsupportedOperationException("AgentUtil.checkZeroFeatureSelection"); //$NON-NLS-1$
	}

	public static IStatus getOfferingsApplicability(List jobs) {
		throw new UnsupportedOperationException("AgentUtil.getOfferingsApplicability"); //$NON-NLS-1$
	}

	public static IStatus getOfferingsApplicability(List jobs, AgentJob[] allJobs) {
		throw new UnsupportedOperationException("AgentUtil.getOfferingsApplicability"); //$NON-NLS-1$
	}

	public static IStatus checkAgentOfferingApplicability(List jobs) {
		throw new UnsupportedOperationException("AgentUtil.checkAgentOfferingApplicability"); //$NON-NLS-1$
	}

	public static boolean hasEclipseContext(AgentJob[] jobs) {
		throw new UnsupportedOperationException("AgentUtil.hasEclipseContext"); //$NON-NLS-1$
	}

	public static boolean isAllowExistingEclipse(AgentJob[] jobs) {
		throw new UnsupportedOperationException("AgentUtil.isAllowExistingEclipse"); //$NON-NLS-1$
	}

	// ---- profiles and offerings ----

	public static Profile makeNewIMProfileForJob(AgentJob job) {
		throw new UnsupportedOperationException("AgentUtil.makeNewIMProfileForJob"); //$NON-NLS-1$
	}

	public static Profile makeNewProfileForOfferings(IOffering[] offerings, List jobs) {
		throw new UnsupportedOperationException("AgentUtil.makeNewProfileForOfferings"); //$NON-NLS-1$
	}

	public static Collection<IFeature> getVisibleInstalledFeatures(Agent agent, Profile profile, IOffering offering) {
		throw new UnsupportedOperationException("AgentUtil.getVisibleInstalledFeatures"); //$NON-NLS-1$
	}

	public static IStatus validateCompatibleOfferings(IOffering[] offerings) {
		throw new UnsupportedOperationException("AgentUtil.validateCompatibleOfferings"); //$NON-NLS-1$
	}

	public static String makeUnresolvedRequirementsError(IOffering offering) {
		throw new UnsupportedOperationException("AgentUtil.makeUnresolvedRequirementsError"); //$NON-NLS-1$
	}

	public static boolean isSingletonOffering(IOffering offering) {
		throw new UnsupportedOperationException("AgentUtil.isSingletonOffering"); //$NON-NLS-1$
	}

	public static boolean isPekInstalled(IOffering offering) {
		throw new UnsupportedOperationException("AgentUtil.isPekInstalled"); //$NON-NLS-1$
	}

	public static List getPekInstallJobs(IOffering offering) {
		throw new UnsupportedOperationException("AgentUtil.getPekInstallJobs"); //$NON-NLS-1$
	}

	public static IOffering[] getApplicablePekOfferings(IOffering offering, List offerings) {
		throw new UnsupportedOperationException("AgentUtil.getApplicablePekOfferings"); //$NON-NLS-1$
	}

	public static IOffering getApplicablePekOffering(IOffering offering, IFeatureBase feature, List<IOffering> pekOfferings) {
		throw new UnsupportedOperationException("AgentUtil.getApplicablePekOffering"); //$NON-NLS-1$
	}
}
