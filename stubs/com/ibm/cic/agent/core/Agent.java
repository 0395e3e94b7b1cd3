/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The agent: one instance per run. It holds the run's modes (record, skip install, validating, clean and
 * temporary), the event manager, the user-feedback provider and the agent preferences, and runs the jobs
 * (install, update, modify, rollback, uninstall; AgentInstaller) from its repository group on the profiles,
 * history, saved files and licence settings it keeps in the agent data location.
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.core.history.HistoryStore;
import com.ibm.cic.agent.internal.ui.wizards.UpdateOfferingJob;
import com.ibm.cic.common.core.internal.preferences.UserContext;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.CicCommonSettings.AccessRightsMode;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.licensing.common.util.LicensePolicyData;

public class Agent implements IAgent {

	/** The id of the agent: its offering id and the node of its preferences. */
	public static final String PI_AGENT = "com.ibm.cic.agent"; //$NON-NLS-1$

	/** The selector ids of the bundles that handle offering dependencies. */
	public static final String[] DEPENDENCY_HANDLER_SELECTOR_IDS = new String[] { "dependencyHandler" }; //$NON-NLS-1$

	/** Command-line switch of a portable agent, which keeps its data beside its install. */
	private static final String SWITCH_PORTABLE = "-portable"; //$NON-NLS-1$
	/** Command-line switch of an agent that serves its UI through the web platform. */
	private static final String SWITCH_SERVER_MODE = "-serverMode"; //$NON-NLS-1$

	private static Agent instance;

	private IAgentEventManager eventManager;
	private UserFeedbackProvider userFeedbackProvider;
	private IEclipsePreferences agentPreferences;
	private IRepositoryGroup repositoryGroup;
	private Map totalSizeMap;
	private HistoryStore historyStore;
	private String recordFile;
	/** The jobs recorded in this run (record mode). */
	private ResponseFileRecorder recorder = new ResponseFileRecorder();
	private boolean skipInstall;
	private boolean validating;
	private boolean cleanMode;
	private boolean temporaryMode;

	/** The files the engine could delete to free space (downloaded or saved for rollback). */
	public static interface IPurgeableFiles {
		long getTotalSize();

		IStatus purgeFiles(IProgressMonitor monitor);
	}

	/** The artifacts collected for a set of jobs, by the repository they come from. */
	public static interface IAssignedArtifacts {
		Collection getRepositories();

		Collection getAssignedArtifacts(IRepository repository);
	}

	/** A wizard that can disable its cancel button while the agent runs a step that must not stop. */
	public static interface IDisableCancel {
		/** Disables cancel and returns the previous state, to hand to {@link #restoreCancel(Object)}. */
		Object disableCancel();

		void restoreCancel(Object data);
	}

	/**
	 * Sets a repository group as the agent's group for a while; {@link #restorePreviousAgentGroup()}
	 * puts the previous group back.
	 */
	public static class SetRestoreExternalAgentGroup {
		private final Agent agent;
		private final IRepositoryGroup previousGroup;

		public SetRestoreExternalAgentGroup(Agent agent, IRepositoryGroup group) {
			this.agent = agent;
			this.previousGroup = agent.repositoryGroup;
			agent.repositoryGroup = group;
		}

		public void restorePreviousAgentGroup() {
			agent.repositoryGroup = previousGroup;
		}
	}

	protected Agent() {
	}

	public static synchronized Agent getInstance() {
		if (instance == null) {
			instance = new Agent();
		}
		return instance;
	}

	public static String getBundleId() {
		return PI_AGENT;
	}

	public static Logger getLogger() {
		return Logger.getGlobalLogger();
	}

