package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;
import com.ibm.cic.common.ui.internal.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the next disk of a repository that spans several disks. The user inserts the disk
 * or points to the folder holding its contents; OK lets the engine's validator check that the
 * right disk is there, and only a disk it accepts closes the dialog. getOkStatus() then gives
 * the validator's answer.
 */
public class InsertDiskDialog extends TitleAreaDialog implements IRunnableContext {

	private final IDiskInsertedValidator validator;
	private final ICicLocation rootDir;
	private final String diskLabel;
	private final int diskNum;

	private Text locationText;
	private IStatus okStatus;

	/**
	 * @param parentShell the parent, or null
	 * @param validator checks a location for the disk asked for
	 * @param rootDir where the disk was expected, shown as the first choice
	 * @param diskLabel the label of the disk asked for
	 * @param diskNum the number of the disk asked for
	 */
	public InsertDiskDialog(Shell parentShell, IDiskInsertedValidator validator, ICicLocation rootDir, String diskLabel, int diskNum) {
		super(parentShell);
		this.validator = validator;
		this.rootDir = rootDir;
		this.diskLabel = diskLabel;
		this.diskNum = diskNum;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.InsertDiskDialog_title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.InsertDiskDialog_title);
		setMessage(NLS.bind(Messages.InsertDiskDialog_message, diskLabel, Integer.toString(diskNum)));

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(composite, SWT.NONE).setText(Messages.InsertDiskDialog_location);
		locationText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = convertWidthInCharsToPixels(50);
		locationText.setLayoutData(gd);
		if (rootDir != null && rootDir.getLocationStr() != null) {
			locationText.setText(rootDir.getLocationStr());
		}
		locationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				updateOkButton();
			}
		});

		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(Messages.AddRepositoryDialog_browseBtn);
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setMessage(NLS.bind(Messages.InsertDiskDialog_message, diskLabel, Integer.toString(diskNum)));
				dialog.setFilterPath(locationText.getText().trim());
				String dir = dialog.open();
				if (dir != null) {
					locationText.setText(dir);
				}
			}
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOkButton();
	}

	private void updateOkButton() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && locationText != null) {
			ok.setEnabled(locationText.getText().trim().length() > 0);
		}
	}

	@Override
	protected void okPressed() {
		final String location = locationText.getText().trim();
		final IStatus[] result = new IStatus[1];
		try {
			run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					result[0] = validator.validate(location, monitor);
				}
			});
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			setErrorMessage(cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString());
			return;
		} catch (InterruptedException e) {
			return;
		}
		IStatus status = result[0];
		if (status == null || status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			setErrorMessage(status != null && status.getMessage().length() > 0 ? status.getMessage()
					: NLS.bind(Messages.InsertDiskDialog_wrongDisk, diskLabel));
			return;
		}
		okStatus = status;
		super.okPressed();
	}

	/**
	 * @return the validator's answer for the accepted location; null until OK succeeded
	 */
	public IStatus getOkStatus() {
		return okStatus;
	}

	/**
	 * Runs the operation under a progress dialog on top of this one.
	 */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		new ProgressMonitorDialog(getShell()).run(fork, cancelable, runnable);
	}
}
