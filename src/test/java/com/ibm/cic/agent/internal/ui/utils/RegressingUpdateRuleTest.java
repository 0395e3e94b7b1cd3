/*
 * Installs package groups from the regressing test repository into a temp agent data dir and asks
 * AgentRegressingUpdateWarningUtil whether chosen update jobs regress. Group A gets 1.0.0 and then
 * fix 1.0.5, and group B gets 2.0.0. Every offering or fix is found by its version string among
 * all offerings and fixes of the repository. The all list is filled before any lookup, so find
 * works only after that step.
 */
package com.ibm.cic.agent.internal.ui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.AgentRegressingUpdateWarningUtil;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositorySearch;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The regressing-update rule, as AgentUIRegressingUpdateWarningUtil applies it to the jobs of one
 * package group (with the uninstall jobs of the fixes the updates take away): an update warns when
 * it goes below the installed version, or below an installed fix it removes.
 */
class RegressingUpdateRuleTest {

	@TempDir
	Path data;

	/**
	 * This holds the repository's offerings and then its fixes, and find searches it in that
	 * order.
	 */
	private final List<IOfferingOrFix> all = new ArrayList<IOfferingOrFix>();

	@Test
	void updatesBelowTheInstalledVersionOrBelowARemovedFixWarn() throws Exception {
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.resolve("agent").toString());
		RepositoryGroup group = new RepositoryGroup("test");
		assertTrue(group.addExistingRepository(new File(getClass().getResource("regressing/repository.xml").toURI()).getParent(), null).isOK());
		all.addAll(RepositorySearch.getAllOfferings(group, null));
		all.addAll(RepositorySearch.getAllFixes(group, null));
		// Versions are installed in order, each as its own install job, so fix 1.0.5 goes onto
		// 1.0.0.
		Profile withFix = install("A", "1.0.0", "1.0.5");
		Profile newest = install("B", "2.0.0");

		assertEquals(1, warnings(job(withFix, "1.0.2")).length); // takes away fix 1.0.5
		assertEquals(0, warnings(job(withFix, "2.0.0")).length); // takes it away too, but is newer
		// B's 2.0.0 going down to 1.0.2 warns once, and the message starts by naming the group.
		IStatus[] older = warnings(job(newest, "1.0.2"));
		assertEquals(1, older.length);
		assertTrue(older[0].getMessage().startsWith("Package group B:"), older[0].getMessage());
	}

	private IStatus[] warnings(AgentJob job) {
		// Uninstall jobs for the fixes an update takes away are added first, because the rule also
		// compares against removed fixes, as in A's 1.0.2 against fix 1.0.5.
		AgentJob[] jobs = AgentUtil.addUninstallFixJobs(new AgentJob[] { job }, false);
		IStatus status = AgentRegressingUpdateWarningUtil.checkRegressingUpdateWarning(Agent.getInstance(), jobs, true, false);
		for (IStatus child : status.getChildren()) {
			// Every child must be a warning; the test compares the number of children.
			assertEquals(IStatus.WARNING, child.getSeverity());
		}
		return status.getChildren();
	}

	private AgentJob job(Profile profile, String version) {
		return new AgentJob(AgentJobType.UPDATE_JOB, find(version), profile);
	}

	private Profile install(String name, String... versions) {
		Profile profile = new Profile(name, Profile.KIND_PRODUCT, data.resolve(name).toString());
		profile.setShadow(true);
		for (String version : versions) {
			AgentJob job = new AgentJob(AgentJobType.INSTALL_JOB, find(version), profile);
			assertTrue(Agent.getInstance().install(new AgentJob[] { job }, null).isOK());
		}
		// This returns the profile as the agent now holds it after the installs, not the local
		// object built above.
		return Agent.getInstance().getProfile(name);
	}

	/**
	 * The first entry whose version string matches is returned; a missing version fails the test
	 * with that version as the message.
	 */
	private IOfferingOrFix find(String version) {
		for (IOfferingOrFix x : all) {
			if (x.getVersion().toString().equals(version))
				return x;
		}
		throw new AssertionError(version);
	}
}
