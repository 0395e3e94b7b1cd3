/*
 * Opens the install-history dialog parented on the workbench window's shell. No constructor sets
 * window, so init must run before run(IAction); otherwise window.getShell() throws a
 * NullPointerException.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.dialogs.ViewInstallHistoryDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenInstallHistoryAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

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
		ViewInstallHistoryDialog dlg = new ViewInstallHistoryDialog(window.getShell());
		dlg.open();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing now

	}

}
