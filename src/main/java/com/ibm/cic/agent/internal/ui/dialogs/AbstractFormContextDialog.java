package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.parts.IFormContext;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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
 * A resizable dialog with a Close button that shows a managed form, such as the master/details
 * block of a view, outside any workbench page. Its location, size and what the form's sections
 * keep are stored in a dialog-settings section named after the concrete class.
 */
public abstract class AbstractFormContextDialog extends ResizableCloseDialog implements IFormContext {
	private static final int DIALOG_DEFAULT_WIDTH = 750;
	private static final int DIALOG_DEFAULT_HEIGHT = 650;

	private ManagedForm managedForm;
	private IDialogSettings dialogSettings;

	protected AbstractFormContextDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * @return the text of the dialog's title bar
	 */
	protected abstract String getDialogTitle();

	/**
	 * Fills the body of the managed form, which has a FillLayout.
	 */
	protected abstract void createFormContent(IManagedForm form);

	/**
	 * Called when the dialog closes; by default disposes the managed form, and with it the parts
	 * of the form.
	 */
	protected void disposeFormContent() {
		if (managedForm != null) {
			managedForm.dispose();
			managedForm = null;
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getDialogTitle());
		// Set before createDialogArea, whose sections read it through getLogSettings.
		IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
		String name = getClass().getName();
		dialogSettings = settings.getSection(name);
		if (dialogSettings == null) {
			dialogSettings = settings.addNewSection(name);
		}
	}

	/**
	 * Applies the saved location and size. When none was saved, the dialog gets the default size,
	 * enlarged to show the whole of its form (such as all the columns of a tree) as far as the
	 * screen allows.
	 */
	@Override
	public void create() {
		super.create();
		Shell shell = getShell();
		try {
			shell.setLocation(new Point(dialogSettings.getInt("x"), dialogSettings.getInt("y"))); //$NON-NLS-1$ //$NON-NLS-2$
			shell.setSize(new Point(dialogSettings.getInt("width"), dialogSettings.getInt("height"))); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException e) {
			Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			Rectangle screen = shell.getMonitor().getClientArea();
			shell.setSize(Math.min(Math.max(DIALOG_DEFAULT_WIDTH, preferred.x), screen.width),
					Math.min(Math.max(DIALOG_DEFAULT_HEIGHT, preferred.y), screen.height));
		}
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
		createFormContent(managedForm);
		return outer;
	}

	@Override
	public boolean close() {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			Point location = shell.getLocation();
			Point size = shell.getSize();
			dialogSettings.put("x", location.x); //$NON-NLS-1$
			dialogSettings.put("y", location.y); //$NON-NLS-1$
			dialogSettings.put("width", size.x); //$NON-NLS-1$
			dialogSettings.put("height", size.y); //$NON-NLS-1$
		}
		disposeFormContent();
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
