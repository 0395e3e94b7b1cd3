/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Repositories spread over disk folders: where each disk is, asking the user (DiskPrompter) for one not found yet.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.ModelReader;
import com.ibm.cic.common.core.volrepo.DiskPrompter;
import com.ibm.cic.common.core.volrepo.IDiskChangePrompter;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;

/**
 * A descriptor {@code <disks set="id" label="name of the set"><disk number="2" label="..."/></disks>}
 * spreads a repository over disk folders: disk 1 is the folder of repository.xml, and a
 * {@code <file ... disk="2"/>} is read from the folder of disk 2. Each disk folder holds a
 * {@code disk.xml}, {@code <disk set="id" number="2"/>}, which tells which disk it is. The folder of
 * a disk is asked for (once per run) when a file on it is first needed.
 */
public final class DiskSets {

	/** The file in a disk folder that says which disk it is. */
	public static final String MARKER = "disk.xml"; //$NON-NLS-1$

	private static final class DiskSet {
		String id;
		String label;
		final Map<Integer, String> labels = new HashMap<Integer, String>();
		final Map<Integer, File> folders = new HashMap<Integer, File>();
	}

	/** The disk sets of the repositories opened, by the folder of disk 1. */
	private static final Map<File, DiskSet> SETS = new HashMap<File, DiskSet>();

	private DiskSets() {
	}

	/** Notes the &lt;disks&gt; element of a repository's descriptor, if it has one. */
	static void read(Element root, File base) {
		List<Element> elements = ModelReader.children(root, "disks"); //$NON-NLS-1$
		if (elements.isEmpty() || base == null) {
			return;
		}
		DiskSet set = new DiskSet();
		set.id = elements.get(0).getAttribute("set"); //$NON-NLS-1$
		set.label = elements.get(0).getAttribute("label"); //$NON-NLS-1$
		if (set.label.length() == 0) {
			set.label = set.id;
		}
		for (Element disk : ModelReader.children(elements.get(0), "disk")) { //$NON-NLS-1$
			try {
				set.labels.put(Integer.valueOf(disk.getAttribute("number").trim()), disk.getAttribute("label")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (NumberFormatException e) {
				// a disk without a number is not one the files can name
			}
		}
		set.folders.put(Integer.valueOf(1), base.getAbsoluteFile());
		synchronized (SETS) {
			SETS.put(base.getAbsoluteFile(), set);
		}
	}

	/** The folder of the disk if it is known in this run, else null; the base itself for disk 1. */
	public static File located(File base, int disk) {
		if (disk <= 1 || base == null) {
			return base;
		}
		synchronized (SETS) {
			DiskSet set = SETS.get(base.getAbsoluteFile());
			return set == null ? null : set.folders.get(Integer.valueOf(disk));
		}
	}

	/**
	 * The folder of the disk of the repository whose disk 1 is the base; asks the user to insert
	 * it (point to its folder) when it is not known yet.
	 *
	 * @throws CoreException when the repository has no such disk set, nobody can be asked, or the
	 *             user did not give the disk (CANCEL)
	 */
	public static File locate(File base, final int disk) throws CoreException {
		File folder = located(base, disk);
		if (folder != null) {
			return folder;
		}
		final DiskSet set;
		synchronized (SETS) {
			set = base == null ? null : SETS.get(base.getAbsoluteFile());
		}
		String label = set == null ? NLS.bind(AccessMessages.Disk_default, String.valueOf(disk)) : diskLabel(set, disk);
		String setLabel = set == null ? String.valueOf(base) : set.label;
		IDiskChangePrompter prompter = DiskPrompter.INSTANCE.getPrompter();
		if (set == null || prompter == null) {
			throw new CoreException(RepositoryAccess.error(NLS.bind(AccessMessages.Disk_noPrompter, label, setLabel)));
		}
		final File[] given = new File[1];
		IDiskInsertedValidator validator = new IDiskInsertedValidator() {
			public IStatus validate(String location, IProgressMonitor monitor) {
				File candidate = new File(location.trim());
				IStatus status = check(candidate, set, disk);
				if (status.isOK()) {
					given[0] = candidate.getAbsoluteFile();
				}
				return status;
			}
		};
		File parent = base.getAbsoluteFile().getParentFile();
		IStatus status = prompter.promptInsertDisk(validator, new CicFileLocation((parent == null ? base : parent).getPath()), label,
				set.id, disk);
		if (status == null || !status.isOK() || given[0] == null) {
			throw new CoreException(status != null && status.matches(IStatus.ERROR) ? status
					: new Status(IStatus.CANCEL, ComIbmCicCommonCorePlugin.getPluginId(), NLS.bind(AccessMessages.Disk_notGiven, label, setLabel)));
		}
		synchronized (SETS) {
			set.folders.put(Integer.valueOf(disk), given[0]);
		}
		return given[0];
	}

	/** OK when the folder's disk.xml names the set and the disk number. */
	private static IStatus check(File folder, DiskSet set, int disk) {
		File marker = new File(folder, MARKER);
		if (!marker.isFile()) {
			return RepositoryAccess.error(NLS.bind(AccessMessages.Disk_noMarker, folder.getPath()));
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(marker).getDocumentElement();
			if (set.id.equals(root.getAttribute("set")) && String.valueOf(disk).equals(root.getAttribute("number").trim())) { //$NON-NLS-1$ //$NON-NLS-2$
				return Status.OK_STATUS;
			}
		} catch (Exception e) {
			// an unreadable marker is not the disk asked for
		}
		return RepositoryAccess.error(NLS.bind(AccessMessages.Disk_wrong, new Object[] { folder.getPath(), diskLabel(set, disk), set.label }));
	}

	private static String diskLabel(DiskSet set, int disk) {
		String label = set.labels.get(Integer.valueOf(disk));
		return label == null || label.length() == 0 ? NLS.bind(AccessMessages.Disk_default, String.valueOf(disk)) : label;
	}
}
