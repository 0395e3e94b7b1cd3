/*
 * A preference page with two groups: a checkbox that keeps downloaded artifacts for rollback, and
 * a clean-up area that shows how much space purgeable files take and can delete them.
 * createFieldEditors builds both groups and runs the agent's purgeable-file scan under a progress
 * monitor. It then hands the resulting status to determinePurgeableFiles, which sets the size
 * label and the button. The clean-up button purges through the same stored scan result and
 * refreshes the label. createControl runs after the field editors exist and locks the checkbox and
 * Restore Defaults when the preference is not editable or the agent is portable.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.FormatUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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

/**
 * A preference page for the files kept for rollback.
 */
public class FilesForRollbackPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Result of the scan in createFieldEditors, shared by determinePurgeableFiles and the clean-up
	 * listener; it stays null if the scan throws or fails.
	 */
	private Agent.IPurgeableFiles purgeableFile = null;
	private Label sizeLabel;
	private Button cleanUpButton;
	private Composite innerComp;
	/**
	 * Kept as a field so createControl can disable it after super.createControl has built the
	 * field editors.
	 */
	private BooleanFieldEditor preserveArtifacts;

	public FilesForRollbackPage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(AgentUI.getDefault().getAgentPreferenceStore());
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// A portable agent is locked in the same way as a non-editable preference;
		// PreserveArtifactsBooleanEditor also forces its value to false in that case.
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.PRESERVE_DOWNLOADED_ARTIFACTS) || Agent.getInstance().isPortable()) {
			// BooleanFieldEditor.setEnabled needs the composite the editor was created in, which
			// is why innerComp is kept.
			preserveArtifacts.setEnabled(false, innerComp);
			Button restoreDefaultButton = getDefaultsButton();
			if (restoreDefaultButton != null) {
				restoreDefaultButton.setEnabled(false);
			}
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, PreferencePageConstants.FilesForRollbackPageId);
		return super.createContents(parent);
	}

	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		Font font = parent.getFont();

		// Preserve artifacts for rollback group
		Group preserveArtifactsGroup = new Group(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 8;
		preserveArtifactsGroup.setLayout(gridLayout);
		preserveArtifactsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label preserveArtifactsLabel = new Label(preserveArtifactsGroup, SWT.WRAP);
		preserveArtifactsLabel.setFont(font);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		preserveArtifactsLabel.setLayoutData(gridData);
		preserveArtifactsLabel.setText(Messages.DownloadCachePreferencePage_PreserveCache_Label);

		innerComp = new Composite(preserveArtifactsGroup, SWT.NULL);
		innerComp.setLayout(new GridLayout());
		preserveArtifacts = new PreserveArtifactsBooleanEditor(ICicPreferenceConstants.PRESERVE_DOWNLOADED_ARTIFACTS.key(), com.ibm.cic.agent.internal.ui.Messages.DownloadCachePreferencePage_PreserveCache_Button, innerComp);
		addField(preserveArtifacts);

		// cache clean-up group
		Group cleanUpGroup = new Group(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 15;
		cleanUpGroup.setLayout(layout);
		cleanUpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// cache clean-up label
		Label cleanUpLabel = new Label(cleanUpGroup, SWT.WRAP);
		cleanUpLabel.setFont(font);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 250;
		cleanUpLabel.setLayoutData(data);
		cleanUpLabel.setText(Messages.DownloadCachePreferencePage_CleanUp_Label);

		sizeLabel = new Label(cleanUpGroup, SWT.NULL);
		sizeLabel.setFont(font);
		sizeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		cleanUpButton = new Button(cleanUpGroup, SWT.NULL);
		cleanUpButton.setFont(font);
		cleanUpButton.setText(com.ibm.cic.agent.internal.ui.Messages.DownloadCachePreferencePage_CleanUp_Button);

		// A one-element array lets the anonymous runnable hand back a status. It starts as OK, so
		// if run throws instead, determinePurgeableFiles still gets an OK status but sees a null
		// purgeableFile and shows the unknown text.
		final IStatus[] purgeStatus = new IStatus[] { Status.OK_STATUS };

		try {
			// A CoreException from the scan is turned into a status rather than propagated; other
			// failures of the run are reported and the page still opens.
			AgentUI.getDefault().run(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						purgeableFile = AgentUI.getDefault().getAgent().determinePurgeableFiles(monitor);
					} catch (CoreException e) {
						purgeStatus[0] = e.getStatus();
					}
				}
			});
		} catch (InvocationTargetException exp) {
			AgentUI.reportException(exp);
		} catch (InterruptedException exp) {
			AgentUI.reportException(exp);
		}

		// Always called, even after an exception, so the label never stays empty.
		determinePurgeableFiles(purgeStatus[0]);

		cleanUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stays null if run throws before the runnable finishes; determinePurgeableFiles
				// is then skipped because the call sits after run in the same try.
				final IStatus[] determineStatus = new IStatus[1];
				try {
					AgentUI.getDefault().run(true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							// purgeableFile is non-null here because the button is enabled only
							// when size > 0, and size can be positive only when purgeableFile is
							// non-null.
							determineStatus[0] = purgeableFile.purgeFiles(monitor);
						}
					});
					// Re-reads getTotalSize from the same object rather than rescanning, so the
					// label shows what it reports after the purge.
					determinePurgeableFiles(determineStatus[0]);
				} catch (InvocationTargetException exp) {
					AgentUI.reportException(exp);
				} catch (InterruptedException exp) {
					AgentUI.reportException(exp);
				}
			}
		});
	}

	/**
	 * Sets the label and button from a status and the stored scan result; -1 means unknown.
	 * Example: an OK status with a total of 0 shows the formatted 0 and disables the button, while
	 * an error status shows the unknown text and also disables it.
	 */
	private void determinePurgeableFiles(IStatus status) {
		long size = -1;
		if (status != null && status.isOK() && purgeableFile != null) {
			size = purgeableFile.getTotalSize();
		}
		String sizeString = Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown;
		if (status != null && status.isOK() && purgeableFile != null && size >= 0) {
			sizeString = FormatUtil.formatBytes(size);
		}
		sizeLabel.setText(NLS.bind(Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus, sizeString));
		sizeLabel.redraw();
		// Only a positive size enables clean-up, so nothing is offered when there is nothing to
		// purge or the size is unknown.
		if (size > 0) {
			cleanUpButton.setEnabled(true);
		} else {
			cleanUpButton.setEnabled(false);
		}

	}

	public void init(IWorkbench workbench) {
		// Nothing
	}

	/**
	 * In portable mode it writes false into the store and its defaults before loading, so the
	 * checkbox and the saved value are always false there.
	 */
	private static class PreserveArtifactsBooleanEditor extends BooleanFieldEditor {

		public PreserveArtifactsBooleanEditor(String name, String labelText, Composite parent) {
			super(name, labelText, parent);
		}

		@Override
		protected void doLoad() {
			if (Agent.getInstance().isPortable()) {
				getPreferenceStore().setValue(getPreferenceName(), false);
			}
			super.doLoad();
		}

		@Override
		protected void doLoadDefault() {
			if (Agent.getInstance().isPortable()) {
				getPreferenceStore().setDefault(getPreferenceName(), false);
			}
			super.doLoadDefault();
		}
	}
}
