/*
 * Tree content provider whose roots are ProfileJobNode elements and whose lower levels are
 * delegated to one JobFeatureContentProvider per profile. getElements must run first, because it
 * creates those delegates and stores them by profile. Until then, getChildren returns a profile
 * node's jobs directly and returns nothing for an AgentJob.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.api.IProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class ProfilesJobFeatureContentProvider extends ArrayContentProvider implements ITreeContentProvider {

	/**
	 * Keyed by profile and filled only by getElements, so a later input replaces the delegate for
	 * the same profile.
	 */
	private final Map profileNodeToContentProviderMap = new HashMap();
	private boolean showFeature = true;

	public ProfilesJobFeatureContentProvider() {

	}

	public ProfilesJobFeatureContentProvider(boolean showFeature) {
		this.showFeature = showFeature;
	}

	public Object[] getChildren(Object parentElement) {

		if (parentElement instanceof ProfileJobNode) {
			ProfileJobNode profileJobNd = (ProfileJobNode) parentElement;
			List jobListUnderProfile = profileJobNd.getChildren();
			JobFeatureContentProvider contentProvider = (JobFeatureContentProvider) profileNodeToContentProviderMap
					.get(profileJobNd.getProfile());
			if (contentProvider == null) {
				return jobListUnderProfile.toArray();
			}
			return contentProvider.getElements(jobListUnderProfile.toArray());
		} else if (parentElement instanceof AgentJob) {
			IProfile profile = ((AgentJob) parentElement).getProfile();
			if (profile != null) {
				JobFeatureContentProvider contentProvider = (JobFeatureContentProvider) profileNodeToContentProviderMap
						.get(profile);
				if (contentProvider != null) {
					return contentProvider.getChildren(parentElement);
				}
			}
		}
		return new Object[] {};

	}

	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Profile nodes always report children, even with no jobs. For any other element this runs the
	 * full getChildren lookup.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof ProfileJobNode) {
			return true;
		}
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		// Each element is cast to ProfileJobNode, so the input must contain only those.
		Object[] profileJobNodes = super.getElements(inputElement);
		if (profileJobNodes != null) {
			for (Object profileJobNode : profileJobNodes) {
				ProfileJobNode profileJobNd = (ProfileJobNode) profileJobNode;
				JobFeatureContentProvider contentProvider = new JobFeatureContentProvider();
				contentProvider.setShowFeature(showFeature);
				profileNodeToContentProviderMap.put(profileJobNd.getProfile(), contentProvider);
			}
		}
		return profileJobNodes;
	}

}
