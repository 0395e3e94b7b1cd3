/*
 * Opens a wizard as a workbench action. run() calls run(monitor) through
 * CicCommonUiPlugin.runWithSocketMonitor. That method asks the subclass for a wizard and, unless
 * the user cancels, sets it as AgentUI's current wizard. The wizard perspective is then shown in
 * the stored window. The window comes from the constructor, setWorkbenchWindow or the delegate's
 * init call.
 */
package com.ibm.cic.agent.ui.extensions;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.wizards.AgentUIWizard;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class AbstractAgentUIAction extends Action implements IWorkbenchWindowActionDelegate {
	protected IWorkbenchWindow window;

	public void setWorkbenchWindow(IWorkbenchWindow newWindow) {
		this.window = newWindow;
	}

	public AbstractAgentUIAction(IWorkbenchWindow window) {
		this.window = window;
	}
	
	public AbstractAgentUIAction() {
	}
	
	/**
	 * The subclass builds the wizard and may check the monitor while doing so; it must return
	 * non-null unless the monitor was canceled.
	 */
	protected abstract AbstractAgentUIWizard getWizard(IProgressMonitor monitor);

	public AgentUIWizard getWizard() {
		return null;
	}

	protected void run(IProgressMonitor monitor) {
		AbstractCicWizard wizard = getWizard(monitor);
		// The cancel check comes before the assert, so a subclass may return null once the monitor
		// is canceled.
		if (monitor.isCanceled()) {
			return;
		}
		assert wizard != null;
		AgentUI.getDefault().setCurrentWizard(wizard);

	}
	
	protected void showWizardPerspective() {
		AgentUI.showPerspective("com.ibm.cic.agent.ui.wizards", window); //$NON-NLS-1$
	}

	public void run() {
		// A one-element array lets the anonymous runnable set a flag, because it can only capture
		// final locals.
		final boolean[] notSwitchPerspective = new boolean[1];
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					AbstractAgentUIAction.this.run(monitor);
					if (monitor.isCanceled()) {
						notSwitchPerspective[0] = true;
					}
				}
			});
		} catch (Exception e) {
			// After an exception the flag is still false, so the wizard perspective is shown
			// anyway.
			AgentUI.reportException(e);
		}
		if (notSwitchPerspective[0] == false) {
			showWizardPerspective();
		}
	}

	public void init(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;
	}

	/**
	 * Delegate entry point; the IAction argument is ignored.
	 */
	public void run(IAction action) {
		run();
	}

	public void dispose() {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
