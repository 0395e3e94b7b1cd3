/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * A progress monitor that forwards every call to another one; a null monitor becomes a
 * {@link NullProgressMonitor}, so the result can always be handed on.
 */
public class WebUiSafeProgressMonitor extends ProgressMonitorWrapper {

	public WebUiSafeProgressMonitor(IProgressMonitor monitor) {
		super(monitor == null ? new NullProgressMonitor() : monitor);
	}
}
