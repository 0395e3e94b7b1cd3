/*
 * Sets up the agent's Eclipse workbench window and decides when it may close. preWindowOpen sets
 * the window chrome from the AgentInput mode. It also registers a perspective listener: switching
 * to the wizards perspective builds the wizard for the input's wizard sub-mode, stores it as
 * AgentUI's current wizard, and hides the chrome. The window size is kept in the agent preference
 * store as an "x,y" string, read by getStoredShellSize at startup and rewritten on resize outside
 * server mode. preWindowShellClose uses the current wizard and its view to block, confirm or
 * cancel before closing through the wizards view. postWindowOpen registers an adapter factory for
 * AgentJob, and dispose unregisters it.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.internal.ui.wizards.InstallJob;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.ui.utils.ProfileOffering;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.utils.DefaultLicenseSelection;
import com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIPrimaryPage;
import com.ibm.cic.agent.internal.ui.wizards.AvailableFixPage;
import com.ibm.cic.agent.internal.ui.wizards.AvailableOfferingPageWrapper;
import com.ibm.cic.agent.internal.ui.wizards.AvailableRollbackPage;
import com.ibm.cic.agent.internal.ui.wizards.AvailableUpdatePageWrapper;
import com.ibm.cic.agent.internal.ui.wizards.InstalledOfferingsPage;
import com.ibm.cic.agent.internal.ui.wizards.LicensePrimaryWizard;
import com.ibm.cic.agent.internal.ui.wizards.LicensesByPackagePage;
import com.ibm.cic.agent.internal.ui.wizards.ModifyProfileSelectionPage;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryInstallWizard;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryRollbackWizard;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryUpdateWizard;
import com.ibm.cic.agent.internal.ui.wizards.PrimaryWizard;
import com.ibm.cic.agent.internal.ui.wizards.ResponseFileGenAvailablePkgWizard;
import com.ibm.cic.agent.internal.ui.wizards.ResponseFileGenInstalledPkgWizard;
import com.ibm.cic.agent.internal.ui.wizards.RollbackProfileSelectionPage;
import com.ibm.cic.agent.internal.ui.wizards.UpdateFixPage;
import com.ibm.cic.agent.internal.ui.wizards.UpdateProfileSelectionPage;
import com.ibm.cic.agent.internal.ui.wizards.WizardView;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.ShellAdapterFactory;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Configures and manages the UI presented in the workbench window.
 * 
 */
