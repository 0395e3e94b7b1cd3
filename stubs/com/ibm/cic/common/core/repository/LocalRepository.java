/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A repository in a local folder.
 */
package com.ibm.cic.common.core.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.common.core.internal.repository.RepositoryInfo;

/**
 * A repository in a local folder (given as a path or a file: URL) that holds repository.xml; the
 * file sources of its offerings and fixes are relative to that folder. The location may also name
 * the repository.xml file itself.
 */
class LocalRepository extends AbstractRepository {

	static final String REPOSITORY_TYPE = "Folder"; //$NON-NLS-1$

	static final String REPOSITORY_VERSION = "1.0.0"; //$NON-NLS-1$

	private final File descriptor;

	private IRepositoryInfo info;

	private LocalRepository(File descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Opens the repository at a location: a folder or a repository.xml (path or file: URL), or a
	 * .jar or .zip file with repository.xml inside.
	 *
	 * @throws CoreException with an ERROR status that says why the location is not a repository
	 */
	static AbstractRepository open(String location) throws CoreException {
		File file = toFile(location);
		if (file == null)
			throw new CoreException(error(NLS.bind(Messages.Repository_notLocal, location), null));
		if (!file.exists())
			throw new CoreException(error(NLS.bind(Messages.Repository_notFound, location), null));
		String lowerName = file.getName().toLowerCase(Locale.ROOT);
		if (file.isFile() && (lowerName.endsWith(".jar") || lowerName.endsWith(".zip"))) //$NON-NLS-1$ //$NON-NLS-2$
			return JarRepository.open(file, location, null);
		File descriptor = file.isDirectory() ? new File(file, DESCRIPTOR) : file;
		if (!descriptor.isFile())
			throw new CoreException(error(NLS.bind(Messages.Repository_noDescriptor, location), null));
		LocalRepository repository = new LocalRepository(descriptor);
		try {
			InputStream in = new FileInputStream(descriptor);
			try {
				repository.read(in, descriptor.getAbsoluteFile().getParentFile(), location);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new CoreException(error(NLS.bind(Messages.Repository_unreadable, location, e.getMessage()), e));
		}
		repository.info = new RepositoryInfo(repository.getName(), REPOSITORY_TYPE, REPOSITORY_VERSION,
				RepositoryInfo.toLocation(location), null);
		return repository;
	}

	/** The file a path or file: URL names; null for other URLs. */
	static File toFile(String location) {
		if (location.regionMatches(true, 0, "file:", 0, 5)) { //$NON-NLS-1$
			try {
				return new File(new URI(location));
			} catch (Exception e) {
				return new File(location.substring(5));
			}
		}
		if (RepositoryInfo.toLocation(location) instanceof CicFileLocation)
			return new File(location);
		return null;
	}

	boolean isReachable() {
		return descriptor.isFile();
	}

	public IRepositoryInfo getRepositoryInfo() {
		return info;
	}

	public String getLocationStr() {
		return info.getLocationStr();
	}
}
