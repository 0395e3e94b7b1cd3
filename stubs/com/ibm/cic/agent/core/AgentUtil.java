/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Helpers of the agent: the data location, directory permissions, grouping and filtering of jobs, and
 * the zip of the agent data, the log files, install-location checks, new package groups and the licence kits
 * that apply to an offering.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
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
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.logging.LogManager;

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
	 * Writes the agent data location (package groups, history, logs, saved files, preferences), and
	 * the given additional files, into a zip file. Entries keep their paths relative to the data
	 * location; additional files go in at the top level. The zip file itself and the install
	 * locations of package groups that lie inside the data location are left out: they hold the
	 * packages' own files, not agent data.
	 */
	public static IStatus zipAgentAppDataWithAdditionalFiles(String zipFile, String[] additionalFiles,
			IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		File dataDir = new File(CicCommonSettings.getApplicationDataLocation());
		File target = new File(zipFile).getAbsoluteFile();
		List<File> skipped = new ArrayList<File>();
		skipped.add(target);
		for (Profile profile : ProfileStore.getProfiles()) {
			if (profile.getInstallLocation() != null) {
				skipped.add(new File(profile.getInstallLocation()).getAbsoluteFile());
			}
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
			zipFolder(zip, dataDir, "", skipped, monitor); //$NON-NLS-1$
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

	private static void zipFolder(ZipOutputStream zip, File dir, String prefix, List<File> skipped,
			IProgressMonitor monitor) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (monitor.isCanceled()) {
				return;
			}
			if (skipped.contains(child.getAbsoluteFile())) {
				continue;
			}
			if (child.isDirectory()) {
				zipFolder(zip, child, prefix + child.getName() + "/", skipped, monitor); //$NON-NLS-1$
			} else {
				zipFile(zip, child, prefix + child.getName());
			}
		}
	}

	private static void zipFile(ZipOutputStream zip, File file, String entryName) throws IOException {
		ZipEntry entry = new ZipEntry(entryName);
		entry.setTime(file.lastModified());
		zip.putNextEntry(entry);
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				zip.write(buffer, 0, n);
			}
		}
		zip.closeEntry();
	}

	/**
	 * @return the log files in the logs folder of the data location, oldest first: the XML logs, or
	 *         every file there when all is true; none when there is no such folder
	 */
	public static File[] getLogFiles(boolean all) {
		File folder = LogManager.getLogFolder();
		File[] files = folder == null ? null : folder.listFiles();
		List<File> result = new ArrayList<File>();
		if (files != null) {
			// the log of this run is handed out as the File LogManager gives, which the log view
			// compares by identity to show live entries
			File current = LogManager.getDefaultLogFile();
			for (File file : files) {
				if (file.isFile() && (all || file.getName().endsWith(".xml"))) { //$NON-NLS-1$
					result.add(file.equals(current) ? current : file);
				}
			}
		}
		File[] array = result.toArray(new File[result.size()]);
		Arrays.sort(array);
		return array;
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

	/**
	 * Checks the install location of each job's package group (see {@link #checkInstallLocation(String)}).
	 *
	 * @return OK, or the first problem found
	 */
	public static IStatus validateJobsInstallLocation(List jobs) {
		return validateJobsInstallLocation(jobs, null);
	}

	/**
	 * Checks the install location of each job's package group, which also must be neither the
	 * shared (common) location nor inside or around it.
	 *
	 * @return OK, or the first problem found
	 */
	public static IStatus validateJobsInstallLocation(List jobs, String commonLocation) {
		if (jobs == null) {
			return Status.OK_STATUS;
		}
		for (Object o : jobs) {
			AgentJob job = (AgentJob) o;
			if (job == null || job.getProfile() == null || job.getType() == AgentJob.AgentJobType.UNINSTALL_JOB) {
				continue;
			}
			String location = job.getProfile().getInstallLocation();
			IStatus status = checkInstallLocation(location);
			if (!status.isOK()) {
				return status;
			}
			if (commonLocation != null && commonLocation.trim().length() > 0 && Profile.overlaps(location, commonLocation)) {
				return new Status(IStatus.ERROR, Agent.PI_AGENT,
						NLS.bind(InstallMessages.AgentUtil_locationOverlapsCommon, location, commonLocation));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * The rule for an install location: it is set, absolute, not an existing file, and writable or
	 * creatable.
	 */
	public static IStatus checkInstallLocation(String location) {
		if (location == null || location.trim().length() == 0) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, InstallMessages.AgentUtil_noInstallLocation);
		}
		File dir = new File(location);
		if (!dir.isAbsolute()) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallMessages.Profile_locationNotAbsolute, location));
		}
		if (dir.isFile()) {
			return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(InstallMessages.Profile_locationIsFile, location));
		}
		return validateInstallDirectoryPermissions(location);
	}

	public static IStatus validateCacheLocation(List jobs, String location, IOffering[] offerings) {
		return InstallChecks.validateCacheLocation(jobs, location);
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
	 * The selected product jobs: jobs with an offering that is neither a licence key (PEK)
	 * offering nor the agent itself, and the jobs of fixes (but the agent's own), which go with
	 * their offerings. Wizard jobs that are not selected are left out.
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
			IFix fix = job.getFix();
			// product jobs come with the jobs of their fixes (the agent's own fixes excepted)
			if (offering != null && !LicenseUtils.isPEKOffering(offering) && !agent.isAgentOffering(offering)
					|| fix != null && !com.ibm.cic.common.core.model.FixUtil.namesOffering(fix, Agent.PI_AGENT)) {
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

	/**
	 * @return the jobs, followed by an uninstall job for each fix installed for an offering that a
	 *         job replaces with another version (an update or rollback removes the fixes of the old
	 *         version); fixes already uninstalled by a job are not added twice
	 */
	public static AgentJob[] addUninstallFixJobs(AgentJob[] jobs, boolean flag) {
		if (jobs == null) {
			return new AgentJob[0];
		}
		List<AgentJob> result = new ArrayList<AgentJob>(Arrays.asList(jobs));
		Agent agent = Agent.getInstance();
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering == null || job.getProfile() == null || job.getType() == AgentJob.AgentJobType.UNINSTALL_JOB) {
				continue;
			}
			IOffering installed = agent.getInstalledOffering(job.getProfile(), offering.getIdentity());
			if (installed == null || installed.getVersion() == null || installed.getVersion().equals(offering.getVersion())) {
				continue;
			}
			for (IFix fix : agent.getInstalledFixes(job.getProfile(), installed)) {
				boolean present = false;
				for (AgentJob other : result) {
					present |= other.getType() == AgentJob.AgentJobType.UNINSTALL_JOB && fix.equals(other.getFix());
				}
				if (!present) {
					result.add(new AgentJob(AgentJob.AgentJobType.UNINSTALL_JOB, fix, job.getProfile()));
				}
			}
		}
		return result.toArray(new AgentJob[result.size()]);
	}

	/**
	 * @return the selected jobs (wizard jobs that are not selected are left out), each job whose
	 *         package group is a shadow of a stored group set to the stored group; a shadow group
	 *         with no stored counterpart stays, and the install creates it
	 */
	public static AgentJob[] convertShadowProfiles(List jobs) {
		List<AgentJob> result = new ArrayList<AgentJob>();
		if (jobs != null) {
			for (Object o : jobs) {
				AgentJob job = (AgentJob) o;
				if (job instanceof AbstractJob && !((AbstractJob) job).isSelected()) {
					continue;
				}
				Profile profile = job.getProfile();
				if (profile != null && profile.isShadow()) {
					Profile stored = ProfileStore.getProfile(profile.getProfileId());
					if (stored != null && stored != profile) {
						for (Map.Entry<String, String> entry : profile.getAllData().entrySet()) {
							stored.setData(entry.getKey(), entry.getValue());
						}
						job.setProfile(stored);
					}
				}
				result.add(job);
			}
		}
		return result.toArray(new AgentJob[result.size()]);
	}

	/**
	 * @return what the package group holds once the jobs of that group have run: its installed
	 *         offerings and fixes, without those the jobs uninstall (whole, not only some features),
	 *         with the versions the jobs install in place of the installed ones (the fixes of a
	 *         replaced version go with it), and the new offerings and fixes. The jobs themselves are
	 *         not changed (adjustJobs: nothing in them needs adjusting here).
	 */
	public static IOfferingOrFix[] getResultingOfferingsAndFixes(Profile profile, AgentJob[] jobs, boolean adjustJobs) {
		return AgentUpdates.getResultingOfferingsAndFixes(profile, jobs);
	}

	public static IStatus checkZeroFeatureSelection(AgentJob[] jobs, boolean flag) {
		return InstallChecks.checkZeroFeatureSelection(jobs, flag);
	}

	/**
	 * @return whether the offerings of the jobs apply to this system (AgentJob.checkOfferingApplicability):
	 *         OK, the one problem, or a multi-status of the problems
	 */
	public static IStatus getOfferingsApplicability(List jobs) {
		List<IStatus> problems = new ArrayList<IStatus>();
		if (jobs != null) {
			for (Object job : jobs) {
				IStatus status = ((AgentJob) job).checkOfferingApplicability();
				if (!status.isOK()) {
					problems.add(status);
				}
			}
		}
		return AgentInstaller.combine(problems, InstallMessages.Applicability_problems);
	}

	/**
	 * As {@link #getOfferingsApplicability(List)}; whether an offering applies depends on the system
	 * only, not on the other jobs of the wizard (allJobs).
	 */
	public static IStatus getOfferingsApplicability(List jobs, AgentJob[] allJobs) {
		return getOfferingsApplicability(jobs);
	}

	public static IStatus checkAgentOfferingApplicability(List jobs) {
		return InstallChecks.checkAgentOfferingApplicability(jobs);
	}

	public static boolean hasEclipseContext(AgentJob[] jobs) {
		return InstallChecks.hasEclipseContext(jobs);
	}

	public static boolean isAllowExistingEclipse(AgentJob[] jobs) {
		return InstallChecks.isAllowExistingEclipse(jobs);
	}

	// ---- profiles and offerings ----

	/**
	 * @return a new (shadow) package group for the agent itself, in the folder "agent" of the user's
	 *         home, for the platform this runs on
	 */
	public static Profile makeNewIMProfileForJob(AgentJob job) {
		Profile profile = new Profile(Profile.AGENT_PROFILE_ID, Profile.KIND_SELF,
				new File(System.getProperty("user.home"), "agent").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		setPlatform(profile);
		profile.setShadow(true);
		return profile;
	}

	/**
	 * @return a new (shadow) package group for the offerings: the new package group one of the jobs
	 *         already names (e.g. the one a response file gives), else one named after the default
	 *         package group of the first offering (offering property), else its name; a number is
	 *         added while the name or the folder in the user's home is taken
	 */
	public static Profile makeNewProfileForOfferings(IOffering[] offerings, List jobs) {
		if (jobs != null) {
			for (Object job : jobs) {
				Profile named = job instanceof AgentJob ? ((AgentJob) job).getProfile() : null;
				if (named != null && named.isShadow() && Profile.KIND_PRODUCT.equals(named.getProfileKind())
						&& ProfileStore.getProfile(named.getProfileId()) == null) {
					if (named.getCacheLocation() == null) {
						named.setData(Profile.DATA_CACHE_LOCATION, CacheLocationManager.getInstance().getCacheLocation());
					}
					return named;
				}
			}
		}
		String name = null;
		if (offerings != null && offerings.length > 0 && offerings[0] != null) {
			name = OfferingProperty.getDefaultProfile(offerings[0]);
			if (name == null || name.trim().length() == 0) {
				name = offerings[0].getName();
			}
		}
		if (name == null || name.trim().length() == 0) {
			name = InstallMessages.AgentUtil_defaultProfileName;
		}
		name = name.trim();
		File home = new File(System.getProperty("user.home")); //$NON-NLS-1$
		String folder = name.replaceAll("[^A-Za-z0-9._ -]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		String id = name;
		File location = new File(home, folder);
		for (int i = 2; ProfileStore.getProfile(id) != null || isUsedLocation(location.getAbsolutePath()); i++) {
			id = name + ' ' + i;
			location = new File(home, folder + '_' + i);
		}
		Profile profile = new Profile(id, Profile.KIND_PRODUCT, location.getAbsolutePath());
		setPlatform(profile);
		profile.setData(Profile.DATA_CACHE_LOCATION, CacheLocationManager.getInstance().getCacheLocation());
		profile.setShadow(true);
		return profile;
	}

	private static boolean isUsedLocation(String location) {
		for (Profile profile : ProfileStore.getProfiles()) {
			if (profile.getInstallLocation() != null && Profile.overlaps(location, profile.getInstallLocation())) {
				return true;
			}
		}
		return false;
	}

	/** Sets the operating system and architecture of the running platform (Eclipse names) as profile data. */
	private static void setPlatform(Profile profile) {
		String os = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		String arch = System.getProperty("os.arch", ""); //$NON-NLS-1$ //$NON-NLS-2$
		profile.setData(Profile.DATA_OS, os.startsWith("windows") ? "win32" : os.startsWith("mac") ? "macosx" : os); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		profile.setData(Profile.DATA_ARCH, "amd64".equals(arch) ? "x86_64" : "i386".equals(arch) || "i686".equals(arch) ? "x86" : arch); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/** @return the installed features of the offering that are visible */
	public static Collection<IFeature> getVisibleInstalledFeatures(Agent agent, Profile profile, IOffering offering) {
		List<IFeature> result = new ArrayList<IFeature>();
		for (Object o : agent.getInstalledFeatures(profile, offering)) {
			IFeature feature = (IFeature) o;
			if (feature.isVisible()) {
				result.add(feature);
			}
		}
		return result;
	}

	public static IStatus validateCompatibleOfferings(IOffering[] offerings) {
		return InstallChecks.validateCompatibleOfferings(offerings);
	}

	public static String makeUnresolvedRequirementsError(IOffering offering) {
		return InstallChecks.makeUnresolvedRequirementsError(offering);
	}

	public static boolean isSingletonOffering(IOffering offering) {
		return InstallChecks.isSingletonOffering(offering);
	}

	/**
	 * @return whether this licence kit (the same id and version) is installed in the licence
	 *         package group
	 */
	public static boolean isPekInstalled(IOffering offering) {
		if (offering == null) {
			return false;
		}
		Agent agent = Agent.getInstance();
		IOffering installed = agent.getInstalledOffering(Profile.getLicenseProfile(agent), offering.getIdentity());
		return installed != null && installed.getVersion().equals(offering.getVersion());
	}

	/**
	 * @return install jobs into the licence package group (all features) for the licence kits of the
	 *         agent's repositories that apply to the offering and are not installed yet, the
	 *         highest version of each kit only
	 */
	public static List getPekInstallJobs(IOffering offering) {
		List jobs = new ArrayList();
		if (offering == null) {
			return jobs;
		}
		Agent agent = Agent.getInstance();
		Map<String, IOffering> kits = new LinkedHashMap<String, IOffering>();
		for (IOffering candidate : com.ibm.cic.common.core.repository.RepositorySearch.getAllOfferings(agent.getRepositoryGroup(),
				new NullProgressMonitor())) {
			if (!LicenseUtils.isPekApplicableToOffering(candidate, offering) || isPekInstalled(candidate)) {
				continue;
			}
			IOffering kept = kits.get(candidate.getIdentity().getId());
			if (kept == null || kept.getVersion().compareTo(candidate.getVersion()) < 0) {
				kits.put(candidate.getIdentity().getId(), candidate);
			}
		}
		Profile licenseProfile = Profile.getLicenseProfile(agent);
		for (IOffering kit : kits.values()) {
			com.ibm.cic.agent.internal.ui.wizards.InstallOfferingJob job = new com.ibm.cic.agent.internal.ui.wizards.InstallOfferingJob(kit);
			if (kit.getFeatureGroup() != null) {
				job.setFeatures(kit.getFeatureGroup().getChildren());
			}
			job.setProfile(licenseProfile);
			jobs.add(job);
		}
		return jobs;
	}

	/** @return the licence kits of the list that apply to the offering's id and version, in list order */
	public static IOffering[] getApplicablePekOfferings(IOffering offering, List offerings) {
		List<IOffering> result = new ArrayList<IOffering>();
		for (Object kit : offerings) {
			if (LicenseUtils.isPekApplicableToOffering((IOffering) kit, offering)) {
				result.add((IOffering) kit);
			}
		}
		return result.toArray(new IOffering[result.size()]);
	}

	/** @return the first of the licence kits that applies to the offering and licenses the feature, or null */
	public static IOffering getApplicablePekOffering(IOffering offering, IFeatureBase feature, List<IOffering> pekOfferings) {
		for (IOffering kit : pekOfferings) {
			if (LicenseUtils.isPekApplicableToFeature(kit, offering, feature)) {
				return kit;
			}
		}
		return null;
	}
}
