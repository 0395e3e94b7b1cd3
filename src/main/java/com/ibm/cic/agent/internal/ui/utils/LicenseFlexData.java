/*
 * Loads the agent's license policy data lazily on first request and writes it back through the
 * agent on save. The policy file is parsed only if it exists; otherwise the parser's data is
 * returned without parsing.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyDataParser;

import java.io.File;
import java.io.IOException;

public class LicenseFlexData {
	
	/**
	 * Tracks whether loading has happened, so a null result is not reloaded on each call.
	 */
	private boolean isDataInitialized = false;
	private LicensePolicyData policyData;
	
	public LicenseFlexData(){
	}
	
	/**
	 * Loads at most once per instance; later calls return the same object, so edits made to it are
	 * what save writes.
	 */
	public LicensePolicyData getPolicyData(){
		if(!isDataInitialized) {
			policyData = openPolicyFile();
			isDataInitialized = true;
		}
		
		return policyData;
	}
	
	private LicensePolicyData openPolicyFile(){
		File file = AgentUI.getDefault().getAgent().getLicensePolicyFile();
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		// When the file is missing, no parse happens and the result is whatever the new parser
		// holds without input.
		boolean fileExists = file.exists();
		if(fileExists){
			parser.parse(file.getAbsolutePath());
		}
		
		return parser.getLicensePolicyData();
	}
	
	/**
	 * Sends the current policyData field, which stays null until getPolicyData has run, so call
	 * that first.
	 */
	public void save() throws IOException{
		Agent agent = AgentUI.getDefault().getAgent();
		agent.setLicenseSettings(policyData);
	}
}
