/*
 * Opens the About dialog from UiServices, parented on the window's shell. It passes the running
 * agent's internal and external version strings, the full product name and the bit-mode text, and
 * sets showFeatures to false. The window is set by the constructor or by init, and run(IAction)
 * delegates to run().
 */
package com.ibm.cic.agent.internal.ui.actions;

import com.ibm.cic.agent.core.AgentSettings;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.ui.services.UiServices;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class IMAboutAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public IMAboutAction(IWorkbenchWindow window) {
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
		String fullProductName = SharedUIUtils.getFullProductName();
		// Stays null unless the platform is multi-bit-mode, and is passed to architecture()
		// unchanged.
		String architecture = null;
		if (BitModeUtils.isMultiBitModePlatform()) {
			architecture = BitModeUtils.getBitModeTextOfIM();
		}
		UiServices.getInstance().getAboutDialog(window.getShell())
				.internalVersion(AgentSettings.getRunningAgentInternalVersionStr())
				.externalVersion(AgentSettings.getRunningAgentVersionStr()).architecture(architecture)
				.fullProductName(fullProductName).showFeatures(false).run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing now

	}

}
