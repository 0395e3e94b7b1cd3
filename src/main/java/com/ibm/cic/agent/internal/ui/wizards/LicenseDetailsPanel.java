/*
 * Shows three read-only facts about a license key offering in a two-column grid of captions and
 * values: the package the key applies to, its vendor and its license kind. createControl must run
 * before setInput, because setInput writes into the value labels that createControl creates.
 * setInput looks for the offering the key targets, first among installed offerings in ordinary
 * profiles and then among offerings in the agent's repositories. If neither search finds one, it
 * shows the raw target id, and a null job blanks all three values.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LicenseDetailsPanel
{
	private final FormToolkit toolkit;
	private Label vendorLabel;
	private Label packageLabel;
	private Label kindLabel;

	LicenseDetailsPanel(FormToolkit toolkit)
	{
		this.toolkit = toolkit;
	}

	void createControl(Composite parent)
	{
		Composite inner = toolkit.createComposite(parent);
		GridData innerData = new GridData(SWT.FILL, SWT.FILL, true, false);
		inner.setLayoutData(innerData);
		GridLayout innerLayout = new GridLayout();
		innerLayout.numColumns = 2;
		innerLayout.marginWidth = 2;
		inner.setLayout(innerLayout);

		toolkit.createLabel(inner, Messages.LicenseImportPage_package);
		// Only the package value wraps, because a license name can be wider than the panel; the
		// vendor and kind values stay on one line.
		packageLabel = toolkit.createLabel(inner, "", SWT.WRAP); //$NON-NLS-1$
		packageLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		toolkit.createLabel(inner, Messages.LicenseImportPage_vendor);
		vendorLabel = toolkit.createLabel(inner, ""); //$NON-NLS-1$
		vendorLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		toolkit.createLabel(inner, Messages.LicenseImportPage_kind);
		kindLabel = toolkit.createLabel(inner, ""); //$NON-NLS-1$
		kindLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}

	void setInput(AbstractJob importJob)
	{
		if (importJob != null)
		{
			IOffering pekOffering = importJob.getOffering();
			Agent agent = AgentUI.getDefault().getAgent();
			String targetId = LicenseUtils.getIdOfOfferingThatPekAppliesTo(pekOffering);

			IOffering appliedOffering = null;

			Profile[] profiles = agent.getVisibleProfiles();
			// The search stops at the first ordinary profile that has the target installed, so
			// when several profiles match, the order from getVisibleProfiles decides which
			// offering names the package.
			for (int i = 0; i < profiles.length; i++)
			{
				// Do not search in AgentProfile and LicenseProfile
				if (!profiles[i].isAgentProfile() && !profiles[i].isLicenseProfile())
				{
					IOffering[] offerings = agent.getInstalledOfferings(profiles[i], new SimpleIdentity(targetId));
					if (offerings != null && offerings.length > 0)
					{
						appliedOffering = offerings[0];
						break;
					}
				}
			}

			if (appliedOffering == null)
			{
				// This search runs only when no installed copy was found, and it takes the first
				// element of the returned collection in whatever order the collection gives.
				Collection offerings = UpdateOfferingUtils.findAllOfferingsAndTheirUpdates(agent.getRepositoryGroup(), new SimpleIdentity(targetId), null, true, null);
				if (!offerings.isEmpty())
				{
					appliedOffering = (IOffering) (offerings.iterator().next());
				}
			}

			if (appliedOffering != null)
			{
				packageLabel.setText(LicenseUtils.getLicenseNameThatPekAppliesTo(pekOffering, appliedOffering));
			}
			else
			{
				packageLabel.setText(targetId);
			}
			// The empty default makes a missing vendor property show as a blank value.
			String vendorName = pekOffering.getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (vendorName != null)
			{
				vendorLabel.setText(vendorName);
			}
			IInstallableUnit[] installableUnits = LicenseUtils.getIplaUnits(pekOffering);
			// When the key carries no license units, the kind label keeps the text it had before.
			if (installableUnits.length > 0)
			{
				IInstallableUnit unit = installableUnits[0];
				kindLabel.setText(LicenseUtils.getLocalizedLicenseKind(unit));
			}
		}
		else
		{
			packageLabel.setText(""); //$NON-NLS-1$
			vendorLabel.setText(""); //$NON-NLS-1$
			kindLabel.setText(""); //$NON-NLS-1$
		}
	}
}
