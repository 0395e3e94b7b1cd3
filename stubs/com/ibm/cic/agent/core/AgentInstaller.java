/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The install jobs of the agent: install, update, modify, fix install, rollback and uninstall. They lay the
 * files of the selected features from the repository into the install location of the package group,
 * record what they did in the profile file, keep replaced versions in <data location>/saved for rollback,
 * append a history activity and write log entries.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.Profile.Installed;
import com.ibm.cic.agent.internal.core.history.HistoryStore;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IFeatureInfo;
import com.ibm.cic.agent.internal.core.history.IOfferingInfo;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.ModelReader;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.DiskSets;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;

final class AgentInstaller {

	/** The folder of the versions kept for rollback, in the agent data location. */
	static final String SAVED_FOLDER = "saved"; //$NON-NLS-1$
	/** The record of a kept version (an &lt;installed&gt; element as in the profile file). */
	private static final String RECORD_FILE = "record.xml"; //$NON-NLS-1$
	/** The files of a kept version, by their path in the install location. */
	private static final String FILES_FOLDER = "files"; //$NON-NLS-1$

	private static final String TYPE_OFFERING = "offering"; //$NON-NLS-1$
	private static final String TYPE_FIX = "fix"; //$NON-NLS-1$

	private static final Logger log = Logger.getLogger(AgentInstaller.class);

	/** Kept versions read back, by the path of their record file. */
	private static final Map<String, Object[]> savedModels = new HashMap<String, Object[]>();

	private final Agent agent;

	AgentInstaller(Agent agent) {
		this.agent = agent;
	}

	/**
	 * A file an offering or fix lays down: its path in the install location, its source, and the
	 * disk of a repository spread over disks it is on (1 otherwise; see DiskSets).
	 */
	static final class FileSpec {
		final String path;
		final String source;
		final int disk;

		FileSpec(String path, String source) {
			this(path, source, 1);
		}

		FileSpec(String path, String source, int disk) {
			this.path = path;
			this.source = source;
			this.disk = disk;
		}
	}

	/** What a job did, for the history. */
	private static final class Outcome {
		int type = -1;
		final List<IOfferingInfo> infos = new ArrayList<IOfferingInfo>();
		/** Whether the profile changed and is to be written. */
		boolean changed;
	}

	// ==== the jobs ====

	IStatus install(AgentJob[] jobs, IProgressMonitor monitor) {
		return run(jobs, true, false, monitor);
	}

	IStatus uninstall(AgentJob[] jobs, boolean force, IProgressMonitor monitor) {
		return run(jobs, false, force, monitor);
	}

	private IStatus run(AgentJob[] jobs, boolean install, boolean force, IProgressMonitor monitor) {
		if (jobs == null || jobs.length == 0) {
			return Status.OK_STATUS;
		}
		SubMonitor progress = SubMonitor.convert(monitor, install ? InstallMessages.Install_task : InstallMessages.Uninstall_task,
				jobs.length);
		if (agent.isSkipInstall()) {
			log.note(install ? InstallMessages.Log_installSkipped : InstallMessages.Log_uninstallSkipped, Integer.valueOf(jobs.length));
			return Status.OK_STATUS;
		}
		fireSession(install, true, jobs);
		List<IStatus> results = new ArrayList<IStatus>();
		try {
			for (AgentJob job : jobs) {
				if (progress.isCanceled()) {
					results.add(Status.CANCEL_STATUS);
					break;
				}
				progress.subTask(label(job.getOfferingOrFix()));
				fireJob(install, true, job);
				IStatus status = runJob(job, install);
				if (!status.isOK()) {
					job.setStatus(status);
				}
				fireJob(install, false, job);
				results.add(status);
				progress.worked(1);
				if (status.matches(IStatus.ERROR) && !force) {
					break;
				}
			}
		} finally {
			fireSession(install, false, jobs);
			progress.done();
		}
		return combine(results, install ? InstallMessages.Install_problems : InstallMessages.Uninstall_problems);
	}

	private IStatus runJob(AgentJob job, boolean install) {
		long start = System.currentTimeMillis();
		IOfferingOrFix target = job.getOfferingOrFix();
		Outcome outcome = new Outcome();
		Profile profile = null;
		IStatus status;
		log.info(install ? InstallMessages.Log_installStart : InstallMessages.Log_uninstallStart, label(target),
				job.getProfile() == null ? "" : job.getProfile().getProfileId()); //$NON-NLS-1$
		try {
			if (target == null || job.getProfile() == null) {
				status = error(NLS.bind(InstallMessages.Install_noProfile, label(target)));
			} else if (install && !InstallChecks.checkEntitlement(job).isOK()) {
				status = InstallChecks.checkEntitlement(job);
			} else if (install) {
				profile = adopt(job.getProfile());
				status = installJob(job, profile, outcome);
			} else {
				profile = ProfileStore.getProfile(job.getProfile().getProfileId());
				status = profile == null ? error(NLS.bind(InstallMessages.Uninstall_notInstalled, label(target),
						job.getProfile().getProfileId())) : uninstallJob(job, profile, outcome);
			}
		} catch (RuntimeException e) {
			log.error(e);
			status = error(NLS.bind(InstallMessages.Install_failed, label(target), e.toString()), e);
		}
		if (profile != null && outcome.changed) {
			status = merge(status, store(profile));
		}
		if (profile != null) {
			if (outcome.type < 0) {
				outcome.type = activityType(job);
				outcome.infos.add(info(target, elementOf(target), featureIds(job.getFeatures()), target instanceof IFix));
			}
			try {
				agent.getHistoryStore().addActivity(outcome.type, profile.getProfileId(), start, System.currentTimeMillis(),
						status, LogManager.getDefaultLogFile(), outcome.infos.toArray(new IOfferingInfo[outcome.infos.size()]));
			} catch (IOException e) {
				status = merge(status, error(NLS.bind(InstallMessages.Install_historyNotWritten,
						HistoryStore.getHistoryFile().getAbsolutePath(), e.getMessage()), e));
			}
		}
		if (status.isOK()) {
			log.info(install ? InstallMessages.Log_installDone : InstallMessages.Log_uninstallDone, label(target),
					profile == null ? "" : profile.getProfileId()); //$NON-NLS-1$
		} else {
			log.status(status);
		}
		return status;
	}

	/** Writes the package group, or deletes it when nothing is left in it. */
	private static IStatus store(Profile profile) {
		if (profile.getInstalled().isEmpty()) {
			ProfileStore.delete(profile);
			if (profile.getInstallLocation() != null) {
				prune(new File(profile.getInstallLocation()), null);
			}
			log.info(InstallMessages.Log_profileDeleted, profile.getProfileId());
			return Status.OK_STATUS;
		}
		try {
			ProfileStore.save(profile);
			return Status.OK_STATUS;
		} catch (IOException e) {
			return error(NLS.bind(InstallMessages.Install_profileNotWritten,
					ProfileStore.getFile(profile.getProfileId()).getAbsolutePath(), e.getMessage()), e);
		}
	}

