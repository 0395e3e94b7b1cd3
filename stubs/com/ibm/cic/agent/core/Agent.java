/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The agent: one instance per run. It holds the run's modes (record, skip install, validating, clean and
 * temporary), the event manager, the user-feedback provider and the agent preferences; the work of the
 * jobs themselves (profiles, repositories, install, update, uninstall, history, licences) is not done yet.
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

	public static boolean isExtensionOffering(IOffering offering) {
		throw new UnsupportedOperationException("Agent.isExtensionOffering"); //$NON-NLS-1$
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
	 * file must be writable: its folder must exist or be creatable.
	 */
	public IStatus setRecordMode(String file) {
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
		throw new UnsupportedOperationException("Agent.purgeAll"); //$NON-NLS-1$
	}

	public IStatus purgeAgentData() {
		throw new UnsupportedOperationException("Agent.purgeAgentData"); //$NON-NLS-1$
	}

	public void logInputFile(IInput input) {
		throw new UnsupportedOperationException("Agent.logInputFile"); //$NON-NLS-1$
	}

	public IStatus restoreOriginalIM() {
		throw new UnsupportedOperationException("Agent.restoreOriginalIM"); //$NON-NLS-1$
	}

	public void restart(Profile profile) {
		throw new UnsupportedOperationException("Agent.restart"); //$NON-NLS-1$
	}

	// ---- repositories ----

	public boolean isRepositoryGroupSet() {
		return repositoryGroup != null;
	}

	public IRepositoryGroup getRepositoryGroup() {
		if (repositoryGroup == null) {
			throw new UnsupportedOperationException("Agent.getRepositoryGroup"); //$NON-NLS-1$
		}
		return repositoryGroup;
	}

	/** Drops the repository group, so that the next use builds it again from the preferences. */
	public void resetRepositoryGroup() {
		repositoryGroup = null;
	}

	public IStatus getRepositoryGroupStatus(boolean load, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.getRepositoryGroupStatus"); //$NON-NLS-1$
	}

	public IRepository connectToPassportAdvantage(IProgressMonitor monitor, boolean force) {
		throw new UnsupportedOperationException("Agent.connectToPassportAdvantage"); //$NON-NLS-1$
	}

	public void resetPassportAdvantageRepository() {
		throw new UnsupportedOperationException("Agent.resetPassportAdvantageRepository"); //$NON-NLS-1$
	}

	public void addOrRemovePPA(boolean add) {
		throw new UnsupportedOperationException("Agent.addOrRemovePPA"); //$NON-NLS-1$
	}

	// ---- profiles and what is installed ----

	public Profile[] getProfiles() {
		throw new UnsupportedOperationException("Agent.getProfiles"); //$NON-NLS-1$
	}

	public Profile[] getVisibleProfiles() {
		throw new UnsupportedOperationException("Agent.getVisibleProfiles"); //$NON-NLS-1$
	}

	public Profile[] getSortedProductProfiles(boolean includeAgentProfile) {
		throw new UnsupportedOperationException("Agent.getSortedProductProfiles"); //$NON-NLS-1$
	}

	public Profile getProfile(String profileId) {
		throw new UnsupportedOperationException("Agent.getProfile"); //$NON-NLS-1$
	}

	public Profile getAgentProfile() {
		throw new UnsupportedOperationException("Agent.getAgentProfile"); //$NON-NLS-1$
	}

	public Profile getNonNullAgentProfile() {
		throw new UnsupportedOperationException("Agent.getNonNullAgentProfile"); //$NON-NLS-1$
	}

	public Profile[] getRecommendedProfiles(IOffering[] offerings, Map profileStatusMap, IProgressMonitor monitor)
			throws CoreException {
		throw new UnsupportedOperationException("Agent.getRecommendedProfiles"); //$NON-NLS-1$
	}

	public void deleteProfile(Profile profile) {
		throw new UnsupportedOperationException("Agent.deleteProfile"); //$NON-NLS-1$
	}

	public IStatus initializeNewProfile(Profile profile) {
		throw new UnsupportedOperationException("Agent.initializeNewProfile"); //$NON-NLS-1$
	}

	public IStatus qualifyNewProfile(Profile profile) {
		throw new UnsupportedOperationException("Agent.qualifyNewProfile"); //$NON-NLS-1$
	}

	public boolean isAgentOfferingHidden() {
		throw new UnsupportedOperationException("Agent.isAgentOfferingHidden"); //$NON-NLS-1$
	}

	public IOffering[] getInstalledOfferings(Profile profile) {
		throw new UnsupportedOperationException("Agent.getInstalledOfferings"); //$NON-NLS-1$
	}

	/** The installed versions of the offering with this id. */
	public IOffering[] getInstalledOfferings(Profile profile, IIdentity offeringId) {
		throw new UnsupportedOperationException("Agent.getInstalledOfferings"); //$NON-NLS-1$
	}

	public IOffering getInstalledOffering(Profile profile, IIdentity offeringId) {
		throw new UnsupportedOperationException("Agent.getInstalledOffering"); //$NON-NLS-1$
	}

	public IOffering findInstalledOffering(Profile profile, IIdentity offeringId) {
		throw new UnsupportedOperationException("Agent.findInstalledOffering"); //$NON-NLS-1$
	}

	public IFix[] getInstalledFixes(Profile profile) {
		throw new UnsupportedOperationException("Agent.getInstalledFixes"); //$NON-NLS-1$
	}

	public IFix[] getInstalledFixes(Profile profile, IOffering offering) {
		throw new UnsupportedOperationException("Agent.getInstalledFixes"); //$NON-NLS-1$
	}

	public Set getInstalledFeatures(Profile profile, IOffering offering) {
		throw new UnsupportedOperationException("Agent.getInstalledFeatures"); //$NON-NLS-1$
	}

	public String getInstalledOfferingRepInfo(Profile profile, IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("Agent.getInstalledOfferingRepInfo"); //$NON-NLS-1$
	}

	public IOffering getAgentOffering() {
		throw new UnsupportedOperationException("Agent.getAgentOffering"); //$NON-NLS-1$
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

	public IFix[] findFixes(boolean onlyApplicable, IOffering offering, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.findFixes"); //$NON-NLS-1$
	}

	public List<IFix> findFixes(boolean onlyApplicable, IOffering offering, SubProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.findFixes"); //$NON-NLS-1$
	}

	public List<IFix> findFixes(boolean onlyApplicable, IOffering offering, SubMonitor monitor) {
		throw new UnsupportedOperationException("Agent.findFixes"); //$NON-NLS-1$
	}

	public List<IFix> findFixes(IOffering offering, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.findFixes"); //$NON-NLS-1$
	}

	public Collection<IFix> findAllFixes(boolean onlyApplicable, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.findAllFixes"); //$NON-NLS-1$
	}

	public List<IFix> findFixesForProfile(boolean onlyApplicable, IOffering offering, IProgressMonitor monitor,
			Profile profile) {
		throw new UnsupportedOperationException("Agent.findFixesForProfile"); //$NON-NLS-1$
	}

	public IOffering[] findUpdates(boolean onlyApplicable, Profile profile, IOffering offering, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.findUpdates"); //$NON-NLS-1$
	}

	public Map getRecommendedUpdates(Profile profile, CicMultiStatus status, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.getRecommendedUpdates"); //$NON-NLS-1$
	}

	public List<IFix> getRecommendedFixes(IOffering offering, CicMultiStatus status, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.getRecommendedFixes"); //$NON-NLS-1$
	}

	public IFeature[] getDefaultFeatures(UpdateOfferingJob job) {
		throw new UnsupportedOperationException("Agent.getDefaultFeatures"); //$NON-NLS-1$
	}

	public boolean isRollbackAllowed(Profile profile, IOffering offering) {
		throw new UnsupportedOperationException("Agent.isRollbackAllowed"); //$NON-NLS-1$
	}

	// ---- checks ----

	public IStatus checkBetaRequirement(IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("Agent.checkBetaRequirement"); //$NON-NLS-1$
	}

	public IStatus checkAgentRequirement(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		throw new UnsupportedOperationException("Agent.checkAgentRequirement"); //$NON-NLS-1$
	}

	public IStatus checkWebUISupported(IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("Agent.checkWebUISupported"); //$NON-NLS-1$
	}

	public IStatus checkInstall(AgentJob[] jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.checkInstall"); //$NON-NLS-1$
	}

	public IStatus checkUninstall(AgentJob[] jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.checkUninstall"); //$NON-NLS-1$
	}

	public IStatus checkForModifyWithMissingInstallLocation(AgentJob[] jobs) {
		throw new UnsupportedOperationException("Agent.checkForModifyWithMissingInstallLocation"); //$NON-NLS-1$
	}

	public IStatus computeAllFeaturesInterdependencies(Profile profile, IOffering offering, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.computeAllFeaturesInterdependencies"); //$NON-NLS-1$
	}

	public IStatus checkOfferingFeatureInterdependencies(List jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.checkOfferingFeatureInterdependencies"); //$NON-NLS-1$
	}

	// ---- preparing offerings and their bundles ----

	/** Prepares (loads) the offering's extensions of the given category. */
	public IStatus prepare(IOfferingOrFix offeringOrFix, ExtensionCategory category, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.prepare"); //$NON-NLS-1$
	}

	/** Prepares (loads) the offering's extensions of the named kinds, such as "OfferingBranding". */
	public IStatus prepare(IOfferingOrFix offeringOrFix, String[] extensionKinds, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.prepare"); //$NON-NLS-1$
	}

	public IStatus resolve(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.resolve"); //$NON-NLS-1$
	}

	public IStatus unprepare(AgentJob[] jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.unprepare"); //$NON-NLS-1$
	}

	public ISelectionExpression.ISelectedByBundle[] getPrecheckBundles(IOfferingOrFix offeringOrFix) {
		throw new UnsupportedOperationException("Agent.getPrecheckBundles"); //$NON-NLS-1$
	}

	public IStatus evaluateOfferingBundles(ISelectionExpression[] bundles, AgentJob job, boolean prepare) {
		throw new UnsupportedOperationException("Agent.evaluateOfferingBundles"); //$NON-NLS-1$
	}

	public IStatus prepareAgentBundles(IOfferingOrFix offeringOrFix, ISelectionExpression.ISelectedByBundle[] bundles,
			IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.prepareAgentBundles"); //$NON-NLS-1$
	}

	public IStatus prepareAgentBundles(IOfferingOrFix offeringOrFix, String[] bundleIds, String[] selectorIds,
			IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.prepareAgentBundles"); //$NON-NLS-1$
	}

	public IStatus unloadAgentBundles(IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.unloadAgentBundles"); //$NON-NLS-1$
	}

	public IStatus unloadAgentBundles(IOfferingOrFix offeringOrFix, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.unloadAgentBundles"); //$NON-NLS-1$
	}

	public IStatus unloadAgentBundles(IOfferingOrFix offeringOrFix, String[] bundleIds, String[] selectorIds,
			IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.unloadAgentBundles"); //$NON-NLS-1$
	}

	// ---- sizes, files, licences ----

	public MaxInstallSizeInfo getSizeInfo(AgentJob[] jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.getSizeInfo"); //$NON-NLS-1$
	}

	public void getSizeInfo(AgentJob[] jobs, SizeInfo profileSize, MaxInstallSizeInfo cacheSize, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.getSizeInfo"); //$NON-NLS-1$
	}

	public IAssignedArtifacts collect(CicMultiStatus[] status, AgentJob[] jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.collect"); //$NON-NLS-1$
	}

	public IPurgeableFiles determinePurgeableFiles(IProgressMonitor monitor) throws CoreException {
		throw new UnsupportedOperationException("Agent.determinePurgeableFiles"); //$NON-NLS-1$
	}

	public IStatus determinePurgeableFiles(IProgressMonitor monitor, IPurgeableFiles[] result) {
		throw new UnsupportedOperationException("Agent.determinePurgeableFiles"); //$NON-NLS-1$
	}

	public File getLicensePolicyFile() {
		throw new UnsupportedOperationException("Agent.getLicensePolicyFile"); //$NON-NLS-1$
	}

	public void setLicenseSettings(LicensePolicyData policyData) {
		throw new UnsupportedOperationException("Agent.setLicenseSettings"); //$NON-NLS-1$
	}

	// ---- the jobs ----

	public IStatus install(AgentJob[] jobs, IAssignedArtifacts artifacts, UserFeedbackProvider provider,
			IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.install"); //$NON-NLS-1$
	}

	public IStatus install(AgentJob[] jobs, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.install"); //$NON-NLS-1$
	}

	public IStatus uninstall(AgentJob[] jobs, IAssignedArtifacts artifacts, UserFeedbackProvider provider,
			IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.uninstall"); //$NON-NLS-1$
	}

	public IStatus uninstall(AgentJob[] jobs, boolean force, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.uninstall"); //$NON-NLS-1$
	}

	public UpdateOfferingJob createAgentUpdateOfferingJob(IOffering offering) {
		throw new UnsupportedOperationException("Agent.createAgentUpdateOfferingJob"); //$NON-NLS-1$
	}

	public IStatus prepareAgentUpdate(IOffering installedOffering, IOffering updateOffering, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.prepareAgentUpdate"); //$NON-NLS-1$
	}

	public IStatus prepareAgentUpdate(UpdateOfferingJob job, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.prepareAgentUpdate"); //$NON-NLS-1$
	}

	public IStatus updateAgent(UpdateOfferingJob job, IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Agent.updateAgent"); //$NON-NLS-1$
	}
}
