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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4: the update of an installed package to the newer version a repository holds. */
class PrimaryUpdateWizardTest {

	@TempDir
	Path data;

	@Test
	void theNewerVersionBecomesASelectedUpdateJobThatReplacesTheInstalledVersion() throws Exception {
		UpdateTestSupport.useDataLocation(data);
		Agent agent = Agent.getInstance();
		Agent.SetRestoreExternalAgentGroup group = new Agent.SetRestoreExternalAgentGroup(agent,
				UpdateTestSupport.exampleGroup(true));
		try {
			IOffering installed = UpdateTestSupport.offering(agent.getRepositoryGroup(), UpdateTestSupport.EDITOR, "1.0.0");
			Profile profile = UpdateTestSupport.install(installed, data.resolve("editor"), "core", "samples");

			// as UpdateProfileSelectionPage does in "update all" mode
			Map recommended = agent.getRecommendedUpdates(profile, Statuses.ST.createMultiStatus(), null);
			IOffering update = (IOffering) recommended.get(installed.getIdentity());
			org.eclipse.swt.widgets.Display.getDefault(); // the wizard's images need one
			AbstractJob job = new PrimaryUpdateWizard("Update", "Update", null).createJob(installed, profile, update);
			job.setSelected(true);
			job.setFeatures(Arrays.asList(agent.getDefaultFeatures((UpdateOfferingJob) job)));

			assertEquals("1.1.0", update.getVersion().toString());
			assertTrue(job.isUpdate());
			assertEquals(installed, ((UpdateOfferingJob) job).getUpdatedOffering());
			assertEquals("core,samples", com.ibm.cic.common.core.utils.Util.toFeatureIdString(job.getFeatures()));

			assertTrue(agent.install(new AgentJob[] { job }, null).isOK());
			assertEquals("Example Editor 1.1", Files.readString(data.resolve("editor/bin/editor.txt")).trim());
			assertTrue(Files.readString(data.resolve("editor/samples/hello.txt")).contains("1.1"));
			assertFalse(Files.exists(data.resolve("editor/docs")));
			assertEquals("1.1.0", agent.getInstalledOfferings(profile)[0].getVersion().toString());
			assertTrue(agent.getRecommendedUpdates(profile, Statuses.ST.createMultiStatus(), null).isEmpty());
		} finally {
			group.restorePreviousAgentGroup();
		}
	}
}
