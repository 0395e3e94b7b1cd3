package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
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
public class UserPasswordDialog extends ValidatingTitleAreaDialog<CredentialInfo> {

	private final ICredentialValidator validator;
	private final String connectMessage;
	private final CredentialInfo previous;

	private Text userText;
	private Text passwordText;
	private Button saveButton;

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
		addInputListener(userText);
		addInputListener(passwordText);
		if (userText.getText().length() > 0) {
			passwordText.setFocus();
		} else {
			userText.setFocus();
		}
		return area;
	}

	@Override
	protected Text getRequiredText() {
		return userText;
	}

	@Override
	protected CredentialInfo getInput() {
		return new CredentialInfo(userText.getText().trim(), passwordText.getText(), saveButton.getSelection());
	}

	@Override
	protected IStatus validate(CredentialInfo info, IProgressMonitor monitor) {
		return validator.validate(info, monitor);
	}

	@Override
	protected String getRefusedMessage() {
		return Messages.UserPasswordDialog_refused;
	}

	@Override
	protected void accepted(CredentialInfo info) {
		credentialInfo = info;
	}

	/**
	 * @return the accepted credential; null until OK succeeded
	 */
	public CredentialInfo getCredentialInfo() {
		return credentialInfo;
	}
}
