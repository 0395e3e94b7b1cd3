/*
 * Opens the log viewer dialog on LogManager's default log file, parented on the window's shell.
 * window is set only by init, so init must come before run(IAction) or getShell() is called on
 * null.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.dialogs.ViewLogDialog;
import com.ibm.cic.common.logging.LogManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenLogAction extends Action implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;

	public OpenLogAction() {
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		ViewLogDialog dialog = new ViewLogDialog(window.getShell(), LogManager.getDefaultLogFile());
		dialog.open();

	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

}
