/*
 * Builds jobs for an update wizard. An offering becomes an update job and any other
 * offering-or-fix becomes an install job. Each job starts unselected.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import org.eclipse.jface.resource.ImageDescriptor;

public class PrimaryUpdateWizard extends PrimaryProfileBaseWizard {

	public PrimaryUpdateWizard(String windowTitle, String finishButtonLabel, ImageDescriptor imageDes) {
		super(windowTitle, finishButtonLabel, imageDes);
	}

	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering) {
		AbstractJob job = null;
		// A fix, or any input that is not an IOffering, falls through to an InstallJob bound to
		// the same profile.
		if (offering instanceof IOffering) {
			job = new UpdateOfferingJob(profile, (IOffering) offering);
		} else {
			job = new InstallJob(profile, offering);
		}
		job.setSelected(false);
		return job;
	}

	protected AbstractJob createJob(IOffering baseOffering, Profile profile, IOfferingOrFix offeringOrFix) {
		AbstractJob job = createJob(profile, offeringOrFix);
		// Only update jobs record the base offering being updated; install jobs made for fixes
		// ignore it.
		if (job instanceof UpdateOfferingJob) {
			((UpdateOfferingJob) job).setUpdatedOffering(baseOffering);
		}
		return job;
	}
}
