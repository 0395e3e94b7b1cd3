/*
 * Summary page that closes the floating-license wizard and reports whether the configuration
 * succeeded, plus each license's name, type and expiry date. The constructor gathers runtime
 * license statuses up front: one for a selected feature, or else the offering's own status
 * followed by one status per installed visible licensed feature. createDetailControl builds an
 * empty group of rows per status and records its value labels in three parallel lists. setVisible
 * later fills those labels by index, so the lists and licstatus must keep the same length and
 * order.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.licensing.common.util.LicenseStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The summary completion page for showing the status of the flex wizard.
 */
public class LicenseFlexCompletionPage extends CompletionPage
{
	private final ProfileOfferingFeature selectedProfileOfferingFeature;
	private final IFeatureBase featureOrGroup;

	/**
	 * Entry i here belongs with entry i of packageNames, licenseTypes and expirationDates.
	 */
	private LicenseStatus[] licstatus;

	/**
	 * These are raw lists of Label, each holding one value label per entry of licstatus, added in
	 * order in createDetailControl.
	 */
	private final List packageNames = new ArrayList();
	private final List licenseTypes = new ArrayList();
	private final List expirationDates = new ArrayList();

	public LicenseFlexCompletionPage(FormToolkit toolkit, AgentUIWizard wizard, ProfileOfferingFeature profileOfferingFeature, IStatus mainStatus)
	{
		super(toolkit, Messages.LicenseFlexCompletionPage_title, "", wizard, mainStatus); //$NON-NLS-1$

		super.setHelpRef("com.ibm.cic.agent.ui.LicenseFlexCompletionPage"); //$NON-NLS-1$

		selectedProfileOfferingFeature = profileOfferingFeature;
		IOffering offering = selectedProfileOfferingFeature.getProfileOffering().getOffering();
		Profile profile = selectedProfileOfferingFeature.getProfileOffering().getProfile();
		featureOrGroup = selectedProfileOfferingFeature.getFeatureOrGroup();

		// With no feature selected, the whole offering was configured, so the offering's license
		// comes first and each installed licensed feature follows it.
		if (featureOrGroup == null)
		{
			List licenseStatusList = new ArrayList();

			IInstallableUnit iu = LicenseUtils.getOfferingIplaUnit(offering);
			licenseStatusList.add(LicenseUtils.getRuntimeLicenseStatus(iu));

			IFeatureBase[] featureOrGroups = AgentUIUtils.getInstalledVisibleLicensedFeatureOrGroup(offering, profile);
			if (featureOrGroups != null && featureOrGroups.length > 0)
			{
				for (IFeatureBase installedFeatureOrGroup : featureOrGroups)
				{
					IInstallableUnit featureLicenseIU = LicenseUtils.getFeatureIplaUnit(offering, installedFeatureOrGroup);
					licenseStatusList.add(LicenseUtils.getRuntimeLicenseStatus(featureLicenseIU));
				}
			}

			licstatus = (LicenseStatus[]) licenseStatusList.toArray(new LicenseStatus[licenseStatusList.size()]);
		}
		else
		{
			IInstallableUnit iu = LicenseUtils.getFeatureIplaUnit(offering, featureOrGroup);
			LicenseStatus runtimeLicStatus = LicenseUtils.getRuntimeLicenseStatus(iu);
			licstatus = new LicenseStatus[] { runtimeLicStatus };
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.internal.ui.wizards.CompletionPage#createDetailControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Composite createDetailControl(Composite container)
	{
		Composite installedLicenseComp = new Composite(container, SWT.NONE);
		installedLicenseComp.setLayout(new GridLayout());
		installedLicenseComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));

		Label introLabel = new Label(installedLicenseComp, SWT.NONE);
		// The intro text is plural or singular depending on whether more than one license is
		// listed.
		if (licstatus.length > 1)
			introLabel.setText(Messages.LicenseFlexCompletionPage_configLabels);
		else
			introLabel.setText(Messages.LicenseFlexCompletionPage_configLabel);

		Composite packageListComp = new Composite(installedLicenseComp, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		packageListComp.setLayout(layout);
		packageListComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));

		// The loop runs licstatus.length times, and only the number of passes matters; the counter
		// itself is not used.
		for (int i = 1; i <= licstatus.length; i++)
		{
			Label pkgLabel = new Label(packageListComp, SWT.NONE);
			pkgLabel.setText(Messages.LicenseFlexCompletionPage_licenseName);
			Label pkgNameLabel = new Label(packageListComp, SWT.NONE);
			pkgNameLabel.setText(""); //$NON-NLS-1$

			Label typeLabel = new Label(packageListComp, SWT.NONE);
			typeLabel.setText(Messages.LicenseFlexCompletionPage_licenseType);
			Label licTypeLabel = new Label(packageListComp, SWT.NONE);
			licTypeLabel.setText(""); //$NON-NLS-1$

			Label expLabel = new Label(packageListComp, SWT.NONE);
			expLabel.setText(Messages.LicenseFlexCompletionPage_expirationDate);
			Label expDateLabel = new Label(packageListComp, SWT.NONE);
			expDateLabel.setText(""); //$NON-NLS-1$

			// Two empty labels fill one row of the two-column grid, leaving a blank line between
			// license groups.
			new Label(packageListComp, SWT.NONE);
			new Label(packageListComp, SWT.NONE);

			packageNames.add(pkgNameLabel);
			licenseTypes.add(licTypeLabel);
			expirationDates.add(expDateLabel);
		}

		// The method returns the container it was given, not installedLicenseComp.
		return container;
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// The texts are filled on every show, before reflowFor is called on the result text
			// and the page control.
			showResultText();
			showInstallDetails();

			reflowFor(resultText);
			reflowFor(getControl());
		}

		super.setVisible(visible);
	}

	private void showResultText()
	{
		// OK shows the success text, a result of 2 shows the cancel text, and any other value
		// shows the failure text.
		if (result == IStatus.OK)
		{
			resultText.setText(Messages.LicenseFlexCompletionPage_result_success);
		}
		else if (result == 2)
		{
			resultText.setText(Messages.LicenseFlexCompletionPage_result_cancel);
		}
		else
		{
			resultText.setText(Messages.LicenseFlexCompletionPage_result_fail);
		}
	}

	private void showInstallDetails()
	{
		for (int i = 0; i < licstatus.length; i++)
		{
			LicenseStatus ls = licstatus[i];

			String value = ls.getOfferingName();
			// A null value leaves the label at its initial empty text instead of writing null into
			// it.
			if (value != null)
				((Label) packageNames.get(i)).setText(value);

			value = ls.getLocalizedLicenseType();
			if (value != null)
				((Label) licenseTypes.get(i)).setText(value);

			value = ls.getExpireDateString();
			if (value != null)
				((Label) expirationDates.get(i)).setText(value);
		}
	}
}
