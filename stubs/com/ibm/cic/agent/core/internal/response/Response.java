/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The content of a response (input) file: the wizard it runs, preferences, repositories, package groups
 * and the packages and fixes of its jobs. It reads and writes the XML format described in README.md
 * ("Response files"): the format the input file, the generated response files and -record share.
 */
package com.ibm.cic.agent.core.internal.response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;

public class Response {

	/** The root element of a response file. */
	public static final String ROOT = "agent-input"; //$NON-NLS-1$

	/**
	 * The wizard names of the attribute "wizard", by wizard sub-mode (the index); sub-mode 6 has no
	 * wizard.
	 */
	private static final String[] WIZARDS = { "install", "uninstall", "modify", "update", "rollback", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"licenses", null, "responseFileFromInstalled", "responseFileFromRepositories" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** A package group the file names: its id, install location and data. */
	public static class ProfileEntry {
		private final String id;
		private final String installLocation;
		private final Map<String, String> data = new LinkedHashMap<String, String>();

		ProfileEntry(String id, String installLocation) {
			this.id = id;
			this.installLocation = installLocation;
		}

		public String getId() {
			return id;
		}

		/** The install location, or null when the file names none. */
		public String getInstallLocation() {
			return installLocation;
		}

		/** The data of the package group (e.g. cic.selector.nl), in file order. */
		public Map<String, String> getData() {
			return Collections.unmodifiableMap(data);
		}
	}

	/** An offering or fix of a job. */
	public static class PackageEntry {
		private final boolean fix;
		private final String id;
		private final String version;
		private final String profile;
		private final String features;

		PackageEntry(boolean fix, String id, String version, String profile, String features) {
			this.fix = fix;
			this.id = id;
			this.version = version;
			this.profile = profile;
			this.features = features;
		}

		public boolean isFix() {
			return fix;
		}

		public String getId() {
			return id;
		}

		/** The version, or null: the highest one found (install) or the one installed. */
		public String getVersion() {
			return version;
		}

		/** The id of the package group, or null. */
		public String getProfile() {
			return profile;
		}

		/** The feature ids, comma separated, or null for the default features. */
		public String getFeatures() {
			return features;
		}
	}

	private int wizardSubMode;
	private File file;
	private final Map<String, String> preferences = new LinkedHashMap<String, String>();
	private final List<String> repositories = new ArrayList<String>();
	private final List<ProfileEntry> profiles = new ArrayList<ProfileEntry>();
	private final List<PackageEntry> packages = new ArrayList<PackageEntry>();

	/** The group of the file's repositories, once opened, and what opening them reported. */
	private RepositoryGroup group;
	private IStatus repositoryStatus;

	/** An empty response for the install wizard. */
	public Response() {
		this(0);
	}

	/** An empty response for the wizard of the sub-mode (0 install ... 8). */
	public Response(int wizardSubMode) {
		if (wizardName(wizardSubMode) == null) {
			throw new IllegalArgumentException(String.valueOf(wizardSubMode));
		}
		this.wizardSubMode = wizardSubMode;
	}

	/** @return the name the attribute "wizard" gives the sub-mode, or null when it has none */
	public static String wizardName(int subMode) {
		return subMode >= 0 && subMode < WIZARDS.length ? WIZARDS[subMode] : null;
	}

	/** @return the sub-mode of a wizard name, or -1 when the name is unknown */
	public static int wizardSubMode(String name) {
		for (int i = 0; i < WIZARDS.length; i++) {
			if (WIZARDS[i] != null && WIZARDS[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** 0 install, 1 uninstall, 2 modify, 3 update, 4 rollback, 5 licences, 7 and 8 response-file wizards. */
	public int getWizardSubMode() {
		return wizardSubMode;
	}

	/** The file the response was read from, or null. */
	public File getFile() {
		return file;
	}

	public Map<String, String> getPreferences() {
		return Collections.unmodifiableMap(preferences);
	}

	/** The repository locations, in file order; relative paths are resolved against the file's folder. */
	public List<String> getRepositories() {
		return Collections.unmodifiableList(repositories);
	}

	public List<ProfileEntry> getProfiles() {
		return Collections.unmodifiableList(profiles);
	}

	/** @return the package group entry with the id, or null */
	public ProfileEntry getProfile(String id) {
		for (ProfileEntry profile : profiles) {
			if (profile.id.equals(id)) {
				return profile;
			}
		}
		return null;
	}

	public List<PackageEntry> getPackages() {
		return Collections.unmodifiableList(packages);
	}

	public void addRepository(String location) {
		if (location != null && !repositories.contains(location)) {
			repositories.add(location);
		}
	}

	/** Adds the package group unless one with the id is there already. */
	public void addProfile(String id, String installLocation, Map<String, String> data) {
		if (getProfile(id) != null) {
			return;
		}
		ProfileEntry entry = new ProfileEntry(id, installLocation);
		if (data != null) {
			entry.data.putAll(data);
		}
		profiles.add(entry);
	}

	/** Adds an offering (fix false) or a fix; version, profile and features may be null. */
	public void addPackage(boolean fix, String id, String version, String profile, String features) {
		packages.add(new PackageEntry(fix, id, version, profile, features));
	}

	// ---- reading and writing ----

	/**
	 * Reads a response file.
	 *
	 * @throws CoreException with an ERROR status naming the file when it cannot be read or is no
	 *             response file
	 */
	public static Response read(File file) throws CoreException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			doc = factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new CoreException(error(NLS.bind(Messages.Response_cannotRead, file.getPath(), e.getMessage()), e));
		}
		Element root = doc.getDocumentElement();
		if (!ROOT.equals(root.getTagName())) {
			throw new CoreException(error(NLS.bind(Messages.Response_notAnInput, file.getPath(), ROOT), null));
		}
		String wizard = root.getAttribute("wizard"); //$NON-NLS-1$
		int subMode = wizard.length() == 0 ? 0 : wizardSubMode(wizard);
		if (subMode < 0) {
			throw new CoreException(error(NLS.bind(Messages.Response_unknownWizard, file.getPath(), wizard), null));
		}
		Response response = new Response(subMode);
		response.file = file.getAbsoluteFile();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			String tag = e.getTagName();
			if ("preference".equals(tag)) { //$NON-NLS-1$
				response.preferences.put(required(file, e, "name"), e.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ("repository".equals(tag)) { //$NON-NLS-1$
				response.addRepository(resolve(file, required(file, e, "location"))); //$NON-NLS-1$
			} else if ("profile".equals(tag)) { //$NON-NLS-1$
				String id = required(file, e, "id"); //$NON-NLS-1$
				ProfileEntry profile = new ProfileEntry(id, optional(e, "installLocation")); //$NON-NLS-1$
				for (Node d = e.getFirstChild(); d != null; d = d.getNextSibling()) {
					if (d instanceof Element && "data".equals(((Element) d).getTagName())) { //$NON-NLS-1$
						Element data = (Element) d;
						profile.data.put(required(file, data, "key"), data.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				if (response.getProfile(id) == null) {
					response.profiles.add(profile);
				}
			} else if ("offering".equals(tag) || "fix".equals(tag)) { //$NON-NLS-1$ //$NON-NLS-2$
				response.addPackage("fix".equals(tag), required(file, e, "id"), optional(e, "version"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						optional(e, "profile"), optional(e, "features")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// other elements are left for readers that know them
		}
		return response;
	}

	/**
	 * Writes the response file (its folder is made if needed).
	 *
	 * @throws CoreException with an ERROR status naming the file when it cannot be written
	 */
	public void write(File target) throws CoreException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT);
			root.setAttribute("wizard", wizardName(wizardSubMode)); //$NON-NLS-1$
			doc.appendChild(root);
			for (Map.Entry<String, String> preference : preferences.entrySet()) {
				Element e = append(doc, root, "preference"); //$NON-NLS-1$
				e.setAttribute("name", preference.getKey()); //$NON-NLS-1$
				e.setAttribute("value", preference.getValue()); //$NON-NLS-1$
			}
			for (String location : repositories) {
				append(doc, root, "repository").setAttribute("location", location); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (ProfileEntry profile : profiles) {
				Element e = append(doc, root, "profile"); //$NON-NLS-1$
				e.setAttribute("id", profile.id); //$NON-NLS-1$
				if (profile.installLocation != null) {
					e.setAttribute("installLocation", profile.installLocation); //$NON-NLS-1$
				}
				for (Map.Entry<String, String> data : profile.data.entrySet()) {
					Element d = append(doc, e, "data"); //$NON-NLS-1$
					d.setAttribute("key", data.getKey()); //$NON-NLS-1$
					d.setAttribute("value", data.getValue()); //$NON-NLS-1$
				}
			}
			for (PackageEntry entry : packages) {
				Element e = append(doc, root, entry.fix ? "fix" : "offering"); //$NON-NLS-1$ //$NON-NLS-2$
				e.setAttribute("id", entry.id); //$NON-NLS-1$
				setOptional(e, "version", entry.version); //$NON-NLS-1$
				setOptional(e, "profile", entry.profile); //$NON-NLS-1$
				setOptional(e, "features", entry.features); //$NON-NLS-1$
			}
			File absolute = target.getAbsoluteFile();
			File dir = absolute.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new java.io.IOException(dir.getPath());
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.transform(new DOMSource(doc), new StreamResult(absolute));
		} catch (Exception e) {
			throw new CoreException(error(NLS.bind(Messages.Response_cannotWrite, target.getPath(), e.getMessage()), e));
		}
	}

	private static Element append(Document doc, Element parent, String tag) {
		Element e = doc.createElement(tag);
		parent.appendChild(e);
		return e;
	}

	private static void setOptional(Element e, String name, String value) {
		if (value != null && value.length() > 0) {
			e.setAttribute(name, value);
		}
	}

	private static String optional(Element e, String name) {
		String value = e.getAttribute(name).trim();
		return value.length() == 0 ? null : value;
	}

	private static String required(File file, Element e, String name) throws CoreException {
		String value = optional(e, name);
		if (value == null) {
			throw new CoreException(error(NLS.bind(Messages.Response_missingAttribute,
					new Object[] { file.getPath(), e.getTagName(), name }), null));
		}
		return value;
	}

	/** A relative path is taken from the folder of the response file; URLs and absolute paths are kept. */
	private static String resolve(File file, String location) {
		if (location.indexOf(':') > 1 || new File(location).isAbsolute()) {
			return location;
		}
		File dir = file.getAbsoluteFile().getParentFile();
		return new File(dir, location).toPath().normalize().toString();
	}

	static IStatus error(String message, Throwable e) {
		return new Status(IStatus.ERROR, Agent.PI_AGENT, message, e);
	}

	// ---- applying it to the agent ----

	/**
	 * Sets the file's preferences as the agent's current values for this run (they are not saved).
	 */
	public IStatus initializeAgentPreferences(Agent agent) {
		if (!preferences.isEmpty()) {
			ICicPreferenceHandler handler = CicPreferenceManager.getInstance().getCurrentPreferenceHandler();
			for (Map.Entry<String, String> preference : preferences.entrySet()) {
				handler.setValue(preference.getKey(), preference.getValue());
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Makes the repositories of the file the agent's repository group for this run (a file without
	 * repositories leaves the group of the Repositories preference). They are opened the first time;
	 * the status says which could not be opened: ERROR when none could, WARNING when some could.
	 */
	public synchronized IStatus initializeAgentRepositories(Agent agent) {
		if (repositories.isEmpty()) {
			return Status.OK_STATUS;
		}
		if (group == null) {
			group = new RepositoryGroup(ROOT);
			List<IStatus> failures = new ArrayList<IStatus>();
			for (String location : repositories) {
				IStatus status = group.addExistingRepository(location, null);
				if (!status.isOK()) {
					failures.add(status);
				}
			}
			if (failures.isEmpty()) {
				repositoryStatus = Status.OK_STATUS;
			} else {
				boolean none = group.getRepositories().isEmpty();
				MultiStatus status = new MultiStatus(Agent.PI_AGENT, 0,
						none ? Messages.Response_noRepositoryOpened : Messages.Response_someRepositoriesNotOpened, null);
				for (IStatus failure : failures) {
					status.add(new Status(none ? IStatus.ERROR : IStatus.WARNING, Agent.PI_AGENT, failure.getMessage(),
							failure.getException()));
				}
				repositoryStatus = status;
			}
		}
		IRepositoryGroup current = agent.isRepositoryGroupSet() ? agent.getRepositoryGroup() : null;
		if (current != group) {
			new Agent.SetRestoreExternalAgentGroup(agent, group);
		}
		return repositoryStatus;
	}
}
