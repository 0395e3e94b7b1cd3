/*
 * Shows the agent's installation history as a flat table of activities inside a form section,
 * which can be sorted and filtered. The constructor gathers every activity of every profile from
 * the agent's history store into one shared list. The content provider hands that list to the tree
 * viewer and appends to it when the store reports new activities. Column widths and the last sort
 * column and direction live in dialog settings: readSettings and initInstallHistorySection run
 * before the columns are built, and each column writes its width back when disposed.
 * updateViewerFilter applies or clears a profile filter and also changes which history file the
 * title link opens.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.core.history.HistoryStore;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IHistoryListener;
import com.ibm.cic.agent.internal.core.history.IOfferingInfo;
import com.ibm.cic.agent.internal.core.history.IProfileInfo;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.IAgentUIConstants;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.dialogs.OpenLogDialog;
import com.ibm.cic.agent.internal.ui.dialogs.ViewInstallHistoryDialog;
import com.ibm.cic.agent.internal.ui.dialogs.ViewLogDialog;
import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Section used to display installation histories in a tree viewer.
 */
public class InstallHistorySection extends TreeMasterPart implements IAgentUIConstants {

	/**
	 * Profile filter currently attached to the viewer, or null; updateViewerFilter removes it
	 * before adding a replacement, so at most one is installed.
	 */
	private ViewerFilter historyFilter;
	/**
	 * Profile id that the filter shows; null means all profiles. It decides whether the show-all
	 * button is visible and what the section description says.
	 */
	private String filterProfileName;
	/**
	 * Flat list of IActivity objects given to the viewer as input; the content provider's
	 * historyUpdated appends to this same list, so a refresh shows the new rows.
	 */
	private List input;
	private final IFormContext context;
	/**
	 * Settings section that holds column widths and the sort state; it comes from the dialog when
	 * hosted by ViewInstallHistoryDialog, otherwise from the plug-in's settings.
	 */
	private IDialogSettings dialogSettings;
	/**
	 * File opened by the title hyperlink: the combined history for all profiles, or the history
	 * file of the filtered profile.
	 */
	private File installHistoryFile;
	private TreeColumn profileCol;
	private TreeColumn activityCol;
	private TreeColumn dateCol;
	private TreeColumn statusCol;
	private TreeColumn offeringCol;
	/**
	 * Default column widths, written into the settings by readSettings when any stored value
	 * cannot be read as an int.
	 */
	private static int profileColInitWidth = 200;
	private static int activityColInitWidth = 80;
	private static int dateColInitWidth = 190;
	private static int statusColInitWidth = 70;
	private static int offeringColInitWidth = 200;
	/**
	 * Saves up the column that the sorting is based on
	 */
	public static final String P_ORDER_TYPE = "orderType"; //$NON-NLS-1$

	/**
	 * Saves up the sort direction of the sorted column.
	 */
	public static final String P_ORDER_VALUE = "orderValue"; //$NON-NLS-1$

	/**
	 * Saves up the column with width for the purpose of restoring up the width
	 * for each column.
	 */
	public static final String P_STATUS_COL = "statusCol"; //$NON-NLS-1$

	/**
	 * Saves up the column with width for the purpose of restoring up the width
	 * for each column.
	 */
	public static final String P_PROFILE_COL = "profileCol"; //$NON-NLS-1$

	/**
	 * Saves up the column with width for the purpose of restoring up the width
	 * for each column.
	 */
	public static final String P_ACTIVITY_COL = "activityCol"; //$NON-NLS-1$

	/**
	 * Saves up the column with width for the purpose of restoring up the width
	 * for each column.
	 */
	public static final String P_DATE_COL = "dateCol"; //$NON-NLS-1$

	/**
	 * Saves up the column with width for the purpose of restoring up the width
	 * for each column.
	 */
	public static final String P_OFFERING_COL = "offeringCol"; //$NON-NLS-1$
	/**
	 * Sign multipliers for comparator results: a sorter returns its base result times the column's
	 * order, so DESCENDING reverses the order.
	 */
	public static final int ASCENDING = 1;
	public static final int DESCENDING = -1;
	/**
	 * Per-column sort direction, flipped by clicking the header; it is reassigned from the
	 * settings by initInstallHistorySection, which runs after these initializers.
	 */
	private int PROFILE_ORDER = -1; // Descending

