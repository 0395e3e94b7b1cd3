/*
 * Asks for the path of the response file to write and checks that path every time the text field
 * changes. A blank name, an existing directory or a name not ending in ".xml" leaves the page
 * incomplete. A valid name completes the page and passes the deprocessed path to the wizard
 * through setResponseFile. The browse button opens a file dialog filtered on xml files and writes
 * the chosen path back into the field, which runs the same check.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.services.IBaseDialogService;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.io.File;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.osgi.util.NLS;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ResponseFileGenResponseFilePage extends AbstractCicWizardPage {

	/**
	 * The wizard that receives the validated path.
	 */
	private final ResponseFileGenWizard wizard;
	private Text responseFileText;

	public ResponseFileGenResponseFilePage(FormToolkit toolkit, ResponseFileGenWizard wizard) {
		super(Messages.ResponseFileGenerator_ResponseFilePage_Title, toolkit,
				Messages.ResponseFileGenerator_ResponseFilePage_Des);

		this.wizard = wizard;
		// Incomplete until a valid name is given, also before the page's controls are made.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = getToolkit().createComposite(parent);

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;

		container.setLayout(gl);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label msg = getToolkit().createLabel(container, Messages.ResponseFileGenerator_ResponseFilePage_Label);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.verticalIndent = 20;
		msg.setLayoutData(data);

		// Every change to this field, whether typed or set by the browse button, runs the modify
		// listener below.
		responseFileText = getToolkit().createText(container, ""); //$NON-NLS-1$
		responseFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		responseFileText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String fileName = responseFileText.getText();
				// A blank or whitespace-only name clears all messages. The wizard keeps any path
				// it was given earlier, but the page stays incomplete.
				if (fileName == null || fileName.trim().length() == 0) {
					setErrorMessage(null);
					setMessage(null, IMessageProvider.WARNING);
					setPageComplete(false);
				} else {

					// deprocess strips the display markers that TextProcessor.process adds in the
					// browse handler, so the File check and the stored path use the plain
					// characters.
					String deprocessedFileName = TextProcessor.deprocess(fileName);
					File file = new File(deprocessedFileName);
					// A path naming an existing directory is refused even if it ends in ".xml".
					if (file.isDirectory()) {
						setErrorMessage(NLS.bind(Messages.ResponseFileGenerator_ResponseFilePage_Dir_Error, fileName));
						setPageComplete(false);
					} else {
						//the selected file should be in xml format
						if (!deprocessedFileName.endsWith(".xml")) {//$NON-NLS-1$
							// endsWith is case-sensitive, so a name such as "report.XML" is
							// refused here.
							setErrorMessage(Messages.ResponseFileGenerator_ResponseFilePage_XML_File);
							setPageComplete(false);
						} else {
							// An existing file does not block the page; only a warning naming it
							// is shown.
							if (file.exists()) {
								setErrorMessage(null);
								setMessage(NLS.bind(Messages.ResponseFileGenerator_ResponseFilePage_Warning, fileName),
										IMessageProvider.WARNING);
							} else {
								setErrorMessage(null);
								setMessage(null, IMessageProvider.WARNING);
							}

							setPageComplete(true);
							// The wizard gets the deprocessed path, not the text as displayed.
							ResponseFileGenResponseFilePage.this.wizard.setResponseFile(deprocessedFileName);
						}
					}
				}
			}
		});

		Button browseButton = getToolkit().createButton(container, Messages.LicenseImportPage_browse, SWT.PUSH);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Shell shell = DisplayKeeper.INSTANCE.getDisplay().getActiveShell();
				String fileName = responseFileText.getText();

				// The dialog opens at the path currently typed, deprocessed, and lists "*.xml"
				// first with "*.*" as the alternative.
				IBaseDialogService dialogService = UiServices.getInstance().getFileDialog(shell).filterExtensions(
						new String[] { "*.xml", "*.*" }).title(//$NON-NLS-1$ //$NON-NLS-2$
								Messages.ResponseFileGenerator_BrowseFileDlg_Title).filterPath(
						TextProcessor.deprocess(fileName));
				String newFile = dialogService.run();
				// When run returns null, no file was chosen and the field is left unchanged.
				if (newFile != null)
					responseFileText.setText(TextProcessor.process(newFile));
			}
		});

		setControl(container);
		// The field starts empty, so the page starts incomplete.
		setPageComplete(false);
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage#setFocus()
	 */
	@Override
	protected void setFocus() {

	}
}
