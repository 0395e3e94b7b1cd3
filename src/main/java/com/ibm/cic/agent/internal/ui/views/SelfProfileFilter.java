/*
 * A viewer filter that hides profiles whose kind is self or license; every other profile and every
 * non-profile element stays visible.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.Profile;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/*
 * filters out self and license profiles
 */
public class SelfProfileFilter extends ViewerFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof Profile) {
			Profile profile = (Profile) element;
			String kind = profile.getProfileKind();
			if (kind.equals("self") || kind.equals("license")) { //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		return true;
	}
}
