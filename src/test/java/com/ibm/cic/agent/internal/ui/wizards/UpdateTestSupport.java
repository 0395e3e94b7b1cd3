package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositorySearch;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test data of the update and modify tests: a data location, the example repositories, an installed editor. */
final class UpdateTestSupport {

	static final String EDITOR = "com.example.editor";

	private UpdateTestSupport() {
	}

	/** Points the agent data location at the folder (each test has its own). */
	static void useDataLocation(Path data) {
		System.setProperty(CicCommonSettings.APP_DATA_LOCATION_PROPERTY, data.resolve("agent").toString());
	}

	/** A repository group of the example repository and, with updates, the folder repository-updates beside it. */
	static RepositoryGroup exampleGroup(boolean updates) {
		File repository = new File(System.getProperty("example.repository", "examples/repository"));
		RepositoryGroup group = new RepositoryGroup("test");
		assertTrue(group.addExistingRepository(repository.getPath(), null).isOK());
		if (updates) {
			assertTrue(group.addExistingRepository(new File(repository.getParentFile(), "repository-updates").getPath(), null).isOK());
		}
		return group;
	}

	static IOffering offering(IRepositoryGroup group, String id, String version) {
		for (IOffering offering : RepositorySearch.getAllOfferings(group, null)) {
			if (offering.getIdentity().getId().equals(id) && offering.getVersion().toString().equals(version)) {
				return offering;
			}
		}
		throw new AssertionError(id + " " + version);
	}

	/** Installs the offering with the named features into a new package group at the folder. */
	static Profile install(IOffering offering, Path location, String... featureIds) {
		Profile profile = new Profile("Group " + location.getFileName(), Profile.KIND_PRODUCT, location.toString());
		profile.setShadow(true);
		AgentJob job = new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, profile);
		job.setFeatures(features(offering, featureIds));
		assertTrue(Agent.getInstance().install(new AgentJob[] { job }, null).isOK());
		return Agent.getInstance().getProfile(profile.getProfileId());
	}

	static List<IFeature> features(IOffering offering, String... ids) {
		List<IFeature> result = new ArrayList<IFeature>();
		for (Object child : offering.getFeatureGroup().getChildren()) {
			IFeature feature = (IFeature) child;
			if (Arrays.asList(ids).contains(feature.getIdentity().getId())) {
				result.add(feature);
			}
		}
		return result;
	}
}
