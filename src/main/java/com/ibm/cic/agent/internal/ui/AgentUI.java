/*
 * Eclipse UI plug-in activator that creates and starts the shared Agent on first use, after
 * applying command-line switches and input or response-file settings, and sends errors to the log
 * and to dialogs. processArguments reads switches into static flags and fields, may download a
 * replacement argument list from a URL, and loads the input; it must run before the first
 * getAgent, because initialize reads those flags once. getAgent runs initialize on the SWT thread,
 * and preprocessInputCommands then applies the remaining input steps, merging any failure into
 * agentStartStatus. initializeDiskPrompterAndAuthenticationDialog installs prompters that run
 * their dialogs on the display thread through syncExec. reportException and reportStatus turn
 * throwables into IStatus objects, log them, and show a dialog when asked.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.internal.headless.ICommand;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.response.Response;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.dialogs.ViewLogErrorDialog;
import com.ibm.cic.agent.internal.ui.utils.GetInitDataParser;
import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.common.core.internal.preferences.UserContext;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.volrepo.DiskPrompter;
import com.ibm.cic.common.core.volrepo.IDiskChangePrompter;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialPrompter;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.downloads.INonsecureConnectionPrompter;
import com.ibm.cic.common.downloads.JavaProxyAuthenticator;
import com.ibm.cic.common.downloads.NonsecureConnectionPrompter;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.InsertDiskDialog;
import com.ibm.cic.common.ui.internal.dialogs.SSLErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.UserPasswordDialog;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.internal.misc.PaUserFeedbackProvider;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.utils.UIPlatformUtils;
import com.ibm.cic.eclipse.internals.dialogs.TimeTriggeredProgressMonitorDialog;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class AgentUI extends AbstractUIPlugin implements IAdaptable, IAgentUI {

	
	/**
	 * Used as the plug-in id for image lookup and as the plug-in id of the statuses that
	 * reportException builds.
	 */
	public static final String PLUGIN_ID = "com.ibm.cic.agent.ui"; //$NON-NLS-1$
	private static final String URL_PREFIX = "iim://installmanager@"; //$NON-NLS-1$
	
	//The shared instance
	private static AgentUI plugin;
	/**
	 * getAdapter returns this for AbstractCicWizard; setting it to null also unloads the service
	 * repositories of the agent's repository group.
	 */
	private AbstractCicWizard currentWizard;
	private String profileId;
	/**
	 * Stays null until getAgent runs initialize and is reset to null by stopAgent, so the next
	 * getAgent builds it again.
	 */
	private Agent agent;
	/**
	 * Holds the access-rights error, the result of purging or starting, and any failures that
	 * preprocessInputCommands merges in.
	 */
	private IStatus agentStartStatus;
	private IPreferenceStore agentPreferenceStore;
	private AgentUILabelProvider labelProvider;
	
	/**
	 * These static flags are set from command-line switches in processArguments and read only when
	 * initialize runs; the purge flags are cleared there, so a later re-initialization does not
	 * purge again.
	 */
	private static boolean purgeAgentAllOnStartup = false;
	private static boolean purgeAgentDataOnStartup = false;
	private static boolean preserveAgentPreferences = false;
	private static boolean isAgentInValidatingMode = false;
	
	/**
	 * Created on first use by getPropertyChangeListeners.
	 */
	private transient ListenerList propertyChangeListeners = null;
	/**
	 * Taken from the -record switch; when it is non-null, initialize puts the started agent into
	 * record mode with this value.
	 */
	private String recordFile = null;
	
	/**
	 * Query-string key whose value getPassportAdvantageTestSite extracts from the -url address.
	 */
	private static final String IBM_PA_TEST_SITE_TAG = "ibmPassportAdvantageTestSite"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(AgentUI.class);
	
	private AgentUIWorkbenchAdvisor workbenchAdvisor = null;
		
	public AgentUIWorkbenchAdvisor getWorkbenchAdvisor() {
		return workbenchAdvisor;
	}

	public void setWorkbenchAdvisor(AgentUIWorkbenchAdvisor workbenchAdvisor) {
		this.workbenchAdvisor = workbenchAdvisor;
	}

	/**
	 * Stores the instance the platform creates, so static helpers such as getActiveWorkbenchWindow
	 * can reach it through getDefault.
	 */
	public AgentUI() {
		plugin = this;
	}

	
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	
	/**
	 * Return the Agent
	 */
	public Agent getAgent()
	{
		// A one-element array lets the anonymous Runnable below write initialize's result from
		// inside the syncExec call.
		final IStatus[] status = new IStatus[1];
		// Initialization happens only while agent is null; later calls return the cached instance
		// without checking access rights again.
		if (agent == null)
		{
	        String ws = UIPlatformUtils.getWS();
	        logger.info(Messages.WindowingSystem, new Object[]{ws});
	        
			// Access rights are checked before the agent exists: a warning is logged and startup
			// goes on, while an error is stored as the start status and null is returned, so the
			// next call runs the check again.
			IStatus accessRightsStatus = Agent.getAccessRightsStatus();
			if (!accessRightsStatus.isOK())
			{
				reportStatus(accessRightsStatus, false);
				if (accessRightsStatus.getSeverity() == IStatus.ERROR)
				{
					agentStartStatus = accessRightsStatus;
					return null;
				}
			}
			
			// initialize must run on the display thread; syncExec blocks the calling thread until
			// it finishes, so agent is assigned by the time it is returned below.
			if (isCurrentThreadSwtThread())
			{
				status[0] = initialize();
			}else
			{
				DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						status[0] = initialize();
					}
				});
			}
		}
		return agent; 
	}

	/**
	 * Determines whether the current thread is the SWT UI thread.
	 * 
	 * @return <code>true</code> if the UI thread is the current thread,<code>false</code> otherwise.
	 */
	public static boolean isCurrentThreadSwtThread() {
	    // Compares the current thread with the thread that owns the display that DisplayKeeper
	    // keeps.
	    return Thread.currentThread().equals(
	    		DisplayKeeper.INSTANCE.getDisplay().getThread());
	}
	
	/**
	 * Uses the agent field directly, so it needs getAgent to have run first; without input it only
	 * creates the preference store.
	 */
	public void preprocessInputCommands()
	{
		final IInput input = AgentInput.getInstance().getInput();
		if (input != null)
		{
			try { 
				// Old-format input runs the command set selected by 2 and then the one selected by
				// 8; new-format input applies the response's preferences and then its
				// repositories, each under the socket monitor.
				CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						IStatus result = null;
						if (!input.isNewFormat())
						{
							result = input.executeCommands(agent, 2, monitor);
						}else
						{
							result = input.getResponse().initializeAgentPreferences(agent);
						}
						if (!result.isOK())
						{
							// An OK start status is simply replaced by the failure; otherwise a
							// multi-status is built that copies the earlier status's plug-in,
							// severity, code, message, children and exception, and the new failure
							// is added as one more child.
							if (agentStartStatus.isOK())
							{
								agentStartStatus = result;
							}else
							{
								CicMultiStatus stat = Statuses.ST.createMultiStatus(
										agentStartStatus.getPlugin(), agentStartStatus.getSeverity(), 
										agentStartStatus.getCode(), agentStartStatus.getChildren(), 
										agentStartStatus.getException(), agentStartStatus.getMessage());
								stat.add(result);
								agentStartStatus = stat;
							}
							// Failures are logged only, with no dialog, and do not stop the second
							// step from running.
							reportStatus(result, false);
						}
						if (!input.isNewFormat())
						{
							result = input.executeCommands(agent, 8, monitor);
						}
						else
						{
							result =  input.getResponse().initializeAgentRepositories(agent);
						}
						// Merged in the same way as the first step's failure.
						if (!result.isOK())
						{
							if (agentStartStatus.isOK())
							{
								agentStartStatus = result;
							}else
							{
								CicMultiStatus stat = Statuses.ST.createMultiStatus(
										agentStartStatus.getPlugin(), agentStartStatus.getSeverity(), 
										agentStartStatus.getCode(), agentStartStatus.getChildren(), 
										agentStartStatus.getException(), agentStartStatus.getMessage());
								stat.add(result);
								agentStartStatus = stat;
							}
							reportStatus(result, false);
						}
					}
					
				}, 1000);
			} catch (final Exception e) {
				// Any exception from the runnable is unwrapped and shown in an error dialog by
				// reportException.
				AgentUI.reportException(e);
			}
			
		}
		//Make sure the agent preference store is created
		getAgentPreferenceStore();	
	}
	
	/**
	 * The order matters: the buffered event manager is set first, purging happens before
	 * preferences are initialized and before start, so both work on the purged state, and logging
	 * the input, validating mode and record mode come only after a successful start.
	 */
	private IStatus initialize()
	{
		IStatus status = Status.OK_STATUS;
		
		agent = Agent.getInstance();
		agent.setEventManager(new AgentUIBufferedEventManager());
		
		// purgeAgentAll takes precedence and clears both flags; preserveAgentPreferences is passed
		// on only to purgeAll.
		if (purgeAgentAllOnStartup)
		{
			purgeAgentAllOnStartup = false;
			purgeAgentDataOnStartup = false;
			status = agent.purgeAll(preserveAgentPreferences);
		}
		else if (purgeAgentDataOnStartup)
		{
			purgeAgentDataOnStartup = false;
			status = agent.purgeAgentData();
		}
		
		agent.initializeAgentPreferences();
		
		IInput input = AgentInput.getInstance().getInput();
		
		// Without input, clean and temporary modes are off and the cache location is not set from
		// preferences.
		if (input == null)
		{
			agent.setCleanTemporaryMode(false, false);
			CacheLocationManager.getInstance().setSettingCacheLocationByPreference(false);
		}else if (!input.isNewFormat())
		{
			agent.setCleanTemporaryMode(input.isCleanMode(), input.isTemporaryMode());
			if (input.isRebootLater())
			{
				RebootRequest.setRebootLater();
			}
			input.executeCommands(agent, 1, new NullProgressMonitor());
			CacheLocationManager.getInstance().setSettingCacheLocationByPreference(input.isSettingEclipseCacheLocation());
			ICommand[] commands = input.getCommands(12);
			AgentInput.getInstance().setMode(commands != null && commands.length > 0 ? 1 : 0);	
		}else
		{
			// The following agent calls apply to response files in the new format.
			Response response = input.getResponse();
			response.initializeAgentPreferences(agent);
			response.initializeAgentRepositories(agent);
		}
		
		// The agent starts only if the purge succeeded; otherwise the purge failure becomes the
		// start status and start is never called.
		agentStartStatus = status.isOK() ? agent.start(): status;
		
		if (!agentStartStatus.isOK())
		{
			// A failed start is logged without a dialog and returned before the input is logged or
			// validating and record modes are set.
			reportStatus(agentStartStatus, false);
			return agentStartStatus;
		}
		
		if (input != null)
		{
			agent.logInputFile(input);
		}
		
		agent.setValidating(isAgentInValidatingMode);
		
		if (recordFile != null)
		{
			// A record-mode failure is shown in a dialog and returned, but agentStartStatus keeps
			// the successful start result.
			status = agent.setRecordMode(recordFile);
			if (!status.isOK())
			{
				reportStatus(status, true);
			}
		}
		return status;
	}
	
	public IStatus getAgentStartStatus()
	{
		return agentStartStatus;
	}

	/**
	 * Created once, scoped to the user context under the agent's bundle id, and cached for later
	 * calls.
	 */
	public IPreferenceStore getAgentPreferenceStore()
	{
		if (agentPreferenceStore == null)
		{	
			UserContext preferenceId = new UserContext();
			String agentId = Agent.getBundleId();
			agentPreferenceStore = new ScopedPreferenceStore(preferenceId, agentId);
		}
		return agentPreferenceStore;
	}


	/**
	 * Returns false when there is no input.
	 */
	boolean isOnlyUninstallAgentCommand() {
		IInput input = AgentInput.getInstance().getInput();
		if (input != null)
		{
			return input.onlyUninstallAgent();
		}
		return false;
	}


	/**
	 * Switches are copied into static settings here and take effect only when initialize runs
	 * later, so this must be called before the first getAgent.
	 */
	void processArguments() {
		String accessRights = CmdLine.CL.getParam1StrVal("-accessRights"); //$NON-NLS-1$
		CicCommonSettings.setAccessRightsMode(accessRights);
		
		setPurgeAgentAllOnStartup(CmdLine.CL.containsCommand("-purgeAgentAll")); //$NON-NLS-1$
		setPurgeAgentDataOnStartup(CmdLine.CL.containsCommand("-purgeAgentData")); //$NON-NLS-1$
		setPreservePreferencesOnStartup(CmdLine.CL.containsCommand("-preservePreferences")); //$NON-NLS-1$
		setAgentInValidatingMode(CmdLine.CL.containsCommand("-validate")); //$NON-NLS-1$
		CicCommonSettings.setIgnoreRepositoryDigest(CmdLine.CL.containsCommand("-ignoreRepositoryDigest")); //$NON-NLS-1$
		recordFile = CmdLine.CL.getParam1StrVal("-record"); //$NON-NLS-1$
		Agent.getInstance().setSkipInstall(CmdLine.CL.containsCommand("-skipInstall")); //$NON-NLS-1$

		// An error or cancel from validating the data location is logged only; processing of the
		// other arguments continues.
		IStatus dataLocationStatus = AgentUtil.validateAndSetDataLocation();
		if (StatusUtil.isErrorOrCancel(dataLocationStatus)){
			AgentUI.reportStatus(dataLocationStatus, false);
		}
		
		String urlStr = CmdLine.CL.getParam1StrVal("-url"); //$NON-NLS-1$
		//When the running agent installer is newer than the installed agent, use the install URL if given.
		if(AgentInstall.getInstance().isAgentInstallerRunning()){
			Version installerInternalVersion = AgentInstall.getInstance().getInstallerInternalVersion(); 
			Version installedAgentVersion = AgentInstall.getInstance().getInstalledAgentInternalVersion();
			if(installerInternalVersion.compareTo(installedAgentVersion) > 0){
				String installerUrl = CmdLine.CL.getParam1StrVal("-installUrl"); //$NON-NLS-1$
				if(installerUrl!=null){
					urlStr = installerUrl;
				}
			}
		}
		final String fUrl = urlStr;
		try {
			// The split monitor has two shares: the optional URL download and loadInput. The
			// download runs first, so the arguments it loads into CmdLine are in place before the
			// input is loaded; with no URL, loadInput takes the first share.
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					SplitProgressMonitor sp = new SplitProgressMonitor(monitor, 2);
					
					
					if (fUrl != null && fUrl.length() > 0) {
						reEvaluateArguments(fUrl, sp.next());
					}
					
					AgentInput.getInstance().loadInput(sp.next());
					sp.done();
					monitor.done();
				}
			});
		} catch (InvocationTargetException e1) {
			reportException(e1);
		} catch (InterruptedException e1) {
			reportException(e1);
		}
	}
	
	/**
	 * Returns true when there is no URL, no stream, or the downloaded argument list was loaded
	 * into CmdLine; every failure path reports the error and returns false.
	 */
	private boolean reEvaluateArguments(String urlStr, IProgressMonitor monitor)
	{
		IEclipsePreferences userPref = new UserContext().getNode(Agent.getBundleId());
		IEclipsePreferences defaultPref = DefaultScope.INSTANCE.getNode(Agent.getBundleId());
		Platform.getPreferencesService().get("cic.appDataLocation", null, new IEclipsePreferences[]{userPref, defaultPref}); //$NON-NLS-1$
		// The user and default preference nodes of the agent bundle are registered with
		// PreferencesHolder only for the download and are removed in the finally block on every
		// path.
		PreferencesHolder.INSTANCE.add(userPref);
		PreferencesHolder.INSTANCE.add(defaultPref);
		
		InputStream stream = null;
		try {
			URL url = getUrl(urlStr);
			if (url != null)
			{
				// Any test-site value is read from the full URL before the query string is dropped
				// for the download.
				setPaSystemPropertyFromQuery(url);
				stream = AgentInput.getInstance().getInputStream(getUrlWithoutQueryString(url), monitor);
				if (stream != null)
				{		
					GetInitDataParser parser = new GetInitDataParser(super.getBundle().getBundleContext(), PLUGIN_ID);
					List commands = parser.parse(stream);
					IStatus parseStatus = parser.getStatus();
					if (StatusUtil.isError(parseStatus))
					{
						// A parse error is wrapped in a CoreException so the general catch below
						// reports it.
						throw new CoreException(Statuses.ST.createMultiStatusWithChild(parseStatus,
							com.ibm.cic.agent.internal.core.Messages.Input_FailedReadResponseFile, new Object[0]));
					}
					
					// The parsed list is converted to a String array and replaces the command-line
					// data that CmdLine serves.
					String[] newAgs =  (String[]) commands.toArray(new String[commands.size()]);
					CmdLine.CL.loadCommandLineData(newAgs);	
				}
			}
		} catch (MalformedURLException e) {
			// A malformed URL is shown in a dialog at once.
			reportException(e, true);
			return false;
		} catch (Exception e) {
			// Other failures are logged without a dialog; a status code of 200 stops the agent and
			// closes the workbench, and any other code is shown in an error dialog.
			IStatus status = reportException(e, false);
			if (status.getCode() == 200)
			{
				stopAgent();
				PlatformUI.getWorkbench().close();
				return false;
			}
			WrapDetailUIDErrorDialog.openError(getActiveWorkbenchShell(), null, null, status);
			return false;
		}
		finally
		{
			FileUtil.close(stream);
			PreferencesHolder.INSTANCE.remove(userPref);
			PreferencesHolder.INSTANCE.remove(defaultPref);
		}
		return true;
	}

	/**
	 * If the input query string contains a parameter for the passport advantage test site, then use it to set the
	 * ibm.entitlement.url property.
	 */
	private void setPaSystemPropertyFromQuery(URL url)
	{
		if (url != null)
		{
			// A URL without a query string leaves the system property unchanged.
			String query = url.getQuery();
			if (query != null)
			{
				String testSiteValue = getPassportAdvantageTestSite(query);
				if (testSiteValue != null)
				{
					System.setProperty("ibm.entitlement.url", testSiteValue); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Return this URL without the query string.
	 */
	private URL getUrlWithoutQueryString(URL url)
	{
		URL withoutQ;
		try
		{
			withoutQ = new URL(url.toExternalForm().split("\\?")[0]); //$NON-NLS-1$
		}
		catch (MalformedURLException e)
		{
			reportException(e);
			return url;
		}
		return withoutQ;
	}
	
	private String getPassportAdvantageTestSite(String query)
	{
		// Entries are split on '&'; the first entry that starts with IBM_PA_TEST_SITE_TAG and has
		// text after its first '=' wins, so "a=1&TAG=x" gives "x". An entry such as "TAG=" with
		// nothing after it is skipped, and null is returned when nothing matches.
		String[] tagalues = query.split("&"); //$NON-NLS-1$
		for (String tagAndValue : tagalues)
		{
			if (tagAndValue.startsWith(IBM_PA_TEST_SITE_TAG))
			{
				int equalsIndex = tagAndValue.indexOf("="); //$NON-NLS-1$
				if (equalsIndex > -1 && equalsIndex < tagAndValue.length() - 1)
				{
					return tagAndValue.substring(equalsIndex + 1);	
				}
			}
		}
		return null;
	}
	/**
	 * Return the URL for the given string, without the install manager prefix if present.
	 */
	private URL getUrl(String urlStr)
	{
		URL url = null;
		String actualUrlStr = urlStr;
		// A null string gives a null URL; a malformed one is shown in a dialog and also gives
		// null.
		if (urlStr != null)
		{
			int index = urlStr.indexOf(URL_PREFIX);
			if (index > -1)
			{
				actualUrlStr = urlStr.substring(URL_PREFIX.length());
			}
			try
			{
				url = new URL(actualUrlStr);
			}
			catch (MalformedURLException e) {
				reportException(e, true);
				return null;
			}
		}
		return url;
	}
	
	/**
	 * Hands AgentInput a PaUserFeedbackProvider for its wizard jobs.
	 */
	public void setWizardJobs()
	{
		AgentInput.getInstance().setWizardJobs(new PaUserFeedbackProvider());
	}
	
	
	public void stop(BundleContext context) throws Exception {
		// The label provider exists only if getLabelProvider was called, so it is disposed only in
		// that case.
		if (labelProvider != null)
		{
			labelProvider.dispose();
		}
		super.stop(context);
		plugin = null;
	}
	
	/**
	 * Does nothing when no agent was created; the event manager is detached before the reference
	 * is dropped.
	 */
	public void stopAgent()
	{
		if (agent != null)
		{
			agent.stop();
			agent.setEventManager(null);
			agent = null;
		}
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static AgentUI getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	 public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	 }

	 /**
	 * Returns an IAdaptable, or null if this plug-in provides no adaptable
	 * objects of the specified type.
	 */
	public Object getAdapter(Class adapter) {
		// Asking for IAgent or Agent goes through getAgent and so may initialize the agent; other
		// types go to the platform adapter manager.
		if (adapter.equals(AbstractCicWizard.class))
		{
			return currentWizard;
		}
		else if (adapter.equals(IAgent.class) || adapter.equals(Agent.class)) {
			return getAgent();
		}
		return Platform.getAdapterManager().getAdapter(this, adapter); 
	}
	 
	public AbstractCicWizard getCurrentWizard()
	{
		return currentWizard;
	}

	/**
	 * Shows a dialog by default.
	 */
	public static IStatus reportException(Throwable t) {
		return reportException(t, true);
	}

	/**
	 * Writes the exception to the log and shows nothing.
	 */
	public static void logException(Throwable t) {
		reportException(t, false);
	}
	
	public static IStatus reportException(Throwable t, boolean showDialog) {
		// One level of InvocationTargetException is unwrapped, so the runnable's own exception is
		// reported.
		if (t instanceof InvocationTargetException) {
			t = ((InvocationTargetException) t).getTargetException();
		}
		IStatus status = null;
		
		if (t instanceof CoreException) {
			status = ((CoreException)t).getStatus();
		}
		else if (t instanceof RuntimeStatusException) {
			status = ((RuntimeStatusException)t).getStatus();
		}
		else {
			// Other throwables become an ERROR status; with no message the toString text is used,
			// so a NullPointerException without a message reports
			// "java.lang.NullPointerException".
			String message = t.getMessage();
			if (message == null) {
				message = t.toString();
			}
			status = new Status(IStatus.ERROR, PLUGIN_ID, 0, message, t);
		}
		reportStatus(status, showDialog);
		return status;
	}
	/**
	 * Falls back from the active workbench window to the workbench display's active shell, and
	 * then to the DisplayKeeper display's active shell.
	 */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			return workbench.getDisplay().getActiveShell();
		}
		
		return DisplayKeeper.INSTANCE.getDisplay().getActiveShell();
	}
	
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Calls getDefault, so this needs the plug-in instance to be set.
		IWorkbench workbench = AgentUI.getDefault().getWorkbench();
		if (workbench != null) {
			return workbench.getActiveWorkbenchWindow();
		}
		return null;
	}
	  
	/**
	 * OK statuses are neither logged nor shown. Others are always logged; with showDialog, error,
	 * cancel and warning open the error dialog, info opens an information box, and any other
	 * severity is only logged.
	 */
	public static void reportStatus(IStatus status, boolean showDialog) {
		if (!status.isOK()) {
			logOnly(status);
			if (showDialog) {
				if (StatusUtil.isErrorOrCancel(status) ||
					StatusUtil.isWarning(status)) {
					WrapDetailUIDErrorDialog.openError(getActiveWorkbenchShell(), null, null/*msg*/, status);
				}
				else if(status.matches(IStatus.INFO)){
					MessageDialog.openInformation(getActiveWorkbenchShell(), null, status.getMessage());
				}
			}
		}
	}
	 public static void logOnly(IStatus status) {
		 Logger.getLogger(AgentUI.PLUGIN_ID).status(status);
	 }
	 /**
	  * Created on first request and disposed in stop.
	  */
	 public AgentUILabelProvider getLabelProvider()
	 {
		if (labelProvider == null)
		{
			labelProvider = new AgentUILabelProvider();
		}
		return labelProvider;
	}

	public void setCurrentWizard(AbstractCicWizard wizard) {
		this.currentWizard= wizard;
		// Clearing the wizard calls getAgent, which may initialize the agent if it does not exist
		// yet.
		if( wizard==null && getAgent().isRepositoryGroupSet()){
			ServiceRepositoryUtils.unloadServiceRepositories(getAgent().getRepositoryGroup());
		}
	}
	
	public void showURL(final String urlName) {
		URL url = null;
		
		//Make sure the string is a valid URL first; if it is malformed (e.g. a plain file path), abort right away.
		try {
			url= new URL(urlName);
		} catch (MalformedURLException e) {
			reportException(e);
			return;
		}
		
		try {
			// The URL is handed to launchProgram first; only when that returns false is it opened
			// in the browser.
			boolean openEditor = UiServices.getInstance().launchProgram(urlName);
			if(!openEditor){
				UiServices.getInstance().openUrlInBrowser(url);
			}
		} catch (PartInitException e) {
			AgentUI.reportException(e);
		}
	}
	
	/**
	 * The same as showURL(String): the URL opens in the program the system has for it, or in the
	 * browser, not inside the page.
	 */
	public void showURL(String urlName, IWorkbenchPage page) {
		showURL(urlName);
	}

	/**
	 * Each prompter below runs its dialog through syncExec on the display thread, so the calling
	 * thread blocks until the user answers; results come back through one-element arrays because
	 * the Runnables can only capture final variables.
	 */
	void initializeDiskPrompterAndAuthenticationDialog() {
		final IReopenRepositoryPrompter reopenRepositoryPrompter = new AgentReopenRepositoryPrompter();
		// The reopen-repository prompter is registered under the key "cache".
		CacheManager.setReopenRepositoryPrompter("cache", reopenRepositoryPrompter); //$NON-NLS-1$
		
	
		DiskPrompter.INSTANCE.setPrompter(new IDiskChangePrompter() {
			public IStatus promptInsertDisk(final IDiskInsertedValidator validator, final ICicLocation rootDir, final String diskLabel, final String diskSetId,
					final int diskNum) {

				final IStatus[] retStatus = new IStatus[1];
				DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
					public void run() {
						final Shell shell = CicCommonUiPlugin.getDefault()
								.getTimeTriggeredProgressDlgShell();
						InsertDiskDialog dialog = new InsertDiskDialog(shell, validator, rootDir, diskLabel, diskNum);
						int rc = dialog.open();
						// Cancel gives CANCEL_STATUS, OK gives the dialog's own status, and any
						// other return code gives null.
						if (rc == Window.CANCEL) {
							retStatus[0] = Status.CANCEL_STATUS;
						} else if (rc == Window.OK) {
							retStatus[0] = dialog.getOkStatus();
						} else {
							retStatus[0] = null;
						}
					}
				});

				return retStatus[0];
			}
		});

		CredentialPrompter.INSTANCE.setPrompter(new ICredentialPrompter() {
			public IStatus askUserIdAndPassword(final ICredentialValidator validator, final String connectMessage, final CredentialRequested requested,
					final CredentialInfo previous, final CredentialInfo[] ret) {

				final IStatus[] retStatus = new IStatus[1];
				DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
					public void run() {
						final Shell shell = CicCommonUiPlugin.getDefault()
								.getTimeTriggeredProgressDlgShell();
						// The progress shell may be null; when present it is forced active and
						// restored from minimized so the credential dialog is visible.
						if (shell != null) {
							shell.forceActive();
							if (shell.getMinimized()) {
								shell.setMinimized(false);
							}
						}
						UserPasswordDialog dialog = new UserPasswordDialog(shell, validator, connectMessage, requested, previous);
						int rc = dialog.open();
						if (rc == Window.CANCEL) {
							retStatus[0] = Status.CANCEL_STATUS;
						} else if (rc == Window.OK) {
							retStatus[0] = dialog.getOkStatus();
							// The caller's ret array is filled only when the user presses OK.
							ret[0] = dialog.getCredentialInfo();
						} else {
							retStatus[0] = null;
						}
					}
				});

				return retStatus[0];
			}
		});
		
		// Makes JavaProxyAuthenticator the default authenticator for java.net connections.
		Authenticator.setDefault(JavaProxyAuthenticator.INSTANCE);
		
		NonsecureConnectionPrompter.INSTANCE.setPrompter(new INonsecureConnectionPrompter() {
			
			public int promptEnterNonsecureSSLMode(final String host,
					X509Certificate[] certificates, String authType, CertificateException ce) {
				final int[] retCode = new int[1];
				// The certificate exception's localized message is wrapped as an error child so
				// SSLErrorDialog can show it.
				final CicMultiStatus status = Statuses.ST.createMultiStatus();
				IStatus childStatus = Statuses.ERROR.get(ce.getLocalizedMessage(), new Object[0]);
				status.add(childStatus);
				
				
				DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
					public void run() {
						Shell shell = CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
						SSLErrorDialog dlg = new SSLErrorDialog(shell, status,
								4, Messages.AgentUI_IM_Name);
						
						int rc = dlg.open();
						// A return code of 2 passes on the mode the user selected; any other code
						// returns 3.
						if (rc == 2) {
							retCode[0] = dlg.getModeSelection();
						} else {
							retCode[0] = 3;
						}
					}
				});
				return retCode[0];
			}
		});
		
		
	}

	public String getProfileId() {
		return profileId;
	}
	
	public Profile getSingleProfile() {
		// Returns null without touching the agent while no profile id is set.
		if (profileId == null)
			return null;
		return getAgent().getProfile(profileId);
	}
	
	public static void setPurgeAgentAllOnStartup(boolean doPurge)
	{
		purgeAgentAllOnStartup = doPurge;
	}
	
	public static void setPreservePreferencesOnStartup(boolean preserve)
	{
		preserveAgentPreferences = preserve;
	}
	
	public static void setPurgeAgentDataOnStartup(boolean doPurge)
	{
		purgeAgentDataOnStartup = doPurge;
	}
	
	
	/**
	 * Called only from processArguments; initialize passes the flag to agent.setValidating after a
	 * successful start.
	 */
	private static void setAgentInValidatingMode(boolean validate)
	{
		isAgentInValidatingMode = validate;
	}
	
	public boolean isEclipseCacheChangeable()
	{
		return CacheLocationManager.getInstance().isCacheLocationChangeable();
	}
	
	public boolean isInstallLocationChangeable(Profile profile)
	{
		return profile.isInstallLocationChangeable();
	}

	
	public void addPropertyChangeListener(IPropertyChangeListener listener)
	{
		getPropertyChangeListeners().add(listener);
	}

	public void firePropertyChange(String changeId, Object oldValue,
			Object newValue)
	{	
		// Listeners are read from a snapshot array and called in order on the caller's thread,
		// with this plug-in as the event source.
		PropertyChangeEvent pe = new PropertyChangeEvent(this, changeId, oldValue, newValue);
		
		Object[] listeners = getPropertyChangeListeners().getListeners();
		for (Object listener : listeners)
		{
			IPropertyChangeListener listener2 = (IPropertyChangeListener) listener;
			listener2.propertyChange(pe);
		}
	}	

	private ListenerList getPropertyChangeListeners() {
		if (propertyChangeListeners == null) {
			propertyChangeListeners = new ListenerList();
		}
		return propertyChangeListeners;
	}
	
	public void removePropertyChangeListener(IPropertyChangeListener listener)
	{
		getPropertyChangeListeners().remove(listener);
	}


	/**
	 * In mode 1 with a non-null array, each offering or fix is prepared directly on the caller's
	 * thread with no progress UI; otherwise the whole array goes to SharedUIUtils under the socket
	 * monitor, so a null array always takes that path.
	 */
	public IStatus prepareOfferings(final IOfferingOrFix[] offeringOrFix) {
		final CicMultiStatus[] status = new CicMultiStatus[]{Statuses.ST.createMultiStatus()};
		
		int mode = AgentInput.getInstance().getMode();
		if (mode == 1 && offeringOrFix != null)
		{
			NullProgressMonitor m = new NullProgressMonitor();
			for (IOfferingOrFix element : offeringOrFix) {
				status[0].add(getAgent().prepare(element, ExtensionCategory.ALL, m));
			}
		}else
		{
			try {
				CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor)
					{
						status[0].add(SharedUIUtils.prepareOfferingsAndFixes(offeringOrFix, monitor));
					}
				});
			} catch (InvocationTargetException e) {
				reportException(e);
			} catch (InterruptedException e) {
				reportException(e);
			}
		}
		// Any non-OK result opens ViewLogErrorDialog, in addition to returning the status.
		if (!status[0].isOK())
		{
			new ViewLogErrorDialog(getActiveWorkbenchShell()).open();
		}
		return status[0];
	}


	public void run(boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		// The dialog opens only after the long-operation delay and always forks the runnable;
		// cancelable controls whether the user can stop it.
		TimeTriggeredProgressMonitorDialog dialog = new TimeTriggeredProgressMonitorDialog(getActiveWorkbenchShell(), 
				CicCommonUiPlugin.getDefault().getLongOperationDelay());
		dialog.run(true, cancelable, runnable);
	}


	@Override
	public FormToolkit getFormToolkit() {
		return CicCommonUiPlugin.getDefault().getFormToolkit();
	}


	public void setTotalSizeMap(Map sizeMap) {
		Agent.getInstance().setTotalSizeMap(sizeMap);
	}


	public Map getTotalSizeMap() {
		return Agent.getInstance().getTotalSizeMap();
	}


	public static void showPerspective(String perspectiveId, IWorkbenchWindow window)
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IPerspectiveRegistry perspectiveRegistry = workbench.getPerspectiveRegistry();
		IPerspectiveDescriptor desc = perspectiveRegistry.findPerspectiveWithId(perspectiveId);
		IWorkbenchPage page = window.getActivePage();
		
		page.setPerspective(desc);
	}


	public void flushDialogSettings() {
		// Writes the dialog settings through the inherited saveDialogSettings.
		super.saveDialogSettings();
	}
}
