/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The install history of all profiles, kept in one file of the agent data location, history.xml:
 * <history><activity type="0..4" profile="id" start="yyyy-MM-dd HH:mm:ss" end="..." severity="IStatus severity"
 * message="text" log="log file name"><offering id="" name="" version="" displayVersion="" description="" kind="offering|fix">
 * <feature id="" name="" visible="true|false"/>...</offering>...</activity>...</history>
 */
package com.ibm.cic.agent.internal.core.history;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;


import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.cic.agent.core.XmlFiles;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.logging.LogManager;

/**
 * The install history: read from history.xml each time it is asked for, added to by
 * {@link #addActivity(int, String, long, long, IStatus, File, IOfferingInfo[])}, which tells the
 * listeners.
 */
public class HistoryStore {

	/** The name of the history file in the agent data location. */
	public static final String HISTORY_FILE = "history.xml"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.cic.agent"; //$NON-NLS-1$

	private final List<IHistoryListener> listeners = new CopyOnWriteArrayList<IHistoryListener>();

	public HistoryStore() {
	}

	public void addListener(IHistoryListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IHistoryListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners of activities just recorded. */
	protected void fireHistoryUpdated(IActivity[] newActivities) {
		for (IHistoryListener listener : listeners) {
			listener.historyUpdated(newActivities);
		}
	}

	/** @return the history file, D/history.xml */
	public static File getHistoryFile() {
		return new File(CicCommonSettings.getApplicationDataLocation(), HISTORY_FILE);
	}

	/** The {@link IProfileInfo} of every profile that has a history, in the order of their first activity. */
	public Iterator getAllProfileInfos() {
		return read().values().iterator();
	}

	/** The path of the file that shows the history of all profiles. */
	public String getAllHistoryFiles() {
		return getHistoryFile().getAbsolutePath();
	}

	/**
	 * Appends an activity to the history file and tells the listeners.
	 *
	 * @param type an IActivity kind (INSTALL, UNINSTALL, MODIFY, UPDATE, ROLLBACK)
	 * @param profileId the package group the activity worked on
	 * @param start when it started (milliseconds since 1970)
	 * @param end when it ended
	 * @param status how it ended
	 * @param logFile the log file of the run, or null
	 * @param offerings the offerings and fixes involved (for an update: the old one, then the new one)
	 * @return the activity recorded
	 * @throws IOException when the history file cannot be written
	 */
	public synchronized IActivity addActivity(int type, String profileId, long start, long end, IStatus status,
			File logFile, IOfferingInfo[] offerings) throws IOException {
		File file = getHistoryFile();
		Document doc = file.isFile() ? parse(file) : null;
		if (doc == null) {
			doc = XmlFiles.newDocument();
			doc.appendChild(doc.createElement("history")); //$NON-NLS-1$
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
		Element activity = doc.createElement("activity"); //$NON-NLS-1$
		activity.setAttribute("type", String.valueOf(type)); //$NON-NLS-1$
		activity.setAttribute("profile", profileId); //$NON-NLS-1$
		activity.setAttribute("start", format.format(new Date(start))); //$NON-NLS-1$
		activity.setAttribute("end", format.format(new Date(end))); //$NON-NLS-1$
		activity.setAttribute("severity", String.valueOf(status.getSeverity())); //$NON-NLS-1$
		activity.setAttribute("message", status.isOK() ? "" : status.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		activity.setAttribute("log", logFile == null ? "" : logFile.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		for (IOfferingInfo info : offerings) {
			Element offering = doc.createElement("offering"); //$NON-NLS-1$
			offering.setAttribute("id", info.getOfferingIdentity().getId()); //$NON-NLS-1$
			offering.setAttribute("name", nonNull(info.getOfferingName())); //$NON-NLS-1$
			offering.setAttribute("version", info.getOfferingVersion() == null ? "" : info.getOfferingVersion().toString()); //$NON-NLS-1$ //$NON-NLS-2$
			offering.setAttribute("displayVersion", nonNull(info.getLocalizedVersion())); //$NON-NLS-1$
			Information information = info.getInformation();
			offering.setAttribute("description", information == null ? "" : nonNull(information.getDescription())); //$NON-NLS-1$ //$NON-NLS-2$
			if (info instanceof OfferingInfo && ((OfferingInfo) info).fix) {
				offering.setAttribute("kind", "fix"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				offering.setAttribute("kind", "offering"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (Iterator it = info.getFeatures(); it.hasNext();) {
				IFeatureInfo featureInfo = (IFeatureInfo) it.next();
				Element feature = doc.createElement("feature"); //$NON-NLS-1$
				if (featureInfo instanceof FeatureInfo) {
					feature.setAttribute("id", ((FeatureInfo) featureInfo).id); //$NON-NLS-1$
				}
				feature.setAttribute("name", nonNull(featureInfo.getFeatureName())); //$NON-NLS-1$
				feature.setAttribute("visible", String.valueOf(featureInfo.isVisible())); //$NON-NLS-1$
				offering.appendChild(feature);
			}
			activity.appendChild(offering);
		}
		doc.getDocumentElement().appendChild(activity);
		XmlFiles.write(doc, file);

		Map<String, ProfileInfo> profiles = new LinkedHashMap<String, ProfileInfo>();
		IActivity result = readActivity(activity, profiles);
		fireHistoryUpdated(new IActivity[] { result });
		return result;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	/** @return the profiles of the history file by id; none when there is no readable file */
	private synchronized Map<String, ProfileInfo> read() {
		Map<String, ProfileInfo> profiles = new LinkedHashMap<String, ProfileInfo>();
		File file = getHistoryFile();
		Document doc = file.isFile() ? parse(file) : null;
		if (doc == null) {
			return profiles;
		}
		NodeList activities = doc.getDocumentElement().getElementsByTagName("activity"); //$NON-NLS-1$
		for (int i = 0; i < activities.getLength(); i++) {
			readActivity((Element) activities.item(i), profiles);
		}
		return profiles;
	}

	private static IActivity readActivity(Element element, Map<String, ProfileInfo> profiles) {
		String profileId = element.getAttribute("profile"); //$NON-NLS-1$
		ProfileInfo profile = profiles.get(profileId);
		if (profile == null) {
			profile = new ProfileInfo(profileId);
			profiles.put(profileId, profile);
		}
		int type;
		int severity;
		try {
			type = Integer.parseInt(element.getAttribute("type")); //$NON-NLS-1$
			severity = Integer.parseInt(element.getAttribute("severity")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			type = IActivity.INSTALL;
			severity = IStatus.ERROR;
		}
		IStatus status = severity == IStatus.OK ? Status.OK_STATUS
				: new Status(severity, PLUGIN_ID, element.getAttribute("message")); //$NON-NLS-1$
		List<IOfferingInfo> offerings = new ArrayList<IOfferingInfo>();
		for (Element offering : XmlFiles.children(element, "offering")) { //$NON-NLS-1$
			List<IFeatureInfo> features = new ArrayList<IFeatureInfo>();
			for (Element feature : XmlFiles.children(offering, "feature")) { //$NON-NLS-1$
				features.add(new FeatureInfo(feature.getAttribute("id"), feature.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
						!"false".equals(feature.getAttribute("visible")))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Version version = null;
			try {
				version = Version.parseVersion(offering.getAttribute("version")); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				// left without a version
			}
			String name = offering.getAttribute("name"); //$NON-NLS-1$
			String displayVersion = offering.getAttribute("displayVersion"); //$NON-NLS-1$
			offerings.add(new OfferingInfo(new SimpleIdentity(offering.getAttribute("id")), name, version, //$NON-NLS-1$
					displayVersion.length() > 0 ? displayVersion : null,
					new Information(name, displayVersion, offering.getAttribute("description")), //$NON-NLS-1$
					"fix".equals(offering.getAttribute("kind")), features)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String log = element.getAttribute("log"); //$NON-NLS-1$
		File logFile = null;
		if (log.length() > 0) {
			File folder = LogManager.getLogFolder();
			logFile = new File(folder != null ? folder
					: new File(CicCommonSettings.getApplicationDataLocation(), LogManager.LOGS_FOLDER), log);
		}
		Activity activity = new Activity(profile.history, type, element.getAttribute("start"), //$NON-NLS-1$
				element.getAttribute("end"), status, logFile, offerings); //$NON-NLS-1$
		profile.history.activities.add(activity);
		return activity;
	}

	/** @return the document, or null when the file is not readable XML */
	private static Document parse(File file) {
		try {
			return XmlFiles.parse(file);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * An offering or fix as an activity recorded it.
	 */
	public static class OfferingInfo implements IOfferingInfo {
		private final IIdentity identity;
		private final String name;
		private final Version version;
		private final String displayVersion;
		private final Information information;
		private final boolean fix;
		private final List<IFeatureInfo> features;

		/**
		 * @param displayVersion the version as shown to users, or null to show the version
		 * @param fix whether it is a fix
		 * @param features its {@link IFeatureInfo}s
		 */
		public OfferingInfo(IIdentity identity, String name, Version version, String displayVersion,
				Information information, boolean fix, List<IFeatureInfo> features) {
			this.identity = identity;
			this.name = name;
			this.version = version;
			this.displayVersion = displayVersion;
			this.information = information;
			this.fix = fix;
			this.features = new ArrayList<IFeatureInfo>(features);
		}

		public IIdentity getOfferingIdentity() {
			return identity;
		}

		public String getOfferingName() {
			return name == null || name.length() == 0 ? identity.getId() : name;
		}

		public Version getOfferingVersion() {
			return version;
		}

		public String getLocalizedVersion() {
			if (displayVersion != null && displayVersion.length() > 0) {
				return displayVersion;
			}
			return version == null ? null : version.toString();
		}

		public Information getInformation() {
			return information;
		}

		public Iterator getFeatures() {
			return Collections.unmodifiableList(features).iterator();
		}

		public boolean isFix() {
			return fix;
		}
	}

	/**
	 * A feature as an activity recorded it.
	 */
	public static class FeatureInfo implements IFeatureInfo {
		private final String id;
		private final String name;
		private final boolean visible;

		public FeatureInfo(String id, String name, boolean visible) {
			this.id = id;
			this.name = name;
			this.visible = visible;
		}

		public String getFeatureId() {
			return id;
		}

		public String getFeatureName() {
			return name == null || name.length() == 0 ? id : name;
		}

		public boolean isVisible() {
			return visible;
		}
	}

	private static final class Activity implements IActivity {
		private final IHistory history;
		private final int type;
		private final String start;
		private final String end;
		private final IStatus status;
		private final File logFile;
		private final List<IOfferingInfo> offerings;

		Activity(IHistory history, int type, String start, String end, IStatus status, File logFile,
				List<IOfferingInfo> offerings) {
			this.history = history;
			this.type = type;
			this.start = start;
			this.end = end;
			this.status = status;
			this.logFile = logFile;
			this.offerings = offerings;
		}

		public IHistory getHistory() {
			return history;
		}

		public int getActivityType() {
			return type;
		}

		public String getStartTime() {
			return start;
		}

		public String getEndTime() {
			return end;
		}

		public Iterator getAllOfferings() {
			return Collections.unmodifiableList(offerings).iterator();
		}

		public IOfferingInfo[] getAllOfferingArray() {
			return offerings.toArray(new IOfferingInfo[offerings.size()]);
		}

		public File getLogFile() {
			return logFile;
		}

		public IStatus getStatus() {
			return status;
		}

		@Override
		public String toString() {
			return start + ' ' + type + ' ' + history.getProfileInfo().getProfileIdentity().getProfileId();
		}
	}

	private static final class ProfileInfo implements IProfileInfo, IProfileIdentity {
		private final String profileId;
		private final History history = new History(this);

		ProfileInfo(String profileId) {
			this.profileId = profileId;
		}

		public IProfileIdentity getProfileIdentity() {
			return this;
		}

		public String getProfileId() {
			return profileId;
		}

		public IHistory getHistory() {
			return history;
		}
	}

	private static final class History implements IHistory {
		private final ProfileInfo profile;
		private final List<IActivity> activities = new ArrayList<IActivity>();

		History(ProfileInfo profile) {
			this.profile = profile;
		}

		public IProfileInfo getProfileInfo() {
			return profile;
		}

		public Iterator getActivities() {
			return Collections.unmodifiableList(activities).iterator();
		}

		public String getHistoryFilePath() {
			return getHistoryFile().getAbsolutePath();
		}
	}
}
