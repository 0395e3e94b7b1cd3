/*
 * Starts an agent in a temp data dir through LicenseTestSupport and checks
 * AgentUIUtils.containUseIMManageLicenseOffering as packages come and go. It is false with nothing
 * installed and still false after the editor. It turns true once the studio is installed and false
 * again after the studio is uninstalled.
 */
package com.ibm.cic.agent.internal.ui.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.internal.ui.wizards.LicenseTestSupport;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Manage Licenses (menu item and start-page link) shows only while an installed package asks for it. */
class ManageLicensesRuleTest {

	@TempDir
	Path data;

	@Test
	void shownOnlyWhileAPackageMarkedForLicenceManagementIsInstalled() {
		LicenseTestSupport.start(data);
		assertFalse(AgentUIUtils.containUseIMManageLicenseOffering());
		assertTrue(LicenseTestSupport.install("com.example.editor", data.resolve("editor")).isOK());
		assertFalse(AgentUIUtils.containUseIMManageLicenseOffering());

		assertTrue(LicenseTestSupport.install("com.example.studio", data.resolve("studio")).isOK());
		assertTrue(AgentUIUtils.containUseIMManageLicenseOffering());

		Agent agent = Agent.getInstance();
		// The uninstall job needs the installed offering and the profile it went into, both looked
		// up from the agent.
		assertTrue(agent.uninstall(new AgentJob[] { new AgentJob(AgentJob.AgentJobType.UNINSTALL_JOB,
				LicenseTestSupport.installed("com.example.studio"), agent.getProfile("Example Studio")) }, false, null).isOK());
		assertFalse(AgentUIUtils.containUseIMManageLicenseOffering());
	}
}
