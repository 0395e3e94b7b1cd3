/*
 * A preference page that lets the user switch on a connection to a remote site repository, pick
 * exactly one site from a checkbox table, and save that choice along with the on/off flag.
 * createContents builds the widgets, restores saved column widths and then calls loadValues with
 * the stored preferences, so opening the page can already start a connection. Every connection
 * attempt goes through connectToPPA, which runs the agent's connect call under a progress monitor
 * and hands back a SiteRepository or null. The fields ppaConnected, siteSelected and
 * selectedSiteNum carry the outcome between handlers, and validateStatus turns them into the
 * page's error message and validity. performOk writes the flag and site number to the preference
 * store, and dispose saves the column widths to the dialog settings.
 */
package com.ibm.cic.agent.internal.ui.preferences;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.pa.internal.model.Site;
import com.ibm.cic.common.core.pa.internal.model.SiteRepository;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.UserFeedback;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.misc.PaUserFeedbackProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * 
 *  Passport Advantage preferences page
 * 
 */
public class PassportAdvantagePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Settings for Preferences dialog
	 */
	public static final String PREFERENCE_DLG_SETTINGS = "com.ibm.cic.agent.ui.preferenceDlg.settings"; //$NON-NLS-1$ 	

	/**
	 * Used only in connectToPPA, to log an InvocationTargetException or InterruptedException from
	 * the monitored connection run.
	 */
	private static final Logger logger = Logger.getLogger(PassportAdvantagePage.class);

	/**
	 * Keys for the three column widths in the dialog-settings section; dispose writes them and
	 * createContents reads them back before the table is built.
	 */
	private static final String col0_width = "number_col_width"; //$NON-NLS-1$
	private static final String col1_width = "name_col_width"; //$NON-NLS-1$
	private static final String col2_width = "address_col_width"; //$NON-NLS-1$
	/**
	 * A value of zero means no usable stored width; createContents then uses 90, 110 and 300
	 * pixels for the three columns.
	 */
	private int number_col_width;
	private int name_col_width;
	private int address_col_width;

	private Button connectPWA;
	private Label siteLabel;
	private Table siteTable;
	private CheckboxTableViewer siteViewer;
	private Button refreshSite;
	private Button clearCredentials;
	private IDialogSettings dialogSettings;
	/**
	 * True after the latest connection attempt returned a repository; while the connect box is
	 * checked, validateStatus rejects the page when this is false.
	 */
	private boolean ppaConnected = false;
	private boolean siteSelected = false;
	// save the selected site number
	private String selectedSiteNum = ""; //$NON-NLS-1$
	
	// when set, the connection is checked again the next time the page is shown
	private boolean needRecheckConnection = false;

	/**
	 * Construct the preference page.
	 */
	public PassportAdvantagePage() {
		// Preference store belongs to the agent UI bundle.
		setPreferenceStore(AgentUI.getDefault().getAgentPreferenceStore());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// The Restore Defaults button exists only after super.createControl has built the page, so
		// the lock check must come after it; the null check covers a page that has no such button.
		super.createControl(parent);

		// disable behavior for restore defaults if preference is locked
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED)) {
			Button restoreDefaultButton = getDefaultsButton();
			if (restoreDefaultButton != null) {
				restoreDefaultButton.setEnabled(false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(final Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.cic.agent.ui.PassportAdvantagePage"); //$NON-NLS-1$

		initializeDialogUnits(parent);

		Font font = parent.getFont();

		// Read the stored column widths.
		readConfiguration();

		// Define the container for the rest of the page.
		Composite rootComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 5;
		rootComposite.setLayout(layout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Two-column row: the connect check box fills and grows, and the credential button sits at
		// the right end.
		Composite buttonContainer = new Composite(rootComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		buttonContainer.setLayout(layout);
		buttonContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// create the connect checkbox to the PPWA
		connectPWA = new Button(buttonContainer, SWT.CHECK);
		connectPWA.setText(Messages.PreferencePage_PPA_connectButton);
		connectPWA.setFont(font);
		GridData gridData4 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		connectPWA.setLayoutData(gridData4);
		connectPWA.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking the box connects at once; the one-element array lets connectToPPA
				// report a cancelled credential prompt back to this handler.
				if (connectPWA.getSelection()) {
					Boolean canceled[] = new Boolean[] { Boolean.FALSE };
					SiteRepository siteRep = connectToPPA(false, canceled);
					// On cancel the box is unchecked again, so validateStatus below sees it
					// unchecked and marks the page valid with no error.
					if (canceled[0]) {
						// canceled, reset to false
						connectPWA.setSelection(false);
					} else if (siteRep != null) {
						ppaConnected = true;
						siteTable.setEnabled(true);
						refreshSite.setEnabled(true);
						List siteList = siteRep.getSites();
						populateIntoSiteTable(siteList);

						// if only has one site, automatically check it
						if (siteList != null && siteList.size() == 1) {
							// A list with exactly one site gets that site checked and recorded via
							// checkFirstSiteByDefault, so the page can become valid without a
							// click; with two or more sites nothing is checked here.
							checkFirstSiteByDefault(siteList.get(0));
						}

					} else {
						// Failure without cancel keeps the box checked but sets ppaConnected
						// false, so validateStatus shows the connection-failed message and blocks
						// the page.
						siteTable.removeAll();
						siteTable.setEnabled(false);
						refreshSite.setEnabled(false);
						ppaConnected = false;
					}
				} else {
					// Unchecking drops the site choice and asks the agent to reset its repository
					// before validation runs.
					siteTable.removeAll();
					siteTable.setEnabled(false);
					refreshSite.setEnabled(false);
					siteSelected = false;
					selectedSiteNum = ""; //$NON-NLS-1$
					AgentUI.getDefault().getAgent().resetPassportAdvantageRepository();
				}
				validateStatus();
				// A connection attempt may have stored credentials, so the clear button's state is
				// recomputed after every toggle.
				clearCredentials.setEnabled(CredentialStore.INSTANCE.isAnyCredentialSaved());
			}
		});

		// create button to clear passport credentials button
		clearCredentials = new Button(buttonContainer, SWT.PUSH);
		clearCredentials.setFont(font);
		clearCredentials.setText(com.ibm.cic.common.ui.internal.Messages.AgentProperties_RepositoriesPrefs_button_credentials);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		gd.verticalAlignment = SWT.BEGINNING;
		clearCredentials.setLayoutData(gd);
		clearCredentials.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org. eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Credentials are removed only if the user confirms; the button's enabled state is
				// recomputed in both cases.
				boolean answer = MessageDialog.openConfirm(clearCredentials.getShell(), com.ibm.cic.common.ui.internal.Messages.ClearCredentialDlgTitle,
						com.ibm.cic.common.core.sharedUI.Messages.ClearCredentialDlgMsg);
				if (answer) {
					CredentialStore.INSTANCE.removeAllCredentials();
				}
				clearCredentials.setEnabled(CredentialStore.INSTANCE.isAnyCredentialSaved());
			}
		});

		// Group contains the site information
		Group siteGroup = new Group(rootComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 5;
		siteGroup.setLayout(layout);
		siteGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		siteLabel = new Label(siteGroup, SWT.WRAP);
		siteLabel.setFont(font);
		siteLabel.setText(Messages.PreferencePage_PPA_siteLabel);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		siteLabel.setLayoutData(data);

		// SWT.CHECK gives each row a check box for the CheckboxTableViewer; the height hint makes
		// room for about five rows.
		siteTable = new Table(siteGroup, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = siteTable.getItemHeight() * 5;
		siteTable.setLayoutData(data);
		siteTable.setFont(font);
		// enable the header and row
		siteTable.setHeaderVisible(true);
		siteTable.setLinesVisible(true);
		// viewer
		siteViewer = new CheckboxTableViewer(siteTable);
		siteViewer.setContentProvider(new ArrayContentProvider());
		siteViewer.setLabelProvider(new SiteLabelProvider());
		siteViewer.addCheckStateListener(new ICheckStateListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
			 */
			public void checkStateChanged(CheckStateChangedEvent event) {
				// if this item is checked
				if (event.getChecked()) {
					// Checking a row makes it the only checked site; unchecking clears the choice,
					// so a connected page with no checked row becomes invalid.
					Object element = event.getElement();
					handleSiteChecked(element);
				} else {
					siteSelected = false;
					selectedSiteNum = ""; //$NON-NLS-1$
				}
				validateStatus();
			}
		});

		// site number
		TableColumn col0 = new TableColumn(siteTable, SWT.LEFT, 0);
		// A stored width is used only when positive; readConfiguration leaves zero when nothing
		// could be read.
		if (number_col_width > 0) {
			col0.setWidth(number_col_width);
		} else {
			col0.setWidth(90);
		}
		col0.setText(Messages.PreferencePage_PPA_siteTable_col0);

		// site holder's name
		TableColumn col1 = new TableColumn(siteTable, SWT.LEFT, 1);
		if (name_col_width > 0) {
			col1.setWidth(name_col_width);
		} else {
			col1.setWidth(110);
		}
		col1.setText(Messages.PreferencePage_PPA_siteTable_col1);

		// site address, country
		TableColumn col2 = new TableColumn(siteTable, SWT.LEFT, 2);
		if (address_col_width > 0) {
			col2.setWidth(address_col_width);
		} else {
			col2.setWidth(300);
		}
		col2.setText(Messages.PreferencePage_PPA_siteTable_col2);
		siteTable.pack();

		// create refresh site button
		refreshSite = new Button(siteGroup, SWT.PUSH);
		refreshSite.setFont(font);
		refreshSite.setText(Messages.PreferencePage_PPA_refreshSite);
		data = new GridData();
		data.verticalAlignment = SWT.BEGINNING;
		refreshSite.setLayoutData(data);
		refreshSite.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refresh reconnects with forceRefresh true and passes the current
				// selectedSiteNum, so the same site is checked again if its number is still in the
				// refreshed list.
				loadValues(true, selectedSiteNum, true);
				validateStatus();
			}
		});

		// The stored flag and site number seed the page; loadValues is called without a forced
		// refresh, so an enabled page connects as soon as it is built.
		boolean enablePPA = getPreferenceStore().getBoolean(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key());
		String siteNumber = getPreferenceStore().getString(ICicPreferenceConstants.PASSPORT_ADVANTAGE_SITE_ID.key());

		loadValues(enablePPA, siteNumber, false);
		validateStatus();

		// disable behavior for preference is not editable
		if (!SharedUIUtils.isPreferenceEditable(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED)) {
			// These run after loadValues because a successful load re-enables the table and
			// refresh button.
			connectPWA.setEnabled(false);
			siteTable.setEnabled(false);
			refreshSite.setEnabled(false);
		}

		return rootComposite;
	}

	/**
	 * When checking one item in the table, unselect others
	 * 
	 * @param element
	 */
	private void handleSiteChecked(final Object element) {
		// Non-Site elements are ignored. Rows are compared with equals on their data and only
		// other checked rows are unchecked, giving radio-button behaviour: with A checked,
		// checking C stores C's number and unchecks A.
		if (element instanceof Site) {
			siteSelected = true;
			selectedSiteNum = ((Site) element).getNumber();

			TableItem[] items = siteTable.getItems();
			for (int i = 0; i < items.length; i++) {
				TableItem tableItem = items[i];
				if (!tableItem.getData().equals(element)) {
					if (tableItem.getChecked()) {
						tableItem.setChecked(false);
					}
				}
			}
		}
	}

	/**
	 * Set the connection paramter to PPWA
	 * 
	 * @param enablePPA
	 * @param selectedSiteNumber
	 * @param forceRefresh
	 */
	private void loadValues(boolean enablePPA, String selectedSiteNumber, boolean forceRefresh) {
		// Sets the box to match enablePPA and empties the table before any reconnect, so a failed
		// connection leaves the table empty.
		connectPWA.setSelection(enablePPA);
		siteTable.removeAll();
		if (enablePPA) {
			SiteRepository siteRep = connectToPPA(forceRefresh);
			if (siteRep != null) {
				ppaConnected = true;
				siteTable.setEnabled(true);
				refreshSite.setEnabled(true);
				List siteList = siteRep.getSites();
				siteViewer.setInput(siteList);
				// check the item in the table
				Site storedSite = null;
				// Linear search by site number; the first match is checked and stored. With no
				// match siteSelected becomes false while selectedSiteNum keeps its previous value.
				for (int i = 0; i < siteList.size(); i++) {
					Site site = (Site) siteList.get(i);
					if (site.getNumber().equals(selectedSiteNumber)) {
						storedSite = site;
						break;
					}
				}

				if (storedSite != null) {
					siteSelected = true;
					selectedSiteNum = storedSite.getNumber();
					siteViewer.setChecked(storedSite, true);
				} else {
					siteSelected = false;
				}
			} else {
				ppaConnected = false;
				siteTable.setEnabled(false);
				refreshSite.setEnabled(false);
			}
		} else {
			// ppaConnected is left unchanged on this path; validateStatus ignores it while the box
			// is unchecked.
			siteTable.setEnabled(false);
			refreshSite.setEnabled(false);
		}

	}

	/**
	 * Change the error message and valid status for this page
	 */
	private void validateStatus() {
		// Rules in order: an unchecked box is always valid; a checked box first needs a
		// connection, then a checked site. For example ppaConnected true with siteSelected false
		// gives the select-site message and an invalid page.
		if (connectPWA.getSelection()) {
			// not connect to the server
			if (!ppaConnected) {
				setErrorMessage(com.ibm.cic.agent.core.sharedUI.Messages.PreferencePage_PPA_connectionFailedMsg);
				setValid(false);
			} // not checked any site
			else if (!siteSelected) {
				setErrorMessage(Messages.PreferencePage_PPA_selectSiteMsg);
				setValid(false);
			} else {
				setErrorMessage(null);
				setValid(true);
			}
		} else {
			setErrorMessage(null);
			setValid(true);
		}
	}

	/**
	 * @param reCheckConnection
	 */
	public void setRecheckConnection(boolean reCheckConnection) {
		// The flag is read and cleared on the next setVisible(true).
		this.needRecheckConnection = reCheckConnection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Cleared before connecting so a request causes one recheck. On failure the page is
			// marked invalid directly rather than through validateStatus; on success the table
			// keeps its current rows.
			if (needRecheckConnection) {
				needRecheckConnection = false;
				if (connectPWA.getSelection()) {
					SiteRepository siteRep = connectToPPA(true);
					if (siteRep == null) {
						siteTable.removeAll();
						siteTable.setEnabled(false);
						refreshSite.setEnabled(false);
						setErrorMessage(com.ibm.cic.agent.core.sharedUI.Messages.PreferencePage_PPA_connectionFailedMsg);
						setValid(false);
					}
				}
			}

			// enable / disable the clear credential button
			clearCredentials.setEnabled(CredentialStore.INSTANCE.isAnyCredentialSaved());

		}
	}

	/**
	 * Convenience overload for callers that do not need to know whether the user cancelled.
	 */
	private SiteRepository connectToPPA(boolean forceRefresh) {
		Boolean canceled[] = new Boolean[] { Boolean.FALSE };
		return connectToPPA(forceRefresh, canceled);
	}

	/**
	 * @param forceRefresh
	 * @param canceled
	 * @return SiteRepository
	 */
	private SiteRepository connectToPPA(final boolean forceRefresh, final Boolean[] canceled) {
		// One-element arrays let the anonymous runnable, which can only capture final locals, pass
		// its result and cancel flag back out.
		final SiteRepository[] returnValue = new SiteRepository[1];

		UserFeedbackProvider oldProvider = null;

		try {
			// The feedback provider is swapped in only for this connection and restored in the
			// finally block, even when the run throws.
			oldProvider = UserFeedback.setProvider(new PaUserFeedbackProvider());
			// Exceptions reported by the monitored run are logged below, and the method then
			// returns whatever returnValue holds, which is null if the run never set it.
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
				 */
				public void run(IProgressMonitor monitor) {
					// One tick for connecting and one more for the refresh, so forceRefresh true
					// gives a task of 2 ticks and false a task of 1.
					int ticks = 1;
					if (forceRefresh) {
						ticks = 2;
					}
					monitor.beginTask(com.ibm.cic.agent.core.sharedUI.Messages.PreferencePage_PPA_ProgressInfo, (ticks));
					// Created before connecting so hasCredentialCancelations can report whether a
					// credential prompt was cancelled during the connect call; forget runs in the
					// finally block either way.
					RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
					IRepository rep;
					try {
						rep = AgentUI.getDefault().getAgent().connectToPassportAdvantage(new SubProgressMonitor(monitor, 1), false);
						canceled[0] = rememberPrompts.hasCredentialCancelations();
						monitor.worked(1);
						if (!monitor.isCanceled() && !canceled[0] && rep != null) {
							// The repository is adapted to SiteRepository; any other adapter
							// result leaves returnValue null, which callers treat as a failed
							// connection.
							Object obj = rep.getAdapter(SiteRepository.class);
							if (obj instanceof SiteRepository) {
								SiteRepository tmpSiteRep = (SiteRepository) obj;
								if (forceRefresh) {
									// With a forced refresh the repository is returned only if the
									// refresh status is OK; otherwise the result is null.
									IStatus status = tmpSiteRep.refresh(new SubProgressMonitor(monitor, 1));
									if (status.isOK()) {
										returnValue[0] = tmpSiteRep;
									} else {
										returnValue[0] = null;
									}
								} else {
									returnValue[0] = tmpSiteRep;
								}
							}
						}
					} finally {
						monitor.done();
						// in case an exception was thrown, we need to forget the
						// remember prompts.
						rememberPrompts.forget();
					}

					// if the user cancel, return null
					if (monitor.isCanceled() || canceled[0]) {
						// A monitor cancel or a cancelled credential prompt overrides any
						// repository found and sets canceled to TRUE, which the connect box
						// handler uses to uncheck itself.
						returnValue[0] = null;
						canceled[0] = Boolean.TRUE;
					}

				}
			});
		} catch (InvocationTargetException e) {
			logger.error(e);
		} catch (InterruptedException e) {
			logger.error(e);
		} finally {
			UserFeedback.setProvider(oldProvider);
		}
		return returnValue[0];

	}

	/**
	 * @param siteList
	 */
	private void populateIntoSiteTable(List siteList) {
		// Replaces the rows without checking any of them; check state is set separately by the
		// caller.
		siteTable.removeAll();
		siteViewer.setInput(siteList);
	}

	/**
	 * @param element
	 */
	private void checkFirstSiteByDefault(final Object element) {
		// Setting the check state from code does not notify the viewer's check listeners, so
		// handleSiteChecked is called directly to record the site.
		siteViewer.setChecked(element, true);
		// handle check site
		handleSiteChecked(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// The site number is written only when the connection is enabled, so disabling keeps the
		// previously stored site id. The method always returns true because validity is already
		// enforced through setValid.
		boolean enablePPA = connectPWA.getSelection();
		getPreferenceStore().setValue(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key(), enablePPA);

		if (enablePPA) {
			getPreferenceStore().setValue(ICicPreferenceConstants.PASSPORT_ADVANTAGE_SITE_ID.key(), selectedSiteNum);
		}
		AgentUI.getDefault().getAgent().resetPassportAdvantageRepository();

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// Reads the store's default for the flag and connects without a refresh when it is true;
		// no site is checked here, and the table keeps its enabled state when the connection
		// fails.
		boolean enablePPADefault = getPreferenceStore().getDefaultBoolean(ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key());

		// check button
		connectPWA.setSelection(enablePPADefault);

		if (enablePPADefault) {
			SiteRepository siteRep = connectToPPA(false);
			if (siteRep != null) {
				ppaConnected = true;
				List siteList = siteRep.getSites();
				siteTable.removeAll();
				siteViewer.setInput(siteList);
				siteTable.setEnabled(true);
				refreshSite.setEnabled(true);

			} else {
				ppaConnected = false;
			}
		} else {
			siteTable.removeAll();
			siteTable.setEnabled(false);
			refreshSite.setEnabled(false);
		}
		validateStatus();

		super.performDefaults();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	@Override
	public void dispose() {
		// Column widths must be read before the table is disposed, so writeConfiguration runs
		// first.
		writeConfiguration(siteTable);
		siteTable.dispose();
		super.dispose();
	}

	/**
	 * Returns the dialog settings section of the preference dialog, creating it if needed.
	 * 
	 * @return the dialog settings to be used
	 */
	private IDialogSettings getDialogSettings() {
		// Looks up the page's section in the agent UI dialog settings, creating it on first use,
		// and keeps it in the dialogSettings field.
		IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
		dialogSettings = settings.getSection(PREFERENCE_DLG_SETTINGS);
		if (dialogSettings == null) {
			dialogSettings = settings.addNewSection(PREFERENCE_DLG_SETTINGS);
		}
		return dialogSettings;
	}

	/**
	 * Read the stored site table column widths.
	 */
	private void readConfiguration() {
		IDialogSettings s = getDialogSettings();
		try {
			// getInt throws NumberFormatException when a key is missing or not a number; any such
			// failure resets all three widths to zero, including ones already read.
			number_col_width = s.getInt(col0_width);
			name_col_width = s.getInt(col1_width);
			address_col_width = s.getInt(col2_width);
		} catch (java.lang.NumberFormatException e) {
			number_col_width = 0;
			name_col_width = 0;
			address_col_width = 0;
		}

	}

	/**
	 * Remember the site table column widths in the configuration.
	 */
	private void writeConfiguration(Table table) {
		IDialogSettings s = getDialogSettings();

		// Columns are read by index 0 to 2, the order in which createContents created them.
		s.put(col0_width, table.getColumn(0).getWidth());
		s.put(col1_width, table.getColumn(1).getWidth());
		s.put(col2_width, table.getColumn(2).getWidth());
	}

	/**
	 * Label provider for the site table: text only, no images, and no state or listeners to
	 * manage.
	 */
	private static class SiteLabelProvider implements ITableLabelProvider {

		/*
		 * @see ITableLabelProvider#getColumnImage(Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/*
		 * @see ITableLabelProvider#getColumnText(Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {

			if (element instanceof Site) {
				Site site = (Site) element;
				// Column 0 shows the site number, column 1 the name, column 2 a combined address;
				// any other column or a non-Site element gives null.
				if (columnIndex == 0)
					return site.getNumber();
				else if (columnIndex == 1) {
					return site.getName();
				} else if (columnIndex == 2) {
					String address = site.getAddress();
					String city = site.getCity();
					String state = site.getState();
					String zip = site.getZip();
					String country = site.getCountry();
					// Parts are joined as address, city, state, zip, country; for example parts A,
					// C, S, Z, K give "A, C S Z, K".
					return address + ", " + city + " " + state + " " + zip + ", " + country; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/*
		 * @see IBaseLabelProvider#addListener(ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
		}

		/*
		 * @see IBaseLabelProvider#dispose()
		 */
		public void dispose() {
		}

		/*
		 * @see IBaseLabelProvider#isLabelProperty(Object, String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			// Returning false means a property change alone never causes the viewer to refresh a
			// label.
			return false;
		}

		/*
		 * @see IBaseLabelProvider#removeListener(ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {
		}
	}
}
