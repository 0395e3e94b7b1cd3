package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.views.ViewInstalledOfferingsMasterDetailsBlock;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;

/**
 * The dialog listing the installed packages of every package group, with their details, in the
 * master/details block of the installed-packages view. Its location, size and the columns of the
 * tree are kept in a dialog-settings section named after this class. Closing it disposes the
 * managed form, and with it the installed-packages section.
 */
public final class ViewInstalledOfferingsDialog extends AbstractFormContextDialog {

	public ViewInstalledOfferingsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected String getDialogTitle() {
		return Messages.InstalledOfferingsDesc;
	}

	@Override
	protected void createFormContent(IManagedForm form) {
		ViewInstalledOfferingsMasterDetailsBlock block = new ViewInstalledOfferingsMasterDetailsBlock(this);
		block.createContent(form);
	}
}
