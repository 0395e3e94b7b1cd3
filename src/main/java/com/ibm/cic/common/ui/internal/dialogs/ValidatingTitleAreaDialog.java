package com.ibm.cic.common.ui.internal.dialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A title-area dialog whose OK button hands what the user entered to a check that runs under a
 * progress dialog; only an input the check accepts closes the dialog, and getOkStatus() then
 * gives the check's answer. OK is enabled while the required text field is not blank.
 * 
 * @param <T> what the user entered, read on the user-interface thread when OK is pressed
 */
public abstract class ValidatingTitleAreaDialog<T> extends TitleAreaDialog implements IRunnableContext {

	private IStatus okStatus;

	protected ValidatingTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * @return the text field that must not be blank for OK to be enabled; null before the
	 *         dialog area is created
	 */
	protected abstract Text getRequiredText();

	/**
	 * @return what the user entered; called on the user-interface thread
	 */
	protected abstract T getInput();

	/**
	 * Checks the input; called in a worker thread under the progress dialog.
	 * 
	 * @return the answer; an error, a cancel or null keeps the dialog open
	 */
	protected abstract IStatus validate(T input, IProgressMonitor monitor);

	/**
	 * @return the message shown when the check refuses the input without saying why
	 */
	protected abstract String getRefusedMessage();

	/**
	 * Called when the check accepted the input, just before the dialog closes.
	 */
	protected void accepted(T input) {
	}

	/**
	 * Makes the text field clear the error message and update the OK button when it changes.
	 */
	protected void addInputListener(Text text) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				updateOkButton();
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOkButton();
	}

	/**
	 * Enables OK while the required text field is not blank.
	 */
	protected void updateOkButton() {
		Button ok = getButton(IDialogConstants.OK_ID);
		Text required = getRequiredText();
		if (ok != null && required != null) {
			ok.setEnabled(required.getText().trim().length() > 0);
		}
	}

	@Override
	protected void okPressed() {
		final T input = getInput();
		final IStatus[] result = new IStatus[1];
		try {
			run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					result[0] = validate(input, monitor);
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
			setErrorMessage(status != null && status.getMessage().length() > 0 ? status.getMessage() : getRefusedMessage());
			return;
		}
		okStatus = status;
		accepted(input);
		super.okPressed();
	}

	/**
	 * @return the check's answer for the accepted input; null until OK succeeded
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
