/*
 * Wizard that configures floating licensing for the offering or feature held in a
 * ProfileOfferingFeature. addPages creates the shared LicenseFlexData and sets up a single
 * selected install job for the offering, with license type FLOATING, for the license agreement
 * page. It then adds the flex server page and the usage page, which both share that data.
 * performTask only saves the collected data, and the completion page reports on the same offering
 * or feature.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.CICImages;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LicenseFlexWizard extends AgentUIWizard
{
	private LicenseFlexData licenseFlexData;
	private final ProfileOfferingFeature profileOfferingFeature;

	public LicenseFlexWizard(ProfileOfferingFeature pof)
	{
		super(null, null, CICImages.WIZ_LICENSES);
		profileOfferingFeature = pof;
	}

	public void addPages()
	{
		// The data is created here rather than in the constructor, so performTask relies on
		// addPages having run first.
		licenseFlexData = new LicenseFlexData();

		IOffering offering = profileOfferingFeature.getProfileOffering().getOffering();
		if (offering != null)
		{
			InstallJob job = new InstallJob(offering);
			job.setSelected(true);
			// Clearing the job list first leaves the offering's job as the only one.
			getJobs().clear();
			getJobs().add(job);

			Map map = new HashMap();
			map.put(offering, "FLOATING"); //$NON-NLS-1$
			setOfferingOrFixLicenseTypeMap(map);

			EclipseStyleLicensePage eclipseStyleLicensePage = new EclipseStyleLicensePage(toolkit, this);
			// The agreement page is added only when it is not skipped, and it starts incomplete so
			// it blocks moving on until it is marked complete.
			if (eclipseStyleLicensePage.shouldSkip() == false)
			{
				eclipseStyleLicensePage.setPageComplete(false);
				eclipseStyleLicensePage.setHelpRef("com.ibm.cic.agent.ui.EclipseStyleLicensePage"); //$NON-NLS-1$
				addPage(eclipseStyleLicensePage);
			}
		}
		addPage(new LicenseFlexPage(toolkit, this, licenseFlexData, profileOfferingFeature));
		addPage(new LicenseUsagePage(toolkit, this, licenseFlexData, profileOfferingFeature));
	}

	protected AbstractJob createJob(IOfferingOrFix offeringOrFix, Map offeringFixProfileMap)
	{
		return null;
	}

	protected String getRestartMessage()
	{
		return null;
	}

	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering)
	{
		return null;
	}

	protected WizardType getWizardType()
	{
		return WizardType.LICENSE_MANAGEMENT;
	}

	protected IStatus performTask(IProgressMonitor monitor)
	{
		try
		{
			licenseFlexData.save();
		}
		catch (IOException e)
		{
			// A save failure becomes an error status that carries the exception and its localized
			// message.
			return new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", 0, e.getLocalizedMessage(), e); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}

	public void setInput(Object[] items)
	{
		// input is not used by this wizard
	}

	public boolean isHelpAvailable()
	{
		return true;
	}

	public CompletionPage createCompletionPage(IStatus succeeded)
	{
		return new LicenseFlexCompletionPage(toolkit, this, profileOfferingFeature, succeeded);
	}
}
