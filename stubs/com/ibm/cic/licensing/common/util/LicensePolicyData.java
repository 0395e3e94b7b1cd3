/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.Version;

/**
 * The license policy settings: the floating-license (flex) servers and the packages whose
 * licenses they serve. Every part tells its listeners when it changes.
 */
public class LicensePolicyData {

	/** Told when a part of the policy data changes. */
	public interface IDataChangeListener {
		void dataChanged(DataEvent event);
	}

	/** Says which part of the policy data changed. */
	public static class DataEvent {

		private final AbstractData changedData;

		public DataEvent(AbstractData changedData) {
			this.changedData = changedData;
		}

		public AbstractData getChangedData() {
			return changedData;
		}
	}

	/** A part of the policy data, with its change listeners. */
	public abstract static class AbstractData {

		private final List<IDataChangeListener> listeners = new CopyOnWriteArrayList<IDataChangeListener>();

		public void addDataChangeListener(IDataChangeListener listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeDataChangeListener(IDataChangeListener listener) {
			listeners.remove(listener);
		}

		/** Tells the listeners that this part changed. */
		protected void fireDataChanged() {
			DataEvent event = new DataEvent(this);
			for (IDataChangeListener listener : listeners) {
				listener.dataChanged(event);
			}
		}
	}

	/** A license server: its host and port. */
	public static class ServerData extends AbstractData {

		private final String host;

		private final String port;

		/**
		 * @param port the port as text; empty for the server's usual port
		 */
		public ServerData(String host, String port) {
			this.host = host == null ? "" : host.trim(); //$NON-NLS-1$
			this.port = port == null ? "" : port.trim(); //$NON-NLS-1$
		}

		public String getHost() {
			return host;
		}

		/** @return the port as text; empty for the server's usual port */
		public String getPort() {
			return port;
		}

		/** @return "port@host", or the host alone when there is no port */
		@Override
		public String toString() {
			return port.length() == 0 ? host : port + '@' + host;
		}
	}

	/** Whether licenses come from license servers, and which servers. */
	public static class FlexData extends AbstractData {

		private boolean enabled;

		private final List<ServerData> servers = new ArrayList<ServerData>();

		/** @return whether licenses come from the servers */
		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			if (this.enabled != enabled) {
				this.enabled = enabled;
				fireDataChanged();
			}
		}

		/** @return the servers, in the order they are asked */
		public ServerData[] getServers() {
			return servers.toArray(new ServerData[servers.size()]);
		}

		public void addServer(ServerData server) {
			servers.add(server);
			fireDataChanged();
		}

		public void removeServer(ServerData server) {
			if (servers.remove(server)) {
				fireDataChanged();
			}
		}

		/** Puts the new server in the place of the old one. */
		public void replaceServer(ServerData oldServer, ServerData newServer) {
			int index = servers.indexOf(oldServer);
			if (index >= 0) {
				servers.set(index, newServer);
				fireDataChanged();
			}
		}
	}

	/** A package (offering) or feature whose license the policy covers. */
	public static class OfferingData extends AbstractData {

		private final String id;

		private final Version version;

		private final String name;

		public OfferingData(String id, Version version, String name) {
			this.id = id;
			this.version = version;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public Version getVersion() {
			return version;
		}

		public String getName() {
			return name;
		}

		/** @return the key of the entry in the offering map: the id and the version */
		public String toKeyString() {
			return id + '_' + version;
		}

		@Override
		public String toString() {
			return name + " (" + toKeyString() + ')'; //$NON-NLS-1$
		}
	}

	/** The packages and features the policy covers, by key (see {@link OfferingData#toKeyString()}). */
	public static class OfferingMapData extends AbstractData {

		private final Map<String, OfferingData> offerings = new LinkedHashMap<String, OfferingData>();

		/** @return the entry of the key, or null */
		public OfferingData getOffering(String key) {
			return offerings.get(key);
		}

		/** Adds the entry, or replaces the one of the same key. */
		public void addOffering(OfferingData data) {
			offerings.put(data.toKeyString(), data);
			fireDataChanged();
		}

		public void removeOffering(String key) {
			if (offerings.remove(key) != null) {
				fireDataChanged();
			}
		}

		/** @return the entries in the order they were added */
		public Collection<OfferingData> getOfferings() {
			return Collections.unmodifiableCollection(new ArrayList<OfferingData>(offerings.values()));
		}
	}

	private final FlexData flexData = new FlexData();

	private final OfferingMapData offeringMapData = new OfferingMapData();

	public FlexData getFlexData() {
		return flexData;
	}

	public OfferingMapData getOfferingMapData() {
		return offeringMapData;
	}
}
