package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The shared services of the common user-interface code: the active shell, one form toolkit,
 * one image cache, and running long operations under a progress dialog that only shows up when
 * the operation lasts. The program is a single bundle, so this is a plain singleton and not a
 * bundle activator.
 */
public final class CicCommonUiPlugin {

	/** Used when no workbench is running to say how long an operation may take unseen. */
	private static final int DEFAULT_LONG_OPERATION_DELAY = 800;

	private static final CicCommonUiPlugin INSTANCE = new CicCommonUiPlugin();

	private FormToolkit formToolkit;
	private CommonUILabelProvider labelProvider;

	/** The progress dialog of the innermost running operation, or null. */
	private TimeTriggeredProgressDialog currentDialog;

	private CicCommonUiPlugin() {
	}

	public static CicCommonUiPlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * @return the shell of the active workbench window, else of the first workbench window,
	 *         else the display's active shell; null when there is none. May be called from any
	 *         thread.
	 */
	public static Shell getActiveWorkbenchShell() {
		final Display display = DisplayKeeper.INSTANCE.getDisplay();
		if (Display.getCurrent() != null) {
			return findActiveShell(display);
		}
		final Shell[] result = new Shell[1];
		display.syncExec(new Runnable() {
			public void run() {
				result[0] = findActiveShell(display);
			}
		});
		return result[0];
	}

	private static Shell findActiveShell(Display display) {
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window == null && workbench.getWorkbenchWindowCount() > 0) {
				window = workbench.getWorkbenchWindows()[0];
			}
			if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
				return window.getShell();
			}
		}
		return display.getActiveShell();
	}

	/**
	 * Dialogs opened while an operation runs must sit on top of its progress dialog, or they
	 * would be hidden behind it and unreachable.
	 * 
	 * @return the shell of the showing progress dialog, else the active workbench shell. May be
	 *         called from any thread.
	 */
	public Shell getTimeTriggeredProgressDlgShell() {
		final Display display = DisplayKeeper.INSTANCE.getDisplay();
		if (Display.getCurrent() != null) {
			return findProgressShell(display);
		}
		final Shell[] result = new Shell[1];
		display.syncExec(new Runnable() {
			public void run() {
				result[0] = findProgressShell(display);
			}
		});
		return result[0];
	}

	private Shell findProgressShell(Display display) {
		TimeTriggeredProgressDialog dialog = currentDialog;
		if (dialog != null) {
			Shell shell = dialog.getShell();
			if (shell != null && !shell.isDisposed() && shell.isVisible()) {
				return shell;
			}
		}
		return findActiveShell(display);
	}

	/**
	 * @return the form toolkit shared by the pages and views; it is disposed with the display.
	 *         Must be called on the user-interface thread.
	 */
	public synchronized FormToolkit getFormToolkit() {
		if (formToolkit == null) {
			final Display display = DisplayKeeper.INSTANCE.getDisplay();
			final FormToolkit toolkit = new FormToolkit(display);
			formToolkit = toolkit;
			display.disposeExec(new Runnable() {
				public void run() {
					toolkit.dispose();
					synchronized (CicCommonUiPlugin.this) {
						if (formToolkit == toolkit) {
							formToolkit = null;
						}
					}
				}
			});
		}
		return formToolkit;
	}

	/**
	 * @return the shared image cache; its images are disposed with the display
	 */
	public synchronized CommonUILabelProvider getLabelProvider() {
		if (labelProvider == null) {
			final CommonUILabelProvider provider = new CommonUILabelProvider();
			labelProvider = provider;
			final Display display = DisplayKeeper.INSTANCE.getDisplay();
			Runnable disposer = new Runnable() {
				public void run() {
					display.disposeExec(new Runnable() {
						public void run() {
							provider.dispose();
							synchronized (CicCommonUiPlugin.this) {
								if (labelProvider == provider) {
									labelProvider = null;
								}
							}
						}
					});
				}
			};
			if (Display.getCurrent() == display) {
				disposer.run();
			} else {
				display.asyncExec(disposer);
			}
		}
		return labelProvider;
	}

	/**
	 * @return how many milliseconds an operation may run before its progress dialog shows
	 */
	public int getLongOperationDelay() {
		if (PlatformUI.isWorkbenchRunning()) {
			return PlatformUI.getWorkbench().getProgressService().getLongOperationTime();
		}
		return DEFAULT_LONG_OPERATION_DELAY;
	}

	/**
	 * Same as runWithSocketMonitor(cancelable, runnable, getLongOperationDelay()).
	 */
	public void runWithSocketMonitor(boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		runWithSocketMonitor(cancelable, runnable, getLongOperationDelay());
	}

	/**
	 * Runs the operation on a worker thread while the user-interface thread keeps dispatching
	 * events; a progress dialog shows up once the operation has lasted the given delay. Dialogs
	 * the operation opens in the meantime find their parent through
	 * getTimeTriggeredProgressDlgShell(). Called from a thread other than the user-interface
	 * thread, the operation simply runs on that thread without a dialog.
	 * 
	 * @param cancelable whether the dialog offers a Cancel button that cancels the monitor
	 * @param runnable the operation
	 * @param delay milliseconds before the dialog shows
	 */
	public void runWithSocketMonitor(boolean cancelable, IRunnableWithProgress runnable, int delay)
			throws InvocationTargetException, InterruptedException {
		Display display = Display.getCurrent();
		if (display == null) {
			IProgressMonitor monitor = new NullProgressMonitor();
			try {
				runnable.run(monitor);
			} catch (RuntimeException e) {
				throw new InvocationTargetException(e);
			}
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			return;
		}
		TimeTriggeredProgressDialog previous = currentDialog;
		TimeTriggeredProgressDialog dialog = new TimeTriggeredProgressDialog(findProgressShell(display), delay);
		currentDialog = dialog;
		try {
			dialog.run(true, cancelable, runnable);
		} finally {
			currentDialog = previous;
		}
	}

	/**
	 * A progress dialog that is created hidden and only opens when the operation is still
	 * running after the delay.
	 */
	private static final class TimeTriggeredProgressDialog extends ProgressMonitorDialog {

		private static boolean otherModalShellOpen(Display display, Shell progressShell) {
			for (Shell shell : display.getShells()) {
				if (shell != progressShell && !shell.isDisposed() && shell.isVisible()
						&& (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL | SWT.PRIMARY_MODAL)) != 0) {
					return true;
				}
			}
			return false;
		}

		private final int delay;
		private boolean running;

		TimeTriggeredProgressDialog(Shell parent, int delay) {
			super(parent);
			this.delay = Math.max(0, delay);
			setOpenOnRun(false);
		}

		@Override
		public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
				throws InvocationTargetException, InterruptedException {
			running = true;
			final Display display = Display.getCurrent();
			display.timerExec(delay, new Runnable() {
				public void run() {
					Shell shell = getShell();
					if (running && shell != null && !shell.isDisposed()) {
						// a dialog the operation opened (e.g. a question) must stay usable: the
						// modal progress dialog would block it, so it opens once that is closed
						if (otherModalShellOpen(display, shell)) {
							display.timerExec(delay, this);
						} else {
							open();
						}
					}
				}
			});
			try {
				super.run(fork, cancelable, runnable);
			} finally {
				running = false;
			}
		}
	}
}