	/**
	 * @return the stored package group of the same id, with the data the wizard set on the job's
	 *         package group; the job's package group itself when it is new
	 */
	private static Profile adopt(Profile profile) {
		Profile stored = ProfileStore.getProfile(profile.getProfileId());
		if (stored == null) {
			// a new group uses the shared resources location chosen for this run
			if (profile.getCacheLocation() == null) {
				profile.setData(Profile.DATA_CACHE_LOCATION, CacheLocationManager.getInstance().getCacheLocation());
			}
			return profile;
		}
		if (stored != profile) {
			for (Map.Entry<String, String> entry : profile.getAllData().entrySet()) {
				stored.setData(entry.getKey(), entry.getValue());
			}
		}
		return stored;
	}

	private static int activityType(AgentJob job) {
		if (job.getFeatureIds() != null || job.getType() == AgentJobType.MODIFY_JOB) {
			return IActivity.MODIFY;
		}
		switch (job.getType()) {
		case UPDATE_JOB:
			return IActivity.UPDATE;
		case ROLLBACK_JOB:
			return IActivity.ROLLBACK;
		case UNINSTALL_JOB:
			return IActivity.UNINSTALL;
		default:
			return IActivity.INSTALL;
		}
	}

	// ---- install ----

	private IStatus installJob(AgentJob job, Profile profile, Outcome outcome) {
		IOfferingOrFix target = job.getOfferingOrFix();
		String location = profile.getInstallLocation();
		if (location == null || location.trim().length() == 0) {
			return error(NLS.bind(InstallMessages.Profile_noInstallLocation, profile.getProfileId()));
		}
		File dir = new File(location);
		if (dir.isFile()) {
			return error(NLS.bind(InstallMessages.Profile_locationIsFile, location));
		}
		if (target instanceof IFix) {
			return installFix(profile, dir, (IFix) target, outcome);
		}
		if (!(target instanceof IOffering)) {
			return error(NLS.bind(InstallMessages.Install_noDescriptor, label(target)));
		}
		IOffering offering = (IOffering) target;
		Installed existing = profile.findInstalledOffering(offering.getIdentity().getId());
		if (job.getType() == AgentJobType.ROLLBACK_JOB) {
			return rollback(job, profile, dir, offering, existing, outcome);
		}
		if (existing != null && existing.version.equals(String.valueOf(offering.getVersion()))) {
			return modify(job, profile, dir, offering, existing, outcome);
		}
		return installOrUpdate(job, profile, dir, offering, existing, outcome);
	}

	private IStatus installOrUpdate(AgentJob job, Profile profile, File dir, IOffering offering, Installed existing,
			Outcome outcome) {
		Element element = elementOf(offering);
		if (element == null) {
			return error(NLS.bind(InstallMessages.Install_noDescriptor, label(offering)));
		}
		File base = RepositoryReopener.reopened(offering, baseOf(offering));
		Map<String, Element> featureElements = features(element);
		Set<String> selected = new LinkedHashSet<String>();
		List<String> requested = requestedFeatures(job);
		if (requested != null) {
			for (String id : requested) {
				if (featureElements.containsKey(id)) {
					selected.add(id);
				} else {
					log.warning(InstallMessages.Log_unknownFeature, id, label(offering));
				}
			}
		} else if (existing != null) {
			for (String id : existing.features) {
				if (featureElements.containsKey(id)) {
					selected.add(id);
				}
			}
		}
		if (selected.isEmpty() && (requested == null || requested.isEmpty())) {
			selected.addAll(defaultFeatures(element));
		}
		selected.addAll(requiredFeatures(element));

		Installed record = new Installed(TYPE_OFFERING, offering.getIdentity().getId(), String.valueOf(offering.getVersion()),
				XmlFiles.copy(element), base == null ? null : base.getAbsolutePath());
		record.features.addAll(selected);
		record.languages = profile.getData(Profile.DATA_NL);
		record.repositoryInfo = repositoryInfo(offering, base);
		record.setModel(offering);

		if (existing != null) {
			keepForRollback(profile, existing);
		}
		Map<String, FileSpec> files = filesOf(element, selected);
		IStatus status = lay(dir, base, files.values(), record.files, label(offering));
		if (!status.isOK()) {
			return status;
		}
		outcome.changed = true;
		if (existing != null) {
			outcome.infos.add(info(existing));
			Set<String> obsolete = new LinkedHashSet<String>(existing.files);
			obsolete.removeAll(record.files);
			profile.removeInstalled(existing);
			status = merge(status, removeFixesOf(profile, dir, existing.id, record.files));
			obsolete.removeAll(filesOfOthers(profile, null));
			status = merge(status, delete(dir, obsolete));
		}
		profile.addInstalled(record);
		outcome.type = existing == null ? IActivity.INSTALL : IActivity.UPDATE;
		outcome.infos.add(info(offering, element, record.features, false));
		return status;
	}

	/** Adds (and, for a modify job, removes) features of the installed version. */
	private IStatus modify(AgentJob job, Profile profile, File dir, IOffering offering, Installed existing,
			Outcome outcome) {
		Element element = existing.descriptor;
		File base = RepositoryReopener.reopened(offering, baseOf(offering),
				RepositoryInfo.deserialize(existing.repositoryInfo));
		if (base == null && existing.base != null) {
			base = new File(existing.base);
		}
		Map<String, Element> featureElements = features(element);
		List<String> requested = requestedFeatures(job);
		Set<String> toAdd = new LinkedHashSet<String>();
		Set<String> toRemove = new LinkedHashSet<String>();
		if (requested != null) {
			for (String id : requested) {
				if (featureElements.containsKey(id) && !existing.features.contains(id)) {
					toAdd.add(id);
				}
			}
			if (job.getType() == AgentJobType.MODIFY_JOB) {
				toRemove.addAll(existing.features);
				toRemove.removeAll(requested);
				toRemove.removeAll(requiredFeatures(element));
			}
		}
		Map<String, FileSpec> files = filesOf(element, toAdd);
		for (String path : existing.files) {
			files.remove(path);
		}
		Set<String> laid = new LinkedHashSet<String>();
		IStatus status = lay(dir, base, files.values(), laid, label(offering));
		if (!status.isOK()) {
			return status;
		}
		existing.files.addAll(laid);
		existing.features.addAll(toAdd);
		if (!toRemove.isEmpty()) {
			status = removeFeatures(profile, dir, existing, toRemove);
		}
		existing.languages = profile.getData(Profile.DATA_NL);
		outcome.changed = true;
		outcome.type = IActivity.MODIFY;
		outcome.infos.add(info(offering, element, existing.features, false));
		return status;
	}