	private int ACTIVITY_ORDER = 1; // Ascending

	private int STATUS_ORDER = 1; // Ascending

	private int DATE_ORDER = -1; // Descending

	/**
	 * Sort-type codes stored under P_ORDER_TYPE; any other stored value falls through to the date
	 * sorter in getViewerSorter.
	 */
	private static final int SORT_PROFILE = 0;
	private static final int SORT_ACTIVITY = 1;
	private static final int SORT_STATUS = 2;
	private static final int SORT_DATE = 3;

	public InstallHistorySection(IFormContext context, Composite parent) {
		super(context, parent, 640, new String[] { Messages.InstallHistoryView_showAllHistoryLabel, Messages.InstallHistoryView_viewLogLabel },
				256);
		// The context must be stored before configureViewer, which checks it to choose where the
		// dialog settings come from.
		this.context = context;
		configureViewer(this.getTreePart().getTreeViewer());
		// The shared label provider is connected here and disconnected in dispose; it supplies the
		// image for the open-history link.
		AgentUILabelProvider labelProvider = AgentUI.getDefault().getLabelProvider();
		labelProvider.connect(this);

		getSection().setText(com.ibm.cic.agent.core.sharedUI.Messages.InstallHistoryView_title);
		if (filterProfileName == null) {
			getSection().setDescription("");
		} else {
			getSection().setDescription(NLS.bind(Messages.InstallHistoryView_des_for_profile, filterProfileName));
		}

		Image openInstallHistoryImage = labelProvider.get(CICImages.INSTALLHISTORY_OPEN_FILE);
		final ImageHyperlink openInstallHistoryLink = new ImageHyperlink(getSection(), SWT.NULL);

		getToolkit().adapt(openInstallHistoryLink);
		openInstallHistoryLink.setImage(openInstallHistoryImage);
		openInstallHistoryLink.setToolTipText(Messages.InstallHistoryView_openHistoryFile_tooltip);
		openInstallHistoryLink.setBackground(getToolkit().getColors().getColor("org.eclipse.ui.forms.TB_BG")); //$NON-NLS-1$
		// The link does nothing while no history file is known, opens an existing file in the
		// system editor, and shows an information dialog if the file is missing.
		openInstallHistoryLink.addHyperlinkListener(new HyperlinkAdapter() {

			public void linkActivated(HyperlinkEvent e) {

				if (installHistoryFile != null) {
					if (installHistoryFile.exists()) {
						OpenLogDialog.openSystemEditor(openInstallHistoryLink.getShell(), installHistoryFile);
					} else {
						MessageDialog.openInformation(getSection().getShell(), Messages.InstallHistoryView_historyFileNotExist_title,
								Messages.InstallHistoryView_historyFileNotExist);
					}
				}
			}
		});
		getSection().setTextClient(openInstallHistoryLink);

		// Builds the input only if none has been set yet: every activity of every profile goes
		// into one flat list, and the link target becomes the combined history file.
		if (input == null) {
			input = new ArrayList();
			Agent agent = AgentUI.getDefault().getAgent();
			HistoryStore historyStore = agent.getHistoryStore();
			Iterator it = historyStore.getAllProfileInfos();
			while (it.hasNext()) {
				IProfileInfo profileInfo = (IProfileInfo) it.next();
				Iterator activityIt = profileInfo.getHistory().getActivities();
				while (activityIt.hasNext()) {
					input.add(activityIt.next());
				}
			}
			installHistoryFile = new File(historyStore.getAllHistoryFiles());
		}
		// The input is set before the sorter, and setting it fires inputChanged, which registers
		// the content provider as a history listener.
		getTreePart().getTreeViewer().setInput(input);

		// Needs dialogSettings and the columns, which configureViewer created earlier in this
		// constructor.
		initializeViewerSorter();

		// prime selection will bring up the preview, make setup
		// tasks for makePreviewTasks then.
		makePreviewTasks();
	}

