package com.ibm.cic.common.ui.internal.viewers;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.downloads.CredentialStore;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The table of repository locations: one row per location with a check box saying whether the
 * repository is used, and a column with the result of the last connection test. Buttons add,
 * edit and remove locations, test every location (open the repository it holds), and clear the
 * saved credentials.
 * <p>
 * The table works on the collections it is given, which its owner keeps and stores: the
 * location list (table order), and maps from location to its special settings (a list of
 * name/value maps, or null), to Boolean "used" and to the IStatus of the last test.
 */
public class RepositoryTable {

	/** The property of the events sent when a repository is checked, unchecked, added or removed. */
	public static final String PROPERTY_OPEN_OR_CLOSE = "OpenOrCloseRepository"; //$NON-NLS-1$

	/** A repository setting that says the repository offers packages to import. */
	public static final String PROP_IMPORT_ENABLED = "importEnabled"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.cic.agent.ui"; //$NON-NLS-1$
	private static final String MAP_SEPARATOR = ";"; //$NON-NLS-1$
	private static final String PAIR_SEPARATOR = ","; //$NON-NLS-1$
	private static final String NAME_VALUE_SEPARATOR = "="; //$NON-NLS-1$
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$
	private static final int DEFAULT_COL1_WIDTH = 320;
	private static final int DEFAULT_COL2_WIDTH = 130;
	/** A URI scheme of two or more characters; one letter followed by ':' is a Windows drive. */
	private static final Pattern SCHEME = Pattern.compile("[A-Za-z][A-Za-z0-9+.\\-]+:.*"); //$NON-NLS-1$

	protected List repLocations;
	protected Map locationProperties;
	protected Map repOpen;
	protected Map repStatus;

	private final int col1Width;
	private final int col2Width;

	private FormToolkit toolkit;
	private Composite control;
	private CheckboxTableViewer viewer;
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private Button testButton;
	private Button clearCredentialButton;
	private boolean enabled = true;
	private boolean inWizard;
	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

	/**
	 * @param locations the repository locations, in table order
	 * @param locProperties location to its special settings (List of Map), or to null
	 * @param locOpen location to Boolean: whether the repository is used
	 * @param locStatus location to the IStatus of its last connection test
	 * @param col1_width width of the location column; 0 or less for the default
	 * @param col2_width width of the connection column; 0 or less for the default
	 */
	public RepositoryTable(List locations, Map locProperties, Map locOpen, Map locStatus, int col1_width, int col2_width) {
		this.repLocations = locations;
		this.locationProperties = locProperties;
		this.repOpen = locOpen;
		this.repStatus = locStatus;
		this.col1Width = col1_width > 0 ? col1_width : DEFAULT_COL1_WIDTH;
		this.col2Width = col2_width > 0 ? col2_width : DEFAULT_COL2_WIDTH;
	}

	/**
	 * Builds the table and its buttons, for editing the repository preferences or, in a
	 * wizard, for choosing the repositories a task uses.
	 * 
	 * @param parent the parent, laid out with a GridLayout
	 * @param inWizard true when the table serves a wizard: the saved credentials, which belong
	 *            to the preferences, cannot be cleared from it
	 * @param formToolkit the toolkit to make the widgets with, or null for plain widgets
	 * @param horizontalSpan how many columns of the parent's grid the table spans
	 * @return the composite holding the table and the buttons
	 */
	public Control createControl(Composite parent, boolean inWizard, FormToolkit formToolkit, int horizontalSpan) {
		return createControl(parent, inWizard, false, formToolkit, horizontalSpan);
	}

