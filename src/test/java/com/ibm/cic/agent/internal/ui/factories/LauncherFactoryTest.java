/*
 * Finds the launchers contributed for offerings read from factories/repository.xml, through the
 * registry ExtensionFixture sets up. One test runs a launcher and waits for the file its command
 * writes. Another sorts launchers by their before/after relations. The last checks that a phases
 * element without a flow does not hide a launcher.
 */
package com.ibm.cic.agent.internal.ui.factories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launchers an offering's plug-in binds to it, as the completion pages offer and run them. */
class LauncherFactoryTest {

	@TempDir
	Path installLocation;

	@BeforeAll
	static void registry() throws Exception {
		ExtensionFixture.install();
	}

	@Test
	void theBoundLauncherRunsItsCommandWithTheInstallLocationSubstituted() throws Exception {
		IOffering contributed = (IOffering) ExtensionFixture.fromTestRepository("com.example.contributed");
		LauncherFactory.Launcher[] launchers = LauncherFactory.getInstance().findLaunchersFor(contributed);
		assertEquals(1, launchers.length);
		LauncherFactory.Launcher launcher = launchers[0];
		assertEquals("Write a file", launcher.getLabel());

		// The command's install-location placeholder is filled from the profile, so the command is
		// checked only after setProfile.
		launcher.setProfile(new Profile("Example", "product", installLocation.toString()));
		assertTrue(launcher.getCommand().contains(installLocation.resolve("launched.txt").toString()), launcher.getCommand());
		// An OK result from launch does not mean the command has finished, so the file is polled
		// below.
		assertTrue(launcher.launch().isOK());

		Path written = installLocation.resolve("launched.txt");
		// This waits at most 100 × 100 ms = 10 s for the file to exist and be non-empty; without
		// the size check it could be read while still empty.
		for (int i = 0; i < 100 && !(Files.exists(written) && Files.size(written) > 0); i++) {
			Thread.sleep(100);
		}
		assertEquals("launched", Files.readString(written).trim());
	}

	@Test
	void launchersFollowTheLaunchersTheyComeAfterAndPrecedeThoseTheyComeBefore() throws Exception {
		IOffering offering = (IOffering) ExtensionFixture.fromTestRepository("com.example.ordered");
		// a comes after b, c comes before b; found in id order a, b, c
		List<?> ordered = LauncherFactory.Launcher.reorder(Arrays.asList(LauncherFactory.getInstance().findLaunchersFor(offering)));
		List<String> ids = new ArrayList<String>();
		for (Object launcher : ordered) {
			ids.add(((LauncherFactory.Launcher) launcher).getLauncherId());
		}
		assertEquals(Arrays.asList("order.c", "order.b", "order.a"), ids);
	}

	@Test
	void aPhasesChildWithoutFlowLeavesTheLauncherFoundAndItsUpdatePhaseShown() throws Exception {
		IOffering offering = (IOffering) ExtensionFixture.fromTestRepository("com.example.phased");
		// the launcher has a <phases/> without flow before its <phases flow="UPDATE"/>
		LauncherFactory.Launcher[] launchers = LauncherFactory.getInstance().findLaunchersFor(offering);
		assertEquals(1, launchers.length);
		assertEquals("phased.update", launchers[0].getLauncherId());
		// The update flow of the second phases element still takes effect despite the empty first
		// one.
		assertTrue(launchers[0].getShowLauncherUpdateMode());
	}
}
