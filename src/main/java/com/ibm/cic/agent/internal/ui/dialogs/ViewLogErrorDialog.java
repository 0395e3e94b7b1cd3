/*
 * Shows an error dialog with the error icon, the dialog's message area and a hyperlink that opens
 * ViewLogDialog on the default log file. The title comes from the constructor, defaulting to a
 * generic unexpected-error message, and is applied in configureShell; the only button is OK.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.logging.LogManager;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

public class ViewLogErrorDialog extends IconAndMessageDialog {
	String dialogTitle;

	public ViewLogErrorDialog(Shell parentShell) {
		this(parentShell, Messages.ViewLogErrorDialog_unexpectedErrorOccurred);
	}

	public ViewLogErrorDialog(Shell parentShell, String dialogTitle) {
		super(parentShell);
		this.dialogTitle = dialogTitle;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(dialogTitle);
	}

	/**
	 * Creates a single default button with id 0, the OK id, labelled from JFace resources.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// IDialogConstants.OK_ID
		createButton(parent, 0, JFaceResources.getString("ok"), true); //$NON-NLS-1$
	}

	/**
	 * Builds the message area first, then an empty two-column composite spanning both columns with
	 * standard dialog margins; nothing is added to it.
	 */
	protected Control createDialogArea(Composite parent) {
		// create message area
		createMessageArea(parent);

		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData childData = new GridData(GridData.FILL_BOTH);
		childData.horizontalSpan = 2;
		composite.setLayoutData(childData);
		composite.setFont(parent.getFont());
		return composite;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Control c = super.createMessageArea(composite);
		// Opens the log viewer parented on the active workbench shell rather than this dialog's
		// shell, and ignores the link's href.
		final IHyperlinkListener urlAction = new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Shell shell = AgentUI.getActiveWorkbenchShell();
				File logFile = LogManager.getDefaultLogFile();
				ViewLogDialog dlg = new ViewLogDialog(shell, logFile);
				dlg.open();
			}
		};

		FormText viewLogText = new FormText(composite, SWT.WRAP);
		viewLogText.addHyperlinkListener(urlAction);

		StringBuffer buf = new StringBuffer();
		buf.append("<form><p>"); //$NON-NLS-1$
		// The href is empty because the listener never reads it; setText parses the tags but does
		// not expand URLs, so the markup renders as one link.
		buf.append("<a href=\"\">" + Messages.CompletionPage_viewLog + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("</p></form>"); //$NON-NLS-1$
		viewLogText.setText(buf.toString(), true, false);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		// A 300 dialog-unit width hint lets the link text wrap instead of widening the dialog.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		viewLogText.setLayoutData(data);
		return c;
	}

	protected Image getImage() {
		return getErrorImage();
	}
}
