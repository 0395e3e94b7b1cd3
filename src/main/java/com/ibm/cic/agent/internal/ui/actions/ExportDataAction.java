/*
 * Asks the user for a zip destination and then zips the agent's application data there inside a
 * socket-monitored progress run, reporting failure or cancellation in a detail dialog. The window
 * comes from the constructor or from init. run(IAction) simply delegates to run(). The runnable
 * hands its result back through a one-element array. That slot stays null when the dialog is
 * dismissed or the run throws, and then no result dialog opens.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.dialogs.ZipFilesDialog;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ExportDataAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public ExportDataAction(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void dispose() {
		// nothing now

	}

	@Override
	public void init(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;

	}

	@Override
	public void run(IAction action) {
		run();

	}

	@Override
	public void run() {
		// Written inside the runnable and read after runWithSocketMonitor returns.
		final IStatus[] resultStatus = new IStatus[1];
		final ZipFilesDialog zipDlg = new ZipFilesDialog(window.getShell());
		int status = zipDlg.open();

		if (status == Window.OK) {
			final String destinationFile = zipDlg.getZipDestinationFile();
			try {
				CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// Lets beginTask and done be called without null checks.
						if (monitor == null)
							monitor = new NullProgressMonitor();
						try {
							monitor.beginTask(Messages.LogSection_zip_progress, 10);
							resultStatus[0] = AgentUtil.zipAgentAppDataWithAdditionalFiles(destinationFile, null,
									monitor);
						} finally {
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e1) {
				// Reported exceptions leave resultStatus[0] null, so the status dialogs below are
				// skipped.
				AgentUI.reportException(e1);
			} catch (InterruptedException e2) {
				AgentUI.reportException(e2);
			}
		}
		if (resultStatus[0] != null) {
			// For an error status, a non-blank message of its own is shown as is. Otherwise the
			// generic zip-error text is passed as the dialog message.
			if (resultStatus[0].matches(IStatus.ERROR)) {
				String errorMsg = resultStatus[0].getMessage();

				if (errorMsg != null && errorMsg.trim().length() != 0)
					WrapDetailUIDErrorDialog.openError(window.getShell(), null, null, resultStatus[0]);
				else
					WrapDetailUIDErrorDialog.openError(window.getShell(), null,
							Messages.LogSection_zipErrorOccurred, resultStatus[0]);
			} else if (resultStatus[0].matches(IStatus.CANCEL)) {
				String errorMsg = resultStatus[0].getMessage();
				if (errorMsg != null && errorMsg.trim().length() != 0)
					WrapDetailUIDErrorDialog.openError(window.getShell(), null,
							Messages.LogSection_zippingWasCanceled, resultStatus[0], IStatus.CANCEL);
				else {
					IStatus constructedStatus = new Status(resultStatus[0].getSeverity(), resultStatus[0].getPlugin(),
							resultStatus[0].getCode(), Messages.LogSection_zippingWasCanceled,
							resultStatus[0].getException());
					WrapDetailUIDErrorDialog.openError(window.getShell(), null, null, constructedStatus,
							IStatus.CANCEL);
				}
			}
		}

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// not now
	}

}
