/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Helpers to open again a repository that became unavailable while a job read from it.
 */
public class AgentReopenRepositoryUtil {

	private AgentReopenRepositoryUtil() {
	}

	/**
	 * Opens a repository at a location the user gives, for the artifact a job still needs. After
	 * a successful open, getOpenedRepository returns the repository.
	 */
	public static class RepositoryOpener {

		private final IRepositoryGroup group;
		private final IOfferingOrFix offeringOrFix;
		private final IArtifactSession artifactSession;
		private final IArtifact artifact;
		private final IRepositoryInfo repositoryInfo;
		private IRepository openedRepository;

		public RepositoryOpener(IRepositoryGroup group, IOfferingOrFix offeringOrFix, IArtifactSession artifactSession,
				IArtifact artifact, IRepositoryInfo repositoryInfo) {
			this.group = group;
			this.offeringOrFix = offeringOrFix;
			this.artifactSession = artifactSession;
			this.artifact = artifact;
			this.repositoryInfo = repositoryInfo;
		}

		public IRepositoryGroup getRepositoryGroup() {
			return group;
		}

		public IOfferingOrFix getOfferingOrFix() {
			return offeringOrFix;
		}

		public IArtifactSession getArtifactSession() {
			return artifactSession;
		}

		public IArtifact getArtifact() {
			return artifact;
		}

		public IRepositoryInfo getRepositoryInfo() {
			return repositoryInfo;
		}

		public String getTitle() {
			return Messages.AgentReopenRepositoryUtil_title;
		}

		public String getTitleMessage() {
			return Messages.AgentReopenRepositoryUtil_titleMessage;
		}

		/** The label of the disk a volume repository is on. */
		public String getDiskLabel() {
			throw new UnsupportedOperationException("AgentReopenRepositoryUtil.RepositoryOpener.getDiskLabel"); //$NON-NLS-1$
		}

		/** Opens the repository at the given location and checks that it holds the artifact. */
		public IStatus openRepository(String location, IProgressMonitor monitor) {
			throw new UnsupportedOperationException("AgentReopenRepositoryUtil.RepositoryOpener.openRepository"); //$NON-NLS-1$
		}

		/** The repository opened, or null while none has been opened. */
		public IRepository getOpenedRepository() {
			return openedRepository;
		}
	}
}
