/*
 * Checks the floating licence server settings: a fresh data location has no servers and no policy
 * file, saving through LicenseFlexData writes the file, and a new LicenseFlexData reads the
 * servers back. The second test also puts an installed offering in the policy's offering list and
 * finds its runtime licence still a trial, since no server grants one. saveTwoServers fills the
 * policy as the flex pages do and saves it.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicenseStatus;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The floating licence servers are saved to the licence policy file and shown again from it. */
class LicenseFlexDataTest {

	@TempDir
	Path data;

	@Test
	void twoServersAreWrittenToThePolicyFileAndReadBack() throws Exception {
		LicenseTestSupport.start(data);
		LicensePolicyData policy = new LicenseFlexData().getPolicyData();
		// Reading before any save gives no servers.
		assertEquals(0, policy.getFlexData().getServers().length);
		assertFalse(Agent.getInstance().getLicensePolicyFile().exists());
		saveTwoServers(null);

		assertTrue(Agent.getInstance().getLicensePolicyFile().isFile());
		LicensePolicyData read = new LicenseFlexData().getPolicyData();
		assertTrue(read.getFlexData().isEnabled());
		// A server given a port comes back as port@host, and one with an empty port comes back as
		// the host alone.
		assertEquals("[27000@lic1.example.com, lic2.example.com]", Arrays.toString(read.getFlexData().getServers()));
	}

	@Test
	void savedServersGrantNoLicence() throws Exception {
		LicenseTestSupport.start(data);
		assertTrue(LicenseTestSupport.install("com.example.studio", data.resolve("studio")).isOK());
		IOffering studio = LicenseTestSupport.installed("com.example.studio");
		saveTwoServers(studio);

		// the servers are asked for the studio's licence; no licence server grants one here
		LicenseStatus status = LicenseUtils.getRuntimeLicenseStatusArray(studio, LicenseUtils.RUNTIME_OFFERING_ONLY)[0];
		assertEquals("Trial", status.getLocalizedLicenseType());
		assertEquals("Trial licence of the package. No licence server granted a floating licence.",
				AgentUIUtils.getLicenseExpirationDateLabel(status));
	}

	/** Saves two servers, and the offering in the usage list when one is given, as the flex pages do. */
	private static void saveTwoServers(IOffering offering) throws Exception {
		LicenseFlexData flex = new LicenseFlexData();
		LicensePolicyData policy = flex.getPolicyData();
		policy.getFlexData().setEnabled(true);
		policy.getFlexData().addServer(new LicensePolicyData.ServerData("lic1.example.com", "27000"));
		policy.getFlexData().addServer(new LicensePolicyData.ServerData("lic2.example.com", ""));
		if (offering != null) {
			// The offering is listed by its id, its major, minor and micro version, and its name.
			policy.getOfferingMapData().addOffering(new LicensePolicyData.OfferingData(offering.getIdentity().getId(),
					LicUserUtils.getMajorMinorMicroVersion(offering.getVersion()), offering.getName()));
		}
		// save writes the file that Agent.getLicensePolicyFile names, which the first test checks
		// before and after.
		flex.save();
	}
}
