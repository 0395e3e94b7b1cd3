/*
 * Lets the user choose nonsecure SSL mode with a checkbox and two radio buttons, permanent or this
 * session only. loadValues maps the saved preference and the session singleton onto the widgets
 * when the page is built and each time it is shown. performOk maps them back and drops existing
 * nonsecure connections. performApply saves through the base class, then resets the file cache,
 * rechecks repository accessibility without SSL prompts, and resets the Passport Advantage
 * repository.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.FileCacheManager;
import com.ibm.cic.common.downloads.INonsecureConnectionPrompter;
import com.ibm.cic.common.downloads.NonsecureConnectionManager;
import com.ibm.cic.common.downloads.NonsecureConnectionPrompter;
import com.ibm.cic.common.downloads.NonsecureConnectionSessionState;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

public class InternetPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * The two radio buttons are enabled only while this checkbox is selected.
	 */
	private Button useNonsecureMode;
	private Button permanent;
	private Button sessionOnly;

	public InternetPreferencePage() {
		setPreferenceStore(AgentUI.getDefault().getAgentPreferenceStore());
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// A locked preference disables only Restore Defaults here; loadValues disables the three
		// SSL controls themselves.
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.SSL_NONSECURE_MODE)) {
			Button restoreDefaultButton = getDefaultsButton();
			if (restoreDefaultButton != null) {
				restoreDefaultButton.setEnabled(false);
			}
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, PreferencePageConstants.InternetPageId);

		initializeDialogUnits(parent);

		Font font = parent.getFont();

		Composite rootComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 10;
		rootComposite.setLayout(layout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		createNoteComposite(font, rootComposite, Messages.PreferencePage_Internet_Note, Messages.PreferencePage_Internet_NoteMsg);

		// SSL group
		Group sslGroup = new Group(rootComposite, SWT.NULL);
		layout = new GridLayout();
		layout.verticalSpacing = 8;
		sslGroup.setLayout(layout);
		sslGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sslGroup.setText(Messages.PreferencePage_Internet_SSLGroup);

		Label sslLabel = new Label(sslGroup, SWT.WRAP);
		sslLabel.setFont(font);
		sslLabel.setText(Messages.PreferencePage_Internet_SSLLabel);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 220;
		sslLabel.setLayoutData(data);

		Label sessionNoteLabel = new Label(sslGroup, SWT.WRAP);
		sessionNoteLabel.setFont(font);
		sessionNoteLabel.setText(Messages.PreferencePage_Internet_SessionNote);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 220;
		sessionNoteLabel.setLayoutData(data);

		useNonsecureMode = new Button(sslGroup, SWT.CHECK);
		useNonsecureMode.setFont(font);
		useNonsecureMode.setText(com.ibm.cic.agent.internal.ui.Messages.PreferencePage_Internet_NonsecureModeButton);
		// Only enablement follows the checkbox; radio selection is left alone, so the earlier
		// choice returns when the box is checked again.
		useNonsecureMode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (useNonsecureMode.getSelection()) {
					permanent.setEnabled(true);
					sessionOnly.setEnabled(true);
				} else {
					permanent.setEnabled(false);
					sessionOnly.setEnabled(false);
				}
			}
		});

		permanent = new Button(sslGroup, SWT.RADIO);
		permanent.setFont(font);
		permanent.setText(com.ibm.cic.agent.internal.ui.Messages.PreferencePage_Internet_Permanent);
		data = new GridData();
		data.horizontalIndent = 20;
		permanent.setLayoutData(data);
		// Both radios start disabled; loadValues at the end of createContents sets their real
		// state.
		permanent.setEnabled(false);

		sessionOnly = new Button(sslGroup, SWT.RADIO);
		sessionOnly.setFont(font);
		sessionOnly.setText(com.ibm.cic.agent.internal.ui.Messages.PreferencePage_Internet_SessionOnly);
		data = new GridData();
		data.horizontalIndent = 20;
		sessionOnly.setLayoutData(data);
		sessionOnly.setEnabled(false);

		// Must run after all three buttons exist, since it sets each of them.
		loadValues();
		
		return rootComposite;
	}

	protected Composite createNoteComposite(Font font, Composite composite, String title, String message) {
		Composite messageComposite = new Composite(composite, SWT.NONE);
		GridLayout messageLayout = new GridLayout();
		messageLayout.numColumns = 2;
		messageLayout.marginWidth = 0;
		messageLayout.marginHeight = 0;
		messageComposite.setLayout(messageLayout);
		messageComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		messageComposite.setFont(font);

		// Note label in bold; it follows later changes of the banner font
		final Label noteLabel = new Label(messageComposite, SWT.BOLD);
		noteLabel.setText(title);
		noteLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		noteLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		// Switches the note label to the banner font whenever that registry font changes; the
		// dispose listener removes it so the registry no longer refers to a disposed label.
		final IPropertyChangeListener fontListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (JFaceResources.BANNER_FONT.equals(event.getProperty())) {
					noteLabel.setFont(JFaceResources.getFont(JFaceResources.BANNER_FONT));
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(fontListener);
		noteLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				JFaceResources.getFontRegistry().removeListener(fontListener);
			}
		});

		// the message
		Label messageLabel = new Label(messageComposite, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setFont(font);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 180;
		messageLabel.setLayoutData(data);

		return messageComposite;
	}

	/**
	 * The saved preference wins over the session state. Example: preference false with session
	 * nonsecure true selects the checkbox and session only; both false clears the checkbox and
	 * disables the radios but preselects session only, so that is the choice offered if the box is
	 * later checked.
	 */
	private void loadValues() {
		IPreferenceStore pStore = getPreferenceStore();
		boolean nonsecureMode = pStore.getBoolean(ICicPreferenceConstants.SSL_NONSECURE_MODE.key());
		if (nonsecureMode) {
			useNonsecureMode.setSelection(true);
			permanent.setEnabled(true);
			permanent.setSelection(true);
			sessionOnly.setEnabled(true);
			sessionOnly.setSelection(false);
		} else {
			if (NonsecureConnectionSessionState.INSTANCE.isNonsecureMode()) {
				useNonsecureMode.setSelection(true);
				permanent.setEnabled(true);
				permanent.setSelection(false);
				sessionOnly.setEnabled(true);
				sessionOnly.setSelection(true);
			} else {
				useNonsecureMode.setSelection(false);
				permanent.setEnabled(false);
				permanent.setSelection(false);
				sessionOnly.setEnabled(false);
				sessionOnly.setSelection(true);
			}
		}

		// Placed after the branches so a locked preference overrides any enablement set above.
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.SSL_NONSECURE_MODE)) {
			useNonsecureMode.setEnabled(false);
			permanent.setEnabled(false);
			sessionOnly.setEnabled(false);	
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Reloading on every show discards unsaved widget edits and reflects the current store and
		// session state.
		if (visible) {
			loadValues();
		}
		super.setVisible(visible);
	}

	public void init(IWorkbench workbench) {
		// Nothing
	}

	/**
	 * Rechecks the repositories and resets the Passport Advantage repository when "Apply" is clicked.
	 */
	@Override
	public void performApply() {
		// JFace's performApply calls performOk, so the new mode is saved before repositories are
		// rechecked.
		super.performApply();
		checkRepositoryStatus();
		AgentUI.getDefault().getAgent().resetPassportAdvantageRepository();
	}

	/**
	 * check the accessibility of all repositories
	 */
	private void checkRepositoryStatus() {
		FileCacheManager.getInstance().reset();
		// do not throw up advanced ssl status dialogs when we are just checking the site
		// accessibility
		INonsecureConnectionPrompter previousPrompter = NonsecureConnectionPrompter.INSTANCE.getPrompter();
		// A null prompter suppresses SSL prompts during the check; the finally block restores the
		// previous one even if the check throws.
		NonsecureConnectionPrompter.INSTANCE.setPrompter(null);
		try {
			// reset the repository page since accessibility may have changed
			PreferenceDialog prefDialog = (PreferenceDialog) getContainer();
			IPreferenceNode repositoryNode = prefDialog.getPreferenceManager().find(PreferencePageConstants.RepositoryPageId);
			if (repositoryNode != null) {
				// getPage is null while the repository page has not been created, and then nothing
				// is reset.
				IPreferencePage page = repositoryNode.getPage();
				if (page != null && page instanceof AgentMainPreferencePage) {
					((AgentMainPreferencePage) page).resetAccessibility();
					((AgentMainPreferencePage) page).updateRepositoryTableViewer();
				}
			}
		} finally {
			NonsecureConnectionPrompter.INSTANCE.setPrompter(previousPrompter);
		}
	}

	@Override
	public boolean performOk() {
		// Permanent sets the preference true and clears the session flag; session only sets the
		// session flag and writes false; unchecked clears both.
		if (useNonsecureMode.getSelection()) {
			if (sessionOnly.getSelection()) {
				NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(true);
				getPreferenceStore().setValue(ICicPreferenceConstants.SSL_NONSECURE_MODE.key(), false);
			} else {
				NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(false);
				getPreferenceStore().setValue(ICicPreferenceConstants.SSL_NONSECURE_MODE.key(), true);
			}
		} else {
			NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(false);
			getPreferenceStore().setValue(ICicPreferenceConstants.SSL_NONSECURE_MODE.key(), false);
		}

		// Drop existing nonsecure connections so the new mode takes effect
		NonsecureConnectionManager.INSTANCE.dropConnections();
		return true;
	}

	@Override
	protected void performDefaults() {
		// When the preference is locked the widgets are left unchanged, but super.performDefaults
		// still runs.
		if (SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.SSL_NONSECURE_MODE)) {
			boolean permanentNonsecureMode = getPreferenceStore().getDefaultBoolean(ICicPreferenceConstants.SSL_NONSECURE_MODE.key());
			if (permanentNonsecureMode) {
				useNonsecureMode.setSelection(true);
				permanent.setEnabled(true);
				permanent.setSelection(true);
				sessionOnly.setEnabled(true);
				sessionOnly.setSelection(false);
			} else {
				useNonsecureMode.setSelection(false);
				permanent.setEnabled(false);
				permanent.setSelection(false);
				sessionOnly.setEnabled(false);
				sessionOnly.setSelection(true);
			}
			// Connections are dropped here as well, before Ok or Apply saves anything.
			NonsecureConnectionManager.INSTANCE.dropConnections();
		}
		super.performDefaults();
	}
}
