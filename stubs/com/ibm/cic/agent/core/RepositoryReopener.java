/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * When the repository an offering or fix came from can no longer be read (at install time, or when a
 * wizard resolves it), takes it from another repository of the agent's group that holds it, or asks the
 * reopen prompter the UI registers (CacheManager, kind "cache") where it is now.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.sharedUI.AgentReopenRepositoryUtil;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ModelReader;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;

import java.io.File;

public final class RepositoryReopener {

	/** The kind of reopen prompter asked. */
	static final String KIND = "cache"; //$NON-NLS-1$

	private RepositoryReopener() {
	}

	/**
	 * @return the folder (or archive) the files of the offering or fix are read from: the one it
	 *         was read from while it exists, else that of the repository found or opened in its
	 *         place (see reopen); the old one when there is none (the job then fails on its first
	 *         file)
	 */
	static File reopened(IOfferingOrFix offeringOrFix, File base) {
		return reopened(offeringOrFix, base, null);
	}

	/** As above; info describes the repository to ask for when the offering or fix has none. */
	static File reopened(IOfferingOrFix offeringOrFix, File base, IRepositoryInfo info) {
		if (offeringOrFix == null || base == null || base.exists()) {
			return base;
		}
		IOfferingOrFix found = reopen(offeringOrFix, info);
		return found == null ? base : ModelReader.base(found);
	}

	/**
	 * @return the offering or fix as a repository of the agent's group that can be read holds it,
	 *         else as the repository holds it that the user opens in place of the one it came from
	 *         (or the one info describes), asked through the registered reopen prompter; null when
	 *         nobody can be asked or the user gave none
	 */
	public static IOfferingOrFix reopen(IOfferingOrFix offeringOrFix, IRepositoryInfo info) {
		IRepositoryGroup group = Agent.getInstance().getRepositoryGroup();
		for (IRepository held : group.getRepositories()) {
			IOfferingOrFix found = AgentReopenRepositoryUtil.RepositoryOpener.find(held, offeringOrFix);
			if (found != null && ModelReader.base(found) != null && ModelReader.base(found).exists()) {
				return found;
			}
		}
		IReopenRepositoryPrompter prompter = CacheManager.getReopenRepositoryPrompter(KIND);
		IRepository repository = offeringOrFix.getRepository();
		if (repository != null) {
			info = repository.getRepositoryInfo();
		}
		if (prompter == null || info == null) {
			return null;
		}
		IReopenRepositoryPrompter.ReopenRepositoryResult result = prompter.promptOpenRepository(group, offeringOrFix, info,
				null, null, false);
		if (result == null || result.getStatus() == null || !result.getStatus().isOK()) {
			return null;
		}
		return AgentReopenRepositoryUtil.RepositoryOpener.find(result.getRepository(), offeringOrFix);
	}
}
