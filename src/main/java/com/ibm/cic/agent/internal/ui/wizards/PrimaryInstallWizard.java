/*
 * Builds install jobs for a wizard whose job list is kept by its base class. Each new job starts
 * unselected, and the profile-taking variant attaches the profile only when one is given.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import org.eclipse.jface.resource.ImageDescriptor;

public class PrimaryInstallWizard extends PrimaryBaseWizard {

	public PrimaryInstallWizard(String windowTitle, String finishButtonLabel, ImageDescriptor imageDes) {
		super(windowTitle, finishButtonLabel, imageDes);
	}

	protected AbstractJob createJob(IOfferingOrFix offeringOrFix) {
		InstallJob job = new InstallJob(offeringOrFix);
		job.setSelected(false);
		return job;
	}

	protected AbstractJob createJob(Profile profile, IOfferingOrFix offeringOrFix) {
		AbstractJob job = createJob(offeringOrFix);
		// A null profile leaves the job with whatever profile InstallJob sets for itself.
		if (profile != null) {
			job.setProfile(profile);
		}
		return job;
	}

}
