/*
 * Manages a checkbox bound to the PASSPORT_ADVANTAGE_ENABLED agent preference and a button that
 * removes every credential held in CredentialStore. The checkbox is loaded from the store when the
 * contents are built and written back on OK, where addOrRemovePPA applies it to the agent;
 * performDefaults resets it to the store default. Unchecking it resets the agent's repository at
 * once, before OK is pressed. The clear button's enablement follows whether any credential is
 * saved and is refreshed each time the page is shown and after each click.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.CredentialStore;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class EfdPassportAdvantagePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String PREFERENCE_DLG_SETTINGS = "com.ibm.cic.agent.ui.preferenceDlg.settings"; //$NON-NLS-1$

	private Button connectPWA;
	private Button clearCredentials;

	public EfdPassportAdvantagePage() {
		setPreferenceStore(AgentUI.getDefault().getAgentPreferenceStore());
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// When the preference is locked, Restore Defaults is disabled here, and createContents
		// disables the checkbox itself.
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED)) {
			Button rsBtn = getDefaultsButton();
			if (rsBtn != null) {
				rsBtn.setEnabled(false);
			}
		}
	}
 
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.cic.agent.ui.PassportAdvantagePage"); //$NON-NLS-1$

		initializeDialogUnits(parent);

		Font font = parent.getFont();
		
		// Create the main composite for this page.
		Composite rootComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 5;
		rootComposite.setLayout(layout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite buttonContainer = new Composite(rootComposite, SWT.NONE);
		layout = new GridLayout();
		// Two columns put the checkbox and the clear button on one row; the checkbox takes the
		// spare width and the button is aligned to the end.
		layout.numColumns = 2;
		layout.marginHeight = 0;
		buttonContainer.setLayout(layout);		
		buttonContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		connectPWA = new Button(buttonContainer, SWT.CHECK);
		connectPWA.setText(Messages.PreferencePage_PPA_connectButton);
		connectPWA.setFont(font);
		GridData gridData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		connectPWA.setLayoutData(gridData);
		connectPWA.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only unchecking acts immediately; checking changes nothing until performOk
				// passes the value to addOrRemovePPA.
				if (!connectPWA.getSelection()) {
					AgentUI.getDefault().getAgent().resetPassportAdvantageRepository();
				}
			}
		});
		
		clearCredentials = new Button(buttonContainer, SWT.PUSH);
		clearCredentials.setFont(font);
		clearCredentials.setText(com.ibm.cic.common.ui.internal.Messages.AgentProperties_RepositoriesPrefs_button_credentials);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		gd.verticalAlignment = SWT.BEGINNING;
		clearCredentials.setLayoutData(gd);
		clearCredentials.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// openConfirm returns true only when the user confirms, so cancelling leaves all
				// credentials in place.
				boolean answer = MessageDialog.openConfirm(clearCredentials.getShell(), com.ibm.cic.common.ui.internal.Messages.ClearCredentialDlgTitle, com.ibm.cic.common.core.sharedUI.Messages.ClearCredentialDlgMsg);

				if (answer) {
					CredentialStore.INSTANCE.removeAllCredentials();
				}
				// Runs whether or not the user confirmed, so the button ends up disabled once the
				// store holds no credentials.
				clearCredentials.setEnabled(CredentialStore.INSTANCE.isAnyCredentialSaved());
			}
		});
		
		// The checkbox starts from the stored value rather than the default, so an earlier OK is
		// reflected when the page is reopened.
		boolean enablePPA = getPreferenceStore().getBoolean(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key());
		loadValues(enablePPA, false);
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED)) {
			connectPWA.setEnabled(false);
		}
		
		return rootComposite;
	}

	private void loadValues(boolean enablePPA, boolean clear) {
		connectPWA.setSelection(enablePPA);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Refreshed on every show, so the button reflects the credential store's state at that
			// moment rather than when the page was built.
			clearCredentials.setEnabled(CredentialStore.INSTANCE.isAnyCredentialSaved());
		}
	}

	public boolean performOk() {
		// The value is stored and applied to the agent together; returning true always lets the
		// dialog close.
		boolean enablePPA = connectPWA.getSelection();
		getPreferenceStore().setValue(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key(), enablePPA);
		AgentUI.getDefault().getAgent().addOrRemovePPA(enablePPA);		
		return true;
	}

	@Override
	protected void performDefaults() {
		// Only the checkbox is reset here; the store keeps its old value until performOk writes
		// the selection.
		boolean enablePPADefault = getPreferenceStore().getDefaultBoolean(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key());
		connectPWA.setSelection(enablePPADefault);
		
		super.performDefaults();
	}
	
	public void init(IWorkbench workbench) {
	}

}
