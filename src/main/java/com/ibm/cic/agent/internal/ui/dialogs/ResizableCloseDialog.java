/*
 * Adds SWT.RESIZE to the inherited shell style and replaces the button bar with one Close button,
 * whose press closes the dialog.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A resizable dialog whose only button, Close, closes it.
 */
public abstract class ResizableCloseDialog extends TrayDialog {

	protected ResizableCloseDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Being the default button, Close is also chosen by Enter.
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
			return;
		}
		// Any other button id keeps the inherited handling.
		super.buttonPressed(buttonId);
	}
}
