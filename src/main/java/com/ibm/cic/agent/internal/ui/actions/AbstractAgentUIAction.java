package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.UpdateAgentUtils;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Shared code for wizard based actions.
 */
public abstract class AbstractAgentUIAction extends Action implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by the constructor or by init; run(IProgressMonitor) reads its shell, so it must be set
	 * before the action runs.
	 */
	protected IWorkbenchWindow window;

	/**
	 * Every ui action should have a wizard to work with.
	 * 
	 * @param monitor
	 * 
	 * @return the wizard, or null if there is none
	 */
	protected abstract AbstractCicWizard getWizard(IProgressMonitor monitor);

	public AbstractAgentUIAction(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;
	}

	public AbstractAgentUIAction() {
	}

	/**
	 * Builds the wizard, makes it the current wizard, then switches to the wizard perspective on
	 * the UI thread and waits for the switch.
	 */
	protected void run(IProgressMonitor monitor) {

		final AbstractCicWizard wizard = getWizard(monitor);
		// Cancel is checked after the wizard is built, so a cancelled build opens neither a dialog
		// nor the perspective.
		if (monitor.isCanceled()) {
			return;
		}

		if (wizard == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(window.getShell(), 
							"Place Holder Dialog", 
							"Place holder for wizard actions.");
				}
			});
			return;
		}
		// Registered before the perspective switch, so it is already current when the perspective
		// opens.
		AgentUI.getDefault().setCurrentWizard(wizard);
		Display.getDefault().syncExec(
			new Runnable() {
				public void run() {
					try {
						PlatformUI.getWorkbench().showPerspective("com.ibm.cic.agent.ui.wizards", window);
					} catch (WorkbenchException e) {
						AgentUI.logException(e);
					}
				}//run
			});
	}

	public void run() {
		try {
			AgentUI.getDefault().run(false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					AbstractAgentUIAction.this.run(monitor);
				}//run
			});
		} catch (Exception e) {
			// Any failure is only logged; the caller of run() never sees it.
			AgentUI.logException(e);
		}
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;
	}//init

	public void run(IAction action) {
		run();
	}//run

	public void selectionChanged(IAction action, ISelection selection) {
	}//selectionChanged
	
	/**
	 * Add status to multi-status.
	 * If this status is a multi-status, add its children. 
	 * We eliminate duplicate messages in a multi-status.
	 * @param multiStatus
	 * @param status
	 */
	protected void addToMultiStatus(MultiStatus multiStatus, IStatus status) {
		// Only the children of a multi-status are checked against existing messages; a plain
		// status is added even when its message is already present.
		if (status.isMultiStatus()) {
			IStatus[] nested = status.getChildren();
			for (int i = 0; i < nested.length; i++) {
				boolean hasSameMsg = false;
				IStatus[] children = multiStatus.getChildren();
				if (children != null) {
					for (int j = 0; j < children.length; j++) {
						if (children[j].getMessage().equals(nested[i].getMessage())) {
							hasSameMsg = true;
							break;
						}
					}//for j
				}//if
				if (!hasSameMsg) {
					multiStatus.add(nested[i]);
				}
			}//for i
		} else {
			multiStatus.add(status);
		}

	}//addToMultiStatus
	
	/**
	 * Checks the repositories and shows any problems found, then checks for an agent update.
	 * @param monitor
	 * 
	 * @return the status of the agent update check, or a cancel status
	 */
	protected IStatus checkRepositoriesAndForUpdates(IProgressMonitor monitor) {
		SubProgressMonitor sm = null;
		try {
			// Four units: one up front, one for the repository check, one for the update check,
			// one at the end.
			monitor.beginTask(Messages.ProgressDialog_Checking_Repositories_And_Agent_Update, 4);
			try {
				monitor.worked(1);
				sm = new SubProgressMonitor(monitor, 1);
				IStatus status = AgentUI.getDefault().getAgent().getRepositoryGroupStatus(true, sm);
				// A cancelled repository check is returned as is, before any messages are shown.
				if (status.matches(IStatus.CANCEL)) {
					return status;
				}
				
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				
				// Problems are shown before the update check starts, and this call waits until the
				// dialog is closed.
				displayMessages(status);
				
				//check for agent update
				sm = new SubProgressMonitor(monitor, 1);
				status = UpdateAgentUtils.checkForAgentUpdate(sm);
				monitor.worked(1);
				return status;
			} finally {
				sm.done();
			}
		} finally {
			monitor.done();
		}
		
	}//checkRepositoriesAndForUpdates

	private void displayMessages(final IStatus status) {
		// SWT widgets must be created on the display thread; syncExec also keeps this caller
		// blocked until the dialog is closed.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				
				doDisplayMessages(status);
			}
		});

		
	}//displayMessages
	
	private void doDisplayMessages(IStatus status) {
		// An OK status shows no dialog.
		if (status.isOK()) {
			return;
		}
		//create a status for the error dialog
		String msg = new StringBuffer(String.valueOf(
				com.ibm.cic.common.ui.internal.Messages.TestConnectionResultDlg_notConnected))
			.append("\n\n").append(status.getMessage()).toString(); //$NON-NLS-1$
		// The dialog status is always a warning, whatever the severity of the input.
		MultiStatus multiStatus = new MultiStatus(
				IStatus.WARNING, 
				status.getPlugin(), 
				status.getCode(), 
				msg, 
				null, 
				status.getException());
		//create a multistatus for the error dialog
		if (status.isMultiStatus()) {
			IStatus[] children = status.getChildren();
			for (int i = 0; i < children.length; i++) {
				IStatus displayStatus = RepositoryStatus.getDisplayStatusForCanAddExisting(msg, children[i]);
				addToMultiStatus(multiStatus, displayStatus);
			}
		}//if
		Shell shell = CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
		ErrorDialog errorDialog = new ErrorDialog(
				shell,
				Messages.DialogTitle_Warning,
				null,
				multiStatus,
				IStatus.CANCEL | IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
		// Opens modally and returns only once the user closes it.
		errorDialog.open();
	}
	
	protected void runChecksForRepositoriesAndAgentUpdate() throws InvocationTargetException, InterruptedException {
		CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				SubProgressMonitor sm = null;
				// Two units: one for the checks, one for the wizard.
				monitor.beginTask("", 2); //$NON-NLS-1$
				try {
					sm = new SubProgressMonitor(monitor, 1);
					IStatus return_value = checkRepositoriesAndForUpdates(sm);
					// go on to the wizard only for an OK status with code -51
					if (! (return_value.isOK() && 
							return_value.getCode() == -51)) {
						return;
					}
					sm = new SubProgressMonitor(monitor, 1); 
					AbstractAgentUIAction.this.run(sm);
				} finally {
					monitor.done();
				}//finally
			}//run
		});
	}
	
}
