/*
 * Asks the user whether to view a log and opens it in the chosen way. open shows an error message
 * dialog whose buttons depend on agentMode, maps the pressed button to one of three constants, or
 * reports that no log exists. The caller then acts on that value, for example through
 * openSystemEditor, which first tries to launch the file directly and then tries the program
 * registered for *.xml files. Only the File variant falls back to an in-app DisplayLogDialog.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.ui.services.UiServices;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class OpenLogDialog {
	
	/**
	 * Values returned by open, the same whichever button layout was shown.
	 */
	public static final int OpenLogInEditor = 0;
	public static final int OpenLogInView = 1;
	public static final int NotOpenLog = 2;
	
	public static int open(Shell shell, int agentMode, File log) {
		if (log != null && log.exists()) {
			// Mode 1 offers no log-view button, so button 0 means the system editor; any other
			// index, including a dialog closed without a button, means the log is not viewed.
			if (agentMode == 1) {
				MessageDialog dialog = new MessageDialog(shell, Messages.OpenLogDialog_title, null,
						Messages.OpenLogDialog_message, MessageDialog.ERROR, new String[] {
								Messages.OpenLogDialog_viewLogInSystemEditor,
								Messages.OpenLogDialog_doNotView}, 0); 
				int dialog_value = dialog.open();
				if (dialog_value == 0) {
					return OpenLogInEditor;
				} else {
					return NotOpenLog;
				}
			} else {
				MessageDialog dialog = new MessageDialog(shell, Messages.OpenLogDialog_title, null,
						Messages.OpenLogDialog_message, MessageDialog.ERROR, new String[] {
								Messages.OpenLogDialog_viewLogInLogView,
								Messages.OpenLogDialog_viewLogInSystemEditor,
								Messages.OpenLogDialog_doNotView}, 0); 
				// Three-button layout: 0 is the log view, 1 is the system editor, and anything
				// else (Do Not View or closing the dialog) means the log is not opened.
				int dialog_value = dialog.open();
				if (dialog_value == 0) {
					return OpenLogInView;
				} else if (dialog_value == 1) {
					return OpenLogInEditor;
				} else {
					return NotOpenLog;
				}
			}
		}
		// Reached when log is null or does not exist on disk.
		MessageDialog.openError(shell, Messages.NoLogFileDialog_title, Messages.NoLogFileDialog_message); 
		return NotOpenLog;
	}
	
	public static void openSystemEditor(Shell shell, File log) {
		boolean canOpenEditor = UiServices.getInstance().launchProgram(log.getAbsolutePath());
		if (!canOpenEditor) {
			// Second attempt runs the program associated with the *.xml pattern on the log path.
			canOpenEditor = UiServices.getInstance().findAndExecuteProgram("*.xml", log.getAbsolutePath()); //$NON-NLS-1$
		}
		if (!canOpenEditor) {
			// Reached only when both external launches failed; shows the log inside a dialog
			// instead.
			DisplayLogDialog displayLogDialog = new DisplayLogDialog(shell, log);
			displayLogDialog.create();
			displayLogDialog.open();
		}
	}
	
	public static void openSystemEditor(Shell shell, String log) {
		boolean canOpenEditor = false;
		// Unlike the File variant, this one has no in-app fallback and does not use the second
		// attempt's result.
		canOpenEditor = UiServices.getInstance().launchProgram(log);
		if (!canOpenEditor) {
			UiServices.getInstance().findAndExecuteProgram("*.xml", log); //$NON-NLS-1$
		}
	}

}
