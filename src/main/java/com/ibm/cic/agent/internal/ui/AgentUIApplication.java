/*
 * Reads the command line into CmdLine.CL before any window opens, and a bad command line ends the
 * run with an error dialog. Otherwise it runs the workbench until it closes and maps the
 * workbench's return code, together with AgentRelaunch, to EXIT_RESTART or EXIT_OK. The display
 * from DisplayKeeper is disposed on every path out of start. stop closes a running workbench from
 * its own display thread.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the agent UI: reads the command line into CmdLine.CL, runs the workbench with the agent
 * advisor on the display of DisplayKeeper, and turns the workbench's return code into exit or
 * restart.
 */
public class AgentUIApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Display display = DisplayKeeper.INSTANCE.getDisplay();
		try {
			try {
				// An IllegalArgumentException here shows its message and returns EXIT_OK without
				// creating the workbench.
				CmdLine.CL.loadCommandLineData(args);
			} catch (IllegalArgumentException e) {
				MessageDialog.openError(null, Messages.AgentUIWorkbenchWindowAdvisor_windowTitle,
						NLS.bind(Messages.AgentUIApplication_IncorrectCommandLine, e.getMessage()));
				return EXIT_OK;
			}
			// Blocks until the workbench closes.
			int returnCode = PlatformUI.createAndRunWorkbench(display, new AgentUIWorkbenchAdvisor());
			// Restarts when the workbench asked for it, or when AgentRelaunch wants a relaunch
			// even though the workbench closed normally.
			if (returnCode == PlatformUI.RETURN_RESTART || AgentRelaunch.getInstance().needsRelaunch())
				return EXIT_RESTART;
			return EXIT_OK;
		} finally {
			// Runs on every return, including the early exit after a bad command line.
			display.dispose();
		}
	}

	public void stop() {
		// There is nothing to close when the workbench never started or has already stopped.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the display's thread and waits for it to finish.
		display.syncExec(new Runnable() {
			public void run() {
				// The display can be disposed by the time the runnable runs.
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
}
