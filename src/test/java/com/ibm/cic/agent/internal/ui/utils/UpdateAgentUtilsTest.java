/*
 * Runs the agent's self-update against a repository group of the updates repository, installed as
 * the agent's external group, with the data location and user.home inside a temporary folder.
 * getAgentUpdateOffering finds the newer agent and adds a warning for the question, and the job
 * from createAgentUpdateOfferingJob is then prepared and applied. Afterwards nothing newer is
 * offered and preparing the same job fails.
 */
package com.ibm.cic.agent.internal.ui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.sharedUI.SharedUpdateAgentUtils;
import com.ibm.cic.agent.internal.ui.wizards.UpdateOfferingJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's update of itself, the engine steps UpdateAgentUtils.updateAgent runs once the
 * user said Yes (the question dialog reads the agent preferences, which need the running platform).
 */
class UpdateAgentUtilsTest {

	@TempDir
	Path data;

	@Test
	void aNewerAgentInARepositoryIsOfferedOnceAndRecordedInTheDataLocation() {
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.resolve("agent").toString());
		// setProperty returns the old value, kept in home so the finally block can put it back.
		String home = System.setProperty("user.home", data.toString()); // the agent package group goes there
		// The property can redirect the test; only the parent is used, to reach the sibling
		// repository-updates folder.
		File repository = new File(System.getProperty("example.repository", "examples/repository"));
		RepositoryGroup group = new RepositoryGroup("test");
		assertTrue(group.addExistingRepository(new File(repository.getParentFile(), "repository-updates").getPath(), null).isOK());
		Agent agent = Agent.getInstance();
		// The group stays the agent's until restorePreviousAgentGroup runs in the finally block.
		Agent.SetRestoreExternalAgentGroup set = new Agent.SetRestoreExternalAgentGroup(agent, group);
		try {
			CicMultiStatus question = Statuses.ST.createMultiStatus();
			IOffering offering = SharedUpdateAgentUtils.getAgentUpdateOffering(null, question);
			assertEquals("1.1.0", offering.getVersion().toString());
			assertTrue(question.matches(IStatus.WARNING)); // what the Yes/No dialog shows

			UpdateOfferingJob job = agent.createAgentUpdateOfferingJob(offering);
			assertTrue(agent.prepareAgentUpdate(job, null).isOK());
			assertTrue(agent.updateAgent(job, null).isOK());

			assertEquals("1.1.0", agent.getAgentOffering().getVersion().toString());
			assertTrue(agent.getAgentProfile().isAgentProfile());
			// With 1.1.0 installed the same group holds nothing newer, so null is returned.
			assertNull(SharedUpdateAgentUtils.getAgentUpdateOffering(null, Statuses.ST.createMultiStatus()));
			assertTrue(agent.prepareAgentUpdate(job, null).matches(IStatus.ERROR)); // no longer newer
		} finally {
			set.restorePreviousAgentGroup();
			System.setProperty("user.home", home);
		}
	}
}
