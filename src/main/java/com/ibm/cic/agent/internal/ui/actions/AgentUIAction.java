/*
 * Checks the repositories and then looks for an agent update inside one socket-monitored progress
 * run, and only after that runs the action's own work and switches to the wizard perspective.
 * runChecksForRepositoriesAndAgentUpdate splits its monitor into three equal units, in this order:
 * checkRepositories, then checkForUpdates, then the inherited run(IProgressMonitor). The runnable
 * and the outer method share a one-element flag. Any step that stops the flow sets it, and then
 * showWizardPerspective is skipped. Repository messages reach the user on the display thread
 * through displayMessages and doDisplayMessages.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUpdateAgentUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.UpdateAgentUtils;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIAction;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class AgentUIAction extends AbstractAgentUIAction {

	public AgentUIAction(IWorkbenchWindow window) {
		super(window);
	}

	public AgentUIAction() {
		super();
	}

	/**
	 * Returns CANCEL only when the repository lookup reports cancel or the monitor was cancelled
	 * after it. Otherwise it shows any messages and returns OK, even when the repository status
	 * itself was not OK. The first of the two work units is marked done before the lookup, and the
	 * second belongs to the sub-monitor.
	 */
	protected IStatus checkRepositories(IProgressMonitor monitor) {
		try {
			String msg = Messages.ProgressDialog_Checking_Repositories;
			monitor.beginTask(msg, 2);
			monitor.setTaskName(msg);

			monitor.worked(1);
			SubProgressMonitor sm = new SubProgressMonitor(monitor, 1);
			try {
				final IStatus status = AgentUI.getDefault().getAgent().getRepositoryGroupStatus(true, sm);
				if (status.matches(IStatus.CANCEL))
					return status;
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				// Blocks until any dialog it opens is closed, because displayMessages uses
				// syncExec.
				displayMessages(status);
			} finally {
				sm.done();
			}
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

	/**
	 * The code -51 multi-status is returned both when searchForAgentUpdate is false and when the
	 * update check is cancelled, so callers cannot tell those cases apart from "no update found".
	 * Any other status comes straight from the update check.
	 */
	protected IStatus checkForUpdates(IProgressMonitor monitor) {
		try {
			String msg = Messages.ProgressDialog_Checking_Agent_Update;
			monitor.beginTask(msg, 2);
			monitor.setTaskName(msg);

			SubProgressMonitor sm = new SubProgressMonitor(monitor, 1);
			try {
				if (!Agent.getInstance().searchForAgentUpdate()) {
					return Statuses.ST.createMultiStatus(-51, null);
				}
				IStatus status = UpdateAgentUtils.checkForAgentUpdateNDisplayServiceRepStatus(sm);
				if (StatusUtil.isCancel(status))
					return Statuses.ST.createMultiStatus(-51, null);
				// Only the non-cancel path records this unit; the outer finally closes the monitor
				// in every case.
				monitor.worked(1);
				return status;
			} finally {
				sm.done();
			}
		} finally {
			monitor.done();
		}
	}

	protected void runChecksForRepositoriesAndAgentUpdate() throws InvocationTargetException, InterruptedException {
		// Held in an array so the anonymous runnable can write it. It stays false only when none
		// of the three steps stopped or was cancelled.
		final boolean[] notSwitchPerspective = new boolean[1];
		// check repository first
		CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				SubProgressMonitor sm = null;
				monitor.beginTask("", 3);
				try {
					sm = new SubProgressMonitor(monitor, 1);
					// checkRepositories returns non-OK only for cancellation, so this branch ends
					// the flow on cancel.
					IStatus status = checkRepositories(sm);
					if (!status.isOK()) {
						notSwitchPerspective[0] = true;
						return;
					}
					sm = new SubProgressMonitor(monitor, 1);

					status = checkForUpdates(sm);
					// -51: no agent update was found
					if (StatusUtil.isErrorOrCancel(status)
							|| status.getCode() != -51) {
						// A status that is neither error nor cancel still ends the flow here when
						// its code is anything other than -51.
						notSwitchPerspective[0] = true;
						return;
					}
					sm = new SubProgressMonitor(monitor, 1);
					// The qualified call is needed because a plain run(sm) inside the anonymous
					// class would resolve to the runnable's own run method.
					AgentUIAction.this.run(sm);
					if (sm.isCanceled())
						notSwitchPerspective[0] = true;
				} finally {
					monitor.done();
				}
			}
		});
		// Runs after runWithSocketMonitor returns, outside the progress run.
		if (!notSwitchPerspective[0])
			showWizardPerspective();
	}

	/**
	 * syncExec makes the dialog code run on the UI thread while the calling progress runnable
	 * waits for it.
	 */
	private void displayMessages(final IStatus status) {
		DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {
			public void run() {
				doDisplayMessages(status);
			}

		});

	}

	private void doDisplayMessages(final IStatus status) {
		// getConnectionAndRepositoryMessageStatus uses this as an out-parameter to report whether
		// the collected messages are warnings.
		final Boolean[] isWarning = { Boolean.FALSE };
		final CicMultiStatus crStatus = SharedUpdateAgentUtils.getConnectionAndRepositoryMessageStatus(status,
				isWarning);
		if (!status.isOK())
		{
			// A non-OK status is downgraded to warnings before it is logged and shown in the
			// detail dialog.
			crStatus.mapErrorToWarning();
			Logger.getGlobalLogger().status(crStatus);
			Shell shell = CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
			WrapDetailUIDErrorDialog errorDialog = new WrapDetailUIDErrorDialog(shell,
					com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Warning, null, crStatus,
					15);
			errorDialog.open();
		} else // if the status if ok, it might just has messages
		{
			String repMessages = crStatus.getMessage();
			// With an OK status, a box appears only when message text was collected, and isWarning
			// chooses warning or information.
			if (repMessages.length() > 0) {
				Shell shell = CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
				if (isWarning[0])
					MessageDialog.openWarning(shell,
							com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepWarning, repMessages);
				else
					MessageDialog.openInformation(shell,
							com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, repMessages);

			}
		}

	}

}
