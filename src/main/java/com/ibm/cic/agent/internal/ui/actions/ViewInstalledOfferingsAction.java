/*
 * Opens a dialog showing installed offerings on the shell of the workbench window that was given
 * to init.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.dialogs.ViewInstalledOfferingsDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ViewInstalledOfferingsAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public void dispose() {
	}

	public void init(IWorkbenchWindow workbenchWindow) {
		window = workbenchWindow;
	}

	/**
	 * init must have been called first; otherwise window is null and getShell throws a
	 * NullPointerException. Each run opens a new dialog.
	 */
	public void run(IAction action) {
		ViewInstalledOfferingsDialog dlg = new ViewInstalledOfferingsDialog(window.getShell());
		dlg.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
