/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A repository packed in one .jar or .zip file (e.g. a licence kit).
 */
package com.ibm.cic.common.core.repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.common.core.internal.repository.RepositoryInfo;

/**
 * A repository packed in a single .jar or .zip file with repository.xml at its top. When opened,
 * the file is unpacked into a temporary folder (deleted when the program ends), which is the
 * folder the file sources of its offerings and fixes are relative to. Made with the no-argument
 * constructor it stands for no file and holds nothing.
 */
public class JarRepository extends AbstractRepository {

	public static final String REPOSITORY_TYPE = "Jar"; //$NON-NLS-1$

	public static final String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$

	private final File jar;

	private final String location;

	private IRepositoryInfo info;

	public JarRepository() {
		this(null, null);
	}

	private JarRepository(File jar, String location) {
		this.jar = jar;
		this.location = location;
	}

	/**
	 * Opens a jar repository.
	 *
	 * @param location the location string of the repository
	 * @param info the info it was opened from, or null to make one
	 */
	static JarRepository open(File jar, String location, IRepositoryInfo info) throws CoreException {
		if (!jar.isFile())
			throw new CoreException(error(NLS.bind(Messages.Repository_notFound, location), null));
		JarRepository repository = new JarRepository(jar, location);
		try {
			File folder = Files.createTempDirectory("repository").toFile(); //$NON-NLS-1$
			folder.deleteOnExit();
			unpack(jar, folder);
			File descriptor = new File(folder, DESCRIPTOR);
			if (!descriptor.isFile())
				throw new CoreException(error(NLS.bind(Messages.Repository_noDescriptor, location), null));
			InputStream in = Files.newInputStream(descriptor.toPath());
			try {
				repository.read(in, folder, location);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new CoreException(error(NLS.bind(Messages.Repository_unreadable, location, e.getMessage()), e));
		}
		repository.info = info != null ? info : new RepositoryInfo(repository.getName(), REPOSITORY_TYPE,
				REPOSITORY_VERSION, RepositoryInfo.toLocation(location), null);
		return repository;
	}

	/** Unpacks the archive into the folder; every file made is deleted when the program ends. */
	private static void unpack(File archive, File folder) throws IOException {
		String root = folder.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(archive);
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (!target.getCanonicalPath().startsWith(root))
					throw new IOException("entry outside the archive: " + entry.getName()); //$NON-NLS-1$
				if (entry.isDirectory()) {
					makeFolders(target, folder);
					continue;
				}
				makeFolders(target.getParentFile(), folder);
				target.deleteOnExit();
				InputStream in = zip.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(target);
					try {
						in.transferTo(out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/** Makes the folder and its missing parents below top, each deleted when the program ends. */
	private static void makeFolders(File dir, File top) {
		if (dir.equals(top) || dir.isDirectory())
			return;
		makeFolders(dir.getParentFile(), top);
		dir.mkdir();
		dir.deleteOnExit();
	}

	boolean isReachable() {
		return jar != null && jar.isFile();
	}

	public IRepositoryInfo getRepositoryInfo() {
		return info;
	}

	/** The location of the jar, or null when the repository stands for no file. */
	public String getLocationStr() {
		return location;
	}

	public String toString() {
		return location == null ? REPOSITORY_TYPE : location;
	}
}