	/**
	 * Checks that the user may run the agent in the access mode asked for: admin mode needs an
	 * administrator (root outside Windows). Any other mode is open to every user.
	 */
	public static IStatus getAccessRightsStatus() {
		AccessRightsMode mode = CicCommonSettings.getAccessRightsMode();
		if (mode != null && mode.isAdminMode() && !CicCommonSettings.isWindows()) {
			String user = System.getProperty("user.name"); //$NON-NLS-1$
			if (!"root".equals(user)) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, PI_AGENT, NLS.bind(Messages.Agent_adminRightsRequired, mode, user));
			}
		}
		return Status.OK_STATUS;
	}

	/** Whether the offering is an extension: it names the capability it provides. */
	public static boolean isExtensionOffering(IOffering offering) {
		String capability = com.ibm.cic.common.core.model.utils.OfferingProperty.getProvidesExtensionCapability(offering);
		return capability != null && capability.trim().length() > 0;
	}

	// ---- the run: start, stop, modes, preferences ----

	/** Starts the agent. It loads nothing ahead: profiles and repositories are read when asked for. */
	public IStatus start() {
		return Status.OK_STATUS;
	}

	public void stop() {
		userFeedbackProvider = null;
	}

	/** Reads the agent preferences: the user's node of the agent, falling back to the defaults. */
	public void initializeAgentPreferences() {
		agentPreferences = new UserContext().getNode(getBundleId());
	}

	private String getPreference(String key) {
		if (agentPreferences == null) {
			initializeAgentPreferences();
		}
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(getBundleId());
		return Platform.getPreferencesService().get(key, null, new IEclipsePreferences[] { agentPreferences, defaults });
	}

	/** Whether the agent looks for a newer version of itself; the search-for-updates preference says. */
	public boolean searchForAgentUpdate() {
		return Boolean.valueOf(getPreference(ICicPreferenceConstants.SEARCH_FOR_UPDATES.key())).booleanValue();
	}

	public IAgentEventManager getEventManager() {
		return eventManager;
	}

	public void setEventManager(IAgentEventManager eventManager) {
		this.eventManager = eventManager;
	}

	/** Sets who answers the agent's questions while it works; returns the previous one. */
	public synchronized UserFeedbackProvider setUserFeedbackProvider(UserFeedbackProvider provider) {
		UserFeedbackProvider old = userFeedbackProvider;
		userFeedbackProvider = provider;
		return old;
	}

	public void setCleanTemporaryMode(boolean clean, boolean temporary) {
		this.cleanMode = clean;
		this.temporaryMode = temporary;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	/**
	 * Records the jobs of this run into the given response file instead of only running them. The
	 * file must be writable: its folder must exist or be creatable. A new file starts a new record;
	 * null ends record mode.
	 */
	public IStatus setRecordMode(String file) {
		recorder = new ResponseFileRecorder();
		if (file == null) {
			recordFile = null;
			return Status.OK_STATUS;
		}
		File f = new File(file).getAbsoluteFile();
		File dir = f.getParentFile();
		if ((f.exists() && !f.canWrite()) || dir == null || (!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite()) {
			return new Status(IStatus.ERROR, PI_AGENT, NLS.bind(Messages.Agent_recordFileNotWritable, file));
		}
		recordFile = f.getPath();
		return Status.OK_STATUS;
	}

	public boolean isRecordMode() {
		return recordFile != null;
	}

	public void setSkipInstall(boolean skipInstall) {
		this.skipInstall = skipInstall;
	}

	public boolean isSkipInstall() {
		return skipInstall;
	}

	public boolean isPortable() {
		return CmdLine.CL.containsCommand(SWITCH_PORTABLE);
	}

	public boolean isServerMode() {
		return CmdLine.CL.containsCommand(SWITCH_SERVER_MODE);
	}

	public void setTotalSizeMap(Map sizeMap) {
		this.totalSizeMap = sizeMap;
	}

	public Map getTotalSizeMap() {
		return totalSizeMap;
	}

	public IStatus purgeAll(boolean preservePreferences) {
		return new AgentInstaller(this).purgeAll(preservePreferences);
	}

	public IStatus purgeAgentData() {
		return new AgentInstaller(this).purgeAgentData();
	}

	/** Writes the input file of the run (its path) to the log. */
	public void logInputFile(IInput input) {
		File file = input instanceof com.ibm.cic.agent.core.internal.headless.ResponseInput
				? ((com.ibm.cic.agent.core.internal.headless.ResponseInput) input).getFile() : null;
		getLogger().info(com.ibm.cic.agent.core.internal.response.Messages.Input_logged, String.valueOf(file));
	}

	/**
	 * Goes back to the running agent after a wizard that may have prepared an agent update is
	 * left; preparing an update (AgentUpdates) changes nothing in the running agent, so there is
	 * nothing to undo.
	 */
	public IStatus restoreOriginalIM() {
		return Status.OK_STATUS;
	}

	public void restart(Profile profile) {
		new AgentInstaller(this).restart(profile);
	}

	// ---- repositories ----

	public boolean isRepositoryGroupSet() {
		return repositoryGroup != null;
	}

	/**
	 * The group the agent searches: the repositories of the Repositories preference (opened on
	 * first use, see RepositoryGroup.loadPreferredRepositories), or a group set for a while.
	 */
	public IRepositoryGroup getRepositoryGroup() {
		if (repositoryGroup == null) {
			com.ibm.cic.common.core.repository.RepositoryGroup group = com.ibm.cic.common.core.repository.RepositoryGroup
					.getDefault();
			group.loadPreferredRepositories(null);
			repositoryGroup = group;
		}
		return repositoryGroup;
	}

	/** Drops the repository group, so that the next use builds it again from the preferences. */
	public void resetRepositoryGroup() {
		repositoryGroup = null;
	}

	/**
	 * The outcome of opening the repositories of the Repositories preference: OK, a WARNING or
	 * ERROR naming those that could not be opened, or CANCEL. With load, the preference is read
	 * again first (repositories that failed are tried again); a group set for a while is not
	 * reloaded and has nothing to report.
	 */
	public IStatus getRepositoryGroupStatus(boolean load, IProgressMonitor monitor) {
		com.ibm.cic.common.core.repository.RepositoryGroup preferred = com.ibm.cic.common.core.repository.RepositoryGroup
				.getDefault();
		if (repositoryGroup == null) {
			preferred.loadPreferredRepositories(monitor);
			repositoryGroup = preferred;
		} else if (load && repositoryGroup == preferred) {
			preferred.loadPreferredRepositories(monitor);
		}
		if (repositoryGroup instanceof com.ibm.cic.common.core.repository.RepositoryGroup)
			return ((com.ibm.cic.common.core.repository.RepositoryGroup) repositoryGroup).getLoadStatus();
		return Status.OK_STATUS;
	}

	/**
	 * Connects to the entitlement (Passport Advantage) service. Its sign-in cannot be reached from
	 * this agent and always refuses: the refusal is logged, and there is no repository of the service.
	 *
	 * @return the repository of the service, or null when the connection failed
	 */
	public IRepository connectToPassportAdvantage(IProgressMonitor monitor, boolean force) {
		getLogger().statusNotOK(com.ibm.cic.common.core.pa.internal.EntitlementService.signIn(monitor));
		return null;
	}

	/**
	 * Forgets the connection to the entitlement service, so that the next use connects again. The
	 * service refuses every sign-in, so no connection is ever kept and there is nothing to drop.
	 */
	public void resetPassportAdvantageRepository() {
	}

	/**
	 * Adds the entitlement service's repository to the repositories the agent uses, or removes it.
	 * Adding connects to the service, which refuses (the refusal is logged), so nothing is added.
	 */
	public void addOrRemovePPA(boolean add) {
		if (add) {
			connectToPassportAdvantage(null, true);
		} else {
			resetPassportAdvantageRepository();
		}
	}

	// ---- profiles and what is installed ----

	public Profile[] getProfiles() {
		return AgentProfiles.toArray(ProfileStore.getProfiles());
	}

	public Profile[] getVisibleProfiles() {
		return AgentProfiles.getVisibleProfiles();
	}

	public Profile[] getSortedProductProfiles(boolean includeAgentProfile) {
		return AgentProfiles.getSortedProductProfiles(includeAgentProfile);
	}

	public Profile getProfile(String profileId) {
		return ProfileStore.getProfile(profileId);
	}

	public Profile getAgentProfile() {
		return AgentProfiles.getAgentProfile();
	}

	public Profile getNonNullAgentProfile() {
		Profile profile = AgentProfiles.getAgentProfile();
		return profile != null ? profile : AgentUtil.makeNewIMProfileForJob(null);
	}

	public Profile[] getRecommendedProfiles(IOffering[] offerings, Map profileStatusMap, IProgressMonitor monitor)
			throws CoreException {
		return InstallChecks.getRecommendedProfiles(offerings, profileStatusMap);
	}

	public void deleteProfile(Profile profile) {
		ProfileStore.delete(profile);
	}

	public IStatus initializeNewProfile(Profile profile) {
		return AgentProfiles.initializeNewProfile(profile);
	}

	public IStatus qualifyNewProfile(Profile profile) {
		return AgentProfiles.qualifyNewProfile(profile);
	}

	public boolean isAgentOfferingHidden() {
		return AgentProfiles.getAgentOffering() == null;
	}

	public IOffering[] getInstalledOfferings(Profile profile) {
		return AgentProfiles.getInstalledOfferings(profile);
	}

	/** The installed versions of the offering with this id. */
	public IOffering[] getInstalledOfferings(Profile profile, IIdentity offeringId) {
		return AgentProfiles.getInstalledOfferings(profile, offeringId);
	}

	public IOffering getInstalledOffering(Profile profile, IIdentity offeringId) {
		return AgentProfiles.getInstalledOffering(profile, offeringId);
	}

	public IOffering findInstalledOffering(Profile profile, IIdentity offeringId) {
		return AgentProfiles.findInstalledOffering(profile, offeringId);
	}

	public IFix[] getInstalledFixes(Profile profile) {
		return AgentProfiles.getInstalledFixes(profile, null);
	}

	public IFix[] getInstalledFixes(Profile profile, IOffering offering) {
		return AgentProfiles.getInstalledFixes(profile, offering);
	}

	public Set getInstalledFeatures(Profile profile, IOffering offering) {
		return AgentProfiles.getInstalledFeatures(profile, offering);
	}

	public String getInstalledOfferingRepInfo(Profile profile, IOfferingOrFix offeringOrFix) {
		return AgentProfiles.getInstalledOfferingRepInfo(profile, offeringOrFix);
	}

	public IOffering getAgentOffering() {
		return AgentProfiles.getAgentOffering();
	}

	/** Whether this is the agent's own offering: its id is the agent's id. */
	public boolean isAgentOffering(IOfferingOrFix offeringOrFix) {
		return offeringOrFix instanceof IOffering && offeringOrFix.getIdentity() != null
				&& PI_AGENT.equals(offeringOrFix.getIdentity().getId());
	}

	public HistoryStore getHistoryStore() {
		if (historyStore == null) {
			historyStore = new HistoryStore();
		}
		return historyStore;
	}

	// ---- looking for offerings and fixes ----

	/**
	 * The fixes of the repository group for the offering: with onlyApplicable those whose offering
	 * version range holds the offering's version, otherwise every fix that names the offering.
	 */
	public IFix[] findFixes(boolean onlyApplicable, IOffering offering, IProgressMonitor monitor) {
		List<IFix> fixes = com.ibm.cic.common.core.repository.RepositorySearch.findFixes(getRepositoryGroup(),
				offering, onlyApplicable, monitor);
		return fixes.toArray(new IFix[fixes.size()]);
	}

	public List<IFix> findFixes(boolean onlyApplicable, IOffering offering, SubProgressMonitor monitor) {
		return com.ibm.cic.common.core.repository.RepositorySearch.findFixes(getRepositoryGroup(), offering,
				onlyApplicable, monitor);
	}

	public List<IFix> findFixes(boolean onlyApplicable, IOffering offering, SubMonitor monitor) {
		return com.ibm.cic.common.core.repository.RepositorySearch.findFixes(getRepositoryGroup(), offering,
				onlyApplicable, monitor);
	}

	public List<IFix> findFixes(IOffering offering, IProgressMonitor monitor) {
		return com.ibm.cic.common.core.repository.RepositorySearch.findFixes(getRepositoryGroup(), offering, true,
				monitor);
	}

	/**
	 * The fixes of the repository group; with onlyApplicable only those that apply to an offering
	 * of the group or to an offering installed in a package group.
	 */
	public Collection<IFix> findAllFixes(boolean onlyApplicable, IProgressMonitor monitor) {
		List<IOffering> offerings = null;
		if (onlyApplicable) {
			offerings = com.ibm.cic.common.core.repository.RepositorySearch.getAllOfferings(getRepositoryGroup(), null);
			Profile[] profiles = getProfiles();
			for (int i = 0; i < profiles.length; i++) {
				offerings.addAll(java.util.Arrays.asList(getInstalledOfferings(profiles[i])));
			}
		}
		return com.ibm.cic.common.core.repository.RepositorySearch.findAllFixes(getRepositoryGroup(), offerings,
				monitor);
	}

	/**
	 * The fixes for the offering installed in the package group; a fix applies to an offering
	 * version whatever package group holds it, so this is {@link #findFixes(boolean, IOffering, IProgressMonitor)}.
	 */
	public List<IFix> findFixesForProfile(boolean onlyApplicable, IOffering offering, IProgressMonitor monitor,
			Profile profile) {
		return com.ibm.cic.common.core.repository.RepositorySearch.findFixes(getRepositoryGroup(), offering,
				onlyApplicable, monitor);
	}

	/**
	 * The other versions of the installed offering in the repository group (same id), lowest
	 * first: with onlyApplicable only the higher versions.
	 */
	public IOffering[] findUpdates(boolean onlyApplicable, Profile profile, IOffering offering, IProgressMonitor monitor) {
		List<IOffering> updates = com.ibm.cic.common.core.repository.RepositorySearch.findUpdates(getRepositoryGroup(),
				offering, onlyApplicable, monitor);
		return updates.toArray(new IOffering[updates.size()]);
	}

	/**
	 * For each offering installed in the package group, its recommended update: the highest
	 * higher version that is available and not an expired beta. Keys are the offerings'
	 * identities. Higher versions left out add a WARNING to status.
	 */
	public Map getRecommendedUpdates(Profile profile, CicMultiStatus status, IProgressMonitor monitor) {
		Map result = new java.util.HashMap();
		IOffering[] installed = getInstalledOfferings(profile);
		SubMonitor sub = SubMonitor.convert(monitor, installed.length);
		for (int i = 0; i < installed.length; i++) {
			IOffering update = com.ibm.cic.common.core.repository.RepositorySearch.getRecommendedUpdate(
					com.ibm.cic.common.core.repository.RepositorySearch.findUpdates(getRepositoryGroup(), installed[i],
							true, sub.newChild(1)), status);
			if (update != null)
				result.put(installed[i].getIdentity(), update);
		}
		return result;
	}

	/**
	 * The recommended fixes for the offering that can be installed (available, not an expired
	 * beta); recommended fixes left out add a WARNING to status.
	 */
	public List<IFix> getRecommendedFixes(IOffering offering, CicMultiStatus status, IProgressMonitor monitor) {
		return com.ibm.cic.common.core.repository.RepositorySearch.getRecommendedFixes(
				com.ibm.cic.common.core.repository.RepositorySearch.findFixes(getRepositoryGroup(), offering, true,
						monitor), status);
	}

	/**
	 * The features an update installs unless others are picked: the installed version's features
	 * the new version still has, its required features, and its new features selected by default.
	 */
	public IFeature[] getDefaultFeatures(UpdateOfferingJob job) {
		return AgentUpdates.getDefaultFeatures(this, job);
	}

	public boolean isRollbackAllowed(Profile profile, IOffering offering) {
		return AgentProfiles.isRollbackAllowed(profile, offering);
	}

	// ---- checks ----

	/** OK, or an ERROR if the offering or fix is a beta whose expiry date ("beta.expires") is past or unreadable. */
	public IStatus checkBetaRequirement(IOfferingOrFix offeringOrFix) {
		return com.ibm.cic.common.core.repository.UnavailableUtils.checkBetaRequirement(offeringOrFix);
	}

	/**
	 * OK, or an ERROR when the agent's version (its installed offering's, else the running
	 * program's) is outside the agent versions the offering or fix works with ("offering.agentTolerance").
	 */
	public IStatus checkAgentRequirement(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		return AgentUpdates.checkAgentRequirement(offeringOrFix, showInternalVersion);
	}

	public IStatus checkWebUISupported(IOfferingOrFix offeringOrFix) {
		return InstallChecks.checkWebUISupported(offeringOrFix);
	}

	public IStatus checkInstall(AgentJob[] jobs, IProgressMonitor monitor) {
		return new AgentInstaller(this).checkInstall(jobs);
	}

	public IStatus checkUninstall(AgentJob[] jobs, IProgressMonitor monitor) {
		return new AgentInstaller(this).checkUninstall(jobs);
	}

	/** An ERROR for each package group of the jobs whose install location no longer exists. */
	public IStatus checkForModifyWithMissingInstallLocation(AgentJob[] jobs) {
		return AgentUpdates.checkForModifyWithMissingInstallLocation(jobs);
	}

	public IStatus computeAllFeaturesInterdependencies(Profile profile, IOffering offering, IProgressMonitor monitor) {
		return InstallChecks.computeAllFeaturesInterdependencies(profile, offering);
	}

	public IStatus checkOfferingFeatureInterdependencies(List jobs, IProgressMonitor monitor) {
		return InstallChecks.checkOfferingFeatureInterdependencies(jobs);
	}

	// ---- preparing offerings and their bundles ----

	/**
	 * Prepares (loads) the offering's extensions of the given category. An offering's whole
	 * descriptor is read when its repository opens, so this checks that the repository can still
	 * be read (see RepositoryUtils.resolve).
	 */
	public IStatus prepare(IOfferingOrFix offeringOrFix, ExtensionCategory category, IProgressMonitor monitor) {
		return com.ibm.cic.common.core.repository.RepositoryUtils.resolve(offeringOrFix, monitor);
	}

	/** Prepares (loads) the offering's extensions of the named kinds, such as "OfferingBranding"; as above. */
	public IStatus prepare(IOfferingOrFix offeringOrFix, String[] extensionKinds, IProgressMonitor monitor) {
		return com.ibm.cic.common.core.repository.RepositoryUtils.resolve(offeringOrFix, monitor);
	}

	/** Makes sure the full content of the offering or fix can be had (see RepositoryUtils.resolve). */
	public IStatus resolve(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		return com.ibm.cic.common.core.repository.RepositoryUtils.resolve(offeringOrFix, monitor);
	}

	public IStatus unprepare(AgentJob[] jobs, IProgressMonitor monitor) {
		return InstallChecks.unprepare(jobs);
	}

	/** The pre-check bundles the offering or fix names in its "offering.precheckBundles" property. */
	public ISelectionExpression.ISelectedByBundle[] getPrecheckBundles(IOfferingOrFix offeringOrFix) {
		return com.ibm.cic.common.core.model.utils.OfferingUtil.getPrecheckBundles(offeringOrFix);
	}

	public IStatus evaluateOfferingBundles(ISelectionExpression[] bundles, AgentJob job, boolean prepare) {
		return InstallChecks.evaluateOfferingBundles(bundles, job);
	}

	public IStatus prepareAgentBundles(IOfferingOrFix offeringOrFix, ISelectionExpression.ISelectedByBundle[] bundles,
			IProgressMonitor monitor) {
		return InstallChecks.prepareAgentBundles(offeringOrFix, bundles);
	}

	public IStatus prepareAgentBundles(IOfferingOrFix offeringOrFix, String[] bundleIds, String[] selectorIds,
			IProgressMonitor monitor) {
		return InstallChecks.prepareAgentBundles(offeringOrFix, bundleIds);
	}

	/**
	 * Unloads the agent bundles loaded for offerings. The stand-in loads no offering bundles
	 * (prepareAgentBundles does not), so there is nothing to unload.
	 */
	public IStatus unloadAgentBundles(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/** Unloads the agent bundles loaded for the offering or fix; none are loaded in the stand-in. */
	public IStatus unloadAgentBundles(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus unloadAgentBundles(IOfferingOrFix offeringOrFix, String[] bundleIds, String[] selectorIds,
			IProgressMonitor monitor) {
		return InstallChecks.unloadAgentBundles(offeringOrFix);
	}

	// ---- sizes, files, licences ----

	public MaxInstallSizeInfo getSizeInfo(AgentJob[] jobs, IProgressMonitor monitor) {
		SizeInfo profileSize = new SizeInfo();
		MaxInstallSizeInfo cacheSize = new MaxInstallSizeInfo();
		getSizeInfo(jobs, profileSize, cacheSize, monitor);
		MaxInstallSizeInfo total = new MaxInstallSizeInfo(profileSize);
		total.add(cacheSize);
		return total;
	}

	public void getSizeInfo(AgentJob[] jobs, SizeInfo profileSize, MaxInstallSizeInfo cacheSize, IProgressMonitor monitor) {
		// files go straight from the repository into the install location: nothing is cached
		new AgentInstaller(this).getSizeInfo(jobs, profileSize, monitor);
	}

	public IAssignedArtifacts collect(CicMultiStatus[] status, AgentJob[] jobs, IProgressMonitor monitor) {
		return new AgentInstaller(this).collect(status, jobs, monitor);
	}

	public IPurgeableFiles determinePurgeableFiles(IProgressMonitor monitor) throws CoreException {
		return AgentInstaller.savedFiles();
	}

	public IStatus determinePurgeableFiles(IProgressMonitor monitor, IPurgeableFiles[] result) {
		if (result != null && result.length > 0) {
			result[0] = AgentInstaller.savedFiles();
		}
		return Status.OK_STATUS;
	}

	/** @return the licence policy file: licensing/policy.xml in the agent data location */
	public File getLicensePolicyFile() {
		return new File(new File(CicCommonSettings.getApplicationDataLocation(), "licensing"), "policy.xml"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Writes the licence policy file (format: LicensePolicyFormat). */
	public void setLicenseSettings(LicensePolicyData policyData) throws java.io.IOException {
		com.ibm.cic.licensing.common.util.LicensePolicyFormat.write(policyData, getLicensePolicyFile());
		getLogger().info("Licence settings written to {0}.", getLicensePolicyFile().getAbsolutePath()); //$NON-NLS-1$
	}

	// ---- the jobs ----

	/**
	 * Downloads the files the jobs lay down (Downloads), installs from the downloads and deletes
	 * them; after a failure or cancel the provider is asked whether to keep them.
	 */
	public IStatus install(AgentJob[] jobs, IAssignedArtifacts artifacts, UserFeedbackProvider provider,
			IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 10);
		Downloads downloads = new Downloads();
		IStatus status = isSkipInstall() || jobs == null ? Status.OK_STATUS : downloads.fetch(jobs, progress.split(3));
		if (status.isOK()) {
			status = new AgentInstaller(this).install(jobs, progress.split(7));
		}
		downloads.finish(status, provider);
		return record(jobs, status);
	}

	public IStatus install(AgentJob[] jobs, IProgressMonitor monitor) {
		return record(jobs, new AgentInstaller(this).install(jobs, monitor));
	}

	public IStatus uninstall(AgentJob[] jobs, IAssignedArtifacts artifacts, UserFeedbackProvider provider,
			IProgressMonitor monitor) {
		return record(jobs, new AgentInstaller(this).uninstall(jobs, false, monitor));
	}

	public IStatus uninstall(AgentJob[] jobs, boolean force, IProgressMonitor monitor) {
		return record(jobs, new AgentInstaller(this).uninstall(jobs, force, monitor));
	}

	/**
	 * In record mode (-record), writes the response file of the jobs run so far in this run once
	 * the jobs ended without error or cancel (ResponseFileRecorder); a file that cannot be written
	 * adds an ERROR to the status.
	 */
	private IStatus record(AgentJob[] jobs, IStatus status) {
		if (recordFile == null || status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return status;
		}
		IStatus written = recorder.record(jobs, new File(recordFile));
		if (written.isOK()) {
			return status;
		}
		MultiStatus result = new MultiStatus(PI_AGENT, 0, new IStatus[] { status, written }, written.getMessage(), null);
		return result;
	}

	/** An update job of the agent offering in the agent package group. */
	public UpdateOfferingJob createAgentUpdateOfferingJob(IOffering offering) {
		return AgentUpdates.createAgentUpdateJob(this, offering);
	}

	/**
	 * Checks that the update offering is a newer agent whose content can be had and that it can
	 * be installed in the agent package group.
	 */
	public IStatus prepareAgentUpdate(IOffering installedOffering, IOffering updateOffering, IProgressMonitor monitor) {
		return AgentUpdates.prepareAgentUpdate(this, AgentUpdates.createAgentUpdateJob(this, updateOffering), monitor);
	}

	public IStatus prepareAgentUpdate(UpdateOfferingJob job, IProgressMonitor monitor) {
		return AgentUpdates.prepareAgentUpdate(this, job, monitor);
	}

	/**
	 * Records the new agent version: installs the agent offering in the agent package group. The
	 * running program cannot replace itself; the new version counts from then on.
	 */
	public IStatus updateAgent(UpdateOfferingJob job, IProgressMonitor monitor) {
		return AgentUpdates.updateAgent(this, job, monitor);
	}
}
