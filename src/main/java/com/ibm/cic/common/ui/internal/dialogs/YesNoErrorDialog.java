package com.ibm.cic.common.ui.internal.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A question about a status: the status with its details, answered Yes or No. open() returns
 * IDialogConstants.YES_ID or NO_ID, CANCEL when the dialog is closed otherwise, and OK without
 * showing anything when the status does not match the display mask.
 */
public class YesNoErrorDialog extends WrapDetailUIDErrorDialog {

	private final String yesLabel;
	private final String noLabel;

	public YesNoErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		this(parentShell, dialogTitle, message, status, displayMask, null, null);
	}

	/**
	 * @param yesLabel the label of the Yes button, or null for "Yes"
	 * @param noLabel the label of the No button, or null for "No"
	 */
	public YesNoErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask,
			String yesLabel, String noLabel) {
		super(parentShell, dialogTitle, message, status, displayMask);
		this.yesLabel = yesLabel != null ? yesLabel : IDialogConstants.YES_LABEL;
		this.noLabel = noLabel != null ? noLabel : IDialogConstants.NO_LABEL;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.YES_ID, yesLabel, true);
		createButton(parent, IDialogConstants.NO_ID, noLabel, false);
		createDetailsButton(parent);
	}

	@Override
	protected void buttonPressed(int id) {
		if (id == IDialogConstants.YES_ID || id == IDialogConstants.NO_ID) {
			setReturnCode(id);
			close();
		} else {
			super.buttonPressed(id);
		}
	}
}
