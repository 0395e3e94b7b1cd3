/*
 * Tests uninstalling the editor installed with core and samples; the agent's repository group is
 * swapped for the example group before each test and restored after it. The first test passes a
 * selected UninstallJob through the wizard's setInput and getSelectedJobs, sorts the result, then
 * checks and runs the uninstall. It confirms that the package files are gone, the user's own file
 * remains and the emptied profile is removed. The second installs a minimal offering with the
 * agent's id into the self profile and shows that its uninstall is refused while the editor is
 * installed and allowed once the editor is gone.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ModelReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** Uninstalling the packages selected on the installed-packages page. */
class UninstallWizardTest {

	@TempDir
	Path data;

	private Agent agent;
	private Agent.SetRestoreExternalAgentGroup group;
	private Profile profile;

	@BeforeEach
	void installEditor() {
		UpdateTestSupport.useDataLocation(data);
		agent = Agent.getInstance();
		group = new Agent.SetRestoreExternalAgentGroup(agent, UpdateTestSupport.exampleGroup(false));
		profile = UpdateTestSupport.install(UpdateTestSupport.offering(agent.getRepositoryGroup(), UpdateTestSupport.EDITOR,
				"1.0.0"), data.resolve("editor"), "core", "samples");
	}

	@AfterEach
	void restoreGroup() {
		group.restorePreviousAgentGroup();
	}

	@Test
	void theSelectedPackageIsRemovedWithItsFilesAndTheEmptiedGroup() throws Exception {
		// No feature installed this file, so the uninstall must leave it in place.
		Files.writeString(data.resolve("editor/notes.txt"), "the user's own file");
		org.eclipse.swt.widgets.Display.getDefault(); // the wizard's images need one
		new AgentUI(); // and the running UI
		UninstallWizard wizard = new UninstallWizard();
		// as InstalledOfferingsPage hands its checked jobs to the wizard
		UninstallJob job = new UninstallJob(profile, agent.getInstalledOfferings(profile)[0]);
		job.setSelected(true);
		wizard.setInput(new AbstractJob[] { job });
		// getSelectedJobs returns a raw List, which is copied into an array for the sort and the
		// agent calls.
		List selected = wizard.getSelectedJobs();
		AbstractJob[] jobs = (AbstractJob[]) selected.toArray(new AbstractJob[selected.size()]);
		// Sorts by profile name and version; with a single job the order stays the same.
		SortUtil.sortByProfileNameAndVersion(jobs, true);

		// checkUninstall runs before uninstall, the same order as in the second test.
		assertTrue(agent.checkUninstall(jobs, null).isOK());
		assertTrue(agent.uninstall(jobs, false, null).isOK());
		assertFalse(Files.exists(data.resolve("editor/bin/editor.txt")));
		assertFalse(Files.exists(data.resolve("editor/samples")));
		assertTrue(Files.exists(data.resolve("editor/notes.txt")));
		// With its only package gone, the package group itself is no longer known to the agent.
		assertNull(agent.getProfile(profile.getProfileId()));
	}

	@Test
	void theAgentItselfIsRefusedWhileAnotherPackageIsInstalled() throws Exception {
		// The offering model is parsed from inline XML: the agent's id, version 1.0.0, and one
		// required feature that copies agent.txt.
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(
				("<offering id='com.ibm.cic.agent' version='1.0.0' name='Agent'><feature id='agent' required='true'>"
						+ "<file path='agent.txt' source='agent.txt'/></feature></offering>").getBytes("UTF-8"))).getDocumentElement();
		// agent.txt must exist in the data folder, which is passed to ModelReader.read as the base
		// for the file's source path.
		Files.writeString(data.resolve("agent.txt"), "agent");
		IOffering agentOffering = (IOffering) ModelReader.read(element, data.toFile());
		Profile self = new Profile(Profile.AGENT_PROFILE_ID, Profile.KIND_SELF, data.resolve("self").toString());
		self.setShadow(true);
		assertTrue(agent.install(new AgentJob[] { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, agentOffering, self) }, null).isOK());
		// The profile is reloaded from the agent, so later jobs use the installed instance.
		self = agent.getProfile(Profile.AGENT_PROFILE_ID);
		// InstalledOfferingTreePackageNode.isValid: the agent's package is valid only while no
		// product is installed (the engine part of the UI cannot start outside the platform)
		AgentUI ui = new AgentUI();
		// One uninstall job for the agent offering is reused before and after the editor is
		// removed.
		AgentJob[] agentJob = { new UninstallJob(self, agentOffering) };

		assertTrue(agent.isAgentOffering(agentOffering));
		assertFalse(ui.isEclipseCacheChangeable());
		assertEquals(IStatus.ERROR, agent.checkUninstall(agentJob, null).getSeverity());
		assertEquals(IStatus.ERROR, agent.uninstall(agentJob, false, null).getSeverity());
		// The refused uninstall left the agent's file in place.
		assertTrue(Files.exists(data.resolve("self/agent.txt")));

		// with the other package gone, the page and the engine let it go
		assertTrue(agent.uninstall(new AgentJob[] { new UninstallJob(profile, agent.getInstalledOfferings(profile)[0]) }, false,
				null).isOK());
		// With no product left, isEclipseCacheChangeable switches from false to true, and
		// checkUninstall then accepts the agent job.
		assertTrue(ui.isEclipseCacheChangeable());
		assertTrue(agent.checkUninstall(agentJob, null).isOK());
	}
}
