/*
 * Looks for a newer agent offering through the agent service repositories, then either stages it
 * as an install job or prepares and applies the update, then reports the outcome. Both lookup
 * paths first record whether other service repositories were already loaded, and pass that flag to
 * unloadServiceRepositories to restore that state. Every dialog, requirement check and
 * applicability check runs on the display thread through syncExec, which blocks the calling job
 * until it finishes. Outcomes travel as IStatus values: code AGENT_UPDATE_NOT_REQUIRED means no
 * update offering was found, and code USER_CANCEL means the user declined to continue.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.internal.ui.wizards.InstallJob;
import com.ibm.cic.agent.internal.ui.wizards.UpdateOfferingJob;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUpdateAgentUtils;
import com.ibm.cic.agent.internal.ui.CheckAgentRequirementInteraction;
import com.ibm.cic.common.core.internal.WebUiSafeProgressMonitor;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.SubtaskOnlyProgressMonitor;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.internal.dialogs.YesNoErrorDialog;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class UpdateAgentUtils {
	
	/**
	 * the status code for user cancel
	 */
	public static final int USER_CANCEL = -50;

	/**
	 * Status code returned when no update offering is found, so callers can tell this apart from a
	 * failure or a cancel.
	 */
	public static final int AGENT_UPDATE_NOT_REQUIRED = -51;

	/**
	 * check and see if a newer version of Agent is available. If so, it will stage
	 * the agent update job and components.
	 */
	public static IStatus checkForNewerVersionAgent(final AbstractJob selectedAgentJob, final AbstractJob[] newAgentJob, IProgressMonitor monitor) {
		SubProgressMonitor subMonitor = null;
		// Collects messages from the update lookup; it is then replaced by the requirement
		// interaction's status, which becomes the success result.
		CicMultiStatus status = Statuses.ST.createMultiStatus(Messages.AvailableOfferingPage_newerIMMsg2);

		// Three units of work: one for loading repositories, one for finding the update offering
		// and one for preparing the update.
		monitor.beginTask(Messages.ProgressDialog_Checking_Agent_Update, 3);
		// save the initial state of other service repositories
		final boolean otherServiceRepositoriesLoaded = SharedUpdateAgentUtils
				.areOtherServiceRepositoriesLoaded();
		// The finally block only ends the monitor. Repositories are unloaded only on the paths
		// that abandon the update; on success, and when no agent offering is installed, they stay
		// loaded.
		try {
			// give 1
			subMonitor = new SubProgressMonitor(monitor, 1);

			// Filled by loadAgentServiceRepositories with per-location messages, which
			// reportRepositoryConnectionMsg then shows.
			Map repLocationMsgMap = new HashMap();
			final IOffering selectedAgentOffering = selectedAgentJob
					.getOffering();
			// load agent service repositories
			final IStatus loadServiceRepStatus = SharedUpdateAgentUtils
					.loadAgentServiceRepositories(selectedAgentOffering,
							repLocationMsgMap, subMonitor);

			// Nothing is reported when no time-triggered progress dialog shell is open.
			DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
				public void run() {
					// display the initiate repository connection msg first
					Shell shell = CicCommonUiPlugin.getDefault()
							.getTimeTriggeredProgressDlgShell();
					if (shell != null) {
						AgentUIUtils.reportRepositoryConnectionMsg(shell,
								loadServiceRepStatus, repLocationMsgMap);
					}
				}
			});

			// next give subMonitor 1
			subMonitor = new SubProgressMonitor(monitor, 1);
			final IOffering updateOffering = SharedUpdateAgentUtils
					.getAgentUpdateOfferingForSelectedAgentOffering(
							selectedAgentOffering, subMonitor, status);
			// No newer agent: the earlier repository state is restored and a status with code
			// AGENT_UPDATE_NOT_REQUIRED and an empty message is returned.
			if (updateOffering == null) {
				SharedUpdateAgentUtils.unloadServiceRepositories(otherServiceRepositoriesLoaded);
				return Statuses.ST.createMultiStatus(AGENT_UPDATE_NOT_REQUIRED, ""); //$NON-NLS-1$
			}

			// The caller's one-element array serves as an out parameter. It is filled before the
			// checks, so it still holds the job when a later check returns a non-OK status.
			newAgentJob[0] = new InstallJob(updateOffering);
			newAgentJob[0].setProfile(selectedAgentJob.getProfile());
			// The requirement check uses Continue/Cancel labels, and its status decides whether to
			// go on.
			CheckAgentRequirementInteraction interaction = new CheckAgentRequirementInteraction(
					updateOffering, status, com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_offeringInstalledDlg_Continue,
					com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_offeringInstalledDlg_Cancel);
			DisplayKeeper.INSTANCE.getDisplay().syncExec(interaction);
			status = interaction.getStatus();
			if (!status.isOK()) {
				// restore the offering repository
				SharedUpdateAgentUtils
						.unloadServiceRepositories(otherServiceRepositoriesLoaded);
				return status;
			}

			// prepare Agent update
			Agent agent = Agent.getInstance();
			IOffering installedOffering = agent.getAgentOffering();

			// The agent itself may be started outside the context of being managed by an installation manager
			// Accordingly, just return if there is nothing installed
			if (installedOffering == null) {
				// Returns the requirement status without preparing the update or checking
				// applicability.
				return status;
			}



			// Takes the third unit of the parent monitor.
			IStatus prepareStatus = Agent.getInstance().prepareAgentUpdate(
					installedOffering, updateOffering,
					new SubProgressMonitor(monitor, 1));
			if (!prepareStatus.isOK()) {
				SharedUpdateAgentUtils
						.unloadServiceRepositories(otherServiceRepositoriesLoaded);
				return prepareStatus;
			}
			// check agent applicability
			IStatus applicabilityStatus = checkAgentApplicability(newAgentJob[0]);
			// On success the requirement status is returned, not applicabilityStatus.
			if (applicabilityStatus.isOK()) {
				return status;
			}
			SharedUpdateAgentUtils
					.unloadServiceRepositories(otherServiceRepositoriesLoaded);
			return applicabilityStatus;
		} 	finally {
			monitor.done();
		}
	}

	/**
	 * loads the agent service repositories, reports their connection status
	 * and updates the agent if an update is available
	 */
	public static IStatus checkForAgentUpdateNDisplayServiceRepStatus(
			IProgressMonitor monitor) {

		IOffering offering = null;
		SubProgressMonitor subMonitor = null;
		// ms gathers lookup messages and is handed to updateAgent, which can return it through the
		// interaction.
		CicMultiStatus ms = Statuses.ST.createMultiStatus(Messages.AgentUIAction_agentUpdateAvailable);
		IStatus result = ms;
		// Four units of work: one to load repositories, one to find the offering and two for the
		// update itself.
		monitor.beginTask(Messages.ProgressDialog_Updating_Agent, 4);
		// Captured before loading, so the finally block restores the earlier repository state on
		// every exit, including cancel.
		boolean otherServiceRepositoriesLoaded = SharedUpdateAgentUtils.areOtherServiceRepositoriesLoaded();			
		try {
				// give subMonitor 1
				subMonitor = new SubProgressMonitor(monitor, 1);
				Map repLocationMsgMap = new HashMap();
				// Passes null where checkForNewerVersionAgent passes the selected agent offering.
				final IStatus loadServiceRepStatus = SharedUpdateAgentUtils.loadAgentServiceRepositories(
						null, repLocationMsgMap,
						subMonitor);
				// Cancellation is checked after each step and returned as CANCEL_STATUS; the
				// finally block still unloads the repositories.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
					public void run() {
						// try to pass in a dialog for notifying the user
						// that the service repositories could not be accessed
						Shell shell = CicCommonUiPlugin.getDefault()
								.getTimeTriggeredProgressDlgShell();
						if (shell != null) {
							AgentUIUtils.reportRepositoryConnectionMsg(shell,
									loadServiceRepStatus, repLocationMsgMap);
						}
					}
				});
				// give subMonitor 1
				subMonitor = new SubProgressMonitor(monitor, 1);
				// retrieve agent update offering
				offering = SharedUpdateAgentUtils
						.getAgentUpdateOffering(subMonitor, ms);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				// give subMonitor 2
				subMonitor = new SubProgressMonitor(monitor, 2);
				// update the agent
				result = updateAgent(subMonitor, offering, ms);
				// A cancelled update returns at once, so performPostAgentUpdate shows no dialog
				// and starts no restart.
				if(result.matches(IStatus.CANCEL)) {
					return result;
				}				
			
		} finally {
			SharedUpdateAgentUtils
					.unloadServiceRepositories(otherServiceRepositoriesLoaded);
			monitor.done();
		}
		// Runs after the repositories are unloaded. A null offering, which updateAgent answered
		// with AGENT_UPDATE_NOT_REQUIRED, or a cancelled monitor skips the post-update dialogs.
		if (offering == null || monitor.isCanceled()) {
			return result;
		}
		performPostAgentUpdate(result, offering);
		return result;
	}

	public static IStatus updateAgent(IProgressMonitor monitor,
			final IOffering offering, final CicMultiStatus status) {
		
		// Splits the wrapped monitor 1:9, for example 1 of 10 ticks to prepare and 9 to apply. The
		// two pm.next() calls below take the parts in that order.
		final SplitProgressMonitor pm = new SplitProgressMonitor(
				new WebUiSafeProgressMonitor(monitor), new int[] { 1, 9 });
		
		String msg = Messages.ProgressDialog_Checking_Agent_Update;
		monitor.setTaskName(msg);
		
		try {
			// This check sits inside try so the finally block still completes both monitors.
			if (offering == null) {
				return Statuses.ST.createMultiStatus(AGENT_UPDATE_NOT_REQUIRED, ""); //$NON-NLS-1$
			}

			CheckAgentRequirementInteraction interaction = new CheckAgentRequirementInteraction(
					offering, status);
			DisplayKeeper.INSTANCE.getDisplay().syncExec(interaction);
			// A non-OK requirement status stops the update before any preparation.
			if (!interaction.getStatus().isOK()) {
				return interaction.getStatus();
			}

			// prepare Agent update
			Agent agent = Agent.getInstance();
			// The job built here is prepared, checked for applicability and then applied; if any
			// stage is not OK, that stage's status is returned.
			UpdateOfferingJob job = agent.createAgentUpdateOfferingJob(offering);
			
			monitor.setTaskName(Messages.ProgressDialog_Checking_Agent_Applicability);
			IStatus prepareStatus = agent.prepareAgentUpdate(job, pm.next());
			if (!prepareStatus.isOK()) {
				return prepareStatus;
			}
			// check agent applicability
			IStatus applicabilityStatus = checkAgentApplicability(job);
			if (!applicabilityStatus.isOK()) {
				return applicabilityStatus;
			}
			// update agent
			monitor.setTaskName(Messages.ProgressDialog_Updating_Agent);
			
			SubtaskOnlyProgressMonitor pmWrapper = new SubtaskOnlyProgressMonitor(pm.next());
			return agent.updateAgent(job, pmWrapper);
		} finally {
			pm.done();
			monitor.done();
		}
	}

	/**
	 * Shows the result of an update on the display thread. Success or warning shows any warnings,
	 * then a restart notice with the new version, marks the post-update relaunch and restarts the
	 * workbench. Error shows the problems, and cancel shows nothing. The offering must be non-null
	 * unless the status is error or cancel.
	 */
	public static void performPostAgentUpdate(final IStatus status,
			final IOffering offering) {
		DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
			public void run() {
				Shell shell = CicCommonUiPlugin.getDefault()
						.getTimeTriggeredProgressDlgShell();
				if (!StatusUtil.isErrorOrCancel(status)) {
					if (status.matches(IStatus.WARNING)) {
						new WrapDetailUIDErrorDialog(shell,
								Messages.UpdateAgent_Problems_Title, null,
								status, 3, true)
								.open();
					}
					String title = Messages.WorkbenchRestartDlg_Title;
					String msg = NLS.bind(
							Messages.WorkbenchRestartDlg_Msg,
							offering.getInformation().getVersion());
					MessageDialog.openInformation(shell, title, msg);
					// The relaunch flag is set before the workbench restart is requested.
					AgentRelaunch
							.getInstance()
							.setAgentPostUpdateInProgress(
									true);
					UiServices.getInstance()
							.restartWorkbench();
				} else {
					// to avoid showing misleading message, don't post status
					// dialog for user cancel updating the agent
					if (status.matches(IStatus.CANCEL)) {
						return;
					}
					new WrapDetailUIDErrorDialog(shell,
							Messages.UpdateAgent_Problems_Title, null,
							status, 7, true)
							.open();
				}
			}
		});
	}

	/**
	 * Carries the result out of the Runnable through a one-element array, because the anonymous
	 * class cannot assign a local. With no time-triggered progress dialog shell open, the check is
	 * skipped and OK is returned.
	 */
	private static IStatus checkAgentApplicability(final AbstractJob job) {
		final IStatus[] status = new IStatus[] {Status.OK_STATUS};
		DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
				if (shell != null) {
					status[0] = checkAgentApplicability(shell, job);					
				}
			}			
		});	
		return status[0];
	}
	
	/**
	 * Maps the job's applicability status. OK passes. CANCEL becomes a cancel multi-status with
	 * code USER_CANCEL. ERROR shows an error dialog and returns a plain CANCEL_STATUS without that
	 * code. Any other non-OK severity asks Continue/Cancel, and any answer but Yes counts as a
	 * user cancel.
	 */
	private static IStatus checkAgentApplicability(Shell shell, AbstractJob job) {
		IStatus status;
		status = job.checkOfferingApplicability();
		if (!status.isOK()) {
			if (status.matches(IStatus.CANCEL)) {
				CicMultiStatus result= Statuses.ST.createMultiStatusWithChild(Status.CANCEL_STATUS, null);
				result.setCode(UpdateAgentUtils.USER_CANCEL);
				return result;					
			} else if (status.matches(IStatus.ERROR)) {
				new WrapDetailUIDErrorDialog(
						shell,
						com.ibm.cic.agent.internal.ui.Messages.AgentUIWorkbenchWindowAdvisor_windowTitle,
						null, status, 7).open();
				return Status.CANCEL_STATUS;					
			}
			int response = new YesNoErrorDialog(
					shell,
					com.ibm.cic.agent.internal.ui.Messages.AgentUIWorkbenchWindowAdvisor_windowTitle,
					null, status, 3, com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_offeringInstalledDlg_Continue,
					com.ibm.cic.agent.internal.ui.Messages.AvailableOfferingPage_offeringInstalledDlg_Cancel)
					.open();
			if (response !=  IDialogConstants.YES_ID) {
				CicMultiStatus result= Statuses.ST.createMultiStatusWithChild(Status.CANCEL_STATUS, null);
				result.setCode(UpdateAgentUtils.USER_CANCEL);
				return result;				
			}		
		}
		return Status.OK_STATUS;
	}
}
