package com.ibm.cic.common.ui.internal.dialogs;

import com.ibm.cic.agent.core.sharedUI.AgentReopenRepositoryUtil;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.ui.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks where a repository that can no longer be reached is now: another folder, disk or
 * address. OK hands the location to the opener, and only a repository it manages to open
 * closes the dialog; getOkStatus() then gives the opener's answer.
 */
public class OpenRepositoryDialog extends LocationValidatingDialog {

	private final AgentReopenRepositoryUtil.RepositoryOpener opener;
	private final IRepositoryInfo repoInfo;
	private final String title;
	private final ImageDescriptor titleImageDescriptor;
	private final String titleMessage;
	private final String prompt;
	private final String browseMessage;
	private final boolean wantAbort;

	private Image titleImage;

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

		createLocationField(composite, Messages.OpenRepositoryDialog_location,
				repoInfo != null ? repoInfo.getLocationStr() : null, browseMessage);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, wantAbort ? IDialogConstants.ABORT_LABEL : IDialogConstants.CANCEL_LABEL,
				false);
		updateOkButton();
	}

	@Override
	protected IStatus validate(String location, IProgressMonitor monitor) {
		return opener.openRepository(location, monitor);
	}

	@Override
	protected String getRefusedMessage() {
		return Messages.OpenRepositoryDialog_notOpened;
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
}
