/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The input of this run: the input (response) file named by "-input <file>" on the command line, and
 * the mode it puts the program in (0 interactive, 1 wizard). Without an input file the program is
 * interactive and has no wizard jobs; reading an input file is not done yet.
 */
package com.ibm.cic.agent.core.internal.headless;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;

public class AgentInput {

	/** The command-line switch that names the input file. */
	public static final String SWITCH_INPUT = "-input"; //$NON-NLS-1$

	private static final AgentInput INSTANCE = new AgentInput();

	private IInput input;
	private int mode;
	private int wizardSubMode = -1;
	private String quickStartMessage;
	private AbstractJob[] wizardJobs = new AbstractJob[0];
	private IStatus wizardStatus;
	private boolean needConfigureFloatingLicense;
	private boolean needConfigureLUMLicense;

	private AgentInput() {
	}

	public static AgentInput getInstance() {
		return INSTANCE;
	}

	/** Loads the input file named on the command line; without one, the run is interactive. */
	public synchronized void loadInput(IProgressMonitor monitor) {
		try {
			String file = CmdLine.CL.getParam1StrVal(SWITCH_INPUT);
			if (file == null) {
				input = null;
				mode = 0;
				return;
			}
			throw new UnsupportedOperationException("AgentInput.loadInput"); //$NON-NLS-1$
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/** Opens the given URL, for input that comes from a link rather than a file. */
	public InputStream getInputStream(URL url, IProgressMonitor monitor) throws IOException {
		try {
			return url.openStream();
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/** The input file of this run, or null when there is none. */
	public synchronized IInput getInput() {
		return input;
	}

	/** 0: interactive; 1: a wizard driven by the input. */
	public synchronized int getMode() {
		return mode;
	}

	public synchronized void setMode(int mode) {
		this.mode = mode;
	}

	/** Which wizard the input asks for in mode 1 (0 install ... 8); -1 when there is none. */
	public synchronized int getWizardSubMode() {
		return wizardSubMode;
	}

	/** The message the input asks the start screen to show, or null. */
	public synchronized String getQuickStartMessage() {
		return quickStartMessage;
	}

	/** Builds the jobs of the wizard the input asks for; without input there are none. */
	public synchronized void setWizardJobs(UserFeedbackProvider provider) {
		if (input == null) {
			wizardJobs = new AbstractJob[0];
			wizardStatus = null;
			return;
		}
		throw new UnsupportedOperationException("AgentInput.setWizardJobs"); //$NON-NLS-1$
	}

	public synchronized AbstractJob[] getWizardJobs() {
		return wizardJobs;
	}

	/** What building the wizard jobs reported, or null when nothing was built. */
	public synchronized IStatus getWizardStatus() {
		return wizardStatus;
	}

	public synchronized boolean isNeedConfigureFloatingLicense() {
		return needConfigureFloatingLicense;
	}

	public synchronized boolean isNeedConfigureLUMLicense() {
		return needConfigureLUMLicense;
	}

	/** Checks the user data the input gives for the profiles; without input there is none. */
	public synchronized void checkUserDataInProfile(List profiles) {
		if (input == null) {
			return;
		}
		throw new UnsupportedOperationException("AgentInput.checkUserDataInProfile"); //$NON-NLS-1$
	}

	/** Whether custom panels show their validation results; they do unless input fills them silently. */
	public synchronized boolean showValidationResult() {
		return true;
	}
}
