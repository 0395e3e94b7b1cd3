/*
 * Loads the agent's license policy data on first request and keeps it cached, and writes it back
 * on save. getPolicyData parses the agent's policy file once, and later calls return the same
 * object. save hands that cached object to the agent and then reloads the policy manager from the
 * same file path, so getPolicyData must have run first to fill it.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyDataParser;
import com.ibm.cic.licensing.common.util.PolicyManager;

import java.io.File;
import java.io.IOException;

public class LicenseFlexData {


	
	private boolean isDataInitialized = false;
	
	private LicensePolicyData policyData;
	
	public LicensePolicyData getPolicyData() {
		// The flag is set even when the returned data is null, so the file is never re-read.
		if (!isDataInitialized) {
			policyData = openPolicyFile();
			
			isDataInitialized = true;
		}
		return policyData;
	}
	

	private LicensePolicyData openPolicyFile() {
		final File file = AgentUI.getDefault().getAgent().getLicensePolicyFile();
		final LicensePolicyDataParser parser = new LicensePolicyDataParser();
		final boolean fileExists = file.exists();
	
	
		// When the file is absent, the parser's data is returned without any parsing.
		if(fileExists){	
			parser.parse(file.getAbsolutePath());	
		} 
		
		return parser.getLicensePolicyData();
	}
	
	public void save() throws IOException {
		Agent agent = AgentUI.getDefault().getAgent();
		
		agent.setLicenseSettings(policyData);
		// The reload follows setLicenseSettings so the policy manager reads the settings just
		// written.
		PolicyManager.reload(agent.getLicensePolicyFile().getAbsolutePath());
	}
}
