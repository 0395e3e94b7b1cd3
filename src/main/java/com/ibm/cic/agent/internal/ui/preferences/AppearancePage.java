/*
 * Shows one checkbox bound to the agent preference DISPLAY_INTERNAL_VERSION, placed in an inner
 * composite after an empty label. When SharedUIUtils reports that preference as not editable, both
 * the checkbox and the Restore Defaults button are locked. The lock is applied in createControl
 * after super.createControl, because the field editor and the defaults button only exist once that
 * call returns.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class AppearancePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private Composite innerComp;
	private BooleanFieldEditor fieldEditor;

	public AppearancePage() {
		super(GRID);
		setPreferenceStore(AgentUI.getDefault().getAgentPreferenceStore());
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION)) {
			// setEnabled is given innerComp because that is the composite the checkbox was created
			// in.
			fieldEditor.setEnabled(false, innerComp);
			Button rsBtn = getDefaultsButton();
			if (rsBtn != null) {
				rsBtn.setEnabled(false);
			}
		}
	}
	
	protected Control createContents(Composite parent) {
		// Help is attached to the parent before the superclass builds the contents, so it covers
		// the whole page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.cic.agent.ui.AppearancePage"); //$NON-NLS-1$
		return super.createContents(parent);
	}

	protected void createFieldEditors() {
		Composite composite = getFieldEditorParent();

		new Label(composite, SWT.NONE);

		innerComp = new Composite(composite, SWT.NONE);
		innerComp.setLayout(new GridLayout());

		// The editor is created in innerComp with its own GridLayout rather than directly in the
		// field-editor parent.
		fieldEditor = new BooleanFieldEditor(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key(), Messages.PreferencePage_Appearance_InternalVersion, innerComp);
		addField(fieldEditor);

	}

	public void init(IWorkbench workbench) {
	}

}
