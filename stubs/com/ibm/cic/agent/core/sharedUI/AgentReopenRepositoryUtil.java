/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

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

		/**
		 * Opens the repository at the given location and checks that it holds the offering or fix
		 * (and so its files); it then joins the group.
		 */
		public IStatus openRepository(String location, IProgressMonitor monitor) {
			com.ibm.cic.common.core.repository.RepositoryGroup probe = new com.ibm.cic.common.core.repository.RepositoryGroup(location);
			IStatus status = probe.addExistingRepository(location, monitor);
			if (!status.isOK()) {
				return status;
			}
			IRepository repository = probe.getRepositories().get(0);
			if (find(repository, offeringOrFix) == null) {
				return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), NLS.bind(Messages.AgentReopenRepositoryUtil_notHeld,
						location, offeringOrFix == null ? null : offeringOrFix.getIdentity().getId() + ' ' + offeringOrFix.getVersion()));
			}
			if (group instanceof com.ibm.cic.common.core.repository.RepositoryGroup) {
				((com.ibm.cic.common.core.repository.RepositoryGroup) group).addExistingRepository(location, monitor);
			}
			openedRepository = repository;
			return Status.OK_STATUS;
		}

		/** The offering or fix of the same id and version in the repository, or null. */
		public static IOfferingOrFix find(IRepository repository, IOfferingOrFix offeringOrFix) {
			if (repository == null || offeringOrFix == null) {
				return null;
			}
			if (offeringOrFix instanceof IFix) {
				for (Object fix : repository.getAllFixes(null)) {
					if (offeringOrFix.equals(fix)) {
						return (IFix) fix;
					}
				}
				return null;
			}
			return repository.findOffering(offeringOrFix.getIdentity(), offeringOrFix.getVersion(), null);
		}

		/** The repository opened, or null while none has been opened. */
		public IRepository getOpenedRepository() {
			return openedRepository;
		}
	}
}
