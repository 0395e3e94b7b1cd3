/*
 * Represents one installed profile as a tree node whose children are package nodes added one at a
 * time through addPackage. getOfferings walks those package nodes in insertion order and collects
 * each one's offering. getAdapter exposes the wrapped Profile under both the IProfile and Profile
 * types. isValid reads a global flag from AgentUI, so its answer can change between calls even
 * though the node itself does not.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public class InstalledOfferingTreeProfileNode implements IProfileAndOfferings, IAdaptable {

	/**
	 * Raw list holding only InstalledOfferingTreePackageNode objects; getOfferings casts each
	 * element and would throw ClassCastException on anything else.
	 */
	private final List packages = new ArrayList(); // of InstalledOfferingTreePackageNode
	
	private final Profile profile;
	
	public InstalledOfferingTreeProfileNode(Profile profile) {
		this.profile = profile;
	}

	public void addPackage(InstalledOfferingTreePackageNode pkgNode) {
		packages.add(pkgNode);
	}

	/**
	 * Answers only for IProfile or Profile by identity comparison; any other adapter class,
	 * including subtypes, yields null.
	 */
	public Object getAdapter(Class adapter) {
		if(adapter == IProfile.class || adapter == Profile.class) {
			return getProfile();
		}
		return null;
	}

	public List getPackages() {
		return packages;
	}

	public Profile getProfile() {
		return profile;
	}

	/**
	 * The result is a fresh list sized to the package count, so changing it does not affect the
	 * node; a node with no packages yields an empty collection.
	 */
	public Collection<IOffering> getOfferings() {
		Collection<IOffering> result = new ArrayList<IOffering>(packages.size());
		for (Object p : packages) {
			InstalledOfferingTreePackageNode pkg = (InstalledOfferingTreePackageNode) p;
			result.add(pkg.getOffering());
		}
		return result;
	}

	public boolean isValid() {
		// Queried on every call rather than cached, so the result follows the current state of the
		// agent UI.
		boolean noProductInstalled = AgentUI.getDefault().isEclipseCacheChangeable();
		// If cache can be changed (no product installed) then any type of profile is valid
		if (noProductInstalled) {
			return true;
		}
		// Otherwise self profiles are not valid
		return !profile.getProfileKind().equals("self");
	}
}