	/** Puts back the kept files of an earlier version in place of the installed one. */
	private IStatus rollback(AgentJob job, Profile profile, File dir, IOffering offering, Installed existing, Outcome outcome) {
		File folder = savedFolder(profile.getProfileId(), offering.getIdentity().getId(), String.valueOf(offering.getVersion()));
		Installed saved = readSaved(folder);
		if (saved == null && isInRepositoryAndHistory(profile, offering)) {
			// nothing kept of that version: it is laid again from its repository, as an update would
			IStatus status = installOrUpdate(job, profile, dir, offering, existing, outcome);
			if (outcome.infos.size() > 1) {
				outcome.infos.remove(0);
			}
			outcome.type = IActivity.ROLLBACK;
			return status;
		}
		if (saved == null) {
			return error(NLS.bind(InstallMessages.Install_noSavedVersion, label(offering), String.valueOf(offering.getVersion())));
		}
		if (existing != null && !existing.version.equals(saved.version)) {
			keepForRollback(profile, existing);
		}
		List<FileSpec> specs = new ArrayList<FileSpec>();
		for (String path : saved.files) {
			specs.add(new FileSpec(path, path));
		}
		Installed record = new Installed(TYPE_OFFERING, saved.id, saved.version, saved.descriptor, saved.base);
		record.features.addAll(saved.features);
		record.languages = saved.languages;
		record.repositoryInfo = saved.repositoryInfo;
		record.setModel(offering);
		IStatus status = lay(dir, new File(folder, FILES_FOLDER), specs, record.files, label(offering));
		if (!status.isOK()) {
			return status;
		}
		outcome.changed = true;
		if (existing != null) {
			// the history of a rollback names the version put back only (the history view shows
			// one package for every activity but an update)
			Set<String> obsolete = new LinkedHashSet<String>(existing.files);
			obsolete.removeAll(record.files);
			profile.removeInstalled(existing);
			status = merge(status, removeFixesOf(profile, dir, existing.id, record.files));
			obsolete.removeAll(filesOfOthers(profile, null));
			status = merge(status, delete(dir, obsolete));
		}
		profile.addInstalled(record);
		outcome.type = IActivity.ROLLBACK;
		outcome.infos.add(info(offering, record.descriptor, record.features, false));
		return status;
	}

	private IStatus installFix(Profile profile, File dir, IFix fix, Outcome outcome) {
		Element element = elementOf(fix);
		if (element == null) {
			return error(NLS.bind(InstallMessages.Install_noDescriptor, label(fix)));
		}
		String offeringId = element.getAttribute("offering"); //$NON-NLS-1$
		if (profile.findInstalledOffering(offeringId) == null) {
			return error(NLS.bind(InstallMessages.Install_fixOfferingNotInstalled,
					new Object[] { label(fix), offeringId, profile.getProfileId() }));
		}
		File base = RepositoryReopener.reopened(fix, baseOf(fix));
		Installed old = profile.findInstalled(fix);
		Installed record = new Installed(TYPE_FIX, fix.getIdentity().getId(), String.valueOf(fix.getVersion()),
				XmlFiles.copy(element), base == null ? null : base.getAbsolutePath());
		record.offeringId = offeringId;
		record.repositoryInfo = repositoryInfo(fix, base);
		record.setModel(fix);
		Map<String, FileSpec> files = new LinkedHashMap<String, FileSpec>();
		for (FileSpec spec : fileSpecs(element)) {
			files.put(spec.path, spec);
		}
		IStatus status = lay(dir, base, files.values(), record.files, label(fix));
		if (!status.isOK()) {
			return status;
		}
		if (old != null) {
			profile.removeInstalled(old);
		}
		profile.addInstalled(record);
		outcome.changed = true;
		outcome.type = IActivity.INSTALL;
		outcome.infos.add(info(fix, element, null, true));
		return status;
	}

	// ---- uninstall ----

	private IStatus uninstallJob(AgentJob job, Profile profile, Outcome outcome) {
		IOfferingOrFix target = job.getOfferingOrFix();
		if (agent.isAgentOffering(target) && job.getFeatureIds() == null && !isAgentRemovable()) {
			return error(NLS.bind(InstallMessages.Uninstall_agent, label(target)));
		}
		Installed record = profile.findInstalled(target);
		if (record == null && target instanceof IOffering) {
			record = profile.findInstalledOffering(target.getIdentity().getId());
		}
		if (record == null) {
			return error(NLS.bind(InstallMessages.Uninstall_notInstalled, label(target), profile.getProfileId()));
		}
		if (job.getProfile() != profile) {
			for (Map.Entry<String, String> entry : job.getProfile().getAllData().entrySet()) {
				profile.setData(entry.getKey(), entry.getValue());
			}
		}
		File dir = new File(profile.getInstallLocation());
		IStatus status;
		outcome.changed = true;
		if (record.isFix()) {
			profile.removeInstalled(record);
			Set<String> files = new LinkedHashSet<String>(record.files);
			files.removeAll(filesOfOthers(profile, null));
			status = delete(dir, files);
			outcome.type = IActivity.UNINSTALL;
			outcome.infos.add(info(record));
		} else if (job.getFeatureIds() != null || job.getType() == AgentJobType.MODIFY_JOB) {
			List<String> requested = requestedFeatures(job);
			Set<String> toRemove = new LinkedHashSet<String>();
			if (requested != null) {
				toRemove.addAll(requested);
				toRemove.retainAll(record.features);
			}
			status = removeFeatures(profile, dir, record, toRemove);
			record.languages = profile.getData(Profile.DATA_NL);
			outcome.type = IActivity.MODIFY;
			outcome.infos.add(info(record));
		} else {
			keepForRollback(profile, record);
			profile.removeInstalled(record);
			status = removeFixesOf(profile, dir, record.id, null);
			Set<String> files = new LinkedHashSet<String>(record.files);
			files.removeAll(filesOfOthers(profile, null));
			status = merge(status, delete(dir, files));
			outcome.type = IActivity.UNINSTALL;
			outcome.infos.add(info(record));
		}
		return status;
	}

	/** Removes the features' files that no remaining feature or other record lays down. */
	private static IStatus removeFeatures(Profile profile, File dir, Installed record, Set<String> toRemove) {
		if (toRemove.isEmpty()) {
			return Status.OK_STATUS;
		}
		Set<String> remaining = new LinkedHashSet<String>(record.features);
		remaining.removeAll(toRemove);
		Set<String> files = new LinkedHashSet<String>(filesOf(record.descriptor, toRemove).keySet());
		files.retainAll(record.files);
		files.removeAll(filesOf(record.descriptor, remaining).keySet());
		files.removeAll(filesOfOthers(profile, record));
		IStatus status = delete(dir, files);
		record.files.removeAll(files);
		record.features.removeAll(toRemove);
		return status;
	}

	/** Removes the fixes of the offering: their records, and their files that are not in keep. */
	private static IStatus removeFixesOf(Profile profile, File dir, String offeringId, Set<String> keep) {
		IStatus status = Status.OK_STATUS;
		for (Installed fix : profile.getInstalled()) {
			if (fix.isFix() && offeringId.equals(fix.offeringId)) {
				profile.removeInstalled(fix);
				Set<String> files = new LinkedHashSet<String>(fix.files);
				if (keep != null) {
					files.removeAll(keep);
				}
				files.removeAll(filesOfOthers(profile, null));
				status = merge(status, delete(dir, files));
				log.info(InstallMessages.Log_fixRemoved, fix.id, fix.version, profile.getProfileId());
			}
		}
		return status;
	}

	/** @return the files of every record of the package group but the one given */
	private static Set<String> filesOfOthers(Profile profile, Installed except) {
		Set<String> files = new LinkedHashSet<String>();
		for (Installed record : profile.getInstalled()) {
			if (record != except) {
				files.addAll(record.files);
			}
		}
		return files;
	}

	// ---- versions kept for rollback ----

	/** Whether replaced and removed versions are kept: the preference says so, except in portable mode. */
	private boolean preserve() {
		if (agent.isPortable()) {
			return false;
		}
		ICicPreferenceConstants.PreferenceTag tag = ICicPreferenceConstants.PRESERVE_DOWNLOADED_ARTIFACTS;
		try {
			return CicPreferenceManager.getInstance().getBoolean(tag);
		} catch (RuntimeException e) {
			// no preference service (outside the platform): the default applies
		} catch (LinkageError e) {
			// no preference service (outside the platform): the default applies
		}
		return Boolean.parseBoolean(tag.defaultValue());
	}

