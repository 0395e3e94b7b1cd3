/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Passes work and cancellation to the wrapped monitor, but shows every task name as a subtask, so
 * that the task name of the monitor above stays visible.
 */
public class SubtaskOnlyProgressMonitor extends ProgressMonitorWrapper {

	public SubtaskOnlyProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void beginTask(String name, int totalWork) {
		super.beginTask("", totalWork); //$NON-NLS-1$
		if (name != null && name.length() > 0) {
			super.subTask(name);
		}
	}

	@Override
	public void setTaskName(String name) {
		super.subTask(name);
	}
}
