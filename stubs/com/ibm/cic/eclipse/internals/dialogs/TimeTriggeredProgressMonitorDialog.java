/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.eclipse.internals.dialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A progress dialog that shows itself only when the operation is still running after a delay,
 * so that short operations run without a dialog flashing up.
 */
public class TimeTriggeredProgressMonitorDialog extends ProgressMonitorDialog {

	private final int delay;

	private boolean running;

	/**
	 * @param parent the parent shell, or null
	 * @param delay the time in milliseconds after which the dialog shows
	 */
	public TimeTriggeredProgressMonitorDialog(Shell parent, int delay) {
		super(parent);
		this.delay = delay;
		setOpenOnRun(false);
	}

	/**
	 * Runs the operation; the dialog opens when it is still running after the delay.
	 */
	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		final Display display = getParentShell() != null && !getParentShell().isDisposed()
				? getParentShell().getDisplay() : Display.getCurrent();
		running = true;
		if (display != null) {
			display.timerExec(Math.max(delay, 0), new Runnable() {
				public void run() {
					if (running && getShell() != null && !getShell().isDisposed()) {
						open();
					}
				}
			});
		}
		try {
			super.run(fork, cancelable, runnable);
		} finally {
			running = false;
		}
	}
}
