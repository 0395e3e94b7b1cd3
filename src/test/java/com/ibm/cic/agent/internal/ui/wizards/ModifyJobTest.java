/*
 * Tests the modify path for an editor installed with the core and samples features and then
 * reselected as core and docs. determineFeaturesToAddRemove compares the selection with the
 * installed features and fills an added list and a removed list. Those ids then travel in one
 * install-type ModifyJob and one uninstall-type ModifyJob, which the agent runs in turn. The file
 * checks confirm that docs was laid down, samples was removed and core was kept.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A modify splits the selection into features to add and to remove, which the agent then lays down or takes away. */
class ModifyJobTest {

	@TempDir
	Path data;

	@Test
	void installedCoreSamplesSelectedCoreDocsAddsDocsAndRemovesSamples() {
		UpdateTestSupport.useDataLocation(data);
		Agent agent = Agent.getInstance();
		IOffering offering = UpdateTestSupport.offering(UpdateTestSupport.exampleGroup(false), UpdateTestSupport.EDITOR, "1.0.0");
		Profile profile = UpdateTestSupport.install(offering, data.resolve("editor"), "core", "samples");
		IOffering installed = agent.getInstalledOfferings(profile)[0];

		ModifyJob job = new ModifyJob(profile, installed);
		job.setFeatures(UpdateTestSupport.features(installed, "core", "docs"));
		// These raw lists are filled by determineFeaturesToAddRemove; core is both installed and
		// selected, so it lands in neither list.
		List added = new ArrayList();
		List removed = new ArrayList();
		job.determineFeaturesToAddRemove(agent, added, removed);
		assertEquals("docs", Util.toFeatureIdString(added));
		assertEquals("samples", Util.toFeatureIdString(removed));

		// the split jobs, as ModifyWizard.performTask runs them
		ModifyJob add = new ModifyJob(profile, installed, AgentJob.AgentJobType.INSTALL_JOB);
		// Feature ids travel as the comma-separated string that toFeatureIdString builds, here
		// just "docs".
		add.setFeatureIds(Util.toFeatureIdString(added));
		ModifyJob remove = new ModifyJob(profile, installed, AgentJob.AgentJobType.UNINSTALL_JOB);
		remove.setFeatureIds(Util.toFeatureIdString(removed));
		assertTrue(agent.install(new AgentJob[] { add }, null).isOK());
		assertTrue(agent.uninstall(new AgentJob[] { remove }, false, null).isOK());

		assertTrue(Files.isRegularFile(data.resolve("editor/docs/guide.txt")));
		assertFalse(Files.exists(data.resolve("editor/samples")));
		// The installed set becomes core plus docs: core was never touched, docs came from the add
		// job and samples left with the remove job.
		assertEquals("core,docs", Util.toFeatureIdString(new ArrayList(agent.getInstalledFeatures(profile, installed))));
	}
}
