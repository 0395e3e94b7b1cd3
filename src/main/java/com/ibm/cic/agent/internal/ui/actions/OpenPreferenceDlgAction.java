/*
 * Opens the workbench preference dialog with dialog help switched on and the preferences help
 * context attached to its shell. The window comes from the constructor or from init, and run does
 * nothing while it is null.
 */
package com.ibm.cic.agent.internal.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenPreferenceDlgAction extends Action {

	private IWorkbenchWindow window;

	public OpenPreferenceDlgAction(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;
	}

	public void init(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;
	}

	public void run() {
		if (window == null) {
			return;
		}
		
		// The dialog blocks inside open, so help stays enabled only until the user closes it.
		TrayDialog.setDialogHelpAvailable(true);
		// A null filter shows all preference pages, and no page is preselected.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, null, null, null);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(dialog.getShell(), "com.ibm.cic.agent.ui.Preferences"); //$NON-NLS-1$
		dialog.open();
		TrayDialog.setDialogHelpAvailable(false);

	}
}
