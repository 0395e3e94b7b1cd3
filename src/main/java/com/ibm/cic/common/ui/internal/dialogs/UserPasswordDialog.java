package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.ui.internal.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the user name and password a server or proxy wants. OK lets the engine's validator
 * try the credential; only one it accepts closes the dialog, and getCredentialInfo() then gives
 * it back, with whether the user wants it saved.
 */
public class UserPasswordDialog extends TitleAreaDialog implements IRunnableContext {

	private final ICredentialValidator validator;
	private final String connectMessage;
	private final CredentialInfo previous;

	private Text userText;
	private Text passwordText;
	private Button saveButton;

	private IStatus okStatus;
	private CredentialInfo credentialInfo;

	/**
	 * @param parentShell the parent, or null
	 * @param validator tries a credential against the server
	 * @param connectMessage says what the credential is for
	 * @param requested what the server asked for; the dialog always asks for a user name and a
	 *            password, and the validator judges what was given
	 * @param previous the credential tried before, whose user name is offered again; or null
	 */
	public UserPasswordDialog(Shell parentShell, ICredentialValidator validator, String connectMessage, CredentialRequested requested,
			CredentialInfo previous) {
		super(parentShell);
		this.validator = validator;
		this.connectMessage = connectMessage;
		this.previous = previous;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.UserPasswordDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.UserPasswordDialog_title);
		setMessage(connectMessage != null ? connectMessage : Messages.UserPasswordDialog_message);

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(composite, SWT.NONE).setText(Messages.UserPasswordDialog_userName);
		userText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = convertWidthInCharsToPixels(40);
		userText.setLayoutData(gd);

		new Label(composite, SWT.NONE).setText(Messages.UserPasswordDialog_password);
		passwordText = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		saveButton = new Button(composite, SWT.CHECK);
		saveButton.setText(Messages.UserPasswordDialog_savePassword);
		GridData saveData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		saveData.horizontalSpan = 2;
		saveButton.setLayoutData(saveData);

		if (previous != null) {
			if (previous.getUserName() != null) {
				userText.setText(previous.getUserName());
			}
			saveButton.setSelection(previous.isSavePassword());
		}
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				updateOkButton();
			}
		};
		userText.addModifyListener(listener);
		passwordText.addModifyListener(listener);
		if (userText.getText().length() > 0) {
			passwordText.setFocus();
		} else {
			userText.setFocus();
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOkButton();
	}

	private void updateOkButton() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && userText != null) {
			ok.setEnabled(userText.getText().trim().length() > 0);
		}
	}

	@Override
	protected void okPressed() {
		final CredentialInfo info = new CredentialInfo(userText.getText().trim(), passwordText.getText(), saveButton.getSelection());
		final IStatus[] result = new IStatus[1];
		try {
			run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					result[0] = validator.validate(info, monitor);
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
					: Messages.UserPasswordDialog_refused);
			return;
		}
		okStatus = status;
		credentialInfo = info;
		super.okPressed();
	}

	/**
	 * @return the validator's answer for the accepted credential; null until OK succeeded
	 */
	public IStatus getOkStatus() {
		return okStatus;
	}

	/**
	 * @return the accepted credential; null until OK succeeded
	 */
	public CredentialInfo getCredentialInfo() {
		return credentialInfo;
	}

	/**
	 * Runs the operation under a progress dialog on top of this one.
	 */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		new ProgressMonitorDialog(getShell()).run(fork, cancelable, runnable);
	}
}
