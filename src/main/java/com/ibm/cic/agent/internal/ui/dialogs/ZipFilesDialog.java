/*
 * Asks for the path of a ZIP file to write and revalidates it on every edit: an empty path or one
 * not ending in .zip disables OK, and an existing file enables OK with an overwrite warning. The
 * browse button opens a file dialog starting in the folder of the typed path and fills the text
 * field, which runs the same validation. On OK the path is converted back from its BiDi display
 * form and kept for getZipDestinationFile, after a confirmation when an existing file would be
 * overwritten.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.ui.services.UiServices;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.TextProcessor;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Enables users to specify the name of a ZIP file to be written.
 */
public class ZipFilesDialog extends TitleAreaDialog {
	private Button browseButton;
	private Text zipText;
	private String zipDestinationFile;
	/**
	 * Set only by verifyZipFile when the path names an existing file; okPressed then asks for
	 * confirmation before accepting.
	 */
	private boolean overrideExistingFile = false;
	private static final String ZipExt = ".zip"; //$NON-NLS-1$

	public ZipFilesDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Validation runs after super.createContents because it enables and disables the OK
		// button, which does not exist until the button bar is built.
		verifyZipFile();
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.ZipFilesDialog_zipDlgTitle);

		Composite parentComposite = (Composite) super.createDialogArea(parent);

		Composite comp = new Composite(parentComposite, SWT.NONE);
		comp.setLayout(new GridLayout());

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 500;
		comp.setLayoutData(gridData);

		Composite group = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 15;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label desLabel = new Label(group, SWT.WRAP);
		desLabel.setText(Messages.ZipFilesDialog_description);
		GridData desData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		desData.horizontalSpan = 3;
		desLabel.setLayoutData(desData);

		Label zipFileLabel = new Label(group, SWT.NONE);
		zipFileLabel.setText(Messages.ZipFilesDialog_zipFileLabel);
		zipText = new Text(group, SWT.BORDER);
		zipText.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Every keystroke, and every setText from the browse button, revalidates the path.
		zipText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyZipFile();
			}
		});
		browseButton = new Button(group, SWT.PUSH);
		browseButton.setText(Messages.ZipFilesDialog_zipFileBrowse);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String dialogFilterPath = null;
				String existingZipFile = zipText.getText().trim();
				// The file dialog starts in the parent folder of the typed path; for an empty
				// field or a bare name such as out.zip, getParent is null and no filter path is
				// passed.
				if (existingZipFile != null && existingZipFile.length() > 0) {
					String deprocessedFileName = TextProcessor.deprocess(existingZipFile);
					File specifiedZipFile = new File(deprocessedFileName);
					String currentZipPath = specifiedZipFile.getParent();
					if (currentZipPath != null) {
						dialogFilterPath = currentZipPath;
					}
				}

				String fullPathName = UiServices.getInstance().getFileDialog(browseButton.getShell())
						.filterExtensions(new String[] { "*.zip", "*.*" }) //$NON-NLS-1$//$NON-NLS-2$
						.title(Messages.ZipFilesDialog_zipFileBrowseTitle).filterPath(dialogFilterPath).run();
				if (fullPathName != null) {
					// The path is stored in BiDi display form; verifyZipFile and okPressed
					// deprocess it before building a File.
					zipText.setText(TextProcessor.process(fullPathName));
				}
			}
		});
		return parentComposite;
	}

	private void verifyZipFile() {
		// Reset first so an earlier existing-file result cannot survive an edit to a new path.
		overrideExistingFile = false;
		String fullPathName = zipText.getText().trim();

		if (fullPathName.length() == 0) {
			setErrorMessage(null);
			// Clearing the warning before setting the plain message removes a leftover overwrite
			// warning.
			setMessage(null, IMessageProvider.WARNING);
			setMessage(Messages.ZipFilesDialog_zipFileMsg);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else {
			File file = new File(TextProcessor.deprocess(fullPathName));

			// The suffix check is case-sensitive on the typed text: logs.zip passes, while
			// logs.ZIP and logs show the error. A directory named x.zip fails isFile and reaches
			// the last branch, so no overwrite is flagged.
			if (!fullPathName.endsWith(ZipExt)) {
				setErrorMessage(Messages.ZipFilesDialog_zipFileErrorMsg);
				getButton(IDialogConstants.OK_ID).setEnabled(false);

			} else if (file.isFile() && file.exists()) {
				setErrorMessage(null);
				setMessage(Messages.ZipFilesDialog_zipFileWarningMsg, IMessageProvider.WARNING);
				getButton(IDialogConstants.OK_ID).setEnabled(true);
				overrideExistingFile = true;

			} else {
				setErrorMessage(null);
				setMessage(null, IMessageProvider.WARNING);
				setMessage(Messages.ZipFilesDialog_zipFileMsg);
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.ZipFilesDialog_zipFileDlgTitle);
		super.configureShell(newShell);
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	@Override
	protected void okPressed() {

		String displayedZipFile = zipText.getText().trim();

		// Assigned before the confirmation question, from the trimmed and deprocessed text.
		zipDestinationFile = TextProcessor.deprocess(displayedZipFile);
		if (overrideExistingFile) {
			boolean override = MessageDialog.openQuestion(browseButton.getShell(), Messages.ZipFilesDialog_overrideWarningTitle,
					NLS.bind(Messages.ZipFilesDialog_overrideWarningMsg, displayedZipFile));
			// Declining leaves the dialog open so another path can be chosen.
			if (override) {
				super.okPressed();
			}
		} else {
			super.okPressed();
		}
	}

	/**
	 * Returns the deprocessed path, or null if OK has never been pressed.
	 */
	public String getZipDestinationFile() {
		return zipDestinationFile;
	}
}
