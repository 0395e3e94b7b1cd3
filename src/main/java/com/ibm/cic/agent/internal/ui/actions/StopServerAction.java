/*
 * Offers a workbench action that shuts down the running framework, but only after the user
 * confirms in a dialog on the window's shell. The window is fixed at construction, so init ignores
 * its argument, and both run entry points go through the same confirmation.
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.utils.EclipseUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class StopServerAction extends Action implements IWorkbenchWindowActionDelegate {

	private final IWorkbenchWindow window;

	public StopServerAction(IWorkbenchWindow window) {
		this.window = window;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow workbenchWindow) {
	}

	public void run(IAction action) {
		run();
	}

	public void run() {
		// Nothing happens on cancel; shutdownFramework is reached only when openConfirm returns
		// true.
		if (MessageDialog.openConfirm(window.getShell(), Messages.AgentUIWorkbenchWindowAdvisor_windowTitle,
						Messages.StopServerAction_ConfirmMessage)) {
			// Kill the eclipse runtime
			EclipseUtil.shutdownFramework();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
