package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.views.ViewInstalledOfferingsMasterDetailsBlock;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.parts.IFormContext;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The dialog listing the installed packages of every package group, with their details, in the
 * master/details block of the installed-packages view. Its location, size and the columns of the
 * tree are kept in a dialog-settings section named after this class.
 */
public final class ViewInstalledOfferingsDialog extends TrayDialog implements IFormContext {
	private ManagedForm managedForm;
	private IDialogSettings dialogSettings;

	public ViewInstalledOfferingsDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.InstalledOfferingsDesc);
		// Set before createDialogArea, whose section reads it through getLogSettings.
		dialogSettings = ViewInstallHistoryDialog.getSettingsSection(AgentUI.getDefault().getDialogSettings(),
				getClass().getName());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	public void create() {
		super.create();
		ViewInstallHistoryDialog.restoreBounds(getShell(), dialogSettings);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite outer = (Composite) super.createDialogArea(parent);
		FormToolkit toolkit = CicCommonUiPlugin.getDefault().getFormToolkit();
		Composite container = toolkit.createComposite(outer, SWT.BORDER);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new FillLayout());

		managedForm = new ManagedForm(toolkit, toolkit.createScrolledForm(container));
		managedForm.getForm().getBody().setLayout(new FillLayout());
		ViewInstalledOfferingsMasterDetailsBlock block = new ViewInstalledOfferingsMasterDetailsBlock(this);
		block.createContent(managedForm);
		return outer;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
			return;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	public boolean close() {
		if (getShell() != null && !getShell().isDisposed()) {
			ViewInstallHistoryDialog.saveBounds(getShell(), dialogSettings);
		}
		if (managedForm != null) {
			// Disposes the parts of the form, among them the installed-packages section.
			managedForm.dispose();
			managedForm = null;
		}
		return super.close();
	}

	/**
	 * @return the settings section of this dialog; null until the shell is configured
	 */
	public IDialogSettings getLogSettings() {
		return dialogSettings;
	}

	@Override
	public IManagedForm getForm() {
		return managedForm;
	}

	@Override
	public IWorkbenchPage getWorkbenchPage() {
		// The dialog belongs to no workbench page.
		return null;
	}
}
