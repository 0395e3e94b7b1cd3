/*
 * Groups the jobs to run against one profile, in the order they were added. It adapts to Profile
 * or IProfile by returning that profile, and to nothing else.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public class ProfileJobNode implements IProfileAndOfferings, IAdaptable {

	private final Profile profile;
	private final List<AbstractJob> children = new ArrayList<AbstractJob>();

	public ProfileJobNode(Profile p) {
		this.profile = p;
	}

	public void addChild(AbstractJob o) {
		children.add(o);
	}

	public List<AbstractJob> getChildren() {
		return this.children;
	}

	public Profile getProfile() {
		return this.profile;
	}

	/**
	 * Jobs without an offering are skipped, so the result can be shorter than the child list,
	 * whose size serves only as the initial capacity.
	 */
	public Collection<IOffering> getOfferings() {
		List<IOffering> result = new ArrayList<>(children.size());
		for (AbstractJob job : children) {
			IOffering offering = job.getOffering();
			if (offering != null) {
				result.add(offering);
			}
		}
		return result;
	}

	public Object getAdapter(Class adapter) {
		if (Profile.class.equals(adapter) || IProfile.class.equals(adapter)) {
			return profile;
		}
		return null;
	}
}
