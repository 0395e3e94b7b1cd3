/*
 * Runs the installer's workbench lifecycle. It turns off saving of workbench state, and it opens
 * windows by restoring state on a separate thread while the GUI thread keeps dispatching events.
 * The first request for the initial perspective starts the agent. That startup work is queued on
 * the display thread, where it checks the agent start status, shows any messages, runs startup
 * tasks under a progress monitor and can switch to the wizard perspective, notifying listeners
 * first. After shutdown, a background thread waits for any active install job to finish and then
 * stops the agent.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.StartupManager;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.utils.InstallJobTracker;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.StartupThreading;
import org.eclipse.ui.internal.UISynchronizer;

public class AgentUIWorkbenchAdvisor extends WorkbenchAdvisor {
	
	/**
	 * Listeners told just before the wizard perspective is shown; addListener keeps out
	 * duplicates.
	 */
	private final List listeners = new ArrayList();
	/**
	 * Becomes true once the workbench calls postStartup; read through isPostStartup.
	 */
	private boolean isPostStartup = false;
	
	/**
	 * Registers itself with the AgentUI singleton, so AgentUI.getDefault() must already be
	 * non-null when the workbench creates this advisor.
	 */
	public AgentUIWorkbenchAdvisor() {
		AgentUI.getDefault().setWorkbenchAdvisor(this);
	}
	
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new AgentUIWorkbenchWindowAdvisor(configurer);
	}
	
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// Workbench layout is not persisted between runs.
		configurer.setSaveAndRestore(false);
		ImageRegistry reg = JFaceResources.getImageRegistry();
		// Puts the common help icon under the "dialog_help_image" key so JFace dialogs that look
		// up that key find it.
		reg.put("dialog_help_image", CommonImages.DESC_HELP_ELCL); //$NON-NLS-1$
	}
	
	public void preStartup() {
		super.preStartup();
		AgentUI ui = AgentUI.getDefault();
		if (ui != null) {
			ui.initializeDiskPrompterAndAuthenticationDialog();
			ui.processArguments();
		}
	}
	
		
	public void postStartup() {
		isPostStartup = true;
	}

	/**
	 * Calls getAgent eagerly, then defers the rest through asyncExec, so it runs after
	 * getInitialWindowPerspectiveId has returned and the window is open. Each failure path below
	 * closes the workbench and returns, which skips all later steps.
	 */
	private void doAgentStartup() {
		if (AgentUI.getDefault() == null)
			return;

		AgentUI.getDefault().getAgent();
		
		DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {		
			public void run() {
				IStatus agentStartStatus = AgentUI.getDefault().getAgentStartStatus();
				if (!agentStartStatus.isOK()) {
					WrapDetailUIDErrorDialog.openError(
							AgentUI.getActiveWorkbenchShell(),
							Messages.AgentUIWorkbenchWindowAdvisor_windowTitle,
							null,
							agentStartStatus,
							IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);

					getWorkbenchConfigurer().getWorkbench().close();	
					return;
				}
				
				if (agentStartStatus.isOK() && AgentUI.getDefault().isOnlyUninstallAgentCommand()){
					// A changeable cache location is read as "no product installed". If products
					// remain, uninstalling the agent itself is refused with a warning and the
					// workbench closes.
					boolean noProductInstalled = CacheLocationManager.getInstance().isCacheLocationChangeable();
					if (! noProductInstalled){
						MessageDialog.openWarning(AgentUI.getActiveWorkbenchShell(),
								Messages.AgentUIWorkbenchWindowAdvisor_windowTitle,
								Messages.InstalledOfferingPage_uninstallIM_msg);
						getWorkbenchConfigurer().getWorkbench().close();
						return;
					}
				}
				
				AgentInput agentInput = AgentInput.getInstance();
				
				// mode 0: interactive
				if (agentInput.getMode() == 0 &&
					agentInput.getQuickStartMessage() != null && CmdLine.CL.isLiveInput())
					MessageDialog.openInformation(
							AgentUI.getActiveWorkbenchShell(),
							com.ibm.cic.agent.internal.ui.licenses.Messages.ManageLicanseWizardTitle,
							agentInput.getQuickStartMessage()
							);
				
				// Preprocessing can change the start status, so it is read again. This time only
				// error or cancel stops startup; a warning lets it continue.
				AgentUI.getDefault().preprocessInputCommands();
				
				agentStartStatus = AgentUI.getDefault().getAgentStartStatus();
				if (StatusUtil.isErrorOrCancel(agentStartStatus)){
					WrapDetailUIDErrorDialog.openError(
							AgentUI.getActiveWorkbenchShell(),
							Messages.AgentUIWorkbenchWindowAdvisor_windowTitle,
							null,
							agentStartStatus,
							IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
					
					getWorkbenchConfigurer().getWorkbench().close();	
					return;
					
				}
				
				// A failure here, whether a status or a thrown exception, is shown to the user but
				// does not close the workbench.
				IStatus status = Status.OK_STATUS;
				try {
					status = runStartupWithProgressMonitor();
				}
				catch (Exception e) {
					status = new Status(IStatus.ERROR, Agent.PI_AGENT, 0, e.getLocalizedMessage(), e);
				}
				
				if (!status.isOK()) {
					WrapDetailUIDErrorDialog.openError(
							CicCommonUiPlugin.getActiveWorkbenchShell(),
							Messages.AgentUIWorkbenchWindowAdvisor_windowTitle,
							null,
							status,
							IStatus.OK | IStatus.INFO | IStatus.WARNING
									| IStatus.ERROR | IStatus.CANCEL);
				}
				
				boolean isWizardMode = false;
				// mode 1: wizard
				if (agentInput.getMode() == 1) {
					isWizardMode = true;
					// Wizard sub-modes 7 and 8 skip setWizardJobs.
					int subMode = agentInput.getWizardSubMode();
					if (subMode != 7 && subMode != 8)
						AgentUI.getDefault().setWizardJobs();
				
					String finalPerspectiveId;
					if (agentInput.getMode() == 1)
						finalPerspectiveId = IAgentUIConstants.WIZARD_PERSPECTIVE;
					else 
						finalPerspectiveId = IAgentUIConstants.QUICKSTART_PERSPECTIVE;
						
					// Listeners run before showPerspective, so they can prepare for the new
					// perspective.
					for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
						((AgentUIWorkbenchAdvisorListener)iterator.next()).prePerspectiveChange(finalPerspectiveId);
					AgentUI.showPerspective(finalPerspectiveId, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				} else {
			        // Outside wizard mode the whole client area of the shell, children included,
			        // is repainted instead of changing perspective.
			        Shell shell = CicCommonUiPlugin.getActiveWorkbenchShell();
			        if (shell != null)
			          shell.redraw(0, 0, shell.getSize().x, shell.getSize().y,true);
				}
				
				IStatus wizardStatus = agentInput.getWizardStatus();
				if (wizardStatus != null && !wizardStatus.isOK()) {
                    // The second argument of reportStatus is false only for live input. The
                    // workbench then closes only in wizard mode and only for ERROR severity.
                    if (CmdLine.CL.isLiveInput())
                        AgentUI.reportStatus(wizardStatus, false);
                    else
                        AgentUI.reportStatus(wizardStatus, true);
                    if (isWizardMode && wizardStatus.matches(IStatus.ERROR))
                        getWorkbenchConfigurer().getWorkbench().close();	
				}
			}
			
		});
	}
	
	/**
	 * Cached initial perspective id; while it is null, startup has not yet been triggered.
	 */
	private String initialWindowPerspectiveId = null;
	
	public String getInitialWindowPerspectiveId() {
		/*
		 * This could be called multiple times, but we only want to see the action the first time
		 */

		if (initialWindowPerspectiveId == null) {
			// Startup runs only on the first call, because the field is non-null afterwards. In
			// wizard mode the window opens on the init perspective, and the queued startup later
			// switches it to the wizard perspective.
			doAgentStartup();
			if (AgentInput.getInstance().getMode() == 1)
				initialWindowPerspectiveId = IAgentUIConstants.INIT_PERSPECTIVE;
			else 
				initialWindowPerspectiveId = IAgentUIConstants.QUICKSTART_PERSPECTIVE;
		}
		return initialWindowPerspectiveId;
	}

	@Override
	public void postShutdown() {
		doShutdownAgent();
	}
	
	/**
	 * Stopping runs on a new thread, so shutdown is not blocked. It polls every 500 ms while the
	 * web platform is active and an install job is current. If the web platform is inactive, the
	 * agent stops at once.
	 */
	private synchronized void doShutdownAgent() {
		final AgentUI ui = AgentUI.getDefault();
		if (ui != null) {
			new Thread() {
				@Override
				public void run() {
					while (UiServices.getInstance().isWebPlatformActive() && InstallJobTracker.INSTANCE.current() != null) {
						try {
							Thread.sleep(500); // wait while there is an active job in the current installer
						} catch (InterruptedException e) {
						}
					}
					ui.stopAgent();
				}
			}.start();
		}
	}

	private IStatus runStartup(IProgressMonitor monitor){
		return StartupManager.getInstance().runStartups(monitor);
	}	
	
	public String getMainPreferencePageId() {
		return "com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage"; //$NON-NLS-1$
	}

	private IStatus runStartupWithProgressMonitor() {
		// A one-element array lets the anonymous runnable return its status. It starts as OK, so
		// OK is returned if the runnable never runs. Exceptions from the monitor call become an
		// ERROR status under Agent.PI_AGENT.
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };
		
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							status[0] = runStartup(monitor);
						}
					}, 1000);
		} catch (Exception e) {
			status[0] = new Status(IStatus.ERROR, Agent.PI_AGENT, 0,
					e.getLocalizedMessage(), e);
		}
		
		return status[0];
	}
	
	public void addListener(AgentUIWorkbenchAdvisorListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public boolean isPostStartup() {
		return isPostStartup;
	}
	
	/**
	 * Server mode keeps the default behaviour. Otherwise restoreState runs on initThread while
	 * this thread keeps dispatching events. The two threads hand off through initDone and
	 * initDoneAcknowledged: the init thread keeps waking the display every 50 ms until the GUI
	 * thread sees initDone, so display.sleep cannot block after the work is finished.
	 */
	public boolean openWindows() {
		if (Agent.getInstance().isServerMode())
			return super.openWindows();

		final Display display = PlatformUI.getWorkbench().getDisplay();
		final boolean[] result = new boolean[1];
		final boolean[] initDone = new boolean[1];
		final boolean[] initDoneAcknowledged = new boolean[1];
		final Throwable[] error = new Throwable[1];
		
		// Restore the workbench state on a separate startup thread so that
		// the GUI thread keeps dispatching events meanwhile.
		final Thread initThread = new Thread() {
			
			@Override
			public void run() {
				try {
					// Marks this thread for UISynchronizer as the startup thread before any
					// workbench call is made from it.
					UISynchronizer.startupThread.set(Boolean.TRUE);
					
					final IWorkbenchConfigurer[] myConfigurer = new IWorkbenchConfigurer[1];
					// The configurer is fetched through StartupThreading and passed back through
					// an array.
					StartupThreading.runWithoutExceptions(new StartupThreading.StartupRunnable() {
						@Override
						public void runWithException() throws Throwable {
							myConfigurer[0] = getWorkbenchConfigurer();
						}});
					
					IStatus status = myConfigurer[0].restoreState();

					// Any non-OK code other than 1 or 2 falls through and still yields true.
					if (!status.isOK()) {
						// 2: exit
						if (status.getCode() == 2) {
							result[0] = false;
							return;
						}
						// 1: reset
						if (status.getCode() == 1) {
							myConfigurer[0].openFirstTimeWindow();
						}
					}
					
					result[0] = true;
				} catch (Throwable e) {
					// The throwable is kept for the GUI thread. An Error or RuntimeException is
					// rethrown there; a checked throwable is dropped, and result[0] stays false.
					error[0] = e;
				} finally {
					initDone[0] = true;

					// keep waking the display until the GUI thread has seen initDone
					while (! initDoneAcknowledged[0]) {
						display.wake();
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		initThread.start();

		while (true) {
			// initDone is checked only when no events are pending, so every queued event is
			// dispatched before the method returns.
			if (! display.readAndDispatch()) {
				if (initDone[0]) {
					initDoneAcknowledged[0] = true;
					
					if (error[0] instanceof Error)
						throw (Error) error[0];
					if (error[0] instanceof RuntimeException)
						throw (RuntimeException) error[0];
					return result[0];
				}
				display.sleep();
			}
		}
	}
	
}