public class AgentUIWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	/**
	 * Created and registered for AgentJob in postWindowOpen and kept so dispose can unregister it;
	 * it stays null if the window never reached postWindowOpen.
	 */
	private ShellAdapterFactory shellAdapterFactory;

	public AgentUIWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	/*
	 * @see WorkbenchWindowAdvisor#createActionBarAdvisor(IActionBarConfigurer)
	 */
	public ActionBarAdvisor createActionBarAdvisor(
			IActionBarConfigurer configurer) {
		return new AgentUIActionBarAdvisor(configurer);
	}

	/*
	 * @see WorkbenchWindowAdvisor#preWindowOpen()
	 */
	public void preWindowOpen() {
		configureWindow();
	}

	/**
	 * The baseline from setupStandardMode is applied first, so the mode branches below override
	 * it; for example, mode 1 turns off the status line that setupStandardMode just turned on.
	 */
	public void configureWindow() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		setupStandardMode(configurer);
		// Only the mode values 1 and 3 get special treatment; any other value shows both the menu
		// bar and the status line.
		if (AgentInput.getInstance().getMode() == 1) {
			configurer.setShowMenuBar(false);
			configurer.setShowStatusLine(false);
		} else if (AgentInput.getInstance().getMode() == 3) {
			// shell style 8 (no trim)
			configurer.setShellStyle(8);
			configurer.setShowMenuBar(true);
			configurer.setShowStatusLine(false);
		} else {
			configurer.setShowMenuBar(true);
			configurer.setShowStatusLine(true);
		}
		// The listener is registered with the workbench advisor rather than with this window, and
		// it captures this window's configurer, so later perspective changes reconfigure this
		// window.
		AgentUI
				.getDefault()
				.getWorkbenchAdvisor()
				.addListener(
						new AgentUIWorkbenchAdvisorListener() {
							public void prePerspectiveChange(
									String newPerspectiveId) {
								// Only this exact perspective id enters wizard mode, which builds
								// the wizard and hides the menu bar and status line.
								if ("com.ibm.cic.agent.ui.wizards" //$NON-NLS-1$
										.equals(newPerspectiveId))
									setupWizardMode(configurer);
								else {
									// switching back to another perspective
									// restores the menu bar and status line
									configurer.setShowMenuBar(true);
									configurer.setShowStatusLine(true);
								}
							}
						});
	}

	/**
	 * Shared baseline for every mode: no cool bar or progress indicator, the status line shown,
	 * and the window title set.
	 */
	private void setupStandardMode(IWorkbenchWindowConfigurer configurer) {
		// the initial size is not applied in server mode
		if (!Agent.getInstance().isServerMode()) {
			// In server mode no initial size is set, so the stored size is neither read nor
			// applied.
			configurer.setInitialSize(getStoredShellSize());
		}
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(false);
		configurer.setTitle(Messages.AgentUIWorkbenchWindowAdvisor_windowTitle);
	}

	/**
	 * @return The size of the window as it was when the user last
	 *         resized it, or a default size if it has never been resized
	 */
	private Point getStoredShellSize() {
		// Fallback used when nothing is stored or the stored text fails to parse; for example, a
		// stored "1280,900" gives Point(1280, 900), while "abc" makes parseInt throw, the
		// exception is logged, and 1024x768 is returned.
		Point defaultTargetSize = new Point(1024, 768);

		try {
			String winsize = AgentUI.getDefault().getAgentPreferenceStore().getString(
					ICicPreferenceConstants.WINDOW_SIZE.key());
			// An empty string means no size has been saved yet, so deserializePoint is not called.
			if (winsize.length() > 0) {
				defaultTargetSize = deserializePoint(winsize);
			}
		} catch (RuntimeException e) {
			ExceptionUtil.debugLogToReview(e);
		}
		return defaultTargetSize;
	}

	/*
	 * @see WorkbenchWindowAdvisor#postWindowCreate()
	 */
	public void postWindowCreate() {
		// In mode 3 the shell is maximized once it exists, together with the no-trim shell style
		// that configureWindow set.
		if (AgentInput.getInstance().getMode() == 3) {
			Shell shell = getWindowConfigurer().getWindow().getShell();
			shell.setMaximized(true);
		}
	}

	private void savePluginPreferences() {
		try {
			// Flushes the agent UI plugin's instance-scope preference node to its backing store so
			// that a size written by the resize listener persists; a BackingStoreException is
			// passed to AgentUI.reportException instead of propagating.
			InstanceScope.INSTANCE.getNode("com.ibm.cic.agent.ui").flush(); //$NON-NLS-1$
		} catch (BackingStoreException e) {
			AgentUI.reportException(e, false);
		}
	}

	/**
	 * Builds the wizard matching the input's sub-mode and stores it with setCurrentWizard, where
	 * preWindowShellClose later reads it. A sub-mode with no branch creates no wizard, but the
	 * window chrome below is still hidden.
	 */
	private void setupWizardMode(IWorkbenchWindowConfigurer configurer) {
		AgentInput agentInput = AgentInput.getInstance();
		int wizardSubMode = agentInput.getWizardSubMode();
		if (wizardSubMode == 7) {
			final ResponseFileGenInstalledPkgWizard wizard = new ResponseFileGenInstalledPkgWizard();
			AgentUI.getDefault().setCurrentWizard(wizard);
		} else if (wizardSubMode == 8) {
			final ResponseFileGenAvailablePkgWizard wizard = new ResponseFileGenAvailablePkgWizard();
			AgentUI.getDefault().setCurrentWizard(wizard);
		} else if (wizardSubMode == 0) {
			final PrimaryInstallWizard wizard = new PrimaryInstallWizard(
					com.ibm.cic.agent.internal.ui.licenses.Messages.InstallWizard_installing,
					com.ibm.cic.agent.internal.ui.licenses.Messages.InstallAction_finishButtonLabel,
					CICImages.WIZ_INSTALL);
			AvailableOfferingPageWrapper prim = new AvailableOfferingPageWrapper(
					wizard);
			AvailableFixPage availWizard = new AvailableFixPage(wizard);
			wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { prim,
					availWizard });
			// The install, rollback, update, uninstall and modify wizards receive the AgentInput
			// jobs directly; the license branch instead reads the jobs into a
			// DefaultLicenseSelection and never calls setInput.
			wizard.setInput(agentInput.getWizardJobs());
			wizard.setHelpAvailable(true);
			AgentUI.getDefault().setCurrentWizard(wizard);

		} else if (wizardSubMode == 4) {

			final PrimaryRollbackWizard wizard = new PrimaryRollbackWizard(
					Messages.RollbackWizard_Rollbacking,
					Messages.RollbackWizard_RollbackButtonLabel,
					CICImages.WIZ_ROLLBACK);

			RollbackProfileSelectionPage profileSelectionPage = new RollbackProfileSelectionPage(
					Messages.RollbackWizard_ProfilePage_Title,
					Messages.RollbackWizard_ProfilePage_Desc, wizard);
			AvailableRollbackPage availableRollbackPage = new AvailableRollbackPage(
					Messages.RollbackWizard_AvailableRollbackPage_Title,
					Messages.RollbackWizard_AvailableRollbackPage_Desc, wizard);

			wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] {
					profileSelectionPage, availableRollbackPage });
			wizard.setHelpAvailable(true);
			wizard.setInput(agentInput.getWizardJobs());
			AgentUI.getDefault().setCurrentWizard(wizard);
		} else if (wizardSubMode == 3) {
			final PrimaryUpdateWizard wizard = new PrimaryUpdateWizard(
					com.ibm.cic.agent.internal.ui.licenses.Messages.UpdateWizard_title,
					com.ibm.cic.agent.internal.ui.licenses.Messages.UpdateAction_finishButtonLabel,
					CICImages.WIZ_CHECKUPDATE);

			AbstractAgentUIPrimaryPage profileSel = new UpdateProfileSelectionPage(
					com.ibm.cic.agent.internal.ui.licenses.Messages.UpdateWizard_profilesTitle,
					Messages.UpdateWizard_profilesDescription, wizard);
			AvailableUpdatePageWrapper page2 = new AvailableUpdatePageWrapper(
					wizard);
			UpdateFixPage updatePage3 = new UpdateFixPage(wizard);
			AbstractAgentUIPrimaryPage[] primaryPages = new AbstractAgentUIPrimaryPage[] {
					profileSel, page2, updatePage3 };
			wizard.setPrimaryPages(primaryPages);
			wizard.setInput(agentInput.getWizardJobs());
			wizard.setHelpAvailable(true);
			AgentUI.getDefault().setCurrentWizard(wizard);

		} else if (wizardSubMode == 1) {
			final PrimaryWizard wizard = new PrimaryWizard(
					Messages.UninstallWizard_uninstalling,
					Messages.UninstallAction_finishButtonLabel,
					CICImages.WIZ_UNINSTALL);
			InstalledOfferingsPage primaryPage = new InstalledOfferingsPage(
					Messages.UninstallWizard_profilesTitle,
					Messages.UninstallWizard_profilesDescription, wizard);
			wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { primaryPage });

			wizard.setHelpAvailable(true);
			wizard.setInput(agentInput.getWizardJobs());
			AgentUI.getDefault().setCurrentWizard(wizard);
		} else if (wizardSubMode == 2) {
			final PrimaryWizard wizard = new PrimaryWizard(
					Messages.ModifyWizard_modifying,
					Messages.ModifyAction_finishButtonLabel,
					CICImages.WIZ_MODIFY);
			ModifyProfileSelectionPage primaryPage = new ModifyProfileSelectionPage(
					Messages.ModifyWizard_profilesTitle,
					Messages.ModifyWizard_profilesDescription, wizard);
			wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { primaryPage });
			wizard.setHelpAvailable(true);
			wizard.setInput(agentInput.getWizardJobs());
			AgentUI.getDefault().setCurrentWizard(wizard);
		} else if (wizardSubMode == 5) {
			// Scans the jobs for InstallJobs whose existing offering uses a LUM, FlexLM or
			// external license manager. Each match overwrites the profile offering, so the last
			// match wins. The PEK offering is overwritten only when it is non-null, so it can come
			// from an earlier job than the profile offering. A null jobs array leaves the
			// selection at its defaults.
			DefaultLicenseSelection defaultLic = new DefaultLicenseSelection();
			AbstractJob[] jobs = agentInput.getWizardJobs();
			if (jobs != null) {
				for (AbstractJob job : jobs) {
					if (!(job instanceof InstallJob))
						continue;
					InstallJob instJob = (InstallJob) job;
					IOffering pekOffering = instJob.getPEKOffering();
					IOffering existingOffering = instJob.getExistingOffering();
					if (existingOffering != null) {
						if (LicenseUtils
								.isOfferingLumApplicable(existingOffering)
								|| LicenseUtils
										.isOfferingFlexlmApplicable(existingOffering)
								|| LicenseUtils
										.hasExternalLicenseManager(existingOffering)) {
							if (pekOffering != null) {
								defaultLic.setPekOffering(pekOffering);
							}
							defaultLic.setProfileOffering(new ProfileOffering(
									instJob.getProfile(), existingOffering));
						}
					}
				}
			}

			// preselect the license type the input asks to configure
			if (agentInput.isNeedConfigureFloatingLicense()) {
				// If both flags are set, the floating branch wins; if neither is set,
				// setLicenceSelection is not called.
				defaultLic.setLicenceSelection(1);
			} else if (agentInput.isNeedConfigureLUMLicense()) {
				defaultLic.setLicenceSelection(0);
			}

			final LicensePrimaryWizard wizard = new LicensePrimaryWizard(
					com.ibm.cic.agent.internal.ui.licenses.Messages.ManageLicanseWizardTitle,
					com.ibm.cic.agent.internal.ui.licenses.Messages.LicenseManagementAction_finishButtonLabel);
			AbstractAgentUIPrimaryPage primaryPage = new LicensesByPackagePage(
					defaultLic, wizard);
			wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { primaryPage });
			wizard.setHelpAvailable(true);
			AgentUI.getDefault().setCurrentWizard(wizard);

		}

		// Reapplies the same sizing rule as setupStandardMode on entering wizard mode, then hides
		// all window chrome.
		if (!Agent.getInstance().isServerMode()) {
			configurer.setInitialSize(getStoredShellSize());
		}
		configurer.setShowMenuBar(false);
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(false);
		configurer.setShowProgressIndicator(false);
	}

	/**
	 * Returns true to let the workbench close the shell. With no current wizard, the close goes
	 * ahead without a prompt. A wizard that forbids exit gets an information dialog and a refusal,
	 * and a user who answers No also refuses it. If the wizard's container is not an
	 * AbstractCicWizardView, a Yes answer closes normally without performClose.
	 */
	public boolean preWindowShellClose() {
		boolean answer = true;
		AbstractCicWizard currWizard = AgentUI.getDefault().getCurrentWizard();

		if (currWizard != null) {
			// inhibit exits at points in certain Wizards
			if (!currWizard.isAllowExit()) {
				MessageDialog
						.openInformation(getWindowConfigurer().getWindow()
								.getShell(),
								Messages.IgnoreCloseDialog_title,
								Messages.IgnoreCloseDialog_message);
				answer = false;
			} else {

				answer = MessageDialog.openQuestion(getWindowConfigurer()
						.getWindow().getShell(),
						Messages.ConfirmExitDlg_title,
						Messages.ConfirmExitDlg_msg);
				if (!answer) {
					return false;
				}
				IWizardContainer container = currWizard.getContainer();
				if (container instanceof AbstractCicWizardView) {
					AbstractCicWizardView wizardView = (AbstractCicWizardView) container;
					boolean hasJobRunning = wizardView.hasJobRunning();
					// Takes the cancel path when a job is running, unless a cancel was already
					// made and its status is 0; status 0 is the value that lets the close go ahead
					// (see below).
					if (hasJobRunning
							&& (!wizardView.isCanceled() || wizardView
									.getConfirmCancelStatus() != 0)) {
						// a cancel confirmation is already pending
						if (wizardView.isCanceled()
								&& wizardView.getConfirmCancelStatus() == -1) {
							return false;
						}
						// job running. Cancel.
						wizardView.restoreConfirmCancelStatus();
						// The status is reset before confirmCancel so that the loop below waits
						// for a new answer rather than reading an old one.
						wizardView.confirmCancel();
						/*
						 * block until no jobs are running or we have confirmed
						 * or canceled cancellation
						 */
						Display display = DisplayKeeper.INSTANCE.getDisplay();
						// Runs a nested event loop so that the cancel confirmation UI can respond.
						// The loop sleeps while no event is pending, and it ends only after an
						// event is dispatched and the status is no longer -1, or once the display
						// is gone.
						while (display != null
								&& !display.isDisposed()
								&& (!display.readAndDispatch() || wizardView
										.getConfirmCancelStatus() == -1)) {
							display.sleep();
						}
						// Only status 0 closes the window; the status is reset either way so that
						// a later close attempt starts fresh.
						answer = wizardView.getConfirmCancelStatus() == 0;
						wizardView.restoreConfirmCancelStatus();
						if (answer) {
							return performClose();
						}
					} else {
						// Reached when no job is running, or when a cancel was made and its status
						// is 0; answer is true here, so the close goes through the wizards view.
						wizardView.restoreConfirmCancelStatus();
						if (answer) {
							boolean performCloseResult = performClose();

							if (performCloseResult) {
								// reset the needsRelaunch flag
								AgentRelaunch.getInstance().setNeedsRelaunch(
										false);
							}
							return performCloseResult;
						}
					}
				}
			}
		}
		return answer;
	}

	/**
	 * Closes by asking the wizards view to close itself. Returns false, which keeps the shell
	 * open, when that view is not found in the active page.
	 */
	private boolean performClose() {
		// perform close cleanup and actual close
		IWorkbenchWindow window = getWindowConfigurer().getWindow();
		IViewPart activeView = window.getActivePage().findView(
				"com.ibm.cic.agent.ui.wizardsView"); //$NON-NLS-1$
		// The instanceof test alone already rejects null.
		if (activeView != null && activeView instanceof WizardView) {
			WizardView wizardView = (WizardView) activeView;
			return wizardView.close();
		}
		return false;
	}

	public void postWindowOpen() {
		super.postWindowOpen();
		// The shell's title is replaced through UiServices with the full product name.
		Shell shell = getWindowConfigurer().getWindow().getShell();
		if (shell != null) {
			UiServices.getInstance().setWorkbenchWindowTitle(shell,
					SharedUIUtils.getFullProductName());

			// set a minimum size for the main window
			shell.setMinimumSize(800, 600);
			// On each resize the current size is compared with the stored one. Only a different
			// size is written, as an "x,y" string such as "1100,800", and then both the plugin
			// node and the CicPreferenceManager handler are saved, so repeated equal sizes cause
			// no writes.
			shell.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					IPreferenceStore prefs = AgentUI.getDefault()
							.getAgentPreferenceStore();
					// Fetches the shell again rather than using the outer variable and returns
					// when none exists.
					Shell shell = getWindowConfigurer().getWindow().getShell();
					if (shell == null)
						return;
					Point size = shell.getSize();
					if (!size.equals(getStoredShellSize())) {
						// the size is not saved in server mode
						if (Agent.getInstance().isServerMode() == false) {
							prefs
									.setValue(
											ICicPreferenceConstants.WINDOW_SIZE
													.key(),
											serializePoint(size));
							savePluginPreferences();
							CicPreferenceManager.getInstance()
									.getCurrentPreferenceHandler().save();
						}
					}
				}
			});
		}

		// bring the active workbench shell to the front
		Shell active = CicCommonUiPlugin.getActiveWorkbenchShell();
		if (active != null) {
			active.forceActive();
			if (active.getMinimized()) {
				active.setMinimized(false);
			}
		}

		// open the preference source page while preferences are not ready
		if (!CicPreferenceManager.getInstance().isReady()) {
			// Opens the preference dialog on the page with this id, with a null parent shell, when
			// CicPreferenceManager reports it is not ready.
			PreferenceDialog dialog = PreferencesUtil
					.createPreferenceDialogOn(
							null,
							"com.ibm.cic.agent.internal.ui.preferences.PreferenceSourcePage", null, null); //$NON-NLS-1$
			dialog.open();
		}

		// Registered last; the factory is kept in a field so that dispose can remove exactly this
		// instance from the adapter manager.
		shellAdapterFactory = new ShellAdapterFactory();
		Platform
				.getAdapterManager()
				.registerAdapters(shellAdapterFactory, AgentJob.class);
	}

	/**
	 * Serialize a Point as a string that can later be converted back
	 * to a point using {@link #deserializePoint(String)}.
	 * 
	 * @param point
	 *            A non-null Point reference
	 * @return A string representation of the point
	 * @see #deserializePoint(String)
	 */
	public static String serializePoint(Point point) {
		// Produces "x,y" with no spaces; for example, Point(1024, 768) gives "1024,768", the form
		// that deserializePoint and getStoredShellSize expect.
		StringBuffer buf = new StringBuffer();
		buf.append(point.x);
		buf.append(',');
		buf.append(point.y);

		return buf.toString();
	}

	/**
	 * De-serialize a String as a point that was originally serialized with the
	 * {@link #serializePoint(Point)} method.
	 * 
	 * @param string
	 *            A non-null string
	 * @return A point
	 * @see #serializePoint(Point)
	 */
	public static Point deserializePoint(String string) {

		// Splits at the first comma; for "1024,768" the comma is at 4, giving "1024" and "768".
		// Without a comma, indexOf returns -1 and substring throws; getStoredShellSize catches
		// this as a RuntimeException and returns its default.
		int comma = string.indexOf(',');

		return new Point(Integer.parseInt(string.substring(0, comma)),
				Integer.parseInt(string.substring(comma + 1)));
	}

	public void dispose() {
		// Null when postWindowOpen never ran, so there is nothing to unregister.
		if (shellAdapterFactory != null) {
			Platform.getAdapterManager().unregisterAdapters(shellAdapterFactory);
		}
		super.dispose();
	}

}
