package com.ibm.cic.common.ui.internal.views;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.listeners.CancelButtonStateEvent;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;
import com.ibm.cic.common.ui.wizards.SkippableWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that hosts a wizard the way a wizard dialog does: a title area with the current page's
 * title, message and image, the page itself, a progress area for the wizard's job, and the Back,
 * Next, Finish and Cancel buttons.
 * <p>
 * The hosted wizard comes from {@link #getWizard()}. Pages may lead into other wizards (a page's
 * next page may belong to another wizard); the view then hosts that wizard too, as a dialog
 * does. The wizard's long work runs through {@link #run(boolean, boolean, IRunnableWithProgress)}:
 * the view shows its progress, keeps the user interface alive, lets the user cancel it after a
 * confirmation, and when it ends shows the wizard's completion page for the result. The completion
 * page has one button, which calls {@link AbstractCicWizard#performDone()} and closes the wizard.
 * </p>
 * <p>
 * Closing the wizard ({@link #hardClose(boolean, boolean)}) disposes it, empties the view and
 * returns to the wizard's return perspective, or the default one. The view then waits, hidden,
 * until it is shown again and {@link #getWizard()} hands it the next wizard.
 * </p>
 */
public abstract class AbstractCicWizardView extends ViewPart implements IWizardContainer, IPageChangeProvider {

	/** {@link #getConfirmCancelStatus()}: the user is being asked whether to cancel. */
	public static final int CONFIRM_CANCEL_PENDING = -1;
	/** {@link #getConfirmCancelStatus()}: the user confirmed the cancellation. */
	public static final int CONFIRM_CANCEL_YES = 0;
	/** {@link #getConfirmCancelStatus()}: no cancellation was asked for, or it was declined. */
	public static final int CONFIRM_CANCEL_NONE = 1;

	private static final String PLUGIN_ID = "com.ibm.cic.common.ui"; //$NON-NLS-1$

	// widgets
	private Composite root;
	private Composite titleArea;
	private Label titleLabel;
	private Label titleImageLabel;
	private Label messageImageLabel;
	private Label messageLabel;
	private Composite pageContainer;
	private Composite progressArea;
	private Label jobNameLabel;
	private ProgressMonitorPart progressMonitorPart;
	private Button backButton;
	private Button nextButton;
	private Button finishButton;
	private Button cancelButton;

	private ImageDescriptor titleBarBackgroundImageDescriptor;
	private Image titleBarBackgroundImage;

	// wizards and pages
	/** The wizard handed out by getWizard, hosted until the view is closed. */
	private AbstractCicWizard hostedWizard;
	/** The wizard the current page belongs to. */
	private IWizard currentWizard;
	/** Every wizard whose pages this view has shown, to be disposed when the view closes. */
	private final List<IWizard> createdWizards = new ArrayList<IWizard>();
	/** The wizards entered through the pages, in the order they were entered. */
	private final List<IWizard> nestedWizards = new ArrayList<IWizard>();
	private IWizardPage currentPage;
	private boolean movingToPreviousPage;
	/** The page whose validatePage failed, and whose error message the view therefore set. */
	private AbstractCicWizardPage failedValidationPage;

	/** Set while the completion page is shown. */
	private boolean completionPageShown;
	/** The wizard that supplied the completion page. */
	private AbstractCicWizard completionWizard;

	// the job
	private volatile boolean jobRunning;
	private boolean jobCancelable;
	private String jobName;
	private UiProgressMonitor jobMonitor;
	private volatile int confirmCancelStatus = CONFIRM_CANCEL_NONE;
	/** Whether the wizard allows the Cancel button; see {@link #cancelButtonStateChanged}. */
	private boolean cancelAllowed = true;

	private final ListenerList pageChangedListeners = new ListenerList();
	private IPartListener2 partListener;

	/**
	 * @return the wizard to host, or null when there is none
	 */
	protected abstract AbstractCicWizard getWizard();

	/**
	 * @return the toolkit the view's and the wizards' controls are made with
	 */
	protected FormToolkit getToolkit() {
		return CicCommonUiPlugin.getDefault().getFormToolkit();
	}

	public void createPartControl(Composite parent) {
		FormToolkit toolkit = getToolkit();
		root = new Composite(parent, SWT.NONE);
		GridLayout rootLayout = new GridLayout();
		rootLayout.marginWidth = 0;
		rootLayout.marginHeight = 0;
		rootLayout.verticalSpacing = 0;
		root.setLayout(rootLayout);

		createTitleArea(root);
		new Label(root, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		pageContainer = toolkit.createComposite(root);
		pageContainer.setLayout(new PageLayout());
		pageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The workbench disposes the view with a page shown (File > Exit): the page is hidden first, so
		// the focus leaves it and is not passed around its details pane while that pane is released.
		root.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				pageContainer.setVisible(false);
			}
		});

		createProgressArea(root);
		new Label(root, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createButtonBar(root);

		partListener = new PartListener();
		getSite().getPage().addPartListener(partListener);

		loadWizard();
	}

	private void createTitleArea(Composite parent) {
		titleArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 6;
		titleArea.setLayout(layout);
		titleArea.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		titleLabel = new Label(titleArea, SWT.NONE);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		titleImageLabel = new Label(titleArea, SWT.NONE);
		titleImageLabel.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false, 1, 2));

		Composite messageArea = new Composite(titleArea, SWT.NONE);
		GridLayout messageLayout = new GridLayout(2, false);
		messageLayout.marginWidth = 0;
		messageLayout.marginHeight = 0;
		messageArea.setLayout(messageLayout);
		GridData messageAreaData = new GridData(SWT.FILL, SWT.FILL, true, true);
		messageAreaData.widthHint = 200;
		messageArea.setLayoutData(messageAreaData);

		messageImageLabel = new Label(messageArea, SWT.NONE);
		messageImageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		messageLabel = new Label(messageArea, SWT.WRAP);
		GridData messageData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		messageData.widthHint = 200;
		messageLabel.setLayoutData(messageData);

		applyTitleBarBackground();
	}

	private void createProgressArea(Composite parent) {
		progressArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		progressArea.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.END, true, false);
		data.exclude = true;
		progressArea.setLayoutData(data);
		progressArea.setVisible(false);

		jobNameLabel = new Label(progressArea, SWT.NONE);
		jobNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout partLayout = new GridLayout();
		partLayout.marginWidth = 0;
		partLayout.marginHeight = 0;
		progressMonitorPart = new ProgressMonitorPart(progressArea, partLayout, false);
		progressMonitorPart.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	private void createButtonBar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 10;
		layout.marginHeight = 8;
		bar.setLayout(layout);
		bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		backButton = createButton(bar, IDialogConstants.BACK_LABEL);
		nextButton = createButton(bar, IDialogConstants.NEXT_LABEL);
		finishButton = createButton(bar, IDialogConstants.FINISH_LABEL);
		cancelButton = createButton(bar, IDialogConstants.CANCEL_LABEL);

		backButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				backPressed();
			}
		});
		nextButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				nextPressed();
			}
		});
		finishButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				finishPressed();
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cancelPressed();
			}
		});
		updateButtons();
	}

	private Button createButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		data.widthHint = buttonWidth(button);
		button.setLayoutData(data);
		return button;
	}

	/**
	 * @return the button's width: its text's width, but at least the dialogs' button width
	 */
	private static int buttonWidth(Button button) {
		GC gc = new GC(button);
		FontMetrics metrics = gc.getFontMetrics();
		gc.dispose();
		int minimum = Dialog.convertHorizontalDLUsToPixels(metrics, IDialogConstants.BUTTON_WIDTH);
		return Math.max(minimum, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}

	/**
	 * Hosts the wizard handed out by getWizard, unless one is hosted already.
	 */
	private void loadWizard() {
		if (hostedWizard != null || root == null || root.isDisposed()) {
			return;
		}
		AbstractCicWizard wizard = getWizard();
		if (wizard == null) {
			return;
		}
		hostedWizard = wizard;
		setCurrentWizard(wizard);
		// as a wizard dialog does, the hosted wizard's pages get their controls at once, hidden:
		// a page that is skipped on the way (e.g. the available updates with "update all") is
		// still asked for its next page and state
		wizard.createPageControls(pageContainer);
		IWizardPage[] pages = wizard.getPages();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i].getControl() != null) {
				pages[i].getControl().setVisible(false);
			}
		}
		IWizardPage start = wizard.getStartingPage();
		if (start instanceof SkippableWizardPage && ((SkippableWizardPage) start).shouldSkip()) {
			start = start.getNextPage();
		}
		if (start != null) {
			showPage(start);
		} else {
			update();
		}
	}

	/**
	 * Makes the given wizard the one the current page belongs to. A wizard met for the first time
	 * gets this view as its container, and its pages unless it already has some. Going back to a
	 * wizard met before forgets the wizards entered after it.
	 */
	private void setCurrentWizard(IWizard wizard) {
		currentWizard = wizard;
		wizard.setContainer(this);
		if (!createdWizards.contains(wizard)) {
			createdWizards.add(wizard);
			nestedWizards.add(wizard);
			if (wizard.getPageCount() == 0) {
				wizard.addPages();
			}
		} else {
			int index = nestedWizards.indexOf(wizard);
			if (index >= 0) {
				while (nestedWizards.size() > index + 1) {
					nestedWizards.remove(nestedWizards.size() - 1);
				}
			}
		}
		updateWindowTitle();
	}

	/**
	 * Forgets a wizard the pages no longer lead to. The caller has disposed it.
	 */
	public void removeCreatedWizard(IWizard wizard) {
		createdWizards.remove(wizard);
		nestedWizards.remove(wizard);
		if (currentWizard == wizard) {
			currentWizard = currentPage != null ? currentPage.getWizard() : hostedWizard;
		}
	}

	// ---------------------------------------------------------------- IWizardContainer

	public IWizardPage getCurrentPage() {
		return currentPage;
	}

	public Shell getShell() {
		return getSite().getShell();
	}

	public void showPage(final IWizardPage page) {
		if (page == null || page == currentPage || pageContainer == null || pageContainer.isDisposed()) {
			movingToPreviousPage = false;
			return;
		}
		if (!movingToPreviousPage) {
			page.setPreviousPage(currentPage);
		} else {
			movingToPreviousPage = false;
		}
		BusyIndicator.showWhile(pageContainer.getDisplay(), new Runnable() {
			public void run() {
				updateForPage(page);
			}
		});
	}

	private void updateForPage(IWizardPage page) {
		IWizard pageWizard = page.getWizard();
		if (pageWizard != null && pageWizard != currentWizard) {
			setCurrentWizard(pageWizard);
		}
		makeCurrent(page);
	}

	/**
	 * Creates the page's control if needed, and shows the page in place of the current one.
	 */
	private void makeCurrent(IWizardPage page) {
		if (page.getControl() == null) {
			page.createControl(pageContainer);
		}
		IWizardPage oldPage = currentPage;
		currentPage = page;
		page.setVisible(true);
		if (oldPage != null && oldPage != page && oldPage.getControl() != null && !oldPage.getControl().isDisposed()) {
			oldPage.setVisible(false);
		}
		pageContainer.layout(true, true);
		update();
		fireCurrentPageChanged();
	}

	public void updateButtons() {
		if (backButton == null || backButton.isDisposed()) {
			return;
		}
		if (completionPageShown) {
			setButtonShown(backButton, false);
			setButtonShown(nextButton, false);
			setButtonShown(cancelButton, false);
			setButtonShown(finishButton, true);
			String label = completionWizard != null ? completionWizard.getCompletionPageFinishLabel() : null;
			setButtonLabel(finishButton, label != null ? label : IDialogConstants.FINISH_LABEL);
			finishButton.setEnabled(!jobRunning);
			return;
		}
		setButtonShown(backButton, true);
		setButtonShown(nextButton, true);
		setButtonShown(cancelButton, true);
		setButtonShown(finishButton, true);
		String finishLabel = hostedWizard != null ? hostedWizard.getFinishLabel() : null;
		setButtonLabel(finishButton, finishLabel != null ? finishLabel : IDialogConstants.FINISH_LABEL);

		boolean idle = !jobRunning && currentPage != null;
		boolean canBack = false;
		boolean canNext = false;
		boolean canFinish = false;
		if (idle) {
			if (currentPage instanceof SkippableWizardPage) {
				canBack = ((SkippableWizardPage) currentPage).canFlipToPreviousPage();
			} else {
				canBack = currentPage.getPreviousPage() != null;
			}
			canNext = currentPage.canFlipToNextPage();
			canFinish = currentWizard != null && currentWizard.canFinish();
			if (currentPage instanceof CustomMessageWizardPage && ((CustomMessageWizardPage) currentPage).hasErrorState()) {
				// a page showing an error state cannot be left forward
				canNext = false;
				canFinish = false;
			}
		}
		backButton.setEnabled(canBack);
		nextButton.setEnabled(canNext);
		finishButton.setEnabled(canFinish);
		cancelButton.setEnabled(cancelAllowed && (!jobRunning || jobCancelable) && currentPage != null);
	}

	private void setButtonShown(Button button, boolean shown) {
		if (button.getVisible() != shown) {
			button.setVisible(shown);
			((GridData) button.getLayoutData()).exclude = !shown;
			button.getParent().layout(true);
			root.layout(true);
		}
	}

	private void setButtonLabel(Button button, String label) {
		if (!label.equals(button.getText())) {
			button.setText(label);
			GridData data = (GridData) button.getLayoutData();
			data.widthHint = buttonWidth(button);
			button.getParent().layout(true);
			root.layout(true);
		}
	}

	public void updateMessage() {
		if (messageLabel == null || messageLabel.isDisposed()) {
			return;
		}
		String text = null;
		Image image = null;
		if (currentPage != null) {
			text = currentPage.getErrorMessage();
			if (text != null) {
				image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
			} else {
				text = currentPage.getMessage();
				int type = currentPage instanceof IMessageProvider ? ((IMessageProvider) currentPage).getMessageType()
						: IMessageProvider.NONE;
				if (text == null) {
					text = currentPage.getDescription();
				} else if (type == IMessageProvider.ERROR) {
					image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
				} else if (type == IMessageProvider.WARNING) {
					image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
				} else if (type == IMessageProvider.INFORMATION) {
					image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
				}
			}
		}
		messageLabel.setText(text == null ? "" : text); //$NON-NLS-1$
		messageImageLabel.setImage(image);
		((GridData) messageImageLabel.getLayoutData()).exclude = image == null;
		messageImageLabel.setVisible(image != null);
		titleArea.layout(true, true);
		root.layout(true);
	}

	public void updateTitleBar() {
		if (titleLabel == null || titleLabel.isDisposed()) {
			return;
		}
		String title = currentPage != null ? currentPage.getTitle() : null;
		titleLabel.setText(title == null ? "" : title); //$NON-NLS-1$
		Image image = currentPage != null ? currentPage.getImage() : null;
		titleImageLabel.setImage(image);
		updateMessage();
	}

	public void updateWindowTitle() {
		if (currentWizard != null && currentWizard.getWindowTitle() != null) {
			setPartName(currentWizard.getWindowTitle());
		}
	}

	private void update() {
		updateWindowTitle();
		updateTitleBar();
		updateButtons();
	}

	/**
	 * Runs the wizard's job. The view shows the job's progress under the job name, keeps the user
	 * interface responsive, and disables navigation. The Cancel button (if the job is cancelable)
	 * asks the user and then cancels the job's progress monitor. When the job ends, the wizard's
	 * completion page is shown for the job's result; a job that throws a CoreException ends with
	 * that exception's status.
	 * 
	 * @param fork true to run the job in a separate thread, false to run it in the user-interface
	 *            thread before this method returns
	 * @param cancelable true if the user may cancel the job
	 * @param runnable the job
	 */
	public void run(boolean fork, boolean cancelable, final IRunnableWithProgress runnable) {
		if (jobRunning || root == null || root.isDisposed()) {
			return;
		}
		final Display display = root.getDisplay();
		jobRunning = true;
		jobCancelable = cancelable;
		confirmCancelStatus = CONFIRM_CANCEL_NONE;
		jobMonitor = new UiProgressMonitor(display);
		showProgressArea(true);
		updateButtons();

		if (fork) {
			final UiProgressMonitor monitor = jobMonitor;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					final IStatus status = execute(runnable, monitor);
					if (!display.isDisposed()) {
						display.asyncExec(new Runnable() {
							public void run() {
								jobDone(status);
							}
						});
					}
				}
			}, jobName != null ? jobName : getClass().getName());
			thread.setDaemon(true);
			thread.start();
		} else {
			final IStatus[] status = new IStatus[1];
			BusyIndicator.showWhile(display, new Runnable() {
				public void run() {
					status[0] = execute(runnable, jobMonitor);
				}
			});
			jobDone(status[0]);
		}
	}

	private static IStatus execute(IRunnableWithProgress runnable, IProgressMonitor monitor) {
		try {
			runnable.run(monitor);
			return Status.OK_STATUS;
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			if (target instanceof CoreException) {
				return ((CoreException) target).getStatus();
			}
			if (target instanceof OperationCanceledException) {
				return Status.CANCEL_STATUS;
			}
			return errorStatus(target != null ? target : e);
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		} catch (OperationCanceledException e) {
			return Status.CANCEL_STATUS;
		} catch (RuntimeException e) {
			return errorStatus(e);
		}
	}

	private static IStatus errorStatus(Throwable t) {
		String msg = t.getLocalizedMessage();
		return new Status(IStatus.ERROR, PLUGIN_ID, msg != null ? msg : t.toString(), t);
	}

	/**
	 * Ends the job in the user-interface thread and shows the completion page for its result.
	 */
	private void jobDone(IStatus status) {
		jobRunning = false;
		jobMonitor = null;
		if (root == null || root.isDisposed()) {
			return;
		}
		showProgressArea(false);
		if (hostedWizard == null) {
			// the view was closed while the job ran
			updateButtons();
			return;
		}
		showCompletionPage(status);
	}

	private void showProgressArea(boolean show) {
		if (progressArea == null || progressArea.isDisposed()) {
			return;
		}
		jobNameLabel.setText(jobName == null ? "" : jobName); //$NON-NLS-1$
		progressArea.setVisible(show);
		((GridData) progressArea.getLayoutData()).exclude = !show;
		root.layout(true, true);
	}

	/**
	 * Shows the completion page the wizard gives for the status, or closes the wizard when it
	 * gives none.
	 */
	private void showCompletionPage(IStatus status) {
		AbstractCicWizard wizard = currentWizard instanceof AbstractCicWizard ? (AbstractCicWizard) currentWizard : hostedWizard;
		IWizardPage page = wizard.getCompletionPage(status);
		if (page == null && wizard != hostedWizard) {
			wizard = hostedWizard;
			page = wizard.getCompletionPage(status);
		}
		if (page == null) {
			wizard.performDone();
			hardClose(false, false);
			return;
		}
		if (page.getWizard() == null) {
			page.setWizard(wizard);
		}
		completionWizard = wizard;
		completionPageShown = true;
		makeCurrent(page);
	}

	/**
	 * @param name the name the progress area shows for the next job
	 */
	public void setJobName(String name) {
		this.jobName = name;
		if (jobNameLabel != null && !jobNameLabel.isDisposed()) {
			jobNameLabel.setText(name == null ? "" : name); //$NON-NLS-1$
		}
	}

	/**
	 * @return true while a job started by run has not ended
	 */
	public boolean hasJobRunning() {
		return jobRunning;
	}

	/**
	 * @return true if the running job was asked to cancel
	 */
	public boolean isCanceled() {
		UiProgressMonitor monitor = jobMonitor;
		return monitor != null && monitor.isCanceled();
	}

	/**
	 * Asks the user whether to cancel the running job, and cancels it if the user agrees. While
	 * the question is open the confirmation status is {@link #CONFIRM_CANCEL_PENDING}; afterwards
	 * it is {@link #CONFIRM_CANCEL_YES} or {@link #CONFIRM_CANCEL_NONE}.
	 */
	public void confirmCancel() {
		if (!jobRunning || confirmCancelStatus == CONFIRM_CANCEL_PENDING) {
			return;
		}
		confirmCancelStatus = CONFIRM_CANCEL_PENDING;
		boolean yes = MessageDialog.openQuestion(getShell(), Messages.AbstractCicWizardView_confirmCancelTitle,
				Messages.AbstractCicWizardView_confirmCancelMessage);
		UiProgressMonitor monitor = jobMonitor;
		if (yes) {
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			confirmCancelStatus = CONFIRM_CANCEL_YES;
		} else {
			confirmCancelStatus = CONFIRM_CANCEL_NONE;
		}
		// Posts one event, so a caller waiting on the event loop for the answer wakes up.
		if (root != null && !root.isDisposed()) {
			root.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// nothing: only wakes the event loop
				}
			});
		}
	}

	/**
	 * @return {@link #CONFIRM_CANCEL_PENDING}, {@link #CONFIRM_CANCEL_YES} or
	 *         {@link #CONFIRM_CANCEL_NONE}
	 */
	public int getConfirmCancelStatus() {
		return confirmCancelStatus;
	}

	/**
	 * Forgets the answer of the last cancel confirmation.
	 */
	public void restoreConfirmCancelStatus() {
		confirmCancelStatus = CONFIRM_CANCEL_NONE;
	}

	/**
	 * Runs the event loop until the running job has ended.
	 */
	protected void waitForJobDone() {
		Display display = Display.getCurrent();
		while (jobRunning) {
			if (display != null) {
				if (display.isDisposed()) {
					return;
				}
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} else {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Enables or disables the Cancel button on behalf of the wizard. May be called from any thread.
	 * 
	 * @return the state before the change
	 */
	public Boolean cancelButtonStateChanged(final CancelButtonStateEvent event) {
		final Boolean[] previous = new Boolean[1];
		Runnable change = new Runnable() {
			public void run() {
				previous[0] = Boolean.valueOf(cancelAllowed);
				cancelAllowed = event.isCancelEnabled();
				updateButtons();
			}
		};
		Display display = root != null && !root.isDisposed() ? root.getDisplay() : null;
		if (display == null || display.getThread() == Thread.currentThread()) {
			change.run();
		} else {
			display.syncExec(change);
		}
		return previous[0];
	}

	// ---------------------------------------------------------------- buttons

	private void backPressed() {
		if (currentPage == null) {
			return;
		}
		IWizardPage page = currentPage.getPreviousPage();
		if (!isPageToShow(page)) {
			return;
		}
		if (currentPage instanceof AbstractCicWizardPage) {
			((AbstractCicWizardPage) currentPage).previousPage();
		}
		movingToPreviousPage = true;
		showPage(page);
	}

	/**
	 * Moves to the current page's next page, as the Next button does. An AbstractCicWizardPage
	 * is validated first; if it refuses, the view stays on it and shows why.
	 */
	public void nextPressed() {
		if (currentPage == null || !validateCurrentPage()) {
			return;
		}
		IWizardPage page = currentPage.getNextPage();
		if (isPageToShow(page)) {
			showPage(page);
		}
	}

	/**
	 * Judges the page the Back or Next button leads to. When it is the current page itself, the
	 * page moved between its own panels (or refused to be left): the view then only updates its
	 * title and buttons and tells the listeners.
	 * 
	 * @return true when the view is to show the page: it is neither null nor the current page
	 */
	private boolean isPageToShow(IWizardPage page) {
		if (page == null) {
			return false;
		}
		if (page == currentPage) {
			update();
			fireCurrentPageChanged();
			return false;
		}
		return true;
	}

	/**
	 * Validates the current AbstractCicWizardPage before Next or Finish leaves it; a valid page
	 * then keeps its input ({@link AbstractCicWizardPage#nextPage()}).
	 */
	private boolean validateCurrentPage() {
		if (failedValidationPage != null) {
			failedValidationPage.setErrorMessage(null);
			failedValidationPage = null;
		}
		if (currentPage instanceof AbstractCicWizardPage) {
			AbstractCicWizardPage page = (AbstractCicWizardPage) currentPage;
			try {
				page.validatePage();
			} catch (AbstractCicWizardPage.ValidationFailed e) {
				failedValidationPage = page;
				page.setErrorMessage(e.getMessage());
				updateMessage();
				return false;
			}
			page.nextPage();
		}
		return true;
	}

	private void finishPressed() {
		if (completionPageShown) {
			donePressed();
			return;
		}
		if (currentWizard == null || !validateCurrentPage()) {
			return;
		}
		if (currentPage instanceof SkippableWizardPage && ((SkippableWizardPage) currentPage).hasInternalNavigation()
				&& currentPage.getNextPage() == currentPage && !currentWizard.canFinish()) {
			// the page checked its inner panel as Next does, and the panel refused
			update();
			return;
		}
		boolean finished = currentWizard.performFinish();
		if (jobRunning || completionPageShown) {
			// the wizard went on with a job; its end shows (or has shown) the completion page
			return;
		}
		if (finished && hostedWizard != null) {
			showCompletionPage(Status.OK_STATUS);
		} else {
			updateButtons();
		}
	}

	private void donePressed() {
		if (jobRunning) {
			return;
		}
		boolean done = completionWizard == null || completionWizard.performDone();
		if (done && hostedWizard != null && hostedWizard != completionWizard) {
			done = hostedWizard.performDone();
		}
		if (done) {
			hardClose(false, false);
		}
	}

	private void cancelPressed() {
		if (jobRunning) {
			if (jobCancelable && cancelAllowed) {
				confirmCancel();
			}
			return;
		}
		if (completionPageShown) {
			donePressed();
			return;
		}
		if (currentWizard == null || currentWizard.performCancel()) {
			hardClose(true, false);
		}
	}

	// ---------------------------------------------------------------- closing

	/**
	 * Closes the wizard because the workbench window is closing: a running job is cancelled and
	 * awaited, the wizard is cancelled (or, on its completion page, done), and the view is closed.
	 * 
	 * @return true if the view was closed
	 */
	public boolean close() {
		if (jobRunning) {
			UiProgressMonitor monitor = jobMonitor;
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			waitForJobDone();
		}
		if (completionPageShown) {
			if (completionWizard != null) {
				completionWizard.performDone();
			}
		} else if (currentWizard != null) {
			currentWizard.performCancel();
		}
		return hardClose(!completionPageShown, true);
	}

	/**
	 * Cleans up before the wizard is closed: a running job is cancelled (if cancel is true) and
	 * awaited, then every wizard the view hosted is disposed.
	 * 
	 * @param cancel true if the wizard is closed by a cancellation
	 */
	protected void preCloseCleanup(boolean cancel) {
		if (jobRunning) {
			UiProgressMonitor monitor = jobMonitor;
			if (cancel && monitor != null) {
				monitor.setCanceled(true);
			}
			waitForJobDone();
		}
		disposeWizards();
	}

	private void disposeWizards() {
		List<IWizard> wizards = new ArrayList<IWizard>(createdWizards);
		if (hostedWizard != null && !wizards.contains(hostedWizard)) {
			wizards.add(hostedWizard);
		}
		createdWizards.clear();
		nestedWizards.clear();
		for (IWizard wizard : wizards) {
			wizard.dispose();
			wizard.setContainer(null);
		}
	}

	/**
	 * Closes the hosted wizard: cleans up, empties the view and, unless the workbench is closing,
	 * returns to the wizard's return perspective (or the default perspective).
	 * 
	 * @param cancel true if the wizard is closed by a cancellation
	 * @param closeFromWorkbench true if the workbench window is closing
	 * @return true if the wizard was closed
	 */
	protected boolean hardClose(boolean cancel, boolean closeFromWorkbench) {
		String returnId = hostedWizard != null ? hostedWizard.getFinishReturnViewId() : null;
		preCloseCleanup(cancel);
		resetContents();
		if (!closeFromWorkbench) {
			returnToPerspective(returnId);
		}
		return true;
	}

	private void resetContents() {
		hostedWizard = null;
		currentWizard = null;
		currentPage = null;
		completionWizard = null;
		completionPageShown = false;
		failedValidationPage = null;
		movingToPreviousPage = false;
		cancelAllowed = true;
		jobName = null;
		confirmCancelStatus = CONFIRM_CANCEL_NONE;
		if (pageContainer != null && !pageContainer.isDisposed()) {
			for (Control child : pageContainer.getChildren()) {
				child.dispose();
			}
			update();
		}
	}

	private void returnToPerspective(String perspectiveId) {
		if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isClosing()) {
			return;
		}
		IWorkbenchPage page = getSite().getPage();
		IPerspectiveRegistry registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor descriptor = perspectiveId != null ? registry.findPerspectiveWithId(perspectiveId) : null;
		if (descriptor == null && registry.getDefaultPerspective() != null) {
			descriptor = registry.findPerspectiveWithId(registry.getDefaultPerspective());
		}
		if (descriptor != null && page != null && !descriptor.equals(page.getPerspective())) {
			page.setPerspective(descriptor);
		}
	}

	// ---------------------------------------------------------------- page changes

	/**
	 * Tells the page-changed listeners that the current page changed, and applies the current
	 * page's help reference to the view.
	 */
	public void fireCurrentPageChanged() {
		updateHelp();
		final PageChangedEvent event = new PageChangedEvent(this, currentPage);
		for (Object listener : pageChangedListeners.getListeners()) {
			final IPageChangedListener l = (IPageChangedListener) listener;
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.pageChanged(event);
				}
			});
		}
	}

	private void updateHelp() {
		if (!(currentPage instanceof SkippableWizardPage) || root == null || root.isDisposed()
				|| !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		String helpRef = ((SkippableWizardPage) currentPage).getHelpRef();
		if (helpRef != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(root, helpRef);
		}
	}

	public Object getSelectedPage() {
		return currentPage;
	}

	public void addPageChangedListener(IPageChangedListener listener) {
		pageChangedListeners.add(listener);
	}

	public void removePageChangedListener(IPageChangedListener listener) {
		pageChangedListeners.remove(listener);
	}

	// ---------------------------------------------------------------- title bar

	/**
	 * @param descriptor the image drawn behind the title area, or null for none
	 */
	protected void setTitleBarBackgroundImageDescriptor(ImageDescriptor descriptor) {
		this.titleBarBackgroundImageDescriptor = descriptor;
		applyTitleBarBackground();
	}

	private void applyTitleBarBackground() {
		if (titleArea == null || titleArea.isDisposed()) {
			return;
		}
		Image old = titleBarBackgroundImage;
		titleBarBackgroundImage = titleBarBackgroundImageDescriptor != null ? titleBarBackgroundImageDescriptor.createImage(false) : null;
		if (titleBarBackgroundImage != null) {
			titleArea.setBackgroundImage(titleBarBackgroundImage);
			titleArea.setBackgroundMode(SWT.INHERIT_FORCE);
		} else {
			titleArea.setBackgroundImage(null);
			titleArea.setBackground(titleArea.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			titleArea.setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
		if (old != null) {
			old.dispose();
		}
	}

	// ---------------------------------------------------------------- view

	public void setFocus() {
		loadWizard();
		if (currentPage != null && currentPage.getControl() != null && !currentPage.getControl().isDisposed()) {
			currentPage.getControl().setFocus();
		} else if (root != null && !root.isDisposed()) {
			root.setFocus();
		}
	}

	public void dispose() {
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
			partListener = null;
		}
		UiProgressMonitor monitor = jobMonitor;
		if (monitor != null) {
			monitor.setCanceled(true);
		}
		disposeWizards();
		hostedWizard = null;
		currentWizard = null;
		currentPage = null;
		if (titleBarBackgroundImage != null) {
			titleBarBackgroundImage.dispose();
			titleBarBackgroundImage = null;
		}
		super.dispose();
	}

	/**
	 * Loads the next wizard when the view is shown again after a wizard was closed.
	 */
	private class PartListener implements IPartListener2 {
		public void partVisible(IWorkbenchPartReference partRef) {
			if (partRef.getPart(false) == AbstractCicWizardView.this && hostedWizard == null && root != null
					&& !root.isDisposed()) {
				root.getDisplay().asyncExec(new Runnable() {
					public void run() {
						loadWizard();
					}
				});
			}
		}

		public void partActivated(IWorkbenchPartReference partRef) {
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		public void partClosed(IWorkbenchPartReference partRef) {
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		public void partOpened(IWorkbenchPartReference partRef) {
		}

		public void partHidden(IWorkbenchPartReference partRef) {
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
		}
	}

	/**
	 * Lays every page control over the whole container; only the current page is visible.
	 */
	private static class PageLayout extends Layout {
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
				return new Point(wHint, hHint);
			}
			Point result = new Point(0, 0);
			for (Control child : composite.getChildren()) {
				if (!child.getVisible()) {
					continue;
				}
				Point size = child.computeSize(wHint, hHint, flushCache);
				result.x = Math.max(result.x, size.x);
				result.y = Math.max(result.y, size.y);
			}
			if (wHint != SWT.DEFAULT) {
				result.x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				result.y = hHint;
			}
			return result;
		}

		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			for (Control child : composite.getChildren()) {
				child.setBounds(area);
			}
		}
	}

	/**
	 * The job's progress monitor. It may be used from any thread: the progress display is updated
	 * in the user-interface thread, and cancellation is a flag.
	 */
	private class UiProgressMonitor implements IProgressMonitor {
		private final Display display;
		private volatile boolean canceled;

		UiProgressMonitor(Display display) {
			this.display = display;
		}

		private void forward(final Runnable update) {
			Runnable guarded = new Runnable() {
				public void run() {
					if (progressMonitorPart != null && !progressMonitorPart.isDisposed()) {
						update.run();
					}
				}
			};
			if (display.isDisposed()) {
				return;
			}
			if (display.getThread() == Thread.currentThread()) {
				guarded.run();
			} else {
				display.asyncExec(guarded);
			}
		}

		public void beginTask(final String name, final int totalWork) {
			forward(new Runnable() {
				public void run() {
					progressMonitorPart.beginTask(name == null ? "" : name, totalWork); //$NON-NLS-1$
				}
			});
		}

		public void done() {
			forward(new Runnable() {
				public void run() {
					progressMonitorPart.done();
				}
			});
		}

		public void internalWorked(final double work) {
			forward(new Runnable() {
				public void run() {
					progressMonitorPart.internalWorked(work);
				}
			});
		}

		public boolean isCanceled() {
			return canceled;
		}

		public void setCanceled(boolean value) {
			canceled = value;
		}

		public void setTaskName(final String name) {
			forward(new Runnable() {
				public void run() {
					progressMonitorPart.setTaskName(name == null ? "" : name); //$NON-NLS-1$
				}
			});
		}

		public void subTask(final String name) {
			forward(new Runnable() {
				public void run() {
					progressMonitorPart.subTask(name == null ? "" : name); //$NON-NLS-1$
				}
			});
		}

		public void worked(int work) {
			internalWorked(work);
		}
	}
}
