/*
 * Runs AgentUI.processArguments on command lines loaded into the shared CmdLine.CL and checks the
 * agent, the access-rights mode and the data directory afterwards. It also checks that a value
 * before any option is rejected. Both tests change process-wide state, so the after-each step
 * loads an empty command line and turns skipInstall off again.
 */
package com.ibm.cic.agent.internal.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start path: the command line read by AgentUI.processArguments before the agent starts. */
class AgentUIStartTest {

	@TempDir
	Path data;

	@AfterEach
	void reset() {
		CmdLine.CL.loadCommandLineData(new String[0]);
		Agent.getInstance().setSkipInstall(false);
	}

	@Test
	void switchesReachTheAgentAndTheDataLocationIsMade() {
		File location = data.resolve("agent").toFile();
		// The data location is set before processArguments and points into the temp dir, because
		// the test expects that directory to exist once arguments are processed.
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, location.getPath());
		CmdLine.CL.loadCommandLineData(new String[] { "-skipInstall", data.toString(), "-accessRights", "nonAdmin" });

		new AgentUI().processArguments();

		assertTrue(Agent.getInstance().isSkipInstall());
		assertTrue(CicCommonSettings.getAccessRightsMode().isNonAdminMode());
		assertTrue(location.isDirectory());
		assertEquals(0, com.ibm.cic.agent.core.internal.headless.AgentInput.getInstance().getMode());
	}

	@Test
	void aValueBeforeAnyOptionIsAnIncorrectCommandLine() {
		CmdLine.CL.loadCommandLineData(new String[] { "-validate" });
		// The rejected load must leave the earlier -validate command line in place, so the two
		// assertions below see nothing of the bad arguments applied.
		assertThrows(IllegalArgumentException.class, () -> CmdLine.CL.loadCommandLineData(new String[] { "stray", "-record", "r.xml" }));
		assertTrue(CmdLine.CL.containsCommand("-validate"));
		assertFalse(CmdLine.CL.containsCommand("-record"));
	}
}
