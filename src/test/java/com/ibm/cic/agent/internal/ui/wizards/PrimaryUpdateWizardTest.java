/*
 * Tests updating the editor from 1.0 to the 1.1 held in the repository-updates folder. Setup
 * installs 1.0 with core and samples and puts a group with both repositories in place of the
 * agent's repository group. The after-each step puts the previous group back. The first test
 * follows the wizard: the recommended-updates map gives the newer offering, createJob wraps it in
 * an UpdateOfferingJob, and installing that job replaces the files. The second test makes the
 * update fail partway and checks that the replaced file and the installed version are restored.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.Statuses;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update of an installed package to the newer version a repository holds. */
class PrimaryUpdateWizardTest {

	@TempDir
	Path data;

	private Agent agent;
	private Agent.SetRestoreExternalAgentGroup group;
	private IOffering installed;
	private Profile profile;

	/** The editor 1.0 installed, with the repository of its update 1.1. */
	@BeforeEach
	void install() {
		UpdateTestSupport.useDataLocation(data);
		agent = Agent.getInstance();
		// The wrapper keeps the agent's previous group so restoreGroup can put it back; without
		// that, the group with updates would stay set on the shared agent.
		group = new Agent.SetRestoreExternalAgentGroup(agent, UpdateTestSupport.exampleGroup(true));
		// Looked up in the agent's current group, which now holds both 1.0.0 and 1.1.0.
		installed = UpdateTestSupport.offering(agent.getRepositoryGroup(), UpdateTestSupport.EDITOR, "1.0.0");
		profile = UpdateTestSupport.install(installed, data.resolve("editor"), "core", "samples");
	}

	@AfterEach
	void restoreGroup() {
		group.restorePreviousAgentGroup();
	}

	@Test
	void theNewerVersionBecomesASelectedUpdateJobThatReplacesTheInstalledVersion() throws Exception {
		// as UpdateProfileSelectionPage does in "update all" mode
		Map recommended = agent.getRecommendedUpdates(profile, Statuses.ST.createMultiStatus(), null);
		IOffering update = (IOffering) recommended.get(installed.getIdentity());
		org.eclipse.swt.widgets.Display.getDefault(); // the wizard's images need one
		AbstractJob job = new PrimaryUpdateWizard("Update", "Update", null).createJob(installed, profile, update);
		job.setSelected(true);
		// The agent's default features for this update job come out as core and samples, the two
		// installed ones, as the assertion below checks.
		job.setFeatures(Arrays.asList(agent.getDefaultFeatures((UpdateOfferingJob) job)));

		assertEquals("1.1.0", update.getVersion().toString());
		assertTrue(job.isUpdate());
		assertEquals(installed, ((UpdateOfferingJob) job).getUpdatedOffering());
		assertEquals("core,samples", com.ibm.cic.common.core.utils.Util.toFeatureIdString(job.getFeatures()));

		assertTrue(agent.install(new AgentJob[] { job }, null).isOK());
		assertEquals("Example Editor 1.1", Files.readString(data.resolve("editor/bin/editor.txt")).trim());
		assertTrue(Files.readString(data.resolve("editor/samples/hello.txt")).contains("1.1"));
		// docs was neither installed nor among the chosen features, so the update does not add it.
		assertFalse(Files.exists(data.resolve("editor/docs")));
		assertEquals("1.1.0", agent.getInstalledOfferings(profile)[0].getVersion().toString());
		// Once 1.1.0 is installed, no newer version remains, so the map is empty.
		assertTrue(agent.getRecommendedUpdates(profile, Statuses.ST.createMultiStatus(), null).isEmpty());
	}

	@Test
	void anUpdateThatFailsPutsBackTheFilesItHadAlreadyReplaced() throws Exception {
		// a non-empty folder where the update's second file goes, after it replaced bin/editor.txt
		Files.delete(data.resolve("editor/samples/hello.txt"));
		// A non-empty folder named hello.txt makes writing that file fail, and the failure comes
		// after bin/editor.txt has already been replaced.
		Files.createDirectories(data.resolve("editor/samples/hello.txt/kept"));
		IOffering update = UpdateTestSupport.offering(agent.getRepositoryGroup(), UpdateTestSupport.EDITOR, "1.1.0");
		// The job is built directly, without the wizard, from the 1.1.0 offering.
		AgentJob job = new UpdateOfferingJob(profile, update);
		job.setFeatures(UpdateTestSupport.features(update, "core", "samples"));

		assertEquals(IStatus.ERROR, agent.install(new AgentJob[] { job }, null).getSeverity());
		// The failed run put back the 1.0 contents it had already overwritten.
		assertEquals("Example Editor 1.0", Files.readString(data.resolve("editor/bin/editor.txt")).trim());
		assertEquals("1.0.0", agent.getInstalledOfferings(profile)[0].getVersion().toString());
	}
}
