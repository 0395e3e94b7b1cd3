package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.views.InstallHistoryMasterDetailsBlock;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;

/**
 * The dialog showing the installation history of all package groups, in the master/details
 * block of the history view. Its location, size and the columns of the history tree are kept
 * in a dialog-settings section named after this class.
 */
public final class ViewInstallHistoryDialog extends AbstractFormContextDialog {
	private InstallHistoryMasterDetailsBlock historyBlock;

	public ViewInstallHistoryDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected String getDialogTitle() {
		return com.ibm.cic.agent.core.sharedUI.Messages.InstallHistoryView_title;
	}

	@Override
	protected void createFormContent(IManagedForm form) {
		historyBlock = new InstallHistoryMasterDetailsBlock(this);
		historyBlock.createContent(form);
	}

	@Override
	protected void disposeFormContent() {
		if (historyBlock != null) {
			historyBlock.dispose();
			historyBlock = null;
		}
	}
}
