/*
 * Builds and drives a collapsible text filter above a tree viewer in a checkbox tree section.
 * createFilterBoxControl lays out the text box, the clear and close buttons, an optional selection
 * hint label and a drop-down toolbar menu whose check action toggles the box, and then creates the
 * refresh job. setFilterTreeViewer must supply the viewer, and setFilterContainerVisible(true)
 * must install an OfferingOrFixFilter, before typing has any effect. Each edit restarts a delayed
 * UI job that pushes the text into the filter, refreshes and expands the tree, and on success asks
 * the section to restore its check state.
 */
package com.ibm.cic.agent.internal.ui.parts;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.OfferingOrFixFilter;
import com.ibm.cic.agent.internal.ui.wizards.CheckboxTreeFilterSection;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.WorkbenchJob;

public class TreeFilterBoxPart {
	/**
	 * Milliseconds between the last keystroke and the refresh; the job also reuses it as the time
	 * budget for expanding items beyond the visible ones.
	 */
	private static final int REFRESH_FIX_TREE_DELAY = 200;
	private ToolBarManager toolbarManager;
	private MenuManager menuManager;
	private Action showFilterBoxAction;

	private Composite filterContainer;
	private Composite filterComp;
	private Text filterText;
	private ToolItem clearItem;
	private Label selectionHintLabel;

	private TreeViewer treeViewer;

	private OfferingOrFixFilter viewerFilter;
	private Job refreshJob;

	private final CheckboxTreeFilterSection section;
	/**
	 * When true, the filter row gets a fourth column for the selection hint label, and each
	 * OfferingOrFixFilter is created with this flag.
	 */
	private boolean filterOffering = false;

	public TreeFilterBoxPart(CheckboxTreeFilterSection theSection, boolean filterOffering) {
		this.section = theSection;
		this.filterOffering = filterOffering;
	}

