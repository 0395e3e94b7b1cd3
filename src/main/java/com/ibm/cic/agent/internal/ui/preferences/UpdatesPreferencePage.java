package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Util;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class UpdatesPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private Composite innerComp; //allows an indented layout in the page
	private BooleanFieldEditor updateAgent;

	public UpdatesPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(AgentUI.getDefault().getAgentPreferenceStore());
	}
	
	@Override
	public void createControl(Composite parent) {
		// super.createControl runs createFieldEditors, which assigns updateAgent and innerComp;
		// the disabling below must come after it or both would still be null.
		super.createControl(parent);
		//determine if preference is editable.  disable & grey out if needed
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.SEARCH_FOR_UPDATES)){
			// The editor's checkbox was created inside innerComp, so innerComp is the parent to
			// pass here, not the field editor parent.
			updateAgent.setEnabled(false, innerComp);
			//disable restore defaults button also
			Button restoreDefaultButton = getDefaultsButton();
			// The defaults button can be null, for example when the page has no Defaults and Apply
			// buttons.
			if (restoreDefaultButton != null){
				restoreDefaultButton.setEnabled(false);
			}
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.cic.agent.ui.UpdatesPreferencePage"); //$NON-NLS-1$
		return super.createContents(parent);
	}
	
	protected void createFieldEditors() {
		
		//add some explanatory text.
		Composite parent = getFieldEditorParent();
		Label updatesLabel = new Label(parent, SWT.WRAP);
		updatesLabel.setFont(parent.getFont());
		// Three values are bound into the message: the indented page list, the check-for-latest
		// text, and the installing title.
		updatesLabel.setText(NLS.bind(Messages.UpdatesPreferencePage_updatesLabel, new Object[] {
				getPageNames(), Messages.AvailableOfferingSection_checkForLatest_new,
				com.ibm.cic.agent.internal.ui.licenses.Messages.InstallWizard_installing}));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		updatesLabel.setLayoutData(gd);

		// The empty label fills one grid cell as a blank line.
		new Label(parent, SWT.NONE); //line-return
		
		//set up a composite as a child of the "real" parent, indented, for
		//better layout & appearance.
		innerComp = new Composite(parent, SWT.NONE);
		innerComp.setLayout(new GridLayout());
		
		// Kept in a field so createControl can disable it when the preference is locked.
		updateAgent = new BooleanFieldEditor(ICicPreferenceConstants.SEARCH_FOR_UPDATES.key(),
				ICicPreferenceConstants.SEARCH_FOR_UPDATES.description(), innerComp);
		addField(updateAgent);
	
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Gets a string of the page names to be used for the label text.
	 * @return String each page indented on a new line
	 */
	private String getPageNames() {
		String[] pageNames = new String[] 
		    { com.ibm.cic.agent.internal.ui.licenses.Messages.InstallWizard_installing, 
			  Messages.ModifyWizard_modifying,
			  com.ibm.cic.agent.internal.ui.licenses.Messages.UpdateWizard_title};
		
		String indent = "    "; //$NON-NLS-1$
		// The first name gets its indent here and the separator indents each later name, e.g. "
		// A\n    B\n    C".
		return indent + Util.toString(pageNames, new Util.Formatter(
				'\n'+indent));
	}
	
}
