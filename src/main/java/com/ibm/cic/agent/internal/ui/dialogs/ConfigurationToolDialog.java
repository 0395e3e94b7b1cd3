/*
 * Builds a resizable JFace dialog that offers two radio choices: a portable install, or generating
 * a response file while skipping the install. The second choice needs a directory and a
 * response-file path, each picked from a history combo or a browse dialog. The skip-install
 * widgets stay disabled until that radio is selected. While they are enabled, edits to either
 * combo re-check both values and enable OK only when both are non-blank. okPressed copies the
 * choices into fields for the public getters. close() saves each newly typed path to the front of
 * a history list of up to ten entries, kept in the plugin's dialog settings.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.ui.services.UiServices;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Callers open the dialog and, after it returns, read the results through the getters; those
 * fields are set in okPressed, so they stay at defaults after a cancel.
 */
public class ConfigurationToolDialog extends TitleAreaDialog {
	/**
	 * Width hint in pixels for the main content composite, which sets the dialog's initial width.
	 */
	private static final int DEFAULT_WIDTH = 550;
	
	private IDialogSettings dialogSettings;

	private Button portableInstallButton;

	private Button responseFileSkipInstallButton;
	private Label responseFileSkipInstallDirLabel;
	private Combo responseFileSkipInstallDirCombo;
	private Button responseFileSkipInstallDirButton;
	private Label responseFileSkipInstallFileLabel;
	private Combo responseFileSkipInstallFileCombo;
	private Button responseFileSkipInstallFileButton;
	private Label responseFileSkipInstallFileExp;
	
	private boolean portalInstall;
	private String portalInstallOS;
	/**
	 * Whether the skip-install radio was selected, captured in okPressed.
	 */
	private boolean genResponseFileSkipInstall;
	/**
	 * Set twice: by the combo's modify listener with the raw combo text during editing, then again
	 * in okPressed with bidi markers removed.
	 */
	private String genResponseFileSkipInstDir;
	private String genResponseFileSkipInstFile;
	
	/**
	 * History arrays loaded by readSettings; each is never null after loading, because a missing
	 * setting becomes an empty array.
	 */
	private String[] skipInstallDirArray;
	private String[] responseFileArray;
	
	private static final String SETTING_SKIP_INSTALL_DIR = "SkipInstallDirSettings"; //$NON-NLS-1$
	private static final String SETTING_RESPONSE_FILE = "ResponseFileSettings"; //$NON-NLS-1$
	
	/**
	 * Cap on remembered entries per history list; a new entry pushes the oldest one out.
	 */
	private static final int MAX_SETTING_LENGTH = 10;
	

	public ConfigurationToolDialog(Shell parentShell) {
		super(parentShell);
        // Adds SWT.RESIZE to the inherited style so the user can resize the shell.
        setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.ConfigToolDlg_Title_2);
		setMessage(Messages.ConfigToolDlg_Des);
		Composite parentComposite = (Composite) super.createDialogArea(parent);
        // Empty label used only as a vertical spacer below the title area.
        new Label(parentComposite, SWT.NONE);

		Composite comp = new Composite(parentComposite, SWT.NONE);
		GridLayout compLayout = new GridLayout();
		compLayout.verticalSpacing = 10;
		comp.setLayout(compLayout);

		GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = DEFAULT_WIDTH;
        comp.setLayoutData(gridData);

		portableInstallButton = new Button(comp, SWT.RADIO);
		portableInstallButton.setText(Messages.ConfigToolDlg_PortableButton);

