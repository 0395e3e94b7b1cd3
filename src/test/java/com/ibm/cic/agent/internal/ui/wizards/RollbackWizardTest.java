/*
 * Tests rolling the editor back from 1.1 to 1.0. Setup installs 1.0 with core and samples, then
 * runs an update job to 1.1, so the profile's history holds two versions. The agent's repository
 * group is swapped for one that includes the updates and is restored after each test. The tests
 * build a rollback job the way RollbackAction builds the wizard, show that the wizard's input
 * decides which job starts selected, roll back with the saved files deleted, and show that an IFix
 * for 1.0 passes the dependency check only alongside the rollback. lastActivity walks the history
 * store to read the most recent recorded activity.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IProfileInfo;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.actions.RollbackAction;
import com.ibm.cic.agent.internal.ui.utils.AgentUIDependenciesCheckUtils;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.RepositorySearch;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rolling an updated package back to the version its history holds. */
class RollbackWizardTest {

	@TempDir
	Path data;

	private Agent agent;
	private Agent.SetRestoreExternalAgentGroup group;
	private Profile profile;
	private IOffering v10;

	/** The editor installed at 1.0 and updated to 1.1: two versions in the group's history. */
	@BeforeEach
	void installAndUpdate() {
		UpdateTestSupport.useDataLocation(data);
		agent = Agent.getInstance();
		group = new Agent.SetRestoreExternalAgentGroup(agent, UpdateTestSupport.exampleGroup(true));
		v10 = UpdateTestSupport.offering(agent.getRepositoryGroup(), UpdateTestSupport.EDITOR, "1.0.0");
		profile = UpdateTestSupport.install(v10, data.resolve("editor"), "core", "samples");
		IOffering v11 = UpdateTestSupport.offering(agent.getRepositoryGroup(), UpdateTestSupport.EDITOR, "1.1.0");
		// The update goes through the agent directly; it creates the second history entry that the
		// rollback tests need.
		assertTrue(agent.install(new AgentJob[] { new AgentJob(AgentJob.AgentJobType.UPDATE_JOB, v11, profile) }, null).isOK());
	}

	@AfterEach
	void restoreGroup() {
		group.restorePreviousAgentGroup();
	}

	@Test
	void theEarlierVersionIsOfferedAndItsRollbackJobPutsItBack() throws Exception {
		// as AvailableRollbackSection builds its choices
		IOffering installed = agent.getInstalledOfferings(profile)[0];
		// Given an identity, getInstalledOfferings returns every version in the profile's history;
		// index 0 is 1.0.0, as the assertions check.
		IOffering[] versions = agent.getInstalledOfferings(profile, installed.getIdentity());
		assertEquals(2, versions.length);
		IOffering earlier = versions[0];
		assertEquals("1.0.0", earlier.getVersion().toString());
		assertTrue(agent.isRollbackAllowed(profile, earlier));
		org.eclipse.swt.widgets.Display.getDefault(); // the wizard's images need one
		new AgentUI(); // and its bundle
		// the wizard as RollbackAction builds it, with no input
		PrimaryRollbackWizard wizard = (PrimaryRollbackWizard) new RollbackAction() {
			AbstractAgentUIWizard wizard() {
				return getWizard(null);
			}
		}.wizard();
		RollbackJob job = (RollbackJob) wizard.createJob(profile, earlier);
		// With no input, a newly created rollback job starts unselected.
		assertFalse(job.isSelected());
		// The job is told which installed version it rolls back from before it is selected and
		// checked.
		job.setRollbackFromOffering(installed);
		job.setSelected(true);

		// checkInstall runs first, as the wizard would run it, before the real install.
		assertTrue(agent.checkInstall(new AgentJob[] { job }, null).isOK());
		assertTrue(agent.install(new AgentJob[] { job }, null).isOK());
		assertEquals("Example Editor 1.0", Files.readString(data.resolve("editor/bin/editor.txt")).trim());
		assertEquals("1.0.0", agent.getInstalledOfferings(profile)[0].getVersion().toString());
		IActivity last = lastActivity();
		assertEquals(IActivity.ROLLBACK, last.getActivityType());
		// The history records the run as a rollback whose offering is at version 1.0.0.
		assertEquals("1.0.0", last.getAllOfferingArray()[0].getOfferingVersion().toString());
	}

