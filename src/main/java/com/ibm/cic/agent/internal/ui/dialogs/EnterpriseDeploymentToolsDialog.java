/*
 * Asks the user how enterprise deployment output is produced: a portable install or a response
 * file, and for a response file whether to skip installation (given a target directory and file),
 * use installed packages, or use packages. The portable choice and the bordered, indented framing
 * of the response-file options appear only when AgentUserOptions.CIC_SHOW_PORTABLE_INSTALL is set.
 * Radio listeners enable the sections, and the directory and file combos are validated on each
 * edit to drive the error message and the OK button. okPressed copies widget state into result
 * fields that callers read through the getters, and close saves the combo entries as a
 * recent-history list in the plug-in's dialog settings.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.core.utils.AgentUserOptions;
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

public class EnterpriseDeploymentToolsDialog extends TitleAreaDialog {

	/**
	 * Preferred width in pixels for the main composite.
	 */
	private static final int DEFAULT_WIDTH = 550;
	private IDialogSettings dialogSettings;
	private Button portableInstallButton;
	private Button responseFileButton;
	private Button responseFileSkipInstallButton;
	private Label responseFileSkipInstallDirLabel;
	private Combo responseFileSkipInstallDirCombo;
	private Button responseFileSkipInstallDirButton;
	private Label responseFileSkipInstallFileLabel;
	private Combo responseFileSkipInstallFileCombo;
	private Button responseFileSkipInstallFileButton;
	private Label responseFileSkipInstallFileExp;
	private Button responseFileInstalledPkgButton;
	private Button responseFilePkgButton;

	// results
	private boolean portableInstall;
	private boolean genResponseFile;
	private boolean genResponseFileSkipInstall;
	/**
	 * These two are also set to the raw combo text on every edit, because the verify methods read
	 * these fields rather than the widgets; okPressed replaces them with the deprocessed text.
	 */
	private String genResponseFileSkipInstDir;
	private String genResponseFileSkipInstFile;
	private boolean genResponseFileInstalledPkg;
	private boolean genResponseFilePkg;
	/**
	 * Recent-history lists filled by readSettings; missing settings become empty arrays, so they
	 * are never null once it has run.
	 */
	private String[] skipInstallDirArray;
	private String[] responseFileArray;

	/**
	 * Keys of the two history arrays inside this dialog's settings section; each list keeps at
	 * most MAX_SETTING_LENGTH entries.
	 */
	private static final String SETTING_SKIP_INSTALL_DIR = "SkipInstallDirSettings"; //$NON-NLS-1$
	private static final String SETTING_RESPONSE_FILE = "ResponseFileSettings"; //$NON-NLS-1$
	private static final int MAX_SETTING_LENGTH = 10;
	/**
	 * Read once in the constructor, so the layout and the validation rules stay consistent for the
	 * dialog's whole life.
	 */
	private final boolean showPortableInstallOption;
		

	public EnterpriseDeploymentToolsDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		showPortableInstallOption = 
			AgentUserOptions.CIC_SHOW_PORTABLE_INSTALL.isSet();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.EnterpriseDeploymentToolsDlg_Title_2);
		setMessage(Messages.EnterpriseDeploymentToolsDlg_Des);
		
		// Create the dialog children group
		Composite parentComposite = (Composite) super.createDialogArea(parent);

		new Label(parentComposite, SWT.NONE);
		
		Composite comp = new Composite(parentComposite, SWT.NONE);
		GridLayout compLayout = new GridLayout();
		compLayout.verticalSpacing = 10;
		comp.setLayout(compLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = DEFAULT_WIDTH;
		comp.setLayoutData(gridData);

		// Create the dialog children layouts
		if (showPortableInstallOption) {
			// Both radios share comp as parent, so SWT treats them as one exclusive group; the
			// three response-file radios below form a second group inside responseFileComp.
			portableInstallButton = new Button(comp, SWT.RADIO);
			portableInstallButton.setText(Messages.EnterpriseDeploymentToolsDlg_PortableButton);
			
			responseFileButton = new Button(comp, SWT.RADIO);
			responseFileButton.setText(Messages.EnterpriseDeploymentToolsDlg_RFButton);
			responseFileButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// enable or disable all response file components
					boolean selected = responseFileButton.getSelection();
					// SWT also sends a selection event to a radio that is being deselected, so
					// choosing the portable option reaches this code with selected false and
					// disables the whole response-file section.
					responseFileSkipInstallButton.setEnabled(selected);
					responseFileInstalledPkgButton.setEnabled(selected);
					responseFilePkgButton.setEnabled(selected);
					// enable skipinstall section only if both selected
					boolean skipInstallSelected = responseFileSkipInstallButton.getSelection();
					// The skip-install fields depend on both radios: reselecting the response file
					// while skip install is still chosen re-enables the fields and revalidates
					// them.
					setSkipInstallSectionEnabled(selected && skipInstallSelected);
				}
			});
		}

		// Skip install section
		Composite responseFileComp = new Composite(comp, showPortableInstallOption ? SWT.BORDER : SWT.NONE);
		responseFileComp.setLayout(new GridLayout());
		GridData responseFileCompData = new GridData(SWT.FILL, SWT.FILL, true, true);
		if (showPortableInstallOption) {
			responseFileCompData.horizontalIndent = 15;
			responseFileCompData.verticalIndent = 5;
		}
		responseFileComp.setLayoutData(responseFileCompData);
		{
			responseFileSkipInstallButton = new Button(responseFileComp, SWT.RADIO);
			responseFileSkipInstallButton.setText(Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallBtn);
			// Skip install is the default choice, which is why the directory and file must both be
			// filled before OK is enabled.
			responseFileSkipInstallButton.setSelection(true);
			responseFileSkipInstallButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// This fires for deselection too, so picking another radio in this group
					// disables the fields, clears the error and enables OK, while picking this one
					// validates the fields.
					boolean selected = responseFileSkipInstallButton.getSelection();
					setSkipInstallSectionEnabled(selected);
				}
			});
			
			Composite skipInstallComp = new Composite(responseFileComp, SWT.NONE);
			GridLayout skipInstallCompLayout = new GridLayout();
			skipInstallCompLayout.numColumns = 2;
			skipInstallComp.setLayout(skipInstallCompLayout);
			GridData skipInstallCompData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			skipInstallCompData.horizontalIndent = 15;
			skipInstallComp.setLayoutData(skipInstallCompData);
			
			responseFileSkipInstallDirLabel = new Label(skipInstallComp, SWT.NONE);
			responseFileSkipInstallDirLabel.setText(Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallDir);
			GridData skipInstallDirLabelData = new GridData();
			skipInstallDirLabelData.horizontalSpan = 2;
			responseFileSkipInstallDirLabel.setLayoutData(skipInstallDirLabelData);
			
			responseFileSkipInstallDirCombo = new Combo(skipInstallComp, SWT.NONE);
			responseFileSkipInstallDirCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			// read from settings file
			readSettings();
			// readSettings must run first because it fills both history arrays, and the file combo
			// below also uses responseFileArray.
			responseFileSkipInstallDirCombo.setItems(skipInstallDirArray);
			
			responseFileSkipInstallDirCombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					genResponseFileSkipInstDir = responseFileSkipInstallDirCombo.getText();
					verifySkipInstallDirFile(true);
				}
			});
			
			// The browse button
			responseFileSkipInstallDirButton = new Button(skipInstallComp, SWT.PUSH);
			responseFileSkipInstallDirButton.setText(Messages.LicenseImportPage_browse);
			responseFileSkipInstallDirButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The browser opens at the combo's current text with bidi markup removed; a
					// null result means the user cancelled, and the combo is left unchanged.
					String directory = UiServices.getInstance().getDirectoryDialog(responseFileSkipInstallDirButton.getShell()).title(Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallDir_dlg_title).message(Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallDir_dlg_des).filterPath(TextProcessor.deprocess(responseFileSkipInstallDirCombo.getText())).run();
					if (directory != null) {
						// Setting the text fires the modify listener, which records and validates
						// the new directory.
						responseFileSkipInstallDirCombo.setText(TextProcessor.process(directory.trim()));		    	
				    }
				}
			});
			
			Composite container = new Composite(skipInstallComp, SWT.NONE); 
			GridLayout containerLayout = new GridLayout();
			containerLayout.verticalSpacing = 2;
			containerLayout.horizontalSpacing = 0;
			containerLayout.numColumns = 2;
			containerLayout.marginWidth = 0;
			container.setLayout(containerLayout);
			
			GridData containerData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			containerData.horizontalSpan = 2;
			container.setLayoutData(containerData);

			responseFileSkipInstallFileLabel = new Label(container, SWT.NONE);
			responseFileSkipInstallFileLabel.setText(Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallFile);
			GridData responseFileLabelData = new GridData();
			responseFileLabelData.horizontalSpan = 2;
			responseFileSkipInstallFileLabel.setLayoutData(responseFileLabelData);
			
			responseFileSkipInstallFileCombo = new Combo(container, SWT.NONE);
			responseFileSkipInstallFileCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			responseFileSkipInstallFileCombo.setItems(responseFileArray);
			
			responseFileSkipInstallFileCombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					genResponseFileSkipInstFile = responseFileSkipInstallFileCombo.getText();
					verifySkipInstallDirFile(false);
				}
			});			
			
			responseFileSkipInstallFileButton = new Button(container, SWT.PUSH);
			responseFileSkipInstallFileButton.setText(Messages.AgentInstallLocationPage_browseButton);
			GridData responseFileButtonData = new GridData();
			responseFileButtonData.horizontalIndent = 5;
			responseFileSkipInstallFileButton.setLayoutData(responseFileButtonData);
			responseFileSkipInstallFileButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String fullPathName = UiServices.getInstance().getFileDialog(responseFileSkipInstallFileButton.getShell()).title(Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallFile_dlg_title).run();
					if (fullPathName != null) {
						// As with the directory, setting the text fires the modify listener, which
						// records and validates the file.
						responseFileSkipInstallFileCombo.setText(TextProcessor.process(fullPathName));
					}
				}
			});
	
			responseFileSkipInstallFileExp = new Label(container, SWT.WRAP);
			responseFileSkipInstallFileExp.setText(Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallFile_Des);
			GridData responseFileExpLabelData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			responseFileExpLabelData.horizontalIndent = 2;
			responseFileExpLabelData.widthHint = 450;
			// Limits the wrapping explanation to 450 pixels so that it wraps instead of widening
			// the dialog.
			responseFileSkipInstallFileExp.setLayoutData(responseFileExpLabelData);
			
			// dummy label for span
			Label dummyLabel = new Label(container, SWT.NONE);
		}
		
		//Includes these packages
		responseFileInstalledPkgButton = new Button(responseFileComp, SWT.RADIO);
		responseFileInstalledPkgButton.setText(Messages.EnterpriseDeploymentToolsDlg_RFInstalledPkg);
		
		responseFilePkgButton = new Button(responseFileComp, SWT.RADIO);
		responseFilePkgButton.setText(Messages.EnterpriseDeploymentToolsDlg_RFPkgs);
		
		Label separatorLabel = new Label(parentComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separatorData.verticalIndent = 15;
		separatorLabel.setLayoutData(separatorData);
		
		return parentComposite;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The buttons exist only after the superclass call, so the initial enabling and disabling
		// has to happen afterwards.
		Control contentsControl= super.createContents(parent);
		// set up controls initial status
		setControlInitialStatus();
		
		// without the portable install option the OK button starts disabled
		if (!showPortableInstallOption) {
			// Skip install is preselected and both combos start empty, so the dialog cannot be
			// confirmed until a directory and a file are entered; no error text shows yet because
			// the initial status skips validation.
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
		return contentsControl;
	}

	private void setControlInitialStatus() {
		// response file components start enabled only when the portable install option is hidden
		responseFileSkipInstallButton.setEnabled(!showPortableInstallOption);
		// With the portable option shown, the response-file section stays disabled until its radio
		// is chosen; skipValidation is true, so no error appears before the user acts.
		setSkipInstallSectionEnabled(!showPortableInstallOption, true);		
		responseFileInstalledPkgButton.setEnabled(!showPortableInstallOption);
		responseFilePkgButton.setEnabled(!showPortableInstallOption);
	}
	
	private void setSkipInstallSectionEnabled(boolean enabled, boolean skipValidation) {
		responseFileSkipInstallDirLabel.setEnabled(enabled);		
		responseFileSkipInstallDirCombo.setEnabled(enabled);		
		responseFileSkipInstallDirButton.setEnabled(enabled);		
		responseFileSkipInstallFileLabel.setEnabled(enabled);		
		responseFileSkipInstallFileCombo.setEnabled(enabled);		
		responseFileSkipInstallFileButton.setEnabled(enabled);		
		responseFileSkipInstallFileExp.setEnabled(enabled);		
		
		// When enabling, the directory is checked first and the file only if the directory passes,
		// so the message names the first empty field; disabling clears any error and always allows
		// OK.
		if (!skipValidation) {
			if (enabled) {
				if (verifySkipInstallDir(true)) {
					if (!verifySkipInstallFile(true)) {
						getButton(IDialogConstants.OK_ID).setEnabled(false);
					} else {
						getButton(IDialogConstants.OK_ID).setEnabled(true);
					}
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			} else {
				setErrorMessage(null);
				getButton(IDialogConstants.OK_ID).setEnabled(true);					
			}
		}
	}

	/**
	 * Used by the radio listeners, which always revalidate.
	 */
	private void setSkipInstallSectionEnabled(boolean enabled) {
		setSkipInstallSectionEnabled(enabled, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.EnterpriseDeploymentToolsDlg_Title);
		super.configureShell(newShell);
	}

	@Override
	protected void okPressed() {
		// Missing buttons mean the portable option is hidden: portable install is then false and a
		// response file is always generated.
		portableInstall = portableInstallButton != null && portableInstallButton.getSelection();
		genResponseFile = responseFileButton == null ? true : responseFileButton.getSelection();
		// The sub-choices count only when a response file is generated, so a radio left selected
		// in a disabled section is ignored.
		genResponseFileSkipInstall = genResponseFile && responseFileSkipInstallButton.getSelection();
		// The directory and file are captured whatever was chosen, with bidi markup stripped,
		// replacing the displayed text stored by the modify listeners.
		genResponseFileSkipInstDir = TextProcessor.deprocess(responseFileSkipInstallDirCombo.getText());
		genResponseFileSkipInstFile = TextProcessor.deprocess(responseFileSkipInstallFileCombo.getText());
		genResponseFileInstalledPkg = genResponseFile && responseFileInstalledPkgButton.getSelection();
		genResponseFilePkg = genResponseFile && responseFilePkgButton.getSelection();
		super.okPressed();
	}
	
	private boolean verifySkipInstallDir(boolean displayMsg) {
		// Null or whitespace-only text counts as missing; with displayMsg false the error line is
		// cleared instead of set, and a valid value also clears it.
		if (genResponseFileSkipInstDir == null || genResponseFileSkipInstDir.trim().length() == 0) {
			setErrorMessage(displayMsg ? Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallDir_Error : null); 
			return false;
		}
		setErrorMessage(null);
		return true;
	}
	
	private boolean verifySkipInstallFile(boolean displayMsg) {
		// Uses the same rule as verifySkipInstallDir, applied to the response file.
		if (genResponseFileSkipInstFile == null || genResponseFileSkipInstFile.trim().length() == 0) {
			setErrorMessage(displayMsg ? Messages.EnterpriseDeploymentToolsDlg_RFSkipInstallFile_Error : null); 
			return false;
		}
		setErrorMessage(null);
		return true;
	}		
	
	private void verifySkipInstallDirFile(boolean verifyDir) {
		// The field just edited is checked first so that its error takes precedence. For example,
		// with both fields empty, typing in the file combo passes the file check, then the
		// directory check fails and shows the directory error.
		if(verifyDir)
		{
			if (verifySkipInstallDir(true)) {
				if (!verifySkipInstallFile(true)) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		}
		else
		{
			if (verifySkipInstallFile(true)) {
				if (!verifySkipInstallDir(true)) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else {
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}			
		}
	}
	
	private IDialogSettings getDialogSettings() {
		IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
		// The section is named by the runtime class name and created on first use; a new section
		// holds no arrays, which readSettings turns into empty ones.
		dialogSettings = settings.getSection(getClass().getName());
		if (dialogSettings == null) 
			dialogSettings = settings.addNewSection(getClass().getName());
		return dialogSettings;
	}
	
	private void readSettings() {
		IDialogSettings settings = getDialogSettings();
		
		skipInstallDirArray = settings.getArray(SETTING_SKIP_INSTALL_DIR);
		if(skipInstallDirArray == null)
		{
			skipInstallDirArray = new String[0]; 
		}
		
		responseFileArray = settings.getArray(SETTING_RESPONSE_FILE);
		if(responseFileArray == null)
		{
			responseFileArray = new String[0]; 
		}
	}
	
	
	private boolean arrayContains(String[] array, String checkedString)
	{
		for(String s: array)
		{
			// An exact, case-sensitive comparison, so paths that differ only in case or separators
			// are stored as separate entries.
			if(s.equals(checkedString))
			{
				return true;
			}
		}
		return false;
	}
	
	private void writeSettings() {
		IDialogSettings settings = getDialogSettings();
		
		// save skip install dir
		String currentDir = responseFileSkipInstallDirCombo.getText();
		String[] dirs = responseFileSkipInstallDirCombo.getItems();
		
		// Only non-blank text not already in the list is saved, and an existing entry keeps its
		// place. A new entry goes to the front within a cap of MAX_SETTING_LENGTH: with 3 stored
		// items the new array has 4 slots and the old items move to slots 1 to 3; with 10 stored,
		// only the first 9 are copied and the last, oldest entry is dropped.
		if(currentDir != null && currentDir.trim().length() > 0 && !arrayContains(dirs, currentDir))
		{
			int size = dirs.length;
			int arraySize = MAX_SETTING_LENGTH;
			if(size < MAX_SETTING_LENGTH)
			{
				arraySize = size + 1;
			}
			String[] newDirs = new String[arraySize];
			if(size < MAX_SETTING_LENGTH)
			{
				System.arraycopy(dirs, 0, newDirs, 1, size);
			}
			else
			{
				System.arraycopy(dirs, 0, newDirs, 1, MAX_SETTING_LENGTH - 1);
			}
			newDirs[0] = currentDir;
			settings.put(SETTING_SKIP_INSTALL_DIR, newDirs);
		}
		
		// save response file
		String[] responseFiles = responseFileSkipInstallFileCombo.getItems();
		String currentResponseFile = responseFileSkipInstallFileCombo.getText();
		
		// The same capped front insertion as for directories, applied to the response file list.
		if(currentResponseFile != null && currentResponseFile.trim().length() > 0 && !arrayContains(responseFiles, currentResponseFile))
		{
			int size = responseFiles.length;
			int arraySize = MAX_SETTING_LENGTH;
			if(size < MAX_SETTING_LENGTH)
			{
				arraySize = size + 1;
			}
			String[] newResponseFiles = new String[arraySize];
			if(size < MAX_SETTING_LENGTH)
			{
				System.arraycopy(responseFiles, 0, newResponseFiles, 1, size);
			}
			else
			{
				System.arraycopy(responseFiles, 0, newResponseFiles, 1, MAX_SETTING_LENGTH - 1);
			}
			newResponseFiles[0] = currentResponseFile;
			settings.put(SETTING_RESPONSE_FILE, newResponseFiles);
		}
	}

	/**
	 * Each result getter reports what okPressed captured; the booleans stay false unless OK was
	 * pressed.
	 */
	public boolean isPortableInstall() {
		return portableInstall;
	}

	public boolean isGenResponseFile() {
		return genResponseFile;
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
	
	public boolean isGenResponseFileInstalledPkg() {
		return genResponseFileInstalledPkg;
	}

	public boolean isGenResponseFilePkg() {
		return genResponseFilePkg;
	}

	@Override
	public boolean close() {
		// close runs on OK, on Cancel and when the window is closed, so typed entries join the
		// history in every case; the settings are written while the combos still exist, before
		// super.close disposes them, and flushing persists them.
		writeSettings();
		AgentUI.getDefault().flushDialogSettings();
		return super.close();
	}
	
}
