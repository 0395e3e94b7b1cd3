/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The input of this run: the response file named by "-input <file>" on the command line (format in
 * README.md, "Response files"), and the mode it puts the program in (0 interactive, 1 wizard).
 */
package com.ibm.cic.agent.core.internal.headless;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.response.Messages;
import com.ibm.cic.agent.core.internal.response.Response;
import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.common.core.model.IOffering;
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

	/**
	 * Loads the input file the last run left (AgentInstall.getPostAgentInstallInput), once, else the
	 * one named on the command line. Without one the run is interactive; a
	 * response file puts it in wizard mode (1) with the file's wizard. A file that cannot be read
	 * leaves the run interactive, with the reason as the wizard status (the start reports it).
	 */
	public synchronized void loadInput(IProgressMonitor monitor) {
		try {
			input = null;
			mode = 0;
			wizardSubMode = -1;
			wizardJobs = new AbstractJob[0];
			wizardStatus = null;
			File kept = AgentInstall.getInstance().getPostAgentInstallInput();
			String file = kept.isFile() ? kept.getPath() : CmdLine.CL.getParam1StrVal(SWITCH_INPUT);
			if (file == null) {
				return;
			}
			File inputFile = new File(file).getAbsoluteFile();
			if (!inputFile.isFile()) {
				wizardStatus = new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.Input_noInputFile, file));
				return;
			}
			try {
				Response response = Response.read(inputFile);
				kept.delete();
				input = new ResponseInput(response);
				mode = 1;
				wizardSubMode = response.getWizardSubMode();
			} catch (CoreException e) {
				wizardStatus = e.getStatus();
			}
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

	/**
	 * Builds the jobs of the wizard the input asks for, from the packages it names (see InputJobs);
	 * without input there are none. The wizard status is OK, or ERROR with what could not be found.
	 */
	public synchronized void setWizardJobs(UserFeedbackProvider provider) {
		if (input == null) {
			wizardJobs = new AbstractJob[0];
			if (wizardStatus != null && wizardStatus.isOK()) {
				wizardStatus = null;
			}
			return;
		}
		InputJobs built = new InputJobs(input.getResponse(), Agent.getInstance()).build();
		wizardJobs = built.getJobs();
		wizardStatus = built.getStatus();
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

	/**
	 * Gives the package groups the data the input names for them (matched by id), so that the
	 * configuration panels start from it; without input there is none.
	 */
	public synchronized void checkUserDataInProfile(List profiles) {
		if (input == null || profiles == null) {
			return;
		}
		for (Object o : profiles) {
			Profile profile = (Profile) o;
			Response.ProfileEntry entry = input.getResponse().getProfile(profile.getProfileId());
			if (entry == null) {
				continue;
			}
			for (Map.Entry<String, String> data : entry.getData().entrySet()) {
				profile.setData(data.getKey(), data.getValue());
			}
		}
	}

	/**
	 * The features (comma-separated ids) the input names for the offering in the package group, or
	 * null when it names none.
	 */
	public synchronized String getFeatures(IOffering offering, Profile profile) {
		if (input == null) {
			return null;
		}
		for (Response.PackageEntry entry : input.getResponse().getPackages()) {
			if (!entry.isFix() && entry.getId().equals(offering.getIdentity().getId())
					&& (entry.getVersion() == null || Version.parseVersion(entry.getVersion()).equals(offering.getVersion()))
					&& (entry.getProfile() == null || profile != null && entry.getProfile().equals(profile.getProfileId()))) {
				return entry.getFeatures();
			}
		}
		return null;
	}

	/** Whether custom panels show their validation results; they do unless input fills them silently. */
	public synchronized boolean showValidationResult() {
		return true;
	}
}