	public void createFilterBoxControl(Composite parent, FormToolkit toolkit) {
		// Create filterContainer which contains two composites
		filterContainer = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		filterContainer.setLayout(layout);
		GridData containerData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		filterContainer.setLayoutData(containerData);

		// Create filterComp for the filter text box and other filter related components
		filterComp = toolkit.createComposite(filterContainer, SWT.NONE);
		GridLayout filterLayout = new GridLayout();
		filterLayout.marginHeight = 0;
		filterLayout.marginWidth = 0;
		filterLayout.marginBottom = 3;
		filterLayout.numColumns = filterOffering ? 4 : 3;
		filterLayout.horizontalSpacing = 0;
		filterComp.setLayout(filterLayout);
		GridData filterData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		filterData.widthHint = 700;
		filterData.horizontalIndent = 3;
		filterComp.setLayoutData(filterData);

		filterText = toolkit.createText(filterComp, "", SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.SINGLE); //$NON-NLS-1$
		GridData filterTextData = new GridData(SWT.BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		filterTextData.widthHint = 260;
		filterText.setLayoutData(filterTextData);
		filterText.setMessage(Messages.AvailableFixSection_tooltip_inputText);
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Typing does nothing while no filter is installed. Cancel followed by schedule
				// debounces: keystrokes 50 ms apart cause one refresh 200 ms after the last one.
				if (viewerFilter != null) {
					if (filterText.getText().length() == 0) {
						clearItem.setEnabled(false);
					} else {
						clearItem.setEnabled(true);
					}
					refreshJob.cancel();
					refreshJob.schedule(REFRESH_FIX_TREE_DELAY);
				}
			}
		});
		filterText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				String filterTextString = filterText.getText();
				// With no text, screen readers get the hint message as the name instead of an
				// empty string.
				if (filterTextString.length() == 0) {
					e.result = Messages.AvailableFixSection_tooltip_inputText;
				} else {
					e.result = filterTextString;
				}
			}
		});

		ToolBar clearToolBar = new ToolBar(filterComp, SWT.FLAT);
		GridData clearButtonData = new GridData();
		clearButtonData.horizontalIndent = 2;
		clearToolBar.setLayoutData(clearButtonData);
		clearToolBar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.AvailableFixSection_tooltip_clear;
			}
		});
		clearItem = new ToolItem(clearToolBar, SWT.PUSH);
		clearItem.setImage(AgentUI.getDefault().getLabelProvider().get(CICImages.CLEAR_FILTER_BOX_ENABLED));
		clearItem.setDisabledImage(AgentUI.getDefault().getLabelProvider().get(CICImages.CLEAR_FILTER_BOX_DISABLED));
		clearItem.setToolTipText(Messages.AvailableFixSection_tooltip_clear);
		clearItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Setting empty text fires the modify listener, which disables this button and
				// schedules a refresh.
				filterText.setText("");//$NON-NLS-1$
			}
		});

		ToolBar closeToolBar = new ToolBar(filterComp, SWT.FLAT);
		closeToolBar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.AvailableFixSection_tooltip_close;
			}
		});
		ToolItem closeItem = new ToolItem(closeToolBar, SWT.PUSH);
		closeItem.setImage(AgentUI.getDefault().getLabelProvider().get(CICImages.CLOSE_FILTER_BOX));

		closeItem.setToolTipText(Messages.AvailableFixSection_tooltip_close);
		closeItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clears before hiding so a hidden box leaves no filter applied, then syncs the
				// menu check state.
				filterText.setText("");//$NON-NLS-1$
				filterComp.setVisible(false);
				showFilterBoxAction.setChecked(filterComp.isVisible());
			}
		});

		if (filterOffering) {
			selectionHintLabel = toolkit.createLabel(filterComp, "", SWT.WRAP); //$NON-NLS-1$
			GridData selectionData = new GridData(GridData.FILL_HORIZONTAL);
			selectionData.horizontalIndent = 15;
			selectionData.widthHint = 380;
			selectionHintLabel.setLayoutData(selectionData);
		}

		showFilterBoxAction = new Action(Messages.AvailableFixSection_filterMenu, IAction.AS_CHECK_BOX) {
			public void run() {
				boolean isFilterBoxVisible = filterComp.isVisible();
				// Hiding also clears the text, for the same reason as the close button.
				if (isFilterBoxVisible) {
					filterText.setText(""); //$NON-NLS-1$
				}
				filterComp.setVisible(!isFilterBoxVisible);
				setChecked(!isFilterBoxVisible);
			}
		};

		Composite toolbarComp = toolkit.createComposite(filterContainer);
		GridLayout toolbarLayout = new GridLayout();
		toolbarLayout.marginHeight = 0;
		toolbarLayout.marginWidth = 0;
		toolbarComp.setLayout(toolbarLayout);
		GridData toolbarData = new GridData();
		toolbarData.horizontalAlignment = GridData.END;
		toolbarData.grabExcessHorizontalSpace = true;
		toolbarComp.setLayoutData(toolbarData);
		toolbarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
		toolbarManager.createControl(toolbarComp);
		final Action popupMenuAction = new Action("", IAction.AS_DROP_DOWN_MENU) { //$NON-NLS-1$
					public ImageDescriptor getImageDescriptor() {
						return CICImages.LOG_FILTER;
					}

					public void run() {
						// The menu manager is built on the first drop-down click, and the check
						// state is synced then. The menu opens just below the toolbar, in display
						// coordinates.
						if (menuManager == null) {
							menuManager = new MenuManager();
							menuManager.add(showFilterBoxAction);
							showFilterBoxAction.setChecked(filterComp.isVisible());
						}
						Menu menu = menuManager.createContextMenu(filterComp.getShell());
						Rectangle bounds = toolbarManager.getControl().getBounds();
						Point topLeft = new Point(bounds.x, bounds.y + bounds.height);
						topLeft = toolbarManager.getControl().toDisplay(topLeft);
						menu.setLocation(topLeft.x, topLeft.y);
						menu.setVisible(true);
					}
				};
		toolbarManager.add(popupMenuAction);

		toolbarManager.update(false);
		// The job must exist before any text change reaches the modify listener, which uses it
		// without a null check.
		createRefreshJob();
	}

	private void createRefreshJob() {
		refreshJob = doCreateRefreshJob();
		// Marked as a system job, so it stays out of the user-visible progress views.
		refreshJob.setSystem(true);
	}

	private String getFilterString() {
		return filterText.getText();
	}

	/**
	 * Subclasses may override this to supply another job; the returned job is stored by
	 * createRefreshJob.
	 */
	protected WorkbenchJob doCreateRefreshJob() {
		WorkbenchJob job = new WorkbenchJob("Refresh Filter") {//$NON-NLS-1$

			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Cancels if the tree was disposed or the filter removed after scheduling; a null
				// text finishes as OK without refreshing.
				if (treeViewer.getControl().isDisposed()) {
					return Status.CANCEL_STATUS;
				}
				if (viewerFilter == null) {
					return Status.CANCEL_STATUS;
				}

				String text = getFilterString();
				if (text == null) {
					return Status.OK_STATUS;
				}

				viewerFilter.setFilterString(text);

				Control redrawFalseControl = treeViewer.getControl();
				try {
					// Redraw stays off while refreshing and expanding, and the finally block turns
					// it back on even on cancel.
					redrawFalseControl.setRedraw(false);
					treeViewer.refresh(true);
					TreeItem[] items = treeViewer.getTree().getItems();
					int treeHeight = treeViewer.getTree().getBounds().height;
					// Visible rows are tree height over item height, so 400 px / 20 px gives 20.
					// The one-element array lets every recursion level share that counter, and the
					// deadline is now + 200 ms.
					int numVisibleItems = treeHeight / treeViewer.getTree().getItemHeight();
					long stopTime = REFRESH_FIX_TREE_DELAY + System.currentTimeMillis();
					boolean cancel = false;
					if (items.length > 0 && recursiveExpand(items, monitor, stopTime, new int[] { numVisibleItems })) {
						cancel = true;
					}
					if (cancel) {
						return Status.CANCEL_STATUS;
					}
				} finally {
					// Runs on success and on cancel: with no selection the tree scrolls back to
					// its first item.
					TreeItem[] items = treeViewer.getTree().getItems();
					if (items.length > 0 && treeViewer.getTree().getSelectionCount() == 0) {
						treeViewer.getTree().setTopItem(items[0]);
					}
					redrawFalseControl.setRedraw(true);
				}

				return Status.OK_STATUS;
			}

			/**
			 * @return true iff we've cancelled
			 */
			private boolean recursiveExpand(TreeItem[] items, IProgressMonitor monitor, long cancelTime, int[] numItemsLeft) {
				boolean canceled = false;
				// recursively expand all items that have data
				for (int i = 0; !canceled && i < items.length; i++) {
					TreeItem item = items[i];
					boolean visible = numItemsLeft[0]-- >= 0;
					if (monitor.isCanceled() || !visible && System.currentTimeMillis() > cancelTime) {
						canceled = true;
					} else {
						Object itemData = item.getData();
						// Items without data are skipped, and so are their children.
						if (itemData == null) {
							continue;
						}

						if (!item.getExpanded()) {
							// Expanding through the viewer makes it create the child items that
							// are read next.
							treeViewer.setExpandedState(itemData, true);
						}

						TreeItem[] children = item.getItems();
						if (items.length > 0) {
							canceled = recursiveExpand(children, monitor, cancelTime, numItemsLeft);
						}
					}
				}
				return canceled;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {

			public void done(final IJobChangeEvent event) {
				// Check state is restored only after an OK run, asynchronously on the display
				// thread, and is skipped if the tree has been disposed by then.
				if (event.getResult().isOK()) {
					DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (treeViewer.getTree().isDisposed()) {
								return;
							}
							section.restoreCheckState();
						}
					});
				}
			}
		});

		return job;
	}

	/**
	 * Shows or hides the filter box and updates the menu check state.
	 */
	public void resetFilterBoxState(boolean showFilterBox) {
		filterComp.setVisible(showFilterBox);
		showFilterBoxAction.setChecked(showFilterBox);
	}

	public void showFilterBox() {
		// Does nothing when the box is already visible.
		if (!filterComp.isVisible()) {
			resetFilterBoxState(true);
		}
	}

	/**
	 * true creates a fresh filter and adds it to the viewer; false removes and forgets it, so
	 * later typing no longer schedules refreshes. The text is reset in both cases, which with a
	 * filter present schedules a refresh. treeViewer must already be set.
	 */
	public void setFilterContainerVisible(boolean visible) {
		if (visible) {
			viewerFilter = new OfferingOrFixFilter(filterOffering);
			treeViewer.addFilter(viewerFilter);
		} else {
			if (viewerFilter != null) {
				treeViewer.removeFilter(viewerFilter);
				viewerFilter = null;
			}
		}
		filterText.setText("");
		filterContainer.setVisible(visible);
	}

	public boolean isFilterContainerVisible() {
		return filterContainer.isVisible();
	}

	/**
	 * Must follow createFilterBoxControl, because the dispose listener cancels refreshJob, which
	 * that method creates.
	 */
	public void setFilterTreeViewer(TreeViewer viewer) {
		this.treeViewer = viewer;
		treeViewer.getControl().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				refreshJob.cancel();
			}
		});
	}

	/**
	 * No-op unless the hint label exists (filterOffering); null shows as empty. The label's parent
	 * and up to two further ancestors are laid out so that a change in the height of the wrapped
	 * text propagates upward.
	 */
	public void setSelectionHint(String msg) {
		if (selectionHintLabel != null) {
			selectionHintLabel.setText(msg == null ? "" : msg); //$NON-NLS-1$
			selectionHintLabel.redraw();
			Composite parent = selectionHintLabel.getParent();
			parent.layout();
			parent = parent.getParent();
			if (parent != null) {
				parent.layout();
				parent = parent.getParent();
				if (parent != null) {
					parent.layout();
				}
			}
		}
	}

}
