/*
 * Shows a resizable dialog that lists the agent's log files in a sortable one-column table on the
 * left of a sash and shows the selected log in a LogMasterDetailsBlock on the right.
 * configureShell reads saved location, size, sash widths, column width and sort direction from a
 * settings section named after the class, and createDialogArea applies them when it builds the
 * widgets. The requested log file is checked against the listed files and replaced by the default
 * log when it is missing or unlisted, before the details block is built with it. close writes the
 * settings back and disposes the block before the shell's widgets go away.
 */
package com.ibm.cic.agent.internal.ui.dialogs;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.views.LogMasterDetailsBlock;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The dialog for showing log files.
 * 
 */
public final class ViewLogDialog extends TrayDialog implements IFormContext {
	/**
	 * Returned by getForm, so IFormContext users such as the details block share this form.
	 */
	private ManagedForm managedForm;
	private LogMasterDetailsBlock logBlock;
	private Composite leftContainer;
	private Composite rightContainer;
	/**
	 * Log shown first; createDialogArea may replace it with the default log before createLogView
	 * hands it to the details block.
	 */
	private File logFile;
	private IDialogSettings dialogSettings;
	private Point dialogLocation;
	private Point dialogSize;
	private static int DIALOG_DEFAULT_WIDTH = 750;
	private static int DIALOG_DEFAULT_HEIGHT = 650;
	private static int LOG_COL_DEFAULT_WIDTH = 150;
	/**
	 * Multipliers applied to the name comparison in getViewerSorter; each header click negates the
	 * current value, so it alternates between 1 and -1.
	 */
	private static int ASCENDING = 1;
	private static int DESCENDING = -1;
	/**
	 * -1 means no saved width; createDialogArea then falls back to 30:70 sash weights.
	 */
	private int leftContainerWidth = -1;
	private int rightContainerWidth = -1;
	/**
	 * Stays -1 until readConfiguration runs; it becomes LOG_COL_DEFAULT_WIDTH when any saved key
	 * cannot be read.
	 */
	private int logColWidth = -1;
	private int sortOrder = DESCENDING;

	private static final String LEFT_CONTAINER = "leftContainer"; //$NON-NLS-1$
	private static final String RIGHT_CONTAINER = "rightContainer"; //$NON-NLS-1$
	private static final String LOG_COL = "logCol"; //$NON-NLS-1$
	private static final String SORT_TYPE = "sortType"; //$NON-NLS-1$

	public ViewLogDialog(Shell parentShell, File logFile) {
		super(parentShell);
		this.logFile = logFile;
		// Resizing is enabled so the size saved by writeConfiguration can be restored on the next
		// open.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.DisplayLogDialog_title);
		// configureShell runs while the shell is created, before createDialogArea, so the restored
		// widths and sort order are in place when the widgets are built; it also assigns
		// dialogSettings, which the column listeners later write into.
		readConfiguration();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// IDialogConstants.CLOSE_ID
		createButton(parent, 12, JFaceResources.getString("close"), true); //$NON-NLS-1$
	}

