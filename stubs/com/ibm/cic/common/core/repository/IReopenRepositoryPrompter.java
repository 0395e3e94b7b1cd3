/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IStatus;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

/**
 * Asks the user to make a repository reachable again (e.g. insert a disk or browse to a folder)
 * when an artifact of an offering or fix cannot be read.
 */
public interface IReopenRepositoryPrompter {

	/**
	 * What the prompt gave: a status (OK, CANCEL or an error), the group and the repository that
	 * was opened, if any.
	 */
	public static class ReopenRepositoryResult {

		private final IStatus status;
		private final IRepositoryGroup group;
		private final IRepository repository;

		public ReopenRepositoryResult(IStatus status, IRepositoryGroup group, IRepository repository) {
			this.status = status;
			this.group = group;
			this.repository = repository;
		}

		public IStatus getStatus() {
			return status;
		}

		public IRepositoryGroup getRepositoryGroup() {
			return group;
		}

		/** The repository that was opened, or null. */
		public IRepository getRepository() {
			return repository;
		}
	}

	ReopenRepositoryResult promptOpenRepository(IRepositoryGroup group, IOfferingOrFix offeringOrFix,
			IRepositoryInfo repoInfo, IArtifactSession artifactSession, IArtifact artifact, boolean wantAbort);
}
