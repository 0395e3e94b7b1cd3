/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * When the repository an offering or fix came from can no longer be read at install time, asks the reopen
 * prompter the UI registers (CacheManager, kind "cache") where it is now.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.sharedUI.AgentReopenRepositoryUtil;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ModelReader;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.repository.IRepository;

import java.io.File;

final class RepositoryReopener {

	/** The kind of reopen prompter asked. */
	static final String KIND = "cache"; //$NON-NLS-1$

	private RepositoryReopener() {
	}

	/**
	 * @return the folder (or archive) the files of the offering or fix are read from: the one it
	 *         was read from while it exists, else that of the repository the user opened in its
	 *         place; the old one when nobody can be asked or the user gave none (the job then
	 *         fails on its first file)
	 */
	static File reopened(IOfferingOrFix offeringOrFix, File base) {
		if (offeringOrFix == null || base == null || base.exists()) {
			return base;
		}
		IReopenRepositoryPrompter prompter = CacheManager.getReopenRepositoryPrompter(KIND);
		IRepository repository = offeringOrFix.getRepository();
		if (prompter == null || repository == null || repository.getRepositoryInfo() == null) {
			return base;
		}
		IReopenRepositoryPrompter.ReopenRepositoryResult result = prompter.promptOpenRepository(Agent.getInstance().getRepositoryGroup(),
				offeringOrFix, repository.getRepositoryInfo(), null, null, false);
		if (result == null || result.getStatus() == null || !result.getStatus().isOK()) {
			return base;
		}
		IOfferingOrFix found = AgentReopenRepositoryUtil.RepositoryOpener.find(result.getRepository(), offeringOrFix);
		return found == null ? base : ModelReader.base(found);
	}
}