	protected void createClient(Section section, FormToolkit toolkit) {
		// container
		Composite container = createClientContainer(section, 2, toolkit);
		// The container has two columns; the tree viewer part spans both.
		createViewerPartControl(container, 65538, 2, toolkit);
		UiServices.getInstance().paintBordersFor(toolkit, container);
		section.setClient(container);
	}

	/**
	 * Replaces the list that historyUpdated appends to, as well as the viewer's input.
	 */
	public void setInput(List input) {
		this.input = input;
		getTreePart().getTreeViewer().setInput(input);
	}

	protected TreeViewer createTreeViewer(Composite parent, int style) {
		TreeViewer viewer = new TreeViewer(parent, style);
		// Adapts the tree control to the form toolkit so it matches the form's look.
		getContext().getForm().getToolkit().adapt(viewer.getControl(), true, true);
		return viewer;
	}

	protected FormToolkit getToolkit() {
		return getContext().getForm().getToolkit();
	}

	/**
	 * Pairs with the connect call in the constructor.
	 */
	public void dispose() {
		AgentUI.getDefault().getLabelProvider().disconnect(this);
		super.dispose();
	}

	/**
	 * Order matters: settings are resolved and validated before createColumns reads widths from
	 * them, and the columns exist before the buttons are set up.
	 */
	protected void configureViewer(final TreeViewer viewer) {
		super.configureViewer(viewer);

		if (context instanceof ViewInstallHistoryDialog) {
			dialogSettings = ((ViewInstallHistoryDialog) context).getLogSettings();
		} else {
			IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
			dialogSettings = settings.getSection(this.getClass().getName());
			// The first time it runs, the section for this class is created so later get and put
			// calls have somewhere to store values.
			if (dialogSettings == null) {
				dialogSettings = settings.addNewSection(this.getClass().getName());
			}
		}

		this.initInstallHistorySection();

		viewer.setContentProvider(new InstallHistoryContentProvider());

		viewer.setLabelProvider(new InstallHistoryLabelProvider());

		createColumns(viewer);

		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);

