/*
 * Immutable description of a capability to install: an id, a version range tolerance, an
 * add-if-not-installed flag and a preference list.
 */
package com.ibm.cic.agent.internal.ui.utils;

import java.util.Collections;
import java.util.List;

import org.eclipse.osgi.service.resolver.VersionRange;

public class InstallCapability {
	private final String id;
	private final VersionRange tolerance;
	private final Boolean addIfNotInstalled;
	private final List<String> preferList;

	public InstallCapability(String id, Boolean addIfNotInstalled,
			VersionRange tolerance, List<String> preferList) {
		this.id = id;
		this.addIfNotInstalled = addIfNotInstalled;
		this.tolerance = tolerance;
		this.preferList = preferList;
	}

	public InstallCapability(String id, Boolean addIfNotInstalled,
			VersionRange tolerance) {
		// The shorter constructors default to an empty prefer list and then to a FALSE flag.
		this(id, addIfNotInstalled, tolerance, Collections.<String> emptyList());
	}

	public InstallCapability(String id, VersionRange tolerance) {
		this(id, Boolean.FALSE, tolerance);
	}

	public String getId() {
		return id;
	}

	public VersionRange getTolerance() {
		return tolerance;
	}

	/**
	 * Returns the addIfNotInstalled flag as a Boolean, which is null if null was passed in.
	 */
	public Boolean isRequired() {
		return addIfNotInstalled;
	}

	public List<String> getPreferList() {
		return preferList;
	}
}
