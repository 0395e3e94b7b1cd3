package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.views.InstallHistoryMasterDetailsBlock;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.parts.IFormContext;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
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
 * The dialog showing the installation history of all package groups, in the master/details
 * block of the history view. Its location, size and the columns of the history tree are kept
 * in a dialog-settings section named after this class.
 */
public final class ViewInstallHistoryDialog extends TrayDialog implements IFormContext {
	private static final int DIALOG_DEFAULT_WIDTH = 750;
	private static final int DIALOG_DEFAULT_HEIGHT = 650;

	private ManagedForm managedForm;
	private InstallHistoryMasterDetailsBlock historyBlock;
	private IDialogSettings dialogSettings;

	public ViewInstallHistoryDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(com.ibm.cic.agent.core.sharedUI.Messages.InstallHistoryView_title);
		// Set before createDialogArea, whose history section reads it through getLogSettings.
		dialogSettings = getSettingsSection(AgentUI.getDefault().getDialogSettings(), getClass().getName());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	public void create() {
		super.create();
		restoreBounds(getShell(), dialogSettings);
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
		historyBlock = new InstallHistoryMasterDetailsBlock(this);
		historyBlock.createContent(managedForm);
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
			saveBounds(getShell(), dialogSettings);
		}
		if (historyBlock != null) {
			historyBlock.dispose();
			historyBlock = null;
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

	static IDialogSettings getSettingsSection(IDialogSettings settings, String name) {
		IDialogSettings section = settings.getSection(name);
		if (section == null) {
			section = settings.addNewSection(name);
		}
		return section;
	}

	/**
	 * Applies the saved location and size, or the default size when none was saved.
	 */
	static void restoreBounds(Shell shell, IDialogSettings s) {
		try {
			shell.setLocation(new Point(s.getInt("x"), s.getInt("y"))); //$NON-NLS-1$ //$NON-NLS-2$
			shell.setSize(new Point(s.getInt("width"), s.getInt("height"))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException e) {
			shell.setSize(DIALOG_DEFAULT_WIDTH, DIALOG_DEFAULT_HEIGHT);
		}
	}

	static void saveBounds(Shell shell, IDialogSettings s) {
		Point location = shell.getLocation();
		Point size = shell.getSize();
		s.put("x", location.x); //$NON-NLS-1$
		s.put("y", location.y); //$NON-NLS-1$
		s.put("width", size.x); //$NON-NLS-1$
		s.put("height", size.y); //$NON-NLS-1$
	}
}
