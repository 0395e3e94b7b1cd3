/*
 * Tests the licence import path against a fresh agent data location for each test. The studio
 * package is installed, and a licence-kit jar is built from the example kit folder.
 * LicenseImportHelper turns the jar into a job against the wizard's licence repository group, and
 * performTask runs the jobs the wizard holds. The tests check the job's offering and target
 * profile, which packages a kit applies to, and that a second import of the same jar becomes an
 * update, so the licence profile still holds one kit.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.LicenseImportHelper;
import com.ibm.cic.agent.internal.ui.utils.ProfileOffering;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A licence-kit jar becomes an import job, and the import wizard installs it into the licence profile. */
class LicenseImportWizardTest {

	@TempDir
	Path data;

	@Test
	void aLicenceKitJarIsImportedIntoTheLicenceProfileAndMakesTheLicencePermanent() throws Exception {
		// start comes first so that every later install reads and writes its agent data under the
		// temporary folder.
		LicenseTestSupport.start(data);
		assertTrue(LicenseTestSupport.install("com.example.studio", data.resolve("studio")).isOK());
		IOffering studio = LicenseTestSupport.installed("com.example.studio");
		// The jar stores the kit folder's files under paths relative to that folder, which lets
		// the jar itself be opened as a repository.
		File jar = LicenseTestSupport.buildKit(LicenseTestSupport.exampleLicenseKitFolder(), data.resolve("studio-licence-kit.jar").toFile());
		// The wizard is bound to the installed studio offering within its "Example Studio" package
		// group, and the second constructor argument is null.
		LicenseImportWizard wizard = new LicenseImportWizard(new ProfileOfferingFeature(new ProfileOffering(
				Agent.getInstance().getProfile("Example Studio"), studio)), null);

		// On a first import the helper returns a plain install job, not an UpdateOfferingJob, as
		// the third test checks for its first round.
		InstallOfferingJob job = new LicenseImportHelper().getInstallJob(wizard.getLicenseRepositoryGroup(), jar);
		assertEquals("com.example.studio.licensekit", job.getOffering().getIdentity().getId());
		// Kit jobs target the licence profile, not the studio's own package group.
		assertTrue(job.getProfile().isLicenseProfile());
		assertTrue(LicenseUtils.isPekApplicableToOffering(job.getOffering(), studio));
		// Before the import the studio runs under a trial licence, which gives the Permanent check
		// at the end something to differ from.
		assertEquals("Trial", LicenseUtils.getRuntimeLicenseKinds(studio, LicenseUtils.RUNTIME_OFFERING_ONLY));

		// Adding the job only queues it on the wizard; nothing is installed until performTask runs
		// the queued jobs.
		wizard.getJobs().add(job);
		assertTrue(wizard.performTask(new NullProgressMonitor()).isOK());

		Profile licenses = Profile.getLicenseProfile(Agent.getInstance());
		// Exactly one offering sits in the licence profile, the kit at version 1.0.0.
		assertEquals("[com.example.studio.licensekit_1.0.0]", Arrays.toString(Agent.getInstance().getInstalledOfferings(licenses)));
		// The kit's key file lands under the licence profile's install location, in a folder named
		// after the studio's offering id.
		assertTrue(new File(licenses.getInstallLocation(), "com.example.studio/studio.key").isFile());
		// The studio's licence kind changes from Trial to Permanent without reinstalling the
		// studio.
		assertEquals("Permanent", LicenseUtils.getRuntimeLicenseKinds(studio, LicenseUtils.RUNTIME_OFFERING_ONLY));
	}

	@Test
	void aKitAppliesToTheOfferingItNamesAndNotToAnother() throws Exception {
		LicenseTestSupport.start(data);
		// The group without updates holds the studio and the editor, and the jar is added as a
		// further repository so the kit offering is found beside them.
		RepositoryGroup group = UpdateTestSupport.exampleGroup(false);
		File jar = LicenseTestSupport.buildKit(LicenseTestSupport.exampleLicenseKitFolder(), data.resolve("kit.jar").toFile());
		assertTrue(group.addExistingRepository(jar.getPath(), null).isOK());
		// the kits among the jobs, as the package list and the Features page gather them
		List<IOffering> kits = Arrays.asList(UpdateTestSupport.offering(group, "com.example.studio.licensekit", "1.0.0"));
		IOffering studio = UpdateTestSupport.offering(group, "com.example.studio", "1.0.0");
		IOffering editor = UpdateTestSupport.offering(group, UpdateTestSupport.EDITOR, "1.0.0");

		// The array form keeps only the kits that apply to the offering; here the single kit
		// applies to the studio.
		assertEquals(kits, Arrays.asList(AgentUtil.getApplicablePekOfferings(studio, kits)));
		// The per-feature form picks the kit for the studio's core feature.
		assertEquals(kits.get(0), AgentUtil.getApplicablePekOffering(studio, UpdateTestSupport.features(studio, "core").get(0), kits));
		// The editor is not named by the kit, so it gets an empty array and, in the per-feature
		// form, null.
		assertEquals(0, AgentUtil.getApplicablePekOfferings(editor, kits).length);
		assertNull(AgentUtil.getApplicablePekOffering(editor, UpdateTestSupport.features(editor, "core").get(0), kits));
	}

	@Test
	void importingAnInstalledKitAgainReplacesIt() throws Exception {
		LicenseTestSupport.start(data);
		assertTrue(LicenseTestSupport.install("com.example.studio", data.resolve("studio")).isOK());
		IOffering studio = LicenseTestSupport.installed("com.example.studio");
		File jar = LicenseTestSupport.buildKit(LicenseTestSupport.exampleLicenseKitFolder(), data.resolve("kit.jar").toFile());
		ProfileOfferingFeature pof = new ProfileOfferingFeature(new ProfileOffering(Agent.getInstance().getProfile("Example Studio"), studio));
		// Two rounds use the same jar and the same ProfileOfferingFeature, with a fresh wizard
		// each time; in round 0 the job must not be an UpdateOfferingJob.
		for (int i = 0; i < 2; i++) {
			LicenseImportWizard wizard = new LicenseImportWizard(pof, null);
			InstallOfferingJob job = new LicenseImportHelper().getInstallJob(wizard.getLicenseRepositoryGroup(), jar);
			// the second time the kit is in the licence profile: an update job, and the wizard uninstalls it first
			assertEquals(i == 1, job instanceof UpdateOfferingJob);
			wizard.getJobs().add(job);
			assertTrue(wizard.performTask(new NullProgressMonitor()).isOK());
		}
		// A count of one after both rounds shows that the second import replaced the kit instead
		// of adding a second copy.
		assertEquals(1, Agent.getInstance().getInstalledOfferings(Profile.getLicenseProfile(Agent.getInstance())).length);
	}
}
