/*
 * Hides profiles whose kind is "license" from a viewer and lets every other element through,
 * whatever its type.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Profile;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class LicenseProfileFilter extends ViewerFilter  {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof Profile) {
			Profile profile = (Profile) element;
			String profileKind = profile.getProfileKind();
			// Compares the kind with equals on the kind itself, so a profile with a null kind
			// would throw here.
			if (profileKind.equals("license")) {
				return false;
			}
			return true;
		}
		return true;
	}
}
