/*
 * Viewer filter that always hides profiles of kind license and hides profiles of kind self while
 * the agent offering is hidden. Every other element, including anything that is not a profile,
 * passes.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ProductProfileFilter extends ViewerFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof Profile) {
			Profile profile = (Profile) element;
			String profileKind = profile.getProfileKind();
			if ((profileKind.equals("self") && Agent.getInstance().isAgentOfferingHidden()) || profileKind.equals("license")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				return false;
			}
		}
		return true;
	}

}