	@Override
	public void create() {
		// Location and size are set after super.create has built the shell, so they replace the
		// default sizing; button 12 exists here because createButtonsForButtonBar created it.
		super.create();
		if (dialogLocation != null) {
			getShell().setLocation(dialogLocation);
		}
		if (dialogSize != null) {
			getShell().setSize(dialogSize);
		} else {
			getShell().setSize(DIALOG_DEFAULT_WIDTH, DIALOG_DEFAULT_HEIGHT);
		}
		// IDialogConstants.CLOSE_ID
		getButton(12).setFocus();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		FormToolkit toolKit = CicCommonUiPlugin.getDefault().getFormToolkit();

		Composite outer = (Composite) super.createDialogArea(parent);

		final SashForm sashForm = new SashForm(outer, SWT.NONE);
		toolKit.adapt(sashForm, false, false);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		sashForm.setOrientation(SWT.HORIZONTAL);

		leftContainer = toolKit.createComposite(sashForm);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 1;
		leftContainer.setLayout(layout);
		leftContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
		final TableViewer listViewer = new TableViewer(leftContainer, style);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Height hint of six rows keeps the list visible when the dialog is small.
		gd.heightHint = listViewer.getTable().getItemHeight() * 6;
		listViewer.getTable().setLayoutData(gd);
		listViewer.getTable().setLinesVisible(false);
		listViewer.getTable().setHeaderVisible(true);
		final TableColumn logCol = new TableColumn(listViewer.getTable(), 8388608);
		logCol.setText(Messages.ViewLogDialog_LogColLabel);
		logCol.setWidth(logColWidth);
		// The width is saved when the column is disposed, which happens inside super.close after
		// writeConfiguration has already run.
		logCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(LOG_COL, logCol.getWidth());
			}
		});
		listViewer.getTable().setSortColumn(logCol);
		listViewer.getTable().setSortDirection(sortOrder == ASCENDING ? SWT.UP : SWT.DOWN);
		listViewer.setSorter(getViewerSorter());
		logCol.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each header click negates the order, e.g. -1 becomes 1, installs a new sorter so
				// the table re-sorts, and stores the new order at once.
				sortOrder = sortOrder * (-1);
				listViewer.setSorter(getViewerSorter());
				dialogSettings.put(SORT_TYPE, sortOrder);
				listViewer.getTable().setSortDirection(sortOrder == ASCENDING ? SWT.UP : SWT.DOWN);
			}
		});

		TableLayout tableLayout = new TableLayout();
		// Weight 1 with an 80-pixel minimum makes the single column fill the table width.
		tableLayout.addColumnData(new ColumnWeightData(1, 80, true));
		listViewer.getTable().setLayout(tableLayout);
		listViewer.setContentProvider(new ArrayContentProvider());
		listViewer.setLabelProvider(new LogLabelProvider());
		File[] logFiles = AgentUtil.getLogFiles(false);
		listViewer.setInput(logFiles);

		// The requested file is kept only when it exists and equals one of the listed items;
		// otherwise an error is queued and the default log is used. With no listed files nothing
		// is selected and logFile is passed on unchanged.
		if (logFiles != null && logFiles.length > 0) {
			if (logFile != null) {
				if (logFile.exists()) {
					boolean found = false;
					TableItem[] items = listViewer.getTable().getItems();
					for (TableItem item : items) {
						Object data = item.getData();
						if (data instanceof File && logFile.equals(data)) {
							found = true;
							break;
						}
					}
					if (!found) {
						final String wrongLogFilePath = logFile.getAbsolutePath();
						// asyncExec defers the error until the UI thread is free, so it appears
						// after the dialog has been built rather than while its contents are still
						// being created.
						DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								MessageDialog.openError(listViewer.getControl().getShell(), com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error,
										NLS.bind(Messages.ViewLogDialog_InvalidLogFile, wrongLogFilePath));
							}

						});
						logFile = LogManager.getDefaultLogFile();
					}
				} else {
					final String wrongLogFilePath = logFile.getAbsolutePath();
					DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							MessageDialog.openError(listViewer.getControl().getShell(), com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Error,
									NLS.bind(Messages.ViewLogDialog_LogFileNotExist, wrongLogFilePath));
						}

					});
					logFile = LogManager.getDefaultLogFile();
				}
			} else {
				logFile = LogManager.getDefaultLogFile();
			}

			// The selection is set before the listener below is added, so it does not call
			// logBlock, which does not exist yet; createLogView passes the same logFile instead.
			listViewer.setSelection(new StructuredSelection(logFile));
		}

		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					Object selectedElement = ((StructuredSelection) selection).getFirstElement();
					if (selectedElement instanceof File) {
						logBlock.setInput((File) selectedElement);
					}
				}
			}
		});

		rightContainer = toolKit.createComposite(sashForm, SWT.BORDER);
		rightContainer.setLayout(new FillLayout());

		createLogView(rightContainer);

		// restore saved sash weights
		if (leftContainerWidth > 0 && rightContainerWidth > 0) {
			// Saved values are pixel widths from writeConfiguration, and SashForm treats them as
			// relative weights, so 225 and 525 give the same 30:70 split as the default.
			sashForm.setWeights(new int[] { leftContainerWidth, rightContainerWidth });
		} else {
			sashForm.setWeights(new int[] { 30, 70 });
		}

		return outer;
	}

	/**
	 * Builds the scrolled managed form inside parent and gives the details block the resolved
	 * logFile; it must run after createDialogArea has settled which file to show.
	 */
	private void createLogView(Composite parent) {
		managedForm = new ManagedForm(CicCommonUiPlugin.getDefault().getFormToolkit(), CicCommonUiPlugin.getDefault().getFormToolkit()
				.createScrolledForm(parent));
		managedForm.getForm().getBody().setLayout(new FillLayout());
		logBlock = new LogMasterDetailsBlock(this, logFile);
		logBlock.createContent(managedForm);
		logBlock.setInput(logFile);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// IDialogConstants.CLOSE_ID
		if (buttonId == 12) {
			// close saves settings and disposes the details block; super.buttonPressed is still
			// called afterwards.
			close();
		}
		super.buttonPressed(buttonId);
	}

	@Override
	public boolean close() {
		// Order matters: shell and container sizes are read and the block's state is saved before
		// super.close disposes the widgets.
		writeConfiguration();
		logBlock.saveState();
		logBlock.dispose();
		return super.close();
	}

	/**
	 * Finds or creates the section named after this class in the AgentUI plugin's settings and
	 * caches it in dialogSettings for the listeners and getLogSettings.
	 */
	private IDialogSettings getDialogSettings() {
		IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
		dialogSettings = settings.getSection(this.getClass().getName());
		if (dialogSettings == null) {
			dialogSettings = settings.addNewSection(this.getClass().getName());
		}
		return dialogSettings;
	}

	/**
	 * Null until configureShell has run readConfiguration.
	 */
	public IDialogSettings getLogSettings() {
		return dialogSettings;
	}

	/**
	 * getInt throws NumberFormatException when a key is absent or not a number, so one missing
	 * key, as on first use, resets every value to its default instead of applying a partial set.
	 */
	private void readConfiguration() {
		IDialogSettings s = getDialogSettings();
		try {
			int x = s.getInt("x"); //$NON-NLS-1$
			int y = s.getInt("y"); //$NON-NLS-1$
			dialogLocation = new Point(x, y);
			x = s.getInt("width"); //$NON-NLS-1$
			y = s.getInt("height"); //$NON-NLS-1$
			dialogSize = new Point(x, y);
			leftContainerWidth = s.getInt(LEFT_CONTAINER);
			rightContainerWidth = s.getInt(RIGHT_CONTAINER);
			logColWidth = s.getInt(LOG_COL);
			sortOrder = s.getInt(SORT_TYPE);
		} catch (NumberFormatException ne) {
			dialogLocation = null;
			dialogSize = null;
			leftContainerWidth = -1;
			rightContainerWidth = -1;
			logColWidth = LOG_COL_DEFAULT_WIDTH;
			sortOrder = DESCENDING;
		}
	}

	/**
	 * The log column width is not written here; its dispose listener stores it when super.close
	 * disposes the column.
	 */
	private void writeConfiguration() {
		IDialogSettings s = getDialogSettings();
		Point location = getShell().getLocation();
		s.put("x", location.x); //$NON-NLS-1$
		s.put("y", location.y); //$NON-NLS-1$
		Point size = getShell().getSize();
		s.put("width", size.x); //$NON-NLS-1$
		s.put("height", size.y); //$NON-NLS-1$
		s.put(LEFT_CONTAINER, leftContainer.getSize().x);
		s.put(RIGHT_CONTAINER, rightContainer.getSize().x);
		s.put(SORT_TYPE, sortOrder);
	}

	@Override
	public IManagedForm getForm() {
		return managedForm;
	}

	@Override
	public IWorkbenchPage getWorkbenchPage() {
		// Returns null; the dialog is not hosted in a workbench page.
		return null;
	}

	/**
	 * Compares file names with String.compareTo and multiplies by sortOrder, so with -1 a file
	 * named b.log sorts before a.log; the casts assume every element is a File, as setInput
	 * supplies.
	 */
	private ViewerSorter getViewerSorter() {
		return new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				File entry1 = (File) e1;
				File entry2 = (File) e2;
				int result = entry1.getName().compareTo(entry2.getName()) * sortOrder;
				return result;
			}
		};
	}

	/**
	 * Labels the single log column with the file name and an icon, marking the current session's
	 * log with a distinct image.
	 */
	public static class LogLabelProvider extends LabelProvider implements ITableLabelProvider {
		private final AgentUILabelProvider agentUILabelProvider;
		private final File currentSessionLog;

		public LogLabelProvider() {
			this.agentUILabelProvider = AgentUI.getDefault().getLabelProvider();
			// Registers with the shared AgentUI label provider; dispose disconnects, so each
			// instance must be disposed to release it.
			agentUILabelProvider.connect(this);
			// Captured once at construction; getColumnImage compares each row against it.
			currentSessionLog = LogManager.getDefaultLogFile();
		}

		@Override
		public void dispose() {
			agentUILabelProvider.disconnect(this);
			super.dispose();
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (currentSessionLog != null && element instanceof File && currentSessionLog.equals(element)) {
					// BiDi locales get the mirrored variant of the current-log image.
					if (CommonUIUtils.runningBiDiLocale()) {
						return agentUILabelProvider.get(CICImages.DESC_CURRENT_LOG_FLIPPED);
					} else {
						return agentUILabelProvider.get(CICImages.DESC_CURRENT_LOG);
					}
				} else {
					return agentUILabelProvider.get(CICImages.MENU_LOG);
				}
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof File && columnIndex == 0) {
				// TextProcessor.process adds directional markers so the file name displays
				// correctly in BiDi locales.
				return TextProcessor.process(((File) element).getName());
			}
			return null;
		}
	}
}