	@Test
	void theVersionAResponseFileNamesStartsSelected() {
		IOffering earlier = agent.getInstalledOfferings(profile, v10.getIdentity())[0];
		org.eclipse.swt.widgets.Display.getDefault(); // the wizard's images need one
		PrimaryRollbackWizard wizard = new PrimaryRollbackWizard("Roll Back", "Roll Back", null);
		// The wizard is given its selection page before its input is set.
		wizard.setPrimaryPages(new AbstractAgentUIPrimaryPage[] { new RollbackProfileSelectionPage("t", "d", wizard) });
		// an input run gives the wizard the input's jobs (setupWizardMode)
		wizard.setInput(new Object[] { new RollbackJob(profile, earlier) });

		// A job for the same profile and offering as an input job starts selected; the same
		// offering in a different, unregistered profile does not.
		assertTrue(wizard.createJob(profile, earlier).isSelected());
		assertFalse(wizard.createJob(new Profile("other", Profile.KIND_PRODUCT, data.toString()), earlier).isSelected());
	}

	@Test
	void withNothingKeptTheVersionComesFromItsRepositoryAndAFreshInstallHasNoneToOffer() throws Exception {
		// Deleting the agent's saved folder leaves no stored copy of 1.0, so the rollback has to
		// fetch it from the repository, which is still in the group.
		deleteTree(new File(data.resolve("agent").toFile(), "saved"));
		IOffering earlier = agent.getInstalledOfferings(profile, v10.getIdentity())[0];
		assertEquals("1.0.0", earlier.getVersion().toString());
		assertTrue(agent.isRollbackAllowed(profile, earlier));
		assertTrue(agent.install(new AgentJob[] { new RollbackJob(profile, earlier) }, null).isOK());
		assertEquals("Example Editor 1.0", Files.readString(data.resolve("editor/bin/editor.txt")).trim());

		Profile other = UpdateTestSupport.install(v10, data.resolve("other"), "core");
		// A fresh install at 1.0 in another group has only one version in its history, so there is
		// nothing earlier to offer.
		assertEquals(1, agent.getInstalledOfferings(other, v10.getIdentity()).length);
	}

	@Test
	void aFixForTheEarlierVersionNeedsTheRollbackInTheSameRun() throws Exception {
		// Takes the first IFix the group's repositories hold; the test relies on it being for
		// editor 1.0.
		IFix fix = RepositorySearch.getAllFixes(agent.getRepositoryGroup(), null).get(0);
		AgentJob fixJob = new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, fix, profile);
		IStatus alone = AgentUIDependenciesCheckUtils.checkDependenciesProfilePrepareUnprepareFinal(new AgentJob[] { fixJob }, null);
		// Alone, the IFix fails the dependency check because the profile holds 1.1.
		assertEquals(IStatus.ERROR, alone.getSeverity());
		RollbackJob rollback = new RollbackJob(profile, agent.getInstalledOfferings(profile, v10.getIdentity())[0]);
		// With the rollback placed ahead of it in the same array, the same IFix passes the check.
		assertTrue(AgentUIDependenciesCheckUtils.checkDependenciesProfilePrepareUnprepareFinal(
				new AgentJob[] { rollback, fixJob }, null).isOK());
	}

	/**
	 * Returns the last activity of the last profile info in iteration order, or null when no
	 * history exists.
	 */
	private IActivity lastActivity() {
		IActivity last = null;
		for (Iterator infos = agent.getHistoryStore().getAllProfileInfos(); infos.hasNext();) {
			IProfileInfo info = (IProfileInfo) infos.next();
			for (Iterator activities = info.getHistory().getActivities(); activities.hasNext();) {
				last = (IActivity) activities.next();
			}
		}
		return last;
	}

	/**
	 * Recursive delete: listFiles returns null for a plain file or a missing path, which stops the
	 * recursion, and the result of delete is ignored.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
