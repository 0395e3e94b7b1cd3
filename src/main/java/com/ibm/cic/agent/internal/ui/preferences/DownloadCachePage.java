/*
 * This preference page lets the user keep downloaded artifacts through a boolean preference, and
 * shows and purges the files the agent reports as purgeable. The page is built when
 * super.createControl runs createContents, which calls createFieldEditors. That method first calls
 * readConfiguration to load the saved shell size and location. It then builds two groups and runs
 * a progress task that fills the one-element purgeableFile holder. determinePurgeableFiles then
 * sets the size label and the clean-up button from that result, and the button purges and
 * refreshes the same way. dispose saves the shell geometry to a dialog-settings section, and
 * createControl reapplies it the next time.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.FormatUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class DownloadCachePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Section cached by getDialogSettings, which looks it up again or creates it on every call.
	 */
	private IDialogSettings dialogSettings;

	private static final String shell_width = "shell_width";//$NON-NLS-1$
	private static final String shell_height = "shell_height";//$NON-NLS-1$
	private static final String shell_loc_x = "shell_loc_x";//$NON-NLS-1$
	private static final String shell_loc_y = "shell_loc_y";//$NON-NLS-1$

	/**
	 * Set only by readConfiguration; zero means no usable saved value, and createControl then
	 * leaves the shell untouched.
	 */
	private int preference_dlg_width;
	private int preference_dlg_height;
	private int preference_dlg_loc_x;
	private int preference_dlg_loc_y;

	/**
	 * One-element holder so determinePurgeableFiles can return the purgeable-files object from
	 * inside the progress runnable; the clean-up handler later purges through the same slot.
	 */
	private Agent.IPurgeableFiles[] purgeableFile = new Agent.IPurgeableFiles[1];

	private Label sizeLabel;
	private Button cleanUpButton;

	public DownloadCachePage() {
		super(GRID);
		setPreferenceStore(AgentUI.getDefault().getAgentPreferenceStore());
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The super call runs createFieldEditors and so readConfiguration, which is why the four
		// fields are already loaded when the checks below run.
		super.createControl(parent);
		// Both values must be positive, so a saved width of 500 with height 0 leaves the default
		// size; likewise a saved location with x or y equal to 0 is not reapplied.
		if (preference_dlg_width > 0 && preference_dlg_height > 0) {
			getShell().setSize(preference_dlg_width, preference_dlg_height);
		}
		if (preference_dlg_loc_x > 0 && preference_dlg_loc_y > 0) {
			getShell().setLocation(preference_dlg_loc_x, preference_dlg_loc_y);
		}
	}

	protected Control createContents(Composite parent) {
		// Routes F1 help on the page to performHelp.
		parent.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				performHelp();
			}
		});

		return super.createContents(parent);
	}

	public void performHelp() {
		String helpRef = "/com.ibm.cic.agent.ui.doc/$nl$/topics/t_rollback_pref.html"; //$NON-NLS-1$

		if (helpRef != null)
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(helpRef);
	}

	/*
	 * @see FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors() {
		// Must run before the widgets are built so that createControl, which resumes after this
		// method returns, sees the saved geometry.
		readConfiguration();
		Composite parent = getFieldEditorParent();
		Font font = parent.getFont();

		Group preserveArtifactsGroup = new Group(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 8;
		preserveArtifactsGroup.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		preserveArtifactsGroup.setLayoutData(gridData);

		Label preserveArtifactsLabel = new Label(preserveArtifactsGroup, SWT.WRAP);
		preserveArtifactsLabel.setFont(font);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		preserveArtifactsLabel.setLayoutData(gridData);
		preserveArtifactsLabel.setText(Messages.DownloadCachePreferencePage_PreserveCache_Label);

		Composite innerComp = new Composite(preserveArtifactsGroup, SWT.NONE);
		innerComp.setLayout(new GridLayout());

		// The editor stores its checked state under the preserve-artifacts key in the agent
		// preference store given to the constructor; the page loads and stores it with the other
		// field editors.
		BooleanFieldEditor fieldEditor = new BooleanFieldEditor(ICicPreferenceConstants.PRESERVE_DOWNLOADED_ARTIFACTS.key(),
				Messages.DownloadCachePreferencePage_PreserveCache_Button, innerComp);
		addField(fieldEditor);

		Group cleanUpGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 15;
		cleanUpGroup.setLayout(layout);
		cleanUpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label cleanUpLabel = new Label(cleanUpGroup, SWT.WRAP);
		cleanUpLabel.setFont(font);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		cleanUpLabel.setLayoutData(data);
		cleanUpLabel.setText(Messages.DownloadCachePreferencePage_CleanUp_Label);

		sizeLabel = new Label(cleanUpGroup, SWT.NONE);
		sizeLabel.setFont(font);
		sizeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		cleanUpButton = new Button(cleanUpGroup, SWT.NONE);
		cleanUpButton.setFont(font);
		cleanUpButton.setText(Messages.DownloadCachePreferencePage_CleanUp_Button);

		// One-element array so the anonymous runnable can hand back the status; if run throws, it
		// stays null and the label shows the unknown text with the button disabled.
		final IStatus[] purgeStatus = new IStatus[1];
		try {
			AgentUI.getDefault().run(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					purgeStatus[0] = AgentUI.getDefault().getAgent().determinePurgeableFiles(monitor, purgeableFile);
					monitor.worked(1);
					monitor.done();
				}
			});
		} catch (InvocationTargetException exp) {
			AgentUI.logException(exp);
		} catch (InterruptedException exp) {
			AgentUI.logException(exp);
		}

		determinePurgeableFiles(purgeStatus[0]);

		// The button is enabled only when a positive size was found, which also means
		// purgeableFile[0] was non-null when it is clicked.
		cleanUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				final IStatus[] determineStatus = new IStatus[1];

				try {
					AgentUI.getDefault().run(true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {

							determineStatus[0] = purgeableFile[0].purgeFiles(monitor);
						}
					});

					// Refreshes with the purge's own status; the size shown comes from
					// getTotalSize on the same purgeable-files object. If run throws, the label
					// keeps its old text.
					determinePurgeableFiles(determineStatus[0]);

				} catch (InvocationTargetException exp) {
					AgentUI.logException(exp);
				} catch (InterruptedException exp) {
					AgentUI.logException(exp);
				}

			}
		});

	}

	/**
	 * Size stays -1 unless the status is non-null and OK and the holder is filled. For example, an
	 * OK status with total 0 shows "0" formatted as bytes and disables the button, while a null or
	 * error status shows the unknown text and also disables it.
	 */
	private void determinePurgeableFiles(IStatus status) {

		long size = -1;

		if (status != null && status.isOK() && purgeableFile[0] != null) {
			size = purgeableFile[0].getTotalSize();
		}

		String sizeString = Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown;

		if (status != null && status.isOK() && purgeableFile[0] != null) {

			if (size >= 0)
				sizeString = FormatUtil.formatBytes(size);
		}

		sizeLabel.setText(NLS.bind(Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus, sizeString));
		sizeLabel.redraw();

		// Enabled only for a positive size, so an empty cache of 0 bytes cannot be purged again.
		if (size > 0)
			cleanUpButton.setEnabled(true);
		else
			cleanUpButton.setEnabled(false);
	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Saves the current shell geometry so the next page instance can restore it.
	 */
	public void dispose() {
		writeConfiguration();
	}

	private IDialogSettings getDialogSettings() {

		IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
		dialogSettings = settings.getSection("com.ibm.cic.agent.ui.preferenceDlg.settings"); //$NON-NLS-1$
		if (dialogSettings == null) {
			dialogSettings = settings.addNewSection("com.ibm.cic.agent.ui.preferenceDlg.settings");//$NON-NLS-1$
		}
		return dialogSettings;
	}

	/**
	 * A missing key makes getInt throw NumberFormatException; all four fields are then reset to
	 * zero together, so a partially read set is never applied.
	 */
	private void readConfiguration() {

		IDialogSettings s = getDialogSettings();
		try {
			preference_dlg_height = s.getInt(shell_height);
			preference_dlg_width = s.getInt(shell_width);
			preference_dlg_loc_x = s.getInt(shell_loc_x);
			preference_dlg_loc_y = s.getInt(shell_loc_y);

		} catch (NumberFormatException e) {
			preference_dlg_height = 0;
			preference_dlg_width = 0;
			preference_dlg_loc_x = 0;
			preference_dlg_loc_y = 0;
		}
	}

	/**
	 * Height and width come from the shell size, and x and y from its location; readConfiguration
	 * reads them back under the same keys.
	 */
	private void writeConfiguration() {

		IDialogSettings s = getDialogSettings();
		s.put(shell_height, getShell().getSize().y);
		s.put(shell_width, getShell().getSize().x);
		s.put(shell_loc_x, getShell().getLocation().x);
		s.put(shell_loc_y, getShell().getLocation().y);
	}
}