	static File savedFolder(String profileId, String offeringId, String version) {
		return new File(new File(new File(ProfileStore.getDataLocation(), SAVED_FOLDER), ProfileStore.encode(profileId)),
				ProfileStore.encode(offeringId) + '_' + ProfileStore.encode(version));
	}

	/** Copies the record's files and descriptor into the saved folder, when the preference allows. */
	private void keepForRollback(Profile profile, Installed record) {
		if (!preserve() || record.isFix()) {
			return;
		}
		File folder = savedFolder(profile.getProfileId(), record.id, record.version);
		File files = new File(folder, FILES_FOLDER);
		File dir = new File(profile.getInstallLocation());
		try {
			for (String path : record.files) {
				File source = new File(dir, path);
				if (source.isFile()) {
					File target = new File(files, path);
					target.getParentFile().mkdirs();
					Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			Document doc = XmlFiles.newDocument();
			doc.appendChild(record.toXml(doc));
			XmlFiles.write(doc, new File(folder, RECORD_FILE));
			log.info(InstallMessages.Log_versionKept, record.id, record.version, folder.getAbsolutePath());
		} catch (IOException e) {
			log.warning(InstallMessages.Log_versionNotKept, record.id, record.version, e.getMessage());
		}
	}

	/** @return the kept version of the folder, or null */
	private static Installed readSaved(File folder) {
		File file = new File(folder, RECORD_FILE);
		if (!file.isFile()) {
			return null;
		}
		try {
			return Installed.fromXml(XmlFiles.parse(file).getDocumentElement());
		} catch (IOException e) {
			log.warning(InstallMessages.Profile_fileUnreadable, file.getAbsolutePath(), e.getMessage());
			return null;
		}
	}

	/** @return the kept versions of the offering in the package group, each read once */
	static List<IOffering> getSavedOfferings(Profile profile, String offeringId) {
		List<IOffering> result = new ArrayList<IOffering>();
		File[] folders = new File(new File(ProfileStore.getDataLocation(), SAVED_FOLDER),
				ProfileStore.encode(profile.getProfileId())).listFiles();
		if (folders == null) {
			return result;
		}
		Arrays.sort(folders);
		String prefix = ProfileStore.encode(offeringId) + '_';
		for (File folder : folders) {
			if (!folder.getName().startsWith(prefix)) {
				continue;
			}
			IOffering offering = savedOffering(folder);
			if (offering != null && offeringId.equals(offering.getIdentity().getId())) {
				result.add(offering);
			}
		}
		return result;
	}

	private static IOffering savedOffering(File folder) {
		File file = new File(folder, RECORD_FILE);
		synchronized (savedModels) {
			Object[] cached = savedModels.get(file.getAbsolutePath());
			if (cached != null && ((Long) cached[0]).longValue() == file.lastModified()) {
				return (IOffering) cached[1];
			}
			Installed saved = readSaved(folder);
			if (saved == null || saved.isFix()) {
				return null;
			}
			IOfferingOrFix model;
			try {
				model = saved.getModel();
			} catch (RuntimeException e) {
				log.warning(InstallMessages.Profile_fileUnreadable, file.getAbsolutePath(), e.toString());
				return null;
			}
			if (!(model instanceof IOffering)) {
				return null;
			}
			savedModels.put(file.getAbsolutePath(), new Object[] { Long.valueOf(file.lastModified()), model });
			return (IOffering) model;
		}
	}

	/** @return the record of the kept version the offering was read from (getSavedOfferings), or null */
	private static Installed savedRecordOf(IOffering offering) {
		String path = null;
		synchronized (savedModels) {
			for (Map.Entry<String, Object[]> entry : savedModels.entrySet()) {
				if (entry.getValue()[1] == offering) {
					path = entry.getKey();
					break;
				}
			}
		}
		return path == null ? null : readSaved(new File(path).getParentFile());
	}

	/**
	 * @return the versions of the offering the package group's history names (laid or removed by an
	 *         activity), but those in except, as found in the repositories; oldest first
	 */
	static List<IOffering> getEarlierOfferingsFromRepositories(Profile profile, String offeringId, Set<String> except) {
		List<IOffering> result = new ArrayList<IOffering>();
		Set<String> versions = historyVersions(profile, offeringId);
		versions.removeAll(except);
		if (versions.isEmpty()) {
			return result;
		}
		List<IOffering> available;
		try {
			available = com.ibm.cic.common.core.repository.RepositorySearch.getAllOfferings(Agent.getInstance().getRepositoryGroup(),
					null);
		} catch (RuntimeException e) {
			log.warning(e);
			return result;
		} catch (LinkageError e) {
			// no preference service (outside the platform): no repositories to look in
			return result;
		}
		for (IOffering offering : available) {
			if (offering.getIdentity() != null && offeringId.equals(offering.getIdentity().getId())
					&& versions.remove(String.valueOf(offering.getVersion()))) {
				result.add(offering);
			}
		}
		return result;
	}

	/** @return the versions of the offering that activities of the package group's history name */
	private static Set<String> historyVersions(Profile profile, String offeringId) {
		Set<String> versions = new LinkedHashSet<String>();
		for (java.util.Iterator profiles = Agent.getInstance().getHistoryStore().getAllProfileInfos(); profiles.hasNext();) {
			com.ibm.cic.agent.internal.core.history.IProfileInfo info = (com.ibm.cic.agent.internal.core.history.IProfileInfo) profiles
					.next();
			if (!profile.getProfileId().equals(info.getProfileIdentity().getProfileId())) {
				continue;
			}
			for (java.util.Iterator activities = info.getHistory().getActivities(); activities.hasNext();) {
				IActivity activity = (IActivity) activities.next();
				for (IOfferingInfo offering : activity.getAllOfferingArray()) {
					boolean fix = offering instanceof HistoryStore.OfferingInfo && ((HistoryStore.OfferingInfo) offering).isFix();
					if (!fix && offeringId.equals(offering.getOfferingIdentity().getId())
							&& offering.getOfferingVersion() != null) {
						versions.add(String.valueOf(offering.getOfferingVersion()));
					}
				}
			}
		}
		return versions;
	}

	/** Whether an earlier version can be laid again from its repository: the group's history names it and its descriptor and files can be had. */
	static boolean isInRepositoryAndHistory(Profile profile, IOffering offering) {
		return profile != null && offering != null && offering.getIdentity() != null && elementOf(offering) != null
				&& baseOf(offering) != null
				&& historyVersions(profile, offering.getIdentity().getId()).contains(String.valueOf(offering.getVersion()));
	}

	static boolean isSaved(Profile profile, IOffering offering) {
		return offering != null && offering.getIdentity() != null && new File(savedFolder(profile.getProfileId(),
				offering.getIdentity().getId(), String.valueOf(offering.getVersion())), RECORD_FILE).isFile();
	}

	// ---- the descriptors: features and files ----

	static Element elementOf(IOfferingOrFix offeringOrFix) {
		if (offeringOrFix == null) {
			return null;
		}
		try {
			return ModelReader.element(offeringOrFix);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static File baseOf(IOfferingOrFix offeringOrFix) {
		try {
			return ModelReader.base(offeringOrFix);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** @return the feature elements of the offering element by id, in document order */
	static Map<String, Element> features(Element offering) {
		Map<String, Element> result = new LinkedHashMap<String, Element>();
		if (offering == null) {
			return result;
		}
		NodeList list = offering.getElementsByTagName("feature"); //$NON-NLS-1$
		for (int i = 0; i < list.getLength(); i++) {
			Element feature = (Element) list.item(i);
			if (feature.getAttribute("id").length() > 0) { //$NON-NLS-1$
				result.put(feature.getAttribute("id"), feature); //$NON-NLS-1$
			}
		}
		return result;
	}

	/** @return the features installed when none are chosen: the required ones and those selected by default */
	static List<String> defaultFeatures(Element offering) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, Element> entry : features(offering).entrySet()) {
			Element feature = entry.getValue();
			if ("true".equals(feature.getAttribute("required")) || !"false".equals(feature.getAttribute("selected"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				result.add(entry.getKey());
			}
		}
		return result;
	}

	static List<String> requiredFeatures(Element offering) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, Element> entry : features(offering).entrySet()) {
			if ("true".equals(entry.getValue().getAttribute("required"))) { //$NON-NLS-1$ //$NON-NLS-2$
				result.add(entry.getKey());
			}
		}
		return result;
	}

	/** @return the &lt;file path source&gt; children of the element */
	static List<FileSpec> fileSpecs(Element parent) {
		List<FileSpec> result = new ArrayList<FileSpec>();
		for (Element file : XmlFiles.children(parent, "file")) { //$NON-NLS-1$
			String path = file.getAttribute("path").replace('\\', '/'); //$NON-NLS-1$
			String source = file.getAttribute("source"); //$NON-NLS-1$
			int disk = 1;
			try {
				disk = file.getAttribute("disk").length() > 0 ? Integer.parseInt(file.getAttribute("disk").trim()) : 1; //$NON-NLS-1$ //$NON-NLS-2$
			} catch (NumberFormatException e) {
				// a disk that is not a number: the file is looked for with the others
			}
			if (path.length() > 0) {
				result.add(new FileSpec(path, source.length() > 0 ? source : path, disk));
			}
		}
		return result;
	}

	/** @return the files the features lay down, by path, in order */
	static Map<String, FileSpec> filesOf(Element offering, Collection<String> featureIds) {
		Map<String, FileSpec> result = new LinkedHashMap<String, FileSpec>();
		Map<String, Element> features = features(offering);
		for (String id : featureIds) {
			Element feature = features.get(id);
			if (feature != null) {
				for (FileSpec spec : fileSpecs(feature)) {
					result.put(spec.path, spec);
				}
			}
		}
		return result;
	}

	/**
	 * @return the feature ids the job names: its selected features, else its modify feature ids
	 *         ("-" giving none); null when it names none
	 */
	static List<String> requestedFeatures(AgentJob job) {
		List<String> ids = featureIds(job.getFeatures());
		if (!ids.isEmpty()) {
			return ids;
		}
		String featureIds = job.getFeatureIds();
		if (featureIds == null) {
			return null;
		}
		for (String id : featureIds.split(",")) { //$NON-NLS-1$
			id = id.trim();
			if (id.length() > 0 && !"-".equals(id)) { //$NON-NLS-1$
				ids.add(id);
			}
		}
		return ids;
	}

	private static List<String> featureIds(Collection<IFeature> features) {
		List<String> ids = new ArrayList<String>();
		if (features != null) {
			for (IFeature feature : features) {
				if (feature != null && feature.getIdentity() != null) {
					ids.add(feature.getIdentity().getId());
				}
			}
		}
		return ids;
	}

	// ---- sizes and artifacts ----

	/** @return the files a job lays down with their source folder (index 0: File base, 1: specs) */
	private Object[] filesToLay(AgentJob job) {
		IOfferingOrFix target = job.getOfferingOrFix();
		if (target == null || job.getType() == AgentJobType.UNINSTALL_JOB) {
			return null;
		}
		if (target instanceof IFix) {
			return new Object[] { baseOf(target), fileSpecs(elementOf(target) == null ? XmlFiles.newDocument().createElement("fix") //$NON-NLS-1$
					: elementOf(target)) };
		}
		Profile profile = job.getProfile() == null ? null : ProfileStore.getProfile(job.getProfile().getProfileId());
		Installed existing = profile == null ? null : profile.findInstalledOffering(target.getIdentity().getId());
		if (job.getType() == AgentJobType.ROLLBACK_JOB && profile != null && isSaved(profile, (IOffering) target)) {
			File folder = savedFolder(profile.getProfileId(), target.getIdentity().getId(), String.valueOf(target.getVersion()));
			Installed saved = readSaved(folder);
			List<FileSpec> specs = new ArrayList<FileSpec>();
			if (saved != null) {
				for (String path : saved.files) {
					specs.add(new FileSpec(path, path));
				}
			}
			return new Object[] { new File(folder, FILES_FOLDER), specs };
		}
		Element element = elementOf(target);
		if (element == null) {
			return null;
		}
		List<String> requested = requestedFeatures(job);
		Set<String> features = new LinkedHashSet<String>();
		if (requested != null) {
			features.addAll(requested);
		} else if (existing != null) {
			features.addAll(existing.features);
		}
		if (features.isEmpty() && requested == null) {
			features.addAll(defaultFeatures(element));
		}
		if (existing != null && existing.version.equals(String.valueOf(target.getVersion()))) {
			features.removeAll(existing.features);
		} else {
			features.addAll(requiredFeatures(element));
		}
		return new Object[] { baseOf(target), new ArrayList<FileSpec>(filesOf(element, features).values()) };
	}

	/** Adds the size of the files the jobs lay down (read from their sources) to the profile size. */
	@SuppressWarnings("unchecked")
	void getSizeInfo(AgentJob[] jobs, com.ibm.cic.common.downloads.SizeInfo profileSize, IProgressMonitor monitor) {
		if (jobs == null || agent.isSkipInstall()) {
			return;
		}
		SubMonitor progress = SubMonitor.convert(monitor, jobs.length);
		for (AgentJob job : jobs) {
			Object[] files = filesToLay(job);
			if (files != null) {
				long total = 0;
				for (FileSpec spec : (List<FileSpec>) files[1]) {
					long size = sourceSize(DiskSets.located((File) files[0], spec.disk), spec.source);
					if (size > 0) {
						total += size;
					}
				}
				if (profileSize != null) {
					profileSize.add(new com.ibm.cic.common.downloads.SizeInfo(total, total));
				}
			}
			progress.worked(1);
		}
	}

	/** @return the source files of the jobs, by repository; a missing source adds an ERROR to the status */
	@SuppressWarnings("unchecked")
	Agent.IAssignedArtifacts collect(com.ibm.cic.common.core.utils.CicMultiStatus[] status, AgentJob[] jobs,
			IProgressMonitor monitor) {
		final Map<IRepository, List<Object>> byRepository = new LinkedHashMap<IRepository, List<Object>>();
		SubMonitor progress = SubMonitor.convert(monitor, jobs == null ? 0 : jobs.length);
		if (jobs != null) {
			for (AgentJob job : jobs) {
				Object[] files = filesToLay(job);
				IRepository repository = job.getOfferingOrFix() == null ? null : job.getOfferingOrFix().getRepository();
				if (files != null) {
					for (FileSpec spec : (List<FileSpec>) files[1]) {
						// a file on a disk not inserted yet, or of a repository that is gone, is read (and
						// asked for) when it is laid down
						boolean later = DiskSets.located((File) files[0], spec.disk) == null
								|| (files[0] != null && !((File) files[0]).exists());
						final long size = later ? 0 : sourceSize(DiskSets.located((File) files[0], spec.disk), spec.source);
						if (size < 0) {
							if (status != null && status.length > 0 && status[0] != null) {
								status[0].add(error(NLS.bind(InstallMessages.Install_sourceMissing,
										new Object[] { spec.source, label(job.getOfferingOrFix()), String.valueOf(files[0]) })));
							}
							continue;
						}
						if (repository != null) {
							List<Object> artifacts = byRepository.get(repository);
							if (artifacts == null) {
								artifacts = new ArrayList<Object>();
								byRepository.put(repository, artifacts);
							}
							artifacts.add(new SourceArtifact(spec.source, size));
						}
					}
				}
				progress.worked(1);
			}
		}
		return new Agent.IAssignedArtifacts() {
			public Collection getRepositories() {
				return new ArrayList<IRepository>(byRepository.keySet());
			}

			public Collection getAssignedArtifacts(IRepository repository) {
				List<Object> artifacts = byRepository.get(repository);
				return artifacts == null ? new ArrayList<Object>() : new ArrayList<Object>(artifacts);
			}
		};
	}

	/** A source file of a repository that a job reads. */
	private static final class SourceArtifact implements com.ibm.cic.common.core.model.adapterdata.IArtifact,
			com.ibm.cic.common.core.model.adapterdata.IArtifact.IContentInfo {
		private final String source;
		private final long size;

		SourceArtifact(String source, long size) {
			this.source = source;
			this.size = size;
		}

		public IContentInfo getContentInfo() {
			return this;
		}

		public com.ibm.cic.common.downloads.SizeInfo getSizeInfo() {
			return new com.ibm.cic.common.downloads.SizeInfo(size, size);
		}

		@Override
		public String toString() {
			return source;
		}
	}

	// ---- files ----

	/** @return the file of the path inside the folder, or null when the path leads out of it */
	static File target(File dir, String path) {
		File root = dir.getAbsoluteFile().toPath().normalize().toFile();
		File file = new File(root, path).toPath().normalize().toFile();
		return file.toPath().startsWith(root.toPath()) && !file.equals(root) ? file : null;
	}

	/**
	 * Copies the sources into the folder. On a failure the files this call created are deleted
	 * again, those it replaced get their previous content back, and the ERROR names the file.
	 */
	private static IStatus lay(File dir, File base, Collection<FileSpec> specs, Set<String> laid, String what) {
		List<File> created = new ArrayList<File>();
		Map<File, byte[]> replaced = new LinkedHashMap<File, byte[]>();
		for (FileSpec spec : specs) {
			File target = target(dir, spec.path);
			IStatus problem = null;
			File from = base;
			if (target != null && spec.disk > 1) {
				try {
					from = DiskSets.locate(base, spec.disk);
				} catch (CoreException e) {
					problem = e.getStatus();
				}
			}
			if (problem == null && spec.disk <= 1) {
				from = Downloads.redirect(from, spec.source); // the download of the source, while there is one
			}
			if (problem == null && target == null) {
				problem = error(NLS.bind(InstallMessages.Install_badPath, spec.path, what));
			} else if (problem == null && sourceSize(from, spec.source) < 0) {
				problem = error(NLS.bind(InstallMessages.Install_sourceMissing, new Object[] { spec.source, what, String.valueOf(from) }));
			} else if (problem == null) {
				boolean existed = target.exists();
				try {
					if (target.isFile()) {
						replaced.put(target, Files.readAllBytes(target.toPath()));
					}
					copy(from, spec.source, target);
					if (!existed) {
						created.add(target);
					}
					laid.add(spec.path);
				} catch (IOException e) {
					problem = error(NLS.bind(InstallMessages.Install_fileNotWritten, target.getAbsolutePath(), e.toString()), e);
				}
			}
			if (problem != null) {
				for (File file : created) {
					file.delete();
					prune(file.getParentFile(), dir);
				}
				for (Map.Entry<File, byte[]> entry : replaced.entrySet()) {
					try {
						Files.write(entry.getKey().toPath(), entry.getValue());
					} catch (IOException e) {
						problem = merge(problem, error(NLS.bind(InstallMessages.Install_fileNotWritten,
								entry.getKey().getAbsolutePath(), e.toString()), e));
					}
				}
				return problem;
			}
		}
		return Status.OK_STATUS;
	}

	static void copy(File base, String source, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException(NLS.bind(InstallMessages.Install_folderNotCreated, parent.getAbsolutePath()));
		}
		if (base.isDirectory()) {
			Files.copy(new File(base, source).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		try (ZipFile zip = new ZipFile(base)) {
			ZipEntry entry = zip.getEntry(source);
			if (entry == null) {
				throw new FileNotFoundException(base.getAbsolutePath() + "!/" + source); //$NON-NLS-1$
			}
			try (InputStream in = zip.getInputStream(entry)) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** @return the size of the source (a file of the folder, or an entry of the zip or jar), or -1 when there is none */
	static long sourceSize(File base, String source) {
		if (base == null || source == null) {
			return -1;
		}
		if (base.isDirectory()) {
			File file = new File(base, source);
			return file.isFile() ? file.length() : -1;
		}
		if (base.isFile()) {
			try (ZipFile zip = new ZipFile(base)) {
				ZipEntry entry = zip.getEntry(source);
				return entry == null || entry.isDirectory() ? -1 : Math.max(entry.getSize(), 0);
			} catch (IOException e) {
				return -1;
			}
		}
		return -1;
	}

	/** Deletes the files and the folders they leave empty; an ERROR names the files that stay. */
	private static IStatus delete(File dir, Collection<String> paths) {
		List<String> kept = new ArrayList<String>();
		for (String path : paths) {
			File file = target(dir, path);
			if (file == null || !file.exists()) {
				continue;
			}
			if (file.delete()) {
				prune(file.getParentFile(), dir);
			} else {
				kept.add(file.getAbsolutePath());
			}
		}
		if (kept.isEmpty()) {
			return Status.OK_STATUS;
		}
		return error(NLS.bind(InstallMessages.Install_fileNotDeleted, String.join(", ", kept))); //$NON-NLS-1$
	}

	/**
	 * Deletes the folder when it is empty, then its parents while they are empty, up to and including
	 * stop; with no stop, only the folder itself.
	 */
	static void prune(File folder, File stop) {
		File limit = stop == null ? null : stop.getAbsoluteFile();
		File f = folder == null ? null : folder.getAbsoluteFile();
		while (f != null && (limit == null || f.toPath().startsWith(limit.toPath()))) {
			String[] names = f.list();
			if (names == null || names.length > 0 || !f.delete()) {
				return;
			}
			if (limit == null || f.equals(limit)) {
				return;
			}
			f = f.getParentFile();
		}
	}

	// ---- events, statuses, history entries ----

	private void fireSession(boolean install, boolean before, final AgentJob[] jobs) {
		fire(install, before, () -> new IAgentEventManager.AgentSessionEvent(jobs),
				AgentEventManager::fireBeforeInstallSession, AgentEventManager::fireAfterInstallSession,
				AgentEventManager::fireBeforeUninstallSession, AgentEventManager::fireAfterUninstallSession);
	}

	private void fireJob(boolean install, boolean before, final AgentJob job) {
		fire(install, before, () -> new IAgentEventManager.AgentJobEvent(job),
				AgentEventManager::fireBeforeInstallOfferingOrFix, AgentEventManager::fireAfterInstallOfferingOrFix,
				AgentEventManager::fireBeforeUninstallOfferingOrFix, AgentEventManager::fireAfterUninstallOfferingOrFix);
	}

	/** Fires the event made by newEvent through the one of the four methods that fits install and before, logging what it throws. */
	private <E> void fire(boolean install, boolean before, Supplier<E> newEvent, BiConsumer<AgentEventManager, E> beforeInstall,
			BiConsumer<AgentEventManager, E> afterInstall, BiConsumer<AgentEventManager, E> beforeUninstall,
			BiConsumer<AgentEventManager, E> afterUninstall) {
		IAgentEventManager manager = agent.getEventManager();
		if (!(manager instanceof AgentEventManager)) {
			return;
		}
		AgentEventManager events = (AgentEventManager) manager;
		E event = newEvent.get();
		BiConsumer<AgentEventManager, E> method;
		if (install) {
			method = before ? beforeInstall : afterInstall;
		} else {
			method = before ? beforeUninstall : afterUninstall;
		}
		try {
			method.accept(events, event);
		} catch (RuntimeException e) {
			log.warning(e);
		}
	}

	/** @return the serialized info of the repository the offering comes from (its folder when it has none) */
	private static String repositoryInfo(IOfferingOrFix offeringOrFix, File base) {
		IRepository repository = offeringOrFix.getRepository();
		IRepositoryInfo info = repository == null ? null : repository.getRepositoryInfo();
		if (info instanceof RepositoryInfo) {
			return ((RepositoryInfo) info).serialize();
		}
		String location = repository != null && repository.getLocationStr() != null ? repository.getLocationStr()
				: base == null ? null : base.getAbsolutePath();
		return new RepositoryInfo(info == null ? null : info.getName(), null, null,
				location == null ? null : new CicFileLocation(location), null).serialize();
	}

	/** @return the repository info recorded for the installed offering or fix, or null */
	static String getRepositoryInfo(Profile profile, IOfferingOrFix offeringOrFix) {
		Installed record = profile == null ? null : profile.findInstalled(offeringOrFix);
		if (record == null) {
			return null;
		}
		if (record.repositoryInfo != null) {
			return record.repositoryInfo;
		}
		return new RepositoryInfo(null, null, null, record.base == null ? null : new CicFileLocation(record.base), null).serialize();
	}

	private static IOfferingInfo info(Installed record) {
		IOfferingOrFix model = null;
		try {
			model = record.getModel();
		} catch (RuntimeException e) {
			// the descriptor's attributes are used
		}
		return info(model, record.descriptor, record.isFix() ? null : record.features, record.isFix());
	}

	/** @return the history entry of the offering or fix with the features (their names from the descriptor) */
	private static IOfferingInfo info(IOfferingOrFix model, Element element, Collection<String> featureIds, boolean fix) {
		String id = model != null && model.getIdentity() != null ? model.getIdentity().getId()
				: element != null ? element.getAttribute("id") : "?"; //$NON-NLS-1$ //$NON-NLS-2$
		String name = model != null && model.getName() != null ? model.getName()
				: element != null ? element.getAttribute("name") : null; //$NON-NLS-1$
		Version version = model != null ? model.getVersion() : null;
		if (version == null && element != null) {
			try {
				version = Version.parseVersion(element.getAttribute("version")); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				// none
			}
		}
		Information information = model != null ? model.getInformation() : null;
		if (information == null) {
			information = new Information(name, version == null ? null : version.toString(), null);
		}
		List<IFeatureInfo> features = new ArrayList<IFeatureInfo>();
		if (featureIds != null) {
			Map<String, Element> elements = features(element);
			for (String featureId : featureIds) {
				Element feature = elements.get(featureId);
				String featureName = feature == null ? featureId : feature.getAttribute("name"); //$NON-NLS-1$
				boolean visible = feature == null || !"false".equals(feature.getAttribute("visible")); //$NON-NLS-1$ //$NON-NLS-2$
				features.add(new HistoryStore.FeatureInfo(featureId, featureName, visible));
			}
		}
		return new HistoryStore.OfferingInfo(new SimpleIdentity(id), name, version, information.getVersion(), information,
				fix, features);
	}

	static String label(IOfferingOrFix offeringOrFix) {
		if (offeringOrFix == null) {
			return "?"; //$NON-NLS-1$
		}
		String name = offeringOrFix.getName();
		if (name == null || name.length() == 0) {
			name = offeringOrFix.getIdentity() == null ? "?" : offeringOrFix.getIdentity().getId(); //$NON-NLS-1$
		}
		return offeringOrFix.getVersion() == null ? name : name + ' ' + offeringOrFix.getVersion();
	}

	static IStatus error(String message) {
		return new Status(IStatus.ERROR, Agent.PI_AGENT, message);
	}

	static IStatus error(String message, Throwable exception) {
		return new Status(IStatus.ERROR, Agent.PI_AGENT, message, exception);
	}

	/** @return the two statuses as one: the first when the second is OK, else both in a multi-status */
	static IStatus merge(IStatus first, IStatus second) {
		if (second == null || second.isOK()) {
			return first;
		}
		if (first == null || first.isOK()) {
			return second;
		}
		MultiStatus result = new MultiStatus(Agent.PI_AGENT, 0, first.getMessage(), null);
		result.add(first);
		result.add(second);
		return result;
	}

	/** @return OK when every status is OK, the one status that is not, or a multi-status of those that are not */
	static IStatus combine(List<IStatus> statuses, String message) {
		List<IStatus> problems = new ArrayList<IStatus>();
		for (IStatus status : statuses) {
			if (!status.isOK()) {
				problems.add(status);
			}
		}
		if (problems.isEmpty()) {
			return Status.OK_STATUS;
		}
		if (problems.size() == 1) {
			return problems.get(0);
		}
		return new MultiStatus(Agent.PI_AGENT, 0, problems.toArray(new IStatus[problems.size()]), message, null);
	}

	// ---- purging ----

	/** The files kept for rollback, which can be deleted to free space. */
	static Agent.IPurgeableFiles savedFiles() {
		final File folder = new File(ProfileStore.getDataLocation(), SAVED_FOLDER);
		final long size = size(folder);
		return new Agent.IPurgeableFiles() {
			public long getTotalSize() {
				return size(folder);
			}

			public IStatus purgeFiles(IProgressMonitor monitor) {
				IStatus status = deleteTree(folder);
				synchronized (savedModels) {
					savedModels.clear();
				}
				if (status.isOK()) {
					log.info(InstallMessages.Log_savedPurged, folder.getAbsolutePath(), Long.valueOf(size));
				}
				return status;
			}
		};
	}

	static long size(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}

	/** Deletes the file or folder with all it holds; an ERROR names what stays. */
	static IStatus deleteTree(File file) {
		List<String> kept = new ArrayList<String>();
		deleteTree(file, kept);
		if (kept.isEmpty()) {
			return Status.OK_STATUS;
		}
		return error(NLS.bind(InstallMessages.Install_fileNotDeleted, String.join(", ", kept))); //$NON-NLS-1$
	}

	private static void deleteTree(File file, List<String> kept) {
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				deleteTree(child, kept);
			}
		}
		if (file.exists() && !file.delete()) {
			kept.add(file.getAbsolutePath());
		}
	}

	static void forgetSaved() {
		synchronized (savedModels) {
			savedModels.clear();
		}
	}

	/** For the map keys of installed features. */
	static Set<String> installedFeatureIds(Profile profile, IOffering offering) {
		Installed record = profile == null ? null : profile.findInstalled(offering);
		if (record == null && offering != null) {
			// a kept version (as listed for rollback): the features it had
			record = savedRecordOf(offering);
		}
		if (record == null && profile != null && offering != null && offering.getIdentity() != null) {
			record = profile.findInstalledOffering(offering.getIdentity().getId());
		}
		return record == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(record.features);
	}
	// ---- checks ----

	/**
	 * Checks what can be checked before the jobs run: each job has a package group with a usable
	 * install location, a rollback has its kept version, a fix has its offering installed.
	 */
	/** Whether an install or update job of the batch puts the offering into the package group. */
	private static boolean installedByBatch(AgentJob[] jobs, String offeringId, Profile profile) {
		for (AgentJob job : jobs) {
			if (job != null && job.getOffering() != null && job.getProfile() != null
					&& (job.getType() == AgentJobType.INSTALL_JOB || job.getType() == AgentJobType.UPDATE_JOB)
					&& offeringId.equals(job.getOffering().getIdentity().getId())
					&& profile.getProfileId().equals(job.getProfile().getProfileId())) {
				return true;
			}
		}
		return false;
	}

	IStatus checkInstall(AgentJob[] jobs) {
		List<IStatus> problems = new ArrayList<IStatus>();
		if (jobs != null) {
			for (AgentJob job : jobs) {
				if (job == null || job.getType() == AgentJobType.UNINSTALL_JOB) {
					continue;
				}
				IOfferingOrFix target = job.getOfferingOrFix();
				Profile profile = job.getProfile();
				if (profile == null || target == null) {
					problems.add(error(NLS.bind(InstallMessages.Install_noProfile, label(target))));
					continue;
				}
				IStatus location = AgentUtil.checkInstallLocation(profile.getInstallLocation());
				if (!location.isOK()) {
					problems.add(location);
				}
				IStatus entitlement = InstallChecks.checkEntitlement(job);
				if (!entitlement.isOK()) {
					problems.add(entitlement);
				}
				Profile stored = AgentProfiles.stored(profile);
				if (job.getType() == AgentJobType.ROLLBACK_JOB && !isSaved(stored, job.getOffering())
						&& !isInRepositoryAndHistory(stored, job.getOffering())) {
					problems.add(error(NLS.bind(InstallMessages.Install_noSavedVersion, label(target),
							String.valueOf(target.getVersion()))));
				}
				if (target instanceof IFix) {
					Element element = elementOf(target);
					String offeringId = element == null ? null : element.getAttribute("offering"); //$NON-NLS-1$
					if (offeringId != null && stored.findInstalledOffering(offeringId) == null
							&& !installedByBatch(jobs, offeringId, profile)) {
						problems.add(error(NLS.bind(InstallMessages.Install_fixOfferingNotInstalled,
								new Object[] { label(target), offeringId, profile.getProfileId() })));
					}
				}
			}
		}
		return combine(problems, InstallMessages.Install_problems);
	}

	/**
	 * Checks that each job uninstalls something installed, and that none uninstalls the agent itself.
	 */
	/**
	 * Whether the agent's own offering may be uninstalled: only while no other package group (but the
	 * licence one) is stored, as the uninstall page has it.
	 */
	private boolean isAgentRemovable() {
		return agent.getSortedProductProfiles(false).length == 0;
	}

	IStatus checkUninstall(AgentJob[] jobs) {
		List<IStatus> problems = new ArrayList<IStatus>();
		if (jobs != null) {
			for (AgentJob job : jobs) {
				if (job == null) {
					continue;
				}
				IOfferingOrFix target = job.getOfferingOrFix();
				if (agent.isAgentOffering(target) && job.getFeatureIds() == null && !isAgentRemovable()) {
					problems.add(error(NLS.bind(InstallMessages.Uninstall_agent, label(target))));
					continue;
				}
				Profile profile = job.getProfile() == null ? null : ProfileStore.getProfile(job.getProfile().getProfileId());
				if (target == null || profile == null || (profile.findInstalled(target) == null
						&& (target instanceof IFix || profile.findInstalledOffering(target.getIdentity().getId()) == null))) {
					problems.add(error(NLS.bind(InstallMessages.Uninstall_notInstalled, label(target),
							job.getProfile() == null ? "?" : job.getProfile().getProfileId()))); //$NON-NLS-1$
				}
			}
		}
		return combine(problems, InstallMessages.Uninstall_problems);
	}

	// ---- purge and restart ----

	/**
	 * Deletes what the engine keeps in the data location: package groups, history, kept versions
	 * and the logs of earlier runs (the log of this run stays).
	 */
	IStatus purgeAgentData() {
		File data = ProfileStore.getDataLocation();
		List<IStatus> results = new ArrayList<IStatus>();
		results.add(deleteTree(ProfileStore.getFolder()));
		results.add(deleteTree(new File(data, SAVED_FOLDER)));
		results.add(deleteTree(HistoryStore.getHistoryFile()));
		File current = LogManager.getDefaultLogFile();
		File[] logs = new File(data, LogManager.LOGS_FOLDER).listFiles();
		if (logs != null) {
			for (File file : logs) {
				if (!file.equals(current)) {
					results.add(deleteTree(file));
				}
			}
		}
		ProfileStore.reset();
		forgetSaved();
		IStatus status = combine(results, InstallMessages.Purge_problems);
		if (status.isOK()) {
			log.info(InstallMessages.Log_dataPurged, data.getAbsolutePath());
		} else {
			log.status(status);
		}
		return status;
	}

	/** Deletes the engine's data and, unless they are to be kept, the agent preferences. */
	IStatus purgeAll(boolean preservePreferences) {
		IStatus status = purgeAgentData();
		if (!preservePreferences) {
			try {
				org.eclipse.core.runtime.preferences.IEclipsePreferences node = new com.ibm.cic.common.core.internal.preferences.UserContext()
						.getNode(Agent.PI_AGENT);
				node.clear();
				node.flush();
			} catch (org.osgi.service.prefs.BackingStoreException e) {
				status = merge(status, error(NLS.bind(InstallMessages.Purge_preferences, e.getMessage()), e));
			} catch (RuntimeException e) {
				status = merge(status, error(NLS.bind(InstallMessages.Purge_preferences, e.toString()), e));
			}
		}
		return status;
	}

	/** The stand-in restarts nothing: it records the request in the log. */
	void restart(Profile profile) {
		if (profile == null) {
			return;
		}
		log.note(InstallMessages.Log_restartRequested, profile.getProfileId(), String.valueOf(profile.getInstallLocation()));
		profile.setRestartNeeded(false);
	}
}