		// Button 0 (show all history) appears only while a profile filter is active; button 1
		// (view log) starts enabled only if rows are already selected.
		getTreePart().setButtonVisible(0, (filterProfileName != null));
		getTreePart().setButtonTooltip(0, Messages.InstallHistoryView_showAllHistoryBtn_tooltip);
		getTreePart().setButtonEnabled(1, viewer.getTree().getSelectionCount() > 0);
		getTreePart().setButtonTooltip(1, Messages.InstallHistoryView_showLogBtn_tooltip);

	}

	/**
	 * Reads the tree's own selection count instead of the passed selection; the view-log button is
	 * enabled exactly when at least one row is selected.
	 */
	protected void selectionChanged(IStructuredSelection selection) {
		if (getTreePart().getTreeViewer().getTree().getSelectionCount() > 0) {
			getTreePart().setButtonEnabled(1, true);
		} else {
			getTreePart().setButtonEnabled(1, false);
		}
	}

	/**
	 * Indexes match the two button labels passed to the superclass: 0 clears the profile filter, 1
	 * opens the log of the selected activity. Any other index is treated as impossible.
	 */
	protected void buttonSelected(int index) {
		switch (index) {
			case 0:
				updateViewerFilter(null);
				break;
			case 1:
				viewLog();
				break;
			default:
				throw new AssertionError();
		}
	}

	/**
	 * Selects the first row as it appears in the tree, after sorting and filtering, not the first
	 * element of the input list; it returns early when the input is missing or empty.
	 */
	public void primeSelection() {
		if (input == null) {
			return;
		}
		if (input.size() <= 0) {
			return;
		}
		TreeViewer viewer = getTreePart().getTreeViewer();
		Tree historyTree = viewer.getTree();
		if (historyTree.getItemCount() > 0) {
			Object firstElement = historyTree.getItem(0).getData();
			viewer.setSelection(new StructuredSelection(firstElement));
		}
	}

	/**
	 * With several rows selected, only the first selected activity's log is shown; with no
	 * structured selection nothing opens.
	 */
	private void viewLog() {
		IActivity selectedActivity = null;
		ISelection selection = getTreePart().getTreeViewer().getSelection();
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			selectedActivity = (IActivity) structuredSelection.getFirstElement();
		}

		if (selectedActivity == null) {
			// no selection has been made.
			return;
		}

		File logFile = selectedActivity.getLogFile();
		Shell shell = getContext().getShell();
		ViewLogDialog dlg = new ViewLogDialog(shell, logFile);
		dlg.open();
	}

	/**
	 * Columns are created in this order, so their indexes are date 0, activity 1, profile 2,
	 * status 3, offering 4. getColumnText in the label provider depends on exactly this order.
	 */
	private void createColumns(final TreeViewer viewer) {
		// Date/Time
		dateCol = new TreeColumn(viewer.getTree(), 8388608);
		dateCol.setText(com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_dateCol);

		// This getInt cannot fail because readSettings already made sure every width key parses.
		dateCol.setWidth(dialogSettings.getInt(P_DATE_COL));

		// Saves the width when the column is disposed, so the next section built from the same
		// settings restores it.
		dateCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_DATE_COL, dateCol.getWidth());
			}
		});

		// Each header click flips the sign: DATE_ORDER -1 becomes 1, so the column sorts
		// ascending, and the next click makes it -1 again. The new direction and type are saved
		// for the next session.
		dateCol.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DATE_ORDER = DATE_ORDER * (-1);
				ViewerSorter sorter = getViewerSorter(SORT_DATE);

				viewer.setSorter(sorter);

				dialogSettings.put(P_ORDER_VALUE, DATE_ORDER);
				dialogSettings.put(P_ORDER_TYPE, SORT_DATE);
				setColumnSorting(dateCol, DATE_ORDER);

			}
		});

		// Type
		activityCol = new TreeColumn(viewer.getTree(), 8388608);
		activityCol.setText(com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_activityCol);

		activityCol.setWidth(dialogSettings.getInt(P_ACTIVITY_COL));

		activityCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_ACTIVITY_COL, activityCol.getWidth());
			}
		});

		// Same toggle-and-persist pattern as the date column, using ACTIVITY_ORDER and
		// SORT_ACTIVITY.
		activityCol.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ACTIVITY_ORDER = ACTIVITY_ORDER * (-1);
				ViewerSorter sorter = getViewerSorter(SORT_ACTIVITY);

				viewer.setSorter(sorter);

				dialogSettings.put(P_ORDER_VALUE, ACTIVITY_ORDER);
				dialogSettings.put(P_ORDER_TYPE, SORT_ACTIVITY);
				setColumnSorting(activityCol, ACTIVITY_ORDER);

			}
		});

		profileCol = new TreeColumn(viewer.getTree(), 8388608);
		profileCol.setText(com.ibm.cic.agent.core.sharedUI.Messages.General_Summary_PackageGroupName);

		profileCol.setWidth(dialogSettings.getInt(P_PROFILE_COL));

		profileCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_PROFILE_COL, profileCol.getWidth());
			}
		});

		// Same toggle-and-persist pattern, using PROFILE_ORDER and SORT_PROFILE; this column shows
		// the profile id.
		profileCol.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PROFILE_ORDER = PROFILE_ORDER * (-1);
				ViewerSorter sorter = getViewerSorter(SORT_PROFILE);

				viewer.setSorter(sorter);

				dialogSettings.put(P_ORDER_VALUE, PROFILE_ORDER);
				dialogSettings.put(P_ORDER_TYPE, SORT_PROFILE);
				setColumnSorting(profileCol, PROFILE_ORDER);

			}
		});

		statusCol = new TreeColumn(viewer.getTree(), 8388608);
		statusCol.setText(com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_statusCol);

		statusCol.setWidth(dialogSettings.getInt(P_STATUS_COL));

		statusCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_STATUS_COL, statusCol.getWidth());
			}
		});

		// Same toggle-and-persist pattern, using STATUS_ORDER and SORT_STATUS.
		statusCol.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				STATUS_ORDER = STATUS_ORDER * (-1);
				ViewerSorter sorter = getViewerSorter(SORT_STATUS);

				viewer.setSorter(sorter);

				dialogSettings.put(P_ORDER_VALUE, STATUS_ORDER);
				dialogSettings.put(P_ORDER_TYPE, SORT_STATUS);
				setColumnSorting(statusCol, STATUS_ORDER);

			}
		});

		// The offering column gets a width listener but no selection listener, so it cannot be
		// used for sorting.
		offeringCol = new TreeColumn(viewer.getTree(), 8388608);
		offeringCol.setText(com.ibm.cic.agent.core.sharedUI.Messages.InstallationHistoryView_offeringCol);

		offeringCol.setWidth(dialogSettings.getInt(P_OFFERING_COL));

		offeringCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_OFFERING_COL, offeringCol.getWidth());
			}
		});
	}

	/**
	 * Reapplies the stored sort. An unknown stored type still gets the date sorter from
	 * getViewerSorter, but no header shows a sort indicator for it.
	 */
	private void initializeViewerSorter() {
		int orderType = dialogSettings.getInt(P_ORDER_TYPE);

		ViewerSorter sorter = getViewerSorter(orderType);

		getTreePart().getTreeViewer().setSorter(sorter);
		if (orderType == SORT_PROFILE) {
			setColumnSorting(profileCol, PROFILE_ORDER);
		} else if (orderType == SORT_ACTIVITY) {
			setColumnSorting(activityCol, ACTIVITY_ORDER);
		} else if (orderType == SORT_STATUS) {
			setColumnSorting(statusCol, STATUS_ORDER);
		} else if (orderType == SORT_DATE) {
			setColumnSorting(dateCol, DATE_ORDER);
		}
	}

	private void setColumnSorting(TreeColumn column, int order) {
		getTreePart().getTreeViewer().getTree().setSortColumn(column);
		// Only ASCENDING maps to an up arrow; every other value, DESCENDING included, shows a down
		// arrow.
		getTreePart().getTreeViewer().getTree().setSortDirection((order == ASCENDING) ? SWT.UP : SWT.DOWN);
	}

	/**
	 * Each sorter reads its order field when compare is called rather than copying it, so later
	 * changes to the field affect that sorter too. The base comparator result is multiplied by the
	 * sign, so 1 with order -1 becomes -1.
	 */
	private ViewerSorter getViewerSorter(int sortType) {
		if (sortType == SORT_PROFILE) {
			return new ViewerSorter() {

				public int compare(Viewer viewer, Object e1, Object e2) {
					IActivity activity1 = (IActivity) e1;
					IActivity activity2 = (IActivity) e2;
					int result = super.compare(viewer, activity1.getHistory().getProfileInfo().getProfileIdentity().getProfileId(), activity2
							.getHistory().getProfileInfo().getProfileIdentity().getProfileId());
					return result * PROFILE_ORDER;
				}
			};
		} else if (sortType == SORT_ACTIVITY) {
			return new ViewerSorter() {
				public int compare(Viewer viewer, Object e1, Object e2) {
					IActivity activity1 = (IActivity) e1;
					IActivity activity2 = (IActivity) e2;

					// Compares the activities' type codes through the base comparator, not the
					// localized names shown in the column.
					int result = super.compare(viewer, activity1.getActivityType(), activity2.getActivityType());

					return result * ACTIVITY_ORDER;
				}
			};
		} else if (sortType == SORT_STATUS) {
			return new ViewerSorter() {
				public int compare(Viewer viewer, Object e1, Object e2) {
					IActivity activity1 = (IActivity) e1;
					IActivity activity2 = (IActivity) e2;
					// Compares the localized status text, the same strings the status column
					// shows.
					String statusString1 = SharedUIUtils.getLocalizedStatus(activity1);
					String statusString2 = SharedUIUtils.getLocalizedStatus(activity2);

					int result = super.compare(viewer, statusString1, statusString2);

					return result * STATUS_ORDER;
				}
			};
		} else {
			// Used for SORT_DATE and for any unrecognised type; it compares the start-time values
			// that the date column displays.
			return new ViewerSorter() {
				public int compare(Viewer viewer, Object e1, Object e2) {
					IActivity activity1 = (IActivity) e1;
					IActivity activity2 = (IActivity) e2;
					int result = super.compare(viewer, activity1.getStartTime(), activity2.getStartTime());
					return result * DATE_ORDER;

				}
			};
		}
	}

	/**
	 * Supplies the flat activity list and keeps it current: it listens to the history store only
	 * while the viewer has an input, and appends reported activities to the outer input list.
	 */
	private class InstallHistoryContentProvider implements ITreeContentProvider, IHistoryListener {
		private TreeViewer viewer;

		/**
		 * Each refresh converts the list to a fresh array, so activities appended to the list
		 * afterwards show up.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List) inputElement).toArray();
			}

			return null;
		}

		public Object[] getChildren(Object parentElement) {
			// activities are at the root level, so elements are not related
			return null;
		}

		public Object getParent(Object element) {
			// activities are at the root level, so elements are not related
			return null;
		}

		public boolean hasChildren(Object element) {
			// activities are at the root level, so elements are not related
			return false;
		}

		/**
		 * Unregisters from the history store when the viewer disposes its content provider, so the
		 * store stops calling a dead viewer.
		 */
		public void dispose() {
			Agent agent = AgentUI.getDefault().getAgent();
			HistoryStore historyStore = agent.getHistoryStore();
			historyStore.removeListener(this);
		}

		public void inputChanged(Viewer theViewer, Object oldInput, Object newInput) {
			// The viewer is stored before any listener is added, so historyUpdated always has a
			// viewer when the store calls it.
			this.viewer = (TreeViewer) theViewer;

			// viewer could be connected and disconnected in the future
			if (oldInput == null && newInput != null) {
				Agent agent = AgentUI.getDefault().getAgent();
				HistoryStore historyStore = agent.getHistoryStore();
				historyStore.addListener(this);
			} else if (oldInput != null && newInput == null) {
				Agent agent = AgentUI.getDefault().getAgent();
				HistoryStore historyStore = agent.getHistoryStore();
				historyStore.removeListener(this);
			}
		}

		/**
		 * New activities go into the shared list even when the control is already disposed. The
		 * refresh is posted to the display thread because the store may call this from another
		 * thread.
		 */
		public void historyUpdated(IActivity[] newActivities) {
			for (IActivity finalActivity : newActivities) {
				input.add(finalActivity);
			}

			Control ctrl = viewer.getControl();
			if (ctrl == null || ctrl.isDisposed()) {
				return;
			}

			DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (viewer != null) {
						viewer.refresh();
					}
				}
			});
		}
	}

	/**
	 * Maps each activity to the five column strings, with indexes matching the creation order in
	 * createColumns; no images are supplied.
	 */
	private static class InstallHistoryLabelProvider implements ITableLabelProvider {

		InstallHistoryLabelProvider() {
			// hidden constructor
		}

		public Image getColumnImage(Object element, int columnIndex) {
			// we don't have any images
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IActivity) {
				IActivity activity = (IActivity) element;

				if (columnIndex == 0) {
					// The start time is returned as it is, with no formatting.
					return activity.getStartTime();
				}

				else if (columnIndex == 1) {
					// The type code is used directly as an index into the shared label array.
					return SharedUIUtils.ACTIVITY_TYPE[activity.getActivityType()];
				}

				else if (columnIndex == 2) {
					return activity.getHistory().getProfileInfo().getProfileIdentity().getProfileId();
				}

				else if (columnIndex == 3) {
					// The status text here matches the string the status sorter compares.
					return SharedUIUtils.getLocalizedStatus(activity);
				}

				else if (columnIndex == 4) {
					// offering Id
					String offerings = ""; //$NON-NLS-1$
					// An update (type 3) lists a from-offering and a to-offering joined by a
					// localized pattern, and shows nothing unless both are present. Other types
					// show their first offering, or an empty string.
					IOfferingInfo[] allOfferings = activity.getAllOfferingArray();
					// activity type 3 is an update
					if (activity.getActivityType() == 3) {
						// update offering will have from Offering and to
						// Offering
						// so there are two offerings in the activity
						if (allOfferings.length > 1) {
							offerings = NLS.bind(Messages.InstallHistorySection_UpdateOffering, getOfferingDisplayName(allOfferings[0]),
									getOfferingDisplayName(allOfferings[1]));
						}
					} else {
						// other types of actions only have one offering
						if (allOfferings.length > 0) {
							offerings = getOfferingDisplayName(allOfferings[0]);
						}
					}
					return offerings;
				}
			}
			// Non-activity elements and out-of-range column indexes get null.
			return null;
		}

		/**
		 * Uses the offering's information name, falling back to the identity id when the
		 * information or its name is missing or empty. It then appends a space and the localized
		 * version if present: name Foo with version 1.0 gives "Foo 1.0", and with no version gives
		 * "Foo ".
		 */
		private String getOfferingDisplayName(IOfferingInfo offeringInfo) {
			StringBuffer offeringDisplayName = new StringBuffer();
			String offeringName = ""; //$NON-NLS-1$
			Information info = offeringInfo.getInformation();
			if (info == null) {
				offeringName = offeringInfo.getOfferingIdentity().getId();
			} else if (info.getName() == null || info.getName().length() == 0) {
				offeringName = offeringInfo.getOfferingIdentity().getId();
			} else {
				offeringName = info.getName();
			}
			offeringDisplayName.append(offeringName);
			offeringDisplayName.append(" "); //$NON-NLS-1$

			if (offeringInfo.getLocalizedVersion() != null) {
				offeringDisplayName.append(offeringInfo.getLocalizedVersion());
			}
			return offeringDisplayName.toString();
		}

		public void addListener(ILabelProviderListener listener) {
			// we dont add listeners
		}

		public void dispose() {
			// we don't have any resources that referenced by the table label
			// provider, so just leave here
		}

		public boolean isLabelProperty(Object element, String property) {
			// just return false as all the changes in the input (ends up with
			// lableProviderChanged calls) will trigger a viewer refresh call
			// anyway and we only have one label property (namely
			// the columns that we displayed)
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			// we dont remove listeners
		}
	}

	/**
	 * Validates the settings first, then restores the stored direction for the saved sort column
	 * and resets the other three to DESCENDING. Example: stored type 1 with value 1 sets
	 * ACTIVITY_ORDER to 1 and the rest to -1.
	 */
	void initInstallHistorySection() {

		this.readSettings();

		int type = dialogSettings.getInt(P_ORDER_TYPE);

		switch (type) {
			case SORT_PROFILE:
				PROFILE_ORDER = dialogSettings.getInt(P_ORDER_VALUE);
				DATE_ORDER = DESCENDING;
				ACTIVITY_ORDER = DESCENDING;
				STATUS_ORDER = DESCENDING;
				break;
			case SORT_ACTIVITY:
				ACTIVITY_ORDER = dialogSettings.getInt(P_ORDER_VALUE);
				DATE_ORDER = DESCENDING;
				PROFILE_ORDER = DESCENDING;
				STATUS_ORDER = DESCENDING;
				break;
			case SORT_STATUS:
				STATUS_ORDER = dialogSettings.getInt(P_ORDER_VALUE);
				DATE_ORDER = DESCENDING;
				ACTIVITY_ORDER = DESCENDING;
				PROFILE_ORDER = DESCENDING;
				break;
			case SORT_DATE:
				DATE_ORDER = dialogSettings.getInt(P_ORDER_VALUE);
				PROFILE_ORDER = DESCENDING;
				ACTIVITY_ORDER = DESCENDING;
				STATUS_ORDER = DESCENDING;
				break;
			// An unrecognised stored type resets all four directions to DESCENDING.
			default:
				PROFILE_ORDER = DESCENDING;
				DATE_ORDER = DESCENDING;
				ACTIVITY_ORDER = DESCENDING;
				STATUS_ORDER = DESCENDING;
				break;
		}
	}

	/**
	 * Probes each key by reading it as an int. If any one is missing or not numeric, the
	 * NumberFormatException resets all seven keys, giving default widths and a descending date
	 * sort.
	 */
	private void readSettings() {
		try {

			dialogSettings.getInt(P_STATUS_COL);
			dialogSettings.getInt(P_PROFILE_COL);
			dialogSettings.getInt(P_ACTIVITY_COL);
			dialogSettings.getInt(P_DATE_COL);
			dialogSettings.getInt(P_OFFERING_COL);
			dialogSettings.getInt(P_ORDER_VALUE);
			dialogSettings.getInt(P_ORDER_TYPE);

		} catch (NumberFormatException e) {
			dialogSettings.put(P_STATUS_COL, statusColInitWidth);
			dialogSettings.put(P_PROFILE_COL, profileColInitWidth);
			dialogSettings.put(P_ACTIVITY_COL, activityColInitWidth);
			dialogSettings.put(P_DATE_COL, dateColInitWidth);
			dialogSettings.put(P_OFFERING_COL, offeringColInitWidth);
			dialogSettings.put(P_ORDER_TYPE, SORT_DATE);
			dialogSettings.put(P_ORDER_VALUE, DESCENDING);
		}
	}

	/**
	 * Returns the viewer's table label provider, not the shared AgentUI label provider.
	 */
	public IBaseLabelProvider getLabelProvider() {
		return getTreePart().getTreeViewer().getLabelProvider();
	}

	public void showURL(String url) {
		AgentUI.getDefault().showURL(url);
	}

	/**
	 * Swaps the profile filter and keeps the section in step with it: the description, the
	 * show-all button and the file opened by the title link all change.
	 */
	public void updateViewerFilter(String newProfileId) {
		// dispose the current filter, if have one.
		this.filterProfileName = newProfileId;

		ViewerFilter oldHistoryFilter = historyFilter;
		if (oldHistoryFilter != null) {
			getTreePart().getTreeViewer().removeFilter(oldHistoryFilter);
			historyFilter = null;
		}

		// With a profile, button 0 is visible and enabled so the filter can be cleared. The link
		// then points at that profile's history file; if no profile id matches, the previous file
		// stays.
		if (newProfileId != null) {
			// create a new filter based on the supplied profile Id.
			historyFilter = new InstallHistoryFilter(newProfileId);

			getTreePart().getTreeViewer().addFilter(historyFilter);

			getSection().setDescription(NLS.bind(Messages.InstallHistoryView_des_for_profile, filterProfileName));

			Control descControl = getSection().getDescriptionControl();

			if (descControl != null) {
				descControl.redraw();
			}

			getTreePart().setButtonVisible(0, true);
			getTreePart().setButtonEnabled(0, true);

			Agent agent = AgentUI.getDefault().getAgent();
			HistoryStore historyStore = agent.getHistoryStore();
			Iterator it = historyStore.getAllProfileInfos();
			while (it.hasNext()) {
				IProfileInfo profileInfo = (IProfileInfo) it.next();
				if (profileInfo.getProfileIdentity().getProfileId().equals(newProfileId)) {
					installHistoryFile = new File(profileInfo.getHistory().getHistoryFilePath());
					break;
				}
			}
		} else {
			// Without a profile the button stays visible but disabled, and the link points back at
			// the combined history file.
			getSection().setDescription(""); //$NON-NLS-1$

			Control descControl = getSection().getDescriptionControl();

			if (descControl != null) {
				descControl.redraw();
			}

			getTreePart().setButtonVisible(0, true);
			getTreePart().setButtonEnabled(0, false);

			Agent agent = AgentUI.getDefault().getAgent();
			HistoryStore historyStore = agent.getHistoryStore();
			this.installHistoryFile = new File(historyStore.getAllHistoryFiles());

		}

	}

	/**
	 * Keeps only activities whose profile id equals the given id and rejects every other element;
	 * updateViewerFilter only creates it with a non-null id.
	 */
	private static class InstallHistoryFilter extends ViewerFilter {

		private final String profileId;

		InstallHistoryFilter(String profileId) {
			this.profileId = profileId;
		}

		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IActivity) {
				IActivity activity = (IActivity) element;
				String id = activity.getHistory().getProfileInfo().getProfileIdentity().getProfileId();
				return profileId.equals(id);
			}
			return false;
		}
	}

}
