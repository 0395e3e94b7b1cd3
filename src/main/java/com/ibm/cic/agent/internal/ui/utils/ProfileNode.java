/*
 * Holds a profile and the package nodes made for it. addPackage creates each node with this node
 * as its parent and appends it, so package order is creation order. The node adapts to IProfile or
 * Profile by returning the profile.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public class ProfileNode implements IAdaptable {
	private final List packages = new ArrayList();
	private final Profile profile;

	public ProfileNode(Profile profile) {
		this.profile = profile;
	}

	public PackageNode addPackage(IOffering offering) {
		PackageNode packageNode = new PackageNode(offering, this);
		packages.add(packageNode);
		return packageNode;
	}

	public Object getAdapter(Class adapter) {
		if (adapter == IProfile.class || adapter == Profile.class) {
			return getProfile();
		}
		return null;
	}

	public List getPackages() {
		return this.packages;
	}

	public Profile getProfile() {
		return this.profile;
	}

}
