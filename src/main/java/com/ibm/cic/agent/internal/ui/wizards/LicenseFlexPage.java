/*
 * Wizard page that edits the floating (flex) license server settings of a license policy for one
 * offering or feature. createControl describes the product to a FlexViewer using the license id
 * and name, the version of the license unit's parent, and the flex feature and version properties.
 * It then binds the viewer to the policy's flex data and registers the page as a listener on that
 * data. Each data change re-reads the enabled flag and revalidates: when enabled, the page needs
 * at least one server, and when disabled, the page is complete but getNextPage returns null. The
 * page also reports complete only after it has been shown once.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.cic.licensing.policy.ui.viewers.EditableTableViewer;
import com.ibm.cic.licensing.policy.ui.viewers.FlexViewer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Version;

public class LicenseFlexPage extends AbstractAgentUIWizardPage implements LicensePolicyData.IDataChangeListener
{
	private final LicensePolicyData policyData;

	private FlexViewer viewer;

	private final ProfileOfferingFeature profileOfferingFeature;
	private boolean enabled;

	/**
	 * This flag is set on first show and never cleared, so isPageComplete stays false until the
	 * page has been displayed.
	 */
	private boolean hasBeenVisible = false;

	public LicenseFlexPage(FormToolkit toolkit, AgentUIWizard wizard, LicenseFlexData data, final ProfileOfferingFeature pof)
	{
		super(Messages.LicenseFlexPage_title, toolkit, Messages.LicenseFlexPage_title, Messages.LicenseFlexPage_header, wizard);

		super.setHelpRef("com.ibm.cic.agent.ui.LicenseFlexPage"); //$NON-NLS-1$

		policyData = data.getPolicyData();

		profileOfferingFeature = pof;
	}

	public void createControl(Composite parent)
	{
		IOffering offering = profileOfferingFeature.getProfileOffering().getOffering();
		IFeatureBase featureOrGroup = profileOfferingFeature.getFeatureOrGroup();

		IInstallableUnit unit = null;
		// A selected feature is described by its own license unit; otherwise the offering's
		// license unit is used.
		if (featureOrGroup != null)
		{
			unit = LicenseUtils.getFeatureIplaUnit(offering, featureOrGroup);
		}
		else
		{
			unit = LicenseUtils.getOfferingIplaUnit(offering);
		}

		String id = LicenseUtils.getLicenseId(unit);
		String name = LicenseUtils.getLicenseName(unit);
		Version version = unit.getParent().getVersion();
		String flexid = unit.getProperties().getProperty("enablement.flex.id"); //$NON-NLS-1$
		String flexversion = unit.getProperties().getProperty("enablement.flex.version"); //$NON-NLS-1$

		ProductInformation pi = new ProductInformation();
		pi.setProductId(id);
		pi.setProductVersion(version);
		pi.setProductName(name);
		pi.setFlexFeatureId(flexid);
		pi.setFlexVersionId(flexversion);

		Composite container = toolkit.createComposite(parent);

		EditableTableViewer.IFormAdapter formAdapter = new EditableTableViewer.DefaultFormAdapter();

		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		viewer = new FlexViewer(container, formAdapter);

		viewer.setPi(pi);

		LicensePolicyData.FlexData flexData = policyData.getFlexData();
		viewer.setInput(flexData);

		setControl(container);

		// The flag is read before validateFlexPage, which depends on it, and the listener is added
		// last so that later edits keep the flag current.
		enabled = flexData.isEnabled();
		validateFlexPage(flexData);
		flexData.addDataChangeListener(this);
	}

	public void dataChanged(LicensePolicyData.DataEvent event)
	{
		LicensePolicyData.AbstractData data = event.getChangedData();
		// Events about other kinds of policy data are ignored.
		if ((Object) data instanceof LicensePolicyData.FlexData)
		{
			enabled = ((LicensePolicyData.FlexData) (Object) data).isEnabled();
			validateFlexPage((LicensePolicyData.FlexData) (Object) data);
		}
	}

	public IWizardPage getNextPage()
	{
		if (!enabled)
			return null;
		return super.getNextPage();
	}

	private void validateFlexPage(LicensePolicyData.FlexData data)
	{
		if (enabled)
		{
			LicensePolicyData.ServerData[] servers = data.getServers();
			if (servers == null || servers.length == 0)
			{
				setPageComplete(false);
			}
			else
			{
				setPageComplete(true);
			}
		}
		else
		{
			setPageComplete(true);
		}
		// This pushes the new completeness to the wizard buttons straight away.
		updateButtons();
	}

	public boolean isPageComplete()
	{
		if (super.isPageComplete())
		{
			return hasBeenVisible;
		}

		return false;
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			hasBeenVisible = true;
			/*
			 * force the table to refresh
			 */
			Table table = viewer.getTableViewer().getTable();
			// Turning the table off and on again makes it refresh; a table that is already
			// disabled is left alone.
			if (table.getEnabled())
			{
				table.setEnabled(false);
				table.setEnabled(true);
			}
		}
		super.setVisible(visible);
	}

}
