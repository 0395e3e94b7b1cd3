package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the raw text of a log or history file, read-only. Used when no program of the system
 * opens the file.
 */
public class DisplayLogDialog extends ResizableCloseDialog {
	private static final int DIALOG_DEFAULT_WIDTH = 750;
	private static final int DIALOG_DEFAULT_HEIGHT = 550;

	private final File logFile;

	public DisplayLogDialog(Shell parentShell, File logFile) {
		super(parentShell);
		this.logFile = logFile;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.DisplayLogDialog_title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite outer = (Composite) super.createDialogArea(parent);
		Text text = new Text(outer, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = DIALOG_DEFAULT_WIDTH;
		gd.heightHint = DIALOG_DEFAULT_HEIGHT;
		text.setLayoutData(gd);
		text.setText(readLog());
		return outer;
	}

	/**
	 * @return the content of the file, or the error message when it cannot be read
	 */
	private String readLog() {
		try {
			return new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return NLS.bind(Messages.DisplayLogDialog_error, logFile.getAbsolutePath(), e.getLocalizedMessage());
		}
	}
}
