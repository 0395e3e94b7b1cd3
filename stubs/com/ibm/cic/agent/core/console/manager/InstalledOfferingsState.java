/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The offerings installed in the agent's profiles, by offering id, as the agent reports them.
 */
package com.ibm.cic.agent.core.console.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;

public class InstalledOfferingsState {

	private final boolean installFlow;
	/** Installed offerings by offering id, in the order the profiles report them. */
	private final Map<String, List<IOffering>> installed = new LinkedHashMap<String, List<IOffering>>();

	/** Reads what is installed now; the flag tells whether the install flow asks (the same is read either way). */
	public InstalledOfferingsState(boolean installFlow) {
		this.installFlow = installFlow;
		Agent agent = Agent.getInstance();
		for (Profile profile : agent.getProfiles()) {
			for (IOffering offering : agent.getInstalledOfferings(profile)) {
				String id = offering.getIdentity().getId();
				List<IOffering> list = installed.get(id);
				if (list == null) {
					list = new ArrayList<IOffering>();
					installed.put(id, list);
				}
				list.add(offering);
			}
		}
	}

	/** The installed offerings that are products: neither the agent nor a licence key (PEK) offering. */
	public static HashSet<IOffering> getInstalledProductOfferings() {
		HashSet<IOffering> result = new HashSet<IOffering>();
		Agent agent = Agent.getInstance();
		for (IOffering offering : new InstalledOfferingsState(false).getOfferings()) {
			if (!agent.isAgentOffering(offering) && !LicenseUtils.isPEKOffering(offering)) {
				result.add(offering);
			}
		}
		return result;
	}

	public boolean isInstallFlow() {
		return installFlow;
	}

	public boolean isEmpty() {
		return installed.isEmpty();
	}

	/** Whether some version of the offering with this id is installed. */
	public boolean isInstalled(IIdentity id) {
		return id != null && installed.containsKey(id.getId());
	}

	/** Whether this very offering (id and version) is installed. */
	public boolean isInstalled(IOffering offering) {
		return offering != null && getInstalledList(offering.getIdentity()).contains(offering);
	}

	/** The first installed offering with this id, or null. */
	public IOffering getInstalled(IIdentity id) {
		List<IOffering> list = getInstalledList(id);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every installed offering with this id; empty when there is none. */
	public List<IOffering> getInstalledList(IIdentity id) {
		List<IOffering> list = id == null ? null : installed.get(id.getId());
		return list == null ? Collections.<IOffering> emptyList() : Collections.unmodifiableList(list);
	}

	/** All installed offerings. */
	public Collection<IOffering> getOfferings() {
		List<IOffering> all = new ArrayList<IOffering>();
		for (List<IOffering> list : installed.values()) {
			all.addAll(list);
		}
		return all;
	}
}