		responseFileSkipInstallButton = new Button(comp, SWT.RADIO);
		responseFileSkipInstallButton.setText(Messages.ConfigToolDlg_ResponseFileSkipInstallBtn);
		// SWT also sends a selection event to a radio button that loses its selection to a
		// sibling, so this single listener covers both turning the section on and turning it off.
		responseFileSkipInstallButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean selected = responseFileSkipInstallButton.getSelection();
				setSkipInstallSectionEnabled(selected);
			}

		});

		Composite skipInstallComp = new Composite(comp, SWT.NONE);
		GridLayout skipInstallCompLayout = new GridLayout();
		skipInstallCompLayout.numColumns = 2;
		skipInstallComp.setLayout(skipInstallCompLayout);
		GridData skipInstallCompData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		// Indents the skip-install block so it sits visually under its radio button.
		skipInstallCompData.horizontalIndent = 15;
		skipInstallComp.setLayoutData(skipInstallCompData);

		responseFileSkipInstallDirLabel = new Label(skipInstallComp, SWT.NONE);
		responseFileSkipInstallDirLabel.setText(Messages.ConfigToolDlg_ResponseFileSkipInstallDir);
		GridData skipInstallDirLabelData = new GridData();
		// Spanning both columns puts the label on its own row, so the combo and its browse button
		// share the next row.
		skipInstallDirLabelData.horizontalSpan = 2;
		responseFileSkipInstallDirLabel.setLayoutData(skipInstallDirLabelData);
		responseFileSkipInstallDirLabel.setEnabled(false);

		responseFileSkipInstallDirCombo = new Combo(skipInstallComp, SWT.NONE);
		responseFileSkipInstallDirCombo.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		responseFileSkipInstallDirCombo.setEnabled(false);
		
		// Must run before setItems below, because it fills both history arrays used by the two
		// combos.
		readSettings();
		responseFileSkipInstallDirCombo.setItems(skipInstallDirArray);

		responseFileSkipInstallDirCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				genResponseFileSkipInstDir = responseFileSkipInstallDirCombo
						.getText();
				// Passing true checks the directory first, so a blank directory's error is the one
				// shown.
				verifySkipInstallDirFile(true);
			}
		});

		responseFileSkipInstallDirButton = new Button(skipInstallComp, SWT.PUSH);
		responseFileSkipInstallDirButton.setText(Messages.LicenseImportPage_browse);
		responseFileSkipInstallDirButton.setEnabled(false);
		responseFileSkipInstallDirButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Opens the directory chooser at the combo's current path, with bidi
						// markers removed so the path is a real file-system path.
						String directory = UiServices.getInstance()
								.getDirectoryDialog(
										responseFileSkipInstallDirButton
												.getShell())
								.title(Messages.ConfigToolDlg_ResponseFileSkipInstallDir_dlg_title)
								.message(Messages.ConfigToolDlg_ResponseFileSkipInstallDir_dlg_des)
								.filterPath(
										TextProcessor
												.deprocess(responseFileSkipInstallDirCombo
														.getText())).run();
						if (directory != null) {
							// A null result means the chooser was cancelled, so the combo keeps
							// its text; otherwise the chosen path is trimmed and given bidi
							// markers for display, and the modify listener then re-validates.
							responseFileSkipInstallDirCombo.setText(TextProcessor
									.process(directory.trim()));
						}
					}
				});
		
		// Nested two-column container with zero side margin, so the file row lines up with the
		// directory row above it.
		Composite container = new Composite(skipInstallComp, SWT.NONE);
		GridLayout containerLayout = new GridLayout();
		containerLayout.verticalSpacing = 2;
		containerLayout.horizontalSpacing = 0;
		containerLayout.numColumns = 2;
		containerLayout.marginWidth = 0;
		container.setLayout(containerLayout);
		GridData containerData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		containerData.horizontalSpan = 2;
		container.setLayoutData(containerData);
		
		responseFileSkipInstallFileLabel = new Label(container, SWT.NONE);
		responseFileSkipInstallFileLabel.setText(Messages.ConfigToolDlg_ResponseFileSkipInstallFile);
		GridData responseFileLabelData = new GridData();
		responseFileLabelData.horizontalSpan = 2;
		responseFileSkipInstallFileLabel.setLayoutData(responseFileLabelData);
		responseFileSkipInstallFileLabel.setEnabled(false);

		responseFileSkipInstallFileCombo = new Combo(container, SWT.NONE);
		responseFileSkipInstallFileCombo.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		responseFileSkipInstallFileCombo.setEnabled(false);
		responseFileSkipInstallFileCombo.setItems(responseFileArray);
		responseFileSkipInstallFileCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				genResponseFileSkipInstFile = responseFileSkipInstallFileCombo.getText();
				// Passing false checks the file first, so the file's error message takes priority
				// when that combo is edited.
				verifySkipInstallDirFile(false);
			}
		});

		responseFileSkipInstallFileButton = new Button(container, SWT.PUSH);
		responseFileSkipInstallFileButton.setText(Messages.AgentInstallLocationPage_browseButton);
		responseFileSkipInstallFileButton.setEnabled(false);
		GridData responseFileButtonData = new GridData();
		responseFileButtonData.horizontalIndent = 5;
		responseFileSkipInstallFileButton.setLayoutData(responseFileButtonData);
		responseFileSkipInstallFileButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Only the title is set, so the file chooser opens without a start path.
				String fullPathName = UiServices.getInstance().getFileDialog(
						responseFileSkipInstallFileButton.getShell()).title(
						Messages.ConfigToolDlg_ResponseFileSkipInstallFile_dlg_title).run();
				if(fullPathName != null){
					responseFileSkipInstallFileCombo.setText(TextProcessor
						.process(fullPathName));
				}
			}
		});
		
		responseFileSkipInstallFileExp = new Label(container, SWT.NONE);
		responseFileSkipInstallFileExp.setText(Messages.ConfigToolDlg_ResponseFileSkipInstallFile_Des);
		GridData responseFileExpLabelData = new GridData();
		responseFileExpLabelData.horizontalSpan = 2;
		responseFileExpLabelData.horizontalIndent = 2;
		responseFileSkipInstallFileExp.setLayoutData(responseFileExpLabelData);
		responseFileSkipInstallFileExp.setEnabled(false);

		// Separator spans the full width under the content and is indented 15 pixels below it.
		Label separatorLabel = new Label(parentComposite, SWT.HORIZONTAL
				| SWT.SEPARATOR);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separatorData.verticalIndent = 15;
		separatorLabel.setLayoutData(separatorData);

		return parentComposite;
	}

	/**
	 * Enables or disables all seven skip-install widgets together and syncs the OK button. When
	 * enabling, it reads the fields the modify listeners fill; if neither combo has been edited
	 * yet, the directory field is null, so the directory error shows and OK is disabled. When
	 * disabling, it clears any error and re-enables OK, because the portable choice needs no
	 * input.
	 */
	private void setSkipInstallSectionEnabled(boolean enabled) {
		responseFileSkipInstallDirLabel.setEnabled(enabled);
		responseFileSkipInstallDirCombo.setEnabled(enabled);
		responseFileSkipInstallDirButton.setEnabled(enabled);
		responseFileSkipInstallFileLabel.setEnabled(enabled);
		responseFileSkipInstallFileCombo.setEnabled(enabled);
		responseFileSkipInstallFileButton.setEnabled(enabled);
		responseFileSkipInstallFileExp.setEnabled(enabled);
		
		// The file check runs only after the directory passes, so at most one error message is
		// set.
		if(enabled){
			if(verifySkipInstallDir(true)){
				if(verifySkipInstallFile(true)){
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				}else{
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}else{
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		}else{
			setErrorMessage(null);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.ConfigToolDlg_Title);
		super.configureShell(newShell);
	}

	@Override
	protected void okPressed() {
		// Reads the radio states and combo texts before super.okPressed, which closes the dialog
		// and disposes these widgets.
		portalInstall = portableInstallButton.getSelection();
		genResponseFileSkipInstall = responseFileSkipInstallButton.getSelection();
		// Removes the bidi markers added for display, so callers get plain paths.
		genResponseFileSkipInstDir = TextProcessor.deprocess(responseFileSkipInstallDirCombo.getText());
		genResponseFileSkipInstFile = TextProcessor.deprocess(responseFileSkipInstallFileCombo.getText());
		super.okPressed();
	}
	
	/**
	 * A null or whitespace-only value fails. With displayMsg false, a failure clears the message
	 * instead of showing one, and a pass always clears any earlier error.
	 */
	private boolean verifySkipInstallDir(boolean displayMsg) {
		if (genResponseFileSkipInstDir == null
				|| genResponseFileSkipInstDir.trim().length() == 0) {
			setErrorMessage(displayMsg ? Messages.ConfigToolDlg_ResponseFileSkipInstallDir_Error
					: null);
			return false;
		}
		setErrorMessage(null);
		return true;
	}
	
	/**
	 * Same rule as the directory check, applied to the response-file path with its own error text.
	 */
	private boolean verifySkipInstallFile(boolean displayMsg) {
		if (genResponseFileSkipInstFile == null
				|| genResponseFileSkipInstFile.trim().length() == 0) {
			setErrorMessage(displayMsg ? Messages.ConfigToolDlg_ResponseFileSkipInstallFile_Error
					: null);
			return false;
		}
		setErrorMessage(null);
		return true;
	}

	/**
	 * Whichever check runs second can overwrite the message left by the first, so the order
	 * decides which error the user sees. For example, with a valid file and a blank directory,
	 * editing the file combo shows the directory error. OK is enabled only when both values are
	 * non-blank.
	 */
	private void verifySkipInstallDirFile(boolean verifyDir) {
		if (verifyDir) {
			if (verifySkipInstallDir(true)) {
				if (verifySkipInstallFile(true))
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				else
					getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		} else {
			if (verifySkipInstallFile(true)) {
				if (verifySkipInstallDir(true))
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				else
					getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		}		
	}
	
	private IDialogSettings getDialogSettings() {
		IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
		// Uses a section named after this class's full name, creating it on first use, so this
		// dialog's history is kept apart from other dialogs' settings.
		dialogSettings = settings.getSection(getClass().getName());
		if (dialogSettings == null) {
			dialogSettings = settings.addNewSection(getClass().getName());
		}
		return dialogSettings;
	}

	/*
	 * Read settings from the last time
	 */
	private void readSettings() {
		IDialogSettings s = getDialogSettings();
		skipInstallDirArray = s.getArray(SETTING_SKIP_INSTALL_DIR);
		if (skipInstallDirArray == null)
			skipInstallDirArray = new String[0];
		responseFileArray = s.getArray(SETTING_RESPONSE_FILE);
		if (responseFileArray == null)
			responseFileArray = new String[0];
	}

	/**
	 * Exact, case-sensitive match by equals; an element that is null would throw.
	 */
	private boolean arrayContains(String[] arr, String checkedString) {
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i].equals(checkedString)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Write settings for the next run
	 */
	private void writeSettings() {
		IDialogSettings s = getDialogSettings();
		// Reads the displayed text, bidi markers included, so stored entries match the combo items
		// they are compared against.
		String currentDir = responseFileSkipInstallDirCombo.getText();
		String[] dirs = responseFileSkipInstallDirCombo.getItems();
		//setup dirs settings
		if (currentDir != null && currentDir.trim().length() > 0
				&& !arrayContains(dirs, currentDir)) {
			// The history is most-recent-first. With three items and a new path, the array grows
			// to four, the old items shift to indexes one to three, and the new path goes at index
			// zero. With ten items, the array stays at ten and the oldest item is dropped.
			int size = dirs.length;
			
			int arraySize = MAX_SETTING_LENGTH;
			if (size < MAX_SETTING_LENGTH)
				arraySize = size + 1;
			
			String[] newDirs = new String[arraySize];
			if (size < MAX_SETTING_LENGTH)
				System.arraycopy(dirs, 0, newDirs, 1, size);
			else
				// if it's max-value, drop the last entry
				System.arraycopy(dirs, 0, newDirs, 1, arraySize - 1);
			newDirs[0] = currentDir;
			// Settings are written only when the text is non-blank and not already listed;
			// otherwise the stored array stays as it was.
			s.put(SETTING_SKIP_INSTALL_DIR, newDirs);
		}
		//setup response files settings
		String[] responseFiles = responseFileSkipInstallFileCombo.getItems();
		// Same most-recent-first update, capped at MAX_SETTING_LENGTH, applied to the
		// response-file history.
		String currentResponseFile = responseFileSkipInstallFileCombo.getText();
		if (currentResponseFile != null && currentResponseFile.trim().length() > 0
				&& !arrayContains(responseFiles, currentResponseFile)) {
				int size = responseFiles.length;
				int arraySize = MAX_SETTING_LENGTH;
				if (size < MAX_SETTING_LENGTH)
					arraySize = size + 1;
				String[] newResponseFiles = new String[arraySize];
				if (size < MAX_SETTING_LENGTH)
					System.arraycopy(responseFiles, 0, newResponseFiles, 1, size);
				else
					System.arraycopy(responseFiles, 0, newResponseFiles, 1, arraySize - 1);
				newResponseFiles[0] = currentResponseFile;
				s.put(SETTING_RESPONSE_FILE, newResponseFiles);
		}
	}

	public boolean isPortalInstall() {
		return portalInstall;
	}
	
	public String getPortalInstallOS() {
		return portalInstallOS;
	}
	
	public boolean isGenResponseFileSkipInstall() {
		return genResponseFileSkipInstall;
	}
	
	public String getGenResponseFileSkipInstDir() {
		return genResponseFileSkipInstDir;
	}

	public String getGenResponseFileSkipInstFile() {
		return genResponseFileSkipInstFile;
	}

	@Override
	public boolean close() {
		// Runs on every close, including cancel, so typed paths are remembered even when the
		// dialog is dismissed.
		writeSettings();
		// Persists the updated settings at once rather than waiting for the plugin to save them
		// later.
		AgentUI.getDefault().flushDialogSettings();
		return super.close();
	}
}
