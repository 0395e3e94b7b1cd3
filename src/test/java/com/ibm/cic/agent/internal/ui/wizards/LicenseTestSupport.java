package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.views.ViewsTestSupport;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositorySearch;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;

/** Test data of the licence tests: a data location with packages of the example repository installed. */
public final class LicenseTestSupport {

	private LicenseTestSupport() {
	}

	/** Points the agent data location at the folder and starts the UI plug-in object with plain settings. */
	public static void start(Path data) {
		ViewsTestSupport.start(data);
	}

	/** Installs the example offering (default features) into a new package group at the folder. */
	public static IStatus install(String offeringId, Path location) {
		RepositoryGroup group = new RepositoryGroup("test"); //$NON-NLS-1$
		assertTrue(group.addExistingRepository(exampleRepository().getPath(), null).isOK());
		for (IOffering offering : RepositorySearch.getAllOfferings(group, null)) {
			if (offering.getIdentity().getId().equals(offeringId)) {
				Profile profile = new Profile(offering.getName(), Profile.KIND_PRODUCT, location.toString());
				profile.setShadow(true);
				return Agent.getInstance().install(new AgentJob[] { new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, profile) }, null);
			}
		}
		throw new AssertionError(offeringId);
	}

	/** The installed offering of the id (in any package group). */
	public static IOffering installed(String offeringId) {
		for (Profile profile : Agent.getInstance().getProfiles()) {
			for (IOffering offering : Agent.getInstance().getInstalledOfferings(profile)) {
				if (offering.getIdentity().getId().equals(offeringId)) {
					return offering;
				}
			}
		}
		throw new AssertionError(offeringId);
	}

	public static File exampleRepository() {
		return new File(System.getProperty("example.repository", "examples/repository")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The folder the example licence kit is built from (examples/licensekit). */
	public static File exampleLicenseKitFolder() {
		return new File(exampleRepository().getAbsoluteFile().getParentFile(), "licensekit"); //$NON-NLS-1$
	}

	/** Builds a licence-kit jar from the folder (as `jar cfM kit.jar repository.xml files` in it). */
	public static File buildKit(File folder, File jar) throws IOException {
		Path base = folder.toPath();
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath())); Stream<Path> files = Files.walk(base)) {
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				if (Files.isRegularFile(file)) {
					out.putNextEntry(new JarEntry(base.relativize(file).toString().replace(File.separatorChar, '/')));
					Files.copy(file, (OutputStream) out);
					out.closeEntry();
				}
			}
		}
		return jar;
	}
}
