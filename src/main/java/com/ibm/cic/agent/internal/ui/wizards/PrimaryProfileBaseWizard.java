package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A primary wizard whose first page picks package groups (profiles); later pages work on the
 * profiles picked.
 */
public class PrimaryProfileBaseWizard extends PrimaryBaseWizard {

	private Profile[] selectedProfiles = new Profile[0];

	public PrimaryProfileBaseWizard(String windowTitle, String finishButtonLabel, ImageDescriptor imageDes) {
		super(windowTitle, finishButtonLabel, imageDes);
	}

	/**
	 * @return the profiles picked on the profile page; empty until a profile is picked
	 */
	public Profile[] getSelectedProfiles() {
		return selectedProfiles;
	}

	/**
	 * @param profiles the profiles picked; null counts as none
	 */
	public void setSelectedProfiles(Profile[] profiles) {
		selectedProfiles = profiles == null ? new Profile[0] : profiles;
	}
}