	/**
	 * Builds the table and, unless read-only, its buttons.
	 * 
	 * @param parent the parent, laid out with a GridLayout
	 * @param inWizard true when the table serves a wizard: the saved credentials, which belong
	 *            to the preferences, cannot be cleared from it
	 * @param readOnly true to show the table without buttons and with check boxes that cannot
	 *            be changed
	 * @param formToolkit the toolkit to make the widgets with, or null for plain widgets
	 * @param horizontalSpan how many columns of the parent's grid the table spans
	 * @return the composite holding the table and the buttons
	 */
	public Control createControl(Composite parent, boolean inWizard, boolean readOnly, FormToolkit formToolkit,
			int horizontalSpan) {
		this.toolkit = formToolkit;
		this.inWizard = inWizard;
		control = formToolkit != null ? formToolkit.createComposite(parent) : new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(readOnly ? 1 : 2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		control.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = Math.max(1, horizontalSpan);
		control.setLayoutData(data);

		Table table = new Table(control, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		if (formToolkit != null) {
			formToolkit.adapt(table, false, false);
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.widthHint = col1Width + col2Width;
		tableData.heightHint = table.getItemHeight() * 10;
		table.setLayoutData(tableData);

		TableColumn locationColumn = new TableColumn(table, SWT.LEFT);
		locationColumn.setText(Messages.RepositoryTable_locationColumn);
		locationColumn.setWidth(col1Width);
		TableColumn connectionColumn = new TableColumn(table, SWT.LEFT);
		connectionColumn.setText(Messages.RepositoryTable_connectionColumn);
		connectionColumn.setWidth(col2Width);

		viewer = new CheckboxTableViewer(table);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new RepositoryLabelProvider());
		viewer.setInput(repLocations);
		viewer.setCheckedElements(getOpenRepositories(repOpen));

		if (readOnly) {
			viewer.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					// read-only: put the check back as stored
					event.getCheckable().setChecked(event.getElement(), Boolean.TRUE.equals(repOpen.get(event.getElement())));
				}
			});
		} else {
			viewer.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					repOpen.put(event.getElement(), Boolean.valueOf(event.getChecked()));
					fireOpenOrClose();
				}
			});
			viewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					updateButtons();
				}
			});
			viewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					if (enabled) {
						editSelected();
					}
				}
			});
			createButtons(control);
		}
		updateButtons();
		return control;
	}

	private void createButtons(Composite parent) {
		Composite buttons = toolkit != null ? toolkit.createComposite(parent) : new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		addButton = createButton(buttons, Messages.RepositoryTable_addButton);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addLocation();
			}
		});
		editButton = createButton(buttons, Messages.RepositoryTable_editButton);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editSelected();
			}
		});
		removeButton = createButton(buttons, Messages.RepositoryTable_removeButton);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelected();
			}
		});
		testButton = createButton(buttons, Messages.RepositoryTable_testButton);
		testButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				testConnections();
			}
		});
		if (!inWizard) {
			clearCredentialButton = createButton(buttons, Messages.AgentProperties_RepositoriesPrefs_button_credentials);
			clearCredentialButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					clearCredentials();
				}
			});
		}
	}

	private Button createButton(Composite parent, String label) {
		Button button = toolkit != null ? toolkit.createButton(parent, label, SWT.PUSH) : new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		return button;
	}

	private void updateButtons() {
		int selected = viewer == null || viewer.getTable().isDisposed() ? 0 : viewer.getStructuredSelection().size();
		setButtonEnabled(addButton, enabled);
		setButtonEnabled(editButton, enabled && selected == 1);
		setButtonEnabled(removeButton, enabled && selected > 0);
		setButtonEnabled(testButton, enabled && !repLocations.isEmpty());
		updateClearCredentialButton();
	}

	private static void setButtonEnabled(Button button, boolean enable) {
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enable);
		}
	}

	/**
	 * Enables the clear-credentials button while credentials are saved.
	 */
	public void updateClearCredentialButton() {
		setButtonEnabled(clearCredentialButton, enabled && CredentialStore.INSTANCE.isAnyCredentialSaved());
	}

	/**
	 * Enables or disables the whole table, as for a preference that may not be changed.
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
		if (viewer != null && !viewer.getTable().isDisposed()) {
			viewer.getTable().setEnabled(enable);
		}
		updateButtons();
	}

	/**
	 * Forgets the results of the connection tests, so that every row shows "not tested".
	 */
	public void resetRepositoryStatus() {
		repStatus.clear();
		if (viewer != null && !viewer.getTable().isDisposed()) {
			viewer.refresh();
		}
	}

	/**
	 * Shows the collections again after they were changed from outside.
	 */
	public void updateRepositoryTableViewer() {
		if (viewer != null && !viewer.getTable().isDisposed()) {
			viewer.setInput(repLocations);
			viewer.setCheckedElements(getOpenRepositories(repOpen));
			updateButtons();
		}
	}

	public CheckboxTableViewer getRepositoriesViewer() {
		return viewer;
	}

	public Table getTable() {
		return viewer != null ? viewer.getTable() : null;
	}

	public void dispose() {
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		control = null;
	}

	/**
	 * @return the locations, in table order, that the map marks as used
	 */
	public Object[] getOpenRepositories(Map locOpen) {
		List<Object> open = new ArrayList<Object>();
		for (Iterator it = repLocations.iterator(); it.hasNext();) {
			Object location = it.next();
			if (Boolean.TRUE.equals(locOpen.get(location))) {
				open.add(location);
			}
		}
		return open.toArray();
	}

	/**
	 * @return the locations whose settings mark them as offering packages to import
	 */
	public List getImportEnabledRepLocations() {
		List<Object> result = new ArrayList<Object>();
		for (Iterator it = repLocations.iterator(); it.hasNext();) {
			Object location = it.next();
			List maps = (List) locationProperties.get(location);
			if (maps == null) {
				continue;
			}
			for (Iterator m = maps.iterator(); m.hasNext();) {
				Map map = (Map) m.next();
				if (map != null && "true".equalsIgnoreCase(String.valueOf(map.get(PROP_IMPORT_ENABLED)))) { //$NON-NLS-1$
					result.add(location);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Writes a location's special settings as one line of text: the name/value maps separated
	 * by ';', their pairs by ',', each pair as name=value with both parts URL-encoded.
	 * 
	 * @param nameValueMaps a List of Map, or null
	 * @return the text; empty for no settings
	 */
	public String constructSettings(List nameValueMaps) {
		if (nameValueMaps == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (Iterator it = nameValueMaps.iterator(); it.hasNext();) {
			Map map = (Map) it.next();
			if (map == null || map.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(MAP_SEPARATOR);
			}
			boolean first = true;
			for (Iterator e = map.entrySet().iterator(); e.hasNext();) {
				Map.Entry entry = (Map.Entry) e.next();
				if (!first) {
					sb.append(PAIR_SEPARATOR);
				}
				first = false;
				sb.append(encode(String.valueOf(entry.getKey()))).append(NAME_VALUE_SEPARATOR)
						.append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()))); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	/**
	 * Reads text written by constructSettings.
	 * 
	 * @return a List of Map from name to value, in the order written
	 */
	public List loadSettings(String settings) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (settings == null) {
			return result;
		}
		String[] maps = settings.trim().split(MAP_SEPARATOR);
		for (int i = 0; i < maps.length; i++) {
			if (maps[i].length() == 0) {
				continue;
			}
			Map<String, String> map = new LinkedHashMap<String, String>();
			String[] pairs = maps[i].split(PAIR_SEPARATOR);
			for (int j = 0; j < pairs.length; j++) {
				int eq = pairs[j].indexOf(NAME_VALUE_SEPARATOR);
				if (eq > 0) {
					map.put(decode(pairs[j].substring(0, eq)), decode(pairs[j].substring(eq + 1)));
				} else if (pairs[j].length() > 0) {
					map.put(decode(pairs[j]), ""); //$NON-NLS-1$
				}
			}
			if (!map.isEmpty()) {
				result.add(map);
			}
		}
		return result;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	private Shell getShell() {
		return control != null && !control.isDisposed() ? control.getShell() : null;
	}

	private void addLocation() {
		String location = askLocation(Messages.RepositoryTable_addTitle, "", null); //$NON-NLS-1$
		if (location == null) {
			return;
		}
		repLocations.add(location);
		locationProperties.put(location, null);
		repOpen.put(location, Boolean.TRUE);
		repStatus.remove(location);
		viewer.refresh();
		viewer.setChecked(location, true);
		viewer.setSelection(new StructuredSelection(location), true);
		updateButtons();
		fireOpenOrClose();
	}

	private void editSelected() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		if (selection.size() != 1) {
			return;
		}
		Object old = selection.getFirstElement();
		String location = askLocation(Messages.RepositoryTable_editTitle, String.valueOf(old), old);
		if (location == null || location.equals(old)) {
			return;
		}
		int index = repLocations.indexOf(old);
		repLocations.set(index, location);
		locationProperties.put(location, locationProperties.remove(old));
		Object open = repOpen.remove(old);
		repOpen.put(location, open != null ? open : Boolean.TRUE);
		repStatus.remove(old);
		repStatus.remove(location);
		viewer.refresh();
		viewer.setCheckedElements(getOpenRepositories(repOpen));
		viewer.setSelection(new StructuredSelection(location), true);
		updateButtons();
		fireOpenOrClose();
	}

	private void removeSelected() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		if (selection.isEmpty()) {
			return;
		}
		for (Iterator it = selection.iterator(); it.hasNext();) {
			Object location = it.next();
			repLocations.remove(location);
			locationProperties.remove(location);
			repOpen.remove(location);
			repStatus.remove(location);
		}
		viewer.refresh();
		updateButtons();
		fireOpenOrClose();
	}

	/**
	 * Registers a listener told with PROPERTY_OPEN_OR_CLOSE events whenever the set of used
	 * repositories may have changed.
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	private void fireOpenOrClose() {
		PropertyChangeEvent event = new PropertyChangeEvent(this, PROPERTY_OPEN_OR_CLOSE, null, null);
		for (IPropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}

	/**
	 * Makes the default repository group hold exactly the used repositories of the table:
	 * repositories no longer used leave the group, and used ones not yet in it are opened into
	 * it. The result of opening each one becomes its connection status. May run on a worker
	 * thread; it does not touch the widgets.
	 */
	public void addRepositoriesToGroup(IProgressMonitor monitor) {
		RepositoryGroup group = RepositoryGroup.getDefault();
		Object[] open = getOpenRepositories(repOpen);
		SubMonitor sub = SubMonitor.convert(monitor, Messages.RepositoryTable_connecting, open.length + 1);
		List<Object> openList = Arrays.asList(open);
		for (Iterator<IRepository> it = group.getRepositories().iterator(); it.hasNext();) {
			IRepository repository = it.next();
			if (!openList.contains(repository.getLocationStr())) {
				group.removeRepository(repository);
			}
		}
		sub.worked(1);
		for (int i = 0; i < open.length; i++) {
			String location = String.valueOf(open[i]);
			sub.subTask(location);
			IStatus status = group.addExistingRepository(location, sub.newChild(1));
			repStatus.put(open[i], status);
		}
		sub.done();
	}

	/**
	 * Asks for a location that is not blank and not already in the table.
	 * 
	 * @param current the location being edited, which may be kept; null when adding
	 * @return the trimmed location, or null when cancelled
	 */
	private String askLocation(String title, String initial, final Object current) {
		IInputValidator validator = new IInputValidator() {
			public String isValid(String text) {
				String location = text.trim();
				if (location.length() == 0) {
					return Messages.RepositoryTable_emptyLocation;
				}
				if (!location.equals(current) && repLocations.contains(location)) {
					return Messages.RepositoryTable_duplicateLocation;
				}
				return null;
			}
		};
		LocationDialog dialog = new LocationDialog(getShell(), title, initial, validator);
		if (dialog.open() != Dialog.OK) {
			return null;
		}
		return dialog.getValue().trim();
	}

	private void testConnections() {
		final List<Object> locations = new ArrayList<Object>(repLocations);
		final IStatus[] results = new IStatus[locations.size()];
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InterruptedException {
					monitor.beginTask(Messages.RepositoryTable_testing, locations.size());
					try {
						for (int i = 0; i < locations.size(); i++) {
							if (monitor.isCanceled()) {
								throw new InterruptedException();
							}
							String location = String.valueOf(locations.get(i));
							monitor.subTask(location);
							results[i] = testConnection(location, monitor);
							monitor.worked(1);
						}
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			WrapDetailUIDErrorDialog.openError(getShell(), Messages.RepositoryTable_testTitle, null,
					new Status(IStatus.ERROR, PLUGIN_ID, cause.toString(), cause));
		} catch (InterruptedException e) {
			// cancelled: keep the results obtained so far
		}

		MultiStatus failures = new MultiStatus(PLUGIN_ID, 0, Messages.RepositoryTable_someNotConnected, null);
		int tested = 0;
		for (int i = 0; i < results.length; i++) {
			if (results[i] != null) {
				tested++;
				repStatus.put(locations.get(i), results[i]);
				if (!results[i].isOK()) {
					failures.add(results[i]);
				}
			}
		}
		if (viewer != null && !viewer.getTable().isDisposed()) {
			viewer.refresh();
		}
		if (tested == 0) {
			return;
		}
		if (failures.isOK()) {
			MessageDialog.openInformation(getShell(), Messages.RepositoryTable_testTitle, Messages.RepositoryTable_allConnected);
		} else {
			WrapDetailUIDErrorDialog.openError(getShell(), Messages.RepositoryTable_testTitle, null, failures);
		}
	}

	/**
	 * Checks that a location holds a repository the agent can open: it is opened as the agent
	 * opens it, into a group of its own that is dropped afterwards, so the agent's group does not
	 * change.
	 * 
	 * @return OK, or an ERROR status saying why the repository cannot be opened
	 */
	protected IStatus testConnection(String location, IProgressMonitor monitor) {
		return new RepositoryGroup("connectionTest").addExistingRepository(location, monitor); //$NON-NLS-1$
	}

	/**
	 * @return the file a path or file: URL names; null for other URLs
	 */
	private static File toFile(String location) {
		if (!SCHEME.matcher(location).matches()) {
			return new File(location);
		}
		if (location.regionMatches(true, 0, "file:", 0, 5)) { //$NON-NLS-1$
			try {
				return new File(new URI(location));
			} catch (URISyntaxException e) {
				return new File(location.substring(5));
			} catch (IllegalArgumentException e) {
				return new File(location.substring(5));
			}
		}
		return null;
	}

	private void clearCredentials() {
		if (MessageDialog.openConfirm(getShell(), Messages.ClearCredentialDlgTitle,
				com.ibm.cic.common.core.sharedUI.Messages.ClearCredentialDlgMsg)) {
			CredentialStore.INSTANCE.removeAllCredentials();
		}
		updateClearCredentialButton();
	}

	/**
	 * Shows the location and the result of its last connection test.
	 */
	private class RepositoryLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 1) {
				IStatus status = (IStatus) repStatus.get(element);
				if (status != null && !status.isOK()) {
					return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
				}
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return TextProcessor.process(String.valueOf(element));
			}
			IStatus status = (IStatus) repStatus.get(element);
			if (status == null) {
				return Messages.RepositoryTable_notTested;
			}
			return status.isOK() ? Messages.RepositoryTable_connected : Messages.TestConnectionResultDlg_notConnected;
		}
	}

	/**
	 * Asks for a location, with a button to pick a folder.
	 */
	private static class LocationDialog extends InputDialog {

		private static final int BROWSE_ID = 1025;

		LocationDialog(Shell shell, String title, String initial, IInputValidator validator) {
			super(shell, title, Messages.RepositoryTable_locationPrompt, initial, validator);
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, BROWSE_ID, Messages.AddRepositoryDialog_browseBtn, false);
			super.createButtonsForButtonBar(parent);
		}

		@Override
		protected void buttonPressed(int buttonId) {
			if (buttonId == BROWSE_ID) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setMessage(Messages.RepositoryTable_browseMessage);
				String current = getText().getText().trim();
				if (current.length() > 0 && toFile(current) != null) {
					dialog.setFilterPath(toFile(current).getPath());
				}
				String dir = dialog.open();
				if (dir != null) {
					getText().setText(dir);
				}
			} else {
				super.buttonPressed(buttonId);
			}
		}
	}
}
