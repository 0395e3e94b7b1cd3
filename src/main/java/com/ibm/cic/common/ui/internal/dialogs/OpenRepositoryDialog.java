package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.agent.core.sharedUI.AgentReopenRepositoryUtil;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.ui.internal.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
 * Asks where a repository that can no longer be reached is now: another folder, disk or
 * address. OK hands the location to the opener, and only a repository it manages to open
 * closes the dialog; getOkStatus() then gives the opener's answer.
 */
public class OpenRepositoryDialog extends TitleAreaDialog implements IRunnableContext {

	private final AgentReopenRepositoryUtil.RepositoryOpener opener;
	private final IRepositoryInfo repoInfo;
	private final String title;
	private final ImageDescriptor titleImageDescriptor;
	private final String titleMessage;
	private final String prompt;
	private final String browseMessage;
	private final boolean wantAbort;

	private Image titleImage;
	private Text locationText;
	private IStatus okStatus;

	/**
	 * @param parentShell the parent, or null
	 * @param opener opens the repository at a location the user gives
	 * @param repoInfo the repository asked for; its last known location is offered first
	 * @param title the dialog title
	 * @param titleImageDescriptor the banner image, or null
	 * @param titleMessage the banner message
	 * @param prompt says what is asked for
	 * @param browseMessage the message of the folder chooser
	 * @param wantAbort true when closing the dialog aborts the whole operation, which the
	 *            button then says
	 */
	public OpenRepositoryDialog(Shell parentShell, AgentReopenRepositoryUtil.RepositoryOpener opener, IRepositoryInfo repoInfo,
			String title, ImageDescriptor titleImageDescriptor, String titleMessage, String prompt, String browseMessage,
			boolean wantAbort) {
		super(parentShell);
		this.opener = opener;
		this.repoInfo = repoInfo;
		this.title = title;
		this.titleImageDescriptor = titleImageDescriptor;
		this.titleMessage = titleMessage;
		this.prompt = prompt;
		this.browseMessage = browseMessage;
		this.wantAbort = wantAbort;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (title != null) {
			setTitle(title);
		}
		if (titleMessage != null) {
			setMessage(titleMessage);
		}
		if (titleImageDescriptor != null) {
			titleImage = titleImageDescriptor.createImage(false);
			if (titleImage != null) {
				setTitleImage(titleImage);
			}
		}

		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		if (prompt != null) {
			Label promptLabel = new Label(composite, SWT.WRAP);
			promptLabel.setText(prompt);
			GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gd.horizontalSpan = 3;
			gd.widthHint = convertWidthInCharsToPixels(70);
			promptLabel.setLayoutData(gd);
		}

		new Label(composite, SWT.NONE).setText(Messages.OpenRepositoryDialog_location);
		locationText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textData.widthHint = convertWidthInCharsToPixels(50);
		locationText.setLayoutData(textData);
		String location = repoInfo != null ? repoInfo.getLocationStr() : null;
		if (location != null) {
			locationText.setText(location);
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
				if (browseMessage != null) {
					dialog.setMessage(browseMessage);
				}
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
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, wantAbort ? IDialogConstants.ABORT_LABEL : IDialogConstants.CANCEL_LABEL,
				false);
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
					result[0] = opener.openRepository(location, monitor);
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
					: Messages.OpenRepositoryDialog_notOpened);
			return;
		}
		okStatus = status;
		super.okPressed();
	}

	@Override
	public boolean close() {
		boolean closed = super.close();
		if (closed && titleImage != null) {
			titleImage.dispose();
			titleImage = null;
		}
		return closed;
	}

	/**
	 * @return the opener's answer for the accepted location; null until OK succeeded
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
