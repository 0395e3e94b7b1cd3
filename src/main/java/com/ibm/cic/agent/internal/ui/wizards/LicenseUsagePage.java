/*
 * Shows a read-only table of offerings and licensed features taken from the license policy data's
 * offering map. createControl first adds entries for the profile offering, or for its selected
 * feature or group, then binds the viewer to the map. genOfferingDataForOfferingFeatureOrGroup
 * scans installed offerings in visible profiles, skipping the self and license kinds, and builds
 * entries for those that are flexlm-applicable. Both generateOfferingData overloads cut the
 * offering version down to major.minor.micro. setVisible enables the viewer according to the flex
 * data's enabled flag.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.policy.ui.dialogs.OfferingDialog;
import com.ibm.cic.licensing.policy.ui.dialogs.TableItemEditDialog;
import com.ibm.cic.licensing.policy.ui.viewers.EditableTableViewer;
import com.ibm.cic.licensing.policy.ui.viewers.OfferingMapViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Version;

public class LicenseUsagePage extends AbstractAgentUIWizardPage {

	/**
	 * The viewer is created in createControl, and setVisible dereferences it, so createControl
	 * must run before the page is shown.
	 */
	private OfferingMapViewer viewer;
	private final LicensePolicyData policyData;
	private final ProfileOfferingFeature profileOfferingFeature;

	public LicenseUsagePage(FormToolkit toolkit, AgentUIWizard wizard, LicenseFlexData licenseFlexData, ProfileOfferingFeature pof) {
		super(Messages.LicenseUsagePage_title, toolkit, 
			  Messages.LicenseUsagePage_title, Messages.LicenseUsagePage_header, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.LicenseUsagePage"); //$NON-NLS-1$
		this.policyData = licenseFlexData.getPolicyData();
		this.profileOfferingFeature = pof;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = toolkit.createComposite(parent);
		EditableTableViewer.IFormAdapter formAdapter = new EditableTableViewer.DefaultFormAdapter();
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer = new MyOfferingMapViewer(container, formAdapter);
		// The map is filled before setInput, so the new entries appear when the table is first
		// drawn.
		addOfferingToPolicyData();
		viewer.setInput(this.policyData.getOfferingMapData());
		setControl(container);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			Table t = viewer.getTableViewer().getTable();
			t.setEnabled(false);
			t.setEnabled(true);
			
			// The viewer accepts edits only while the policy's flex data is enabled.
			viewer.setEnabled(policyData.getFlexData().isEnabled());
		}
		super.setVisible(visible);
	}

	private static class MyOfferingMapViewer extends OfferingMapViewer
	{
		public MyOfferingMapViewer(Composite parent,EditableTableViewer.IFormAdapter formAdapter) {
			// The viewer has three columns, and createNewData depends on that count.
			super(parent, formAdapter, 3);
		}

		@Override
		protected Object createNewData(String[] values) 
		{
			// Values arrive in column order and are passed to the superclass reversed. For
			// example, {a, b, c} becomes {c, b, a}. At least three values are required.
			return super.createNewData(new String[]{values[2],values[1],values[0]});
		}

		/**
		 * The title and initialValues arguments are ignored. The dialog always lists every
		 * flexlm-applicable offering and feature from all visible profiles, because the filter
		 * passed is null.
		 */
		protected TableItemEditDialog createOfferingDialog(Shell parent, String title, String[] initialValues) {
			return new OfferingDialog(parent,
					Messages.LicenseUsagePage_addPkgFeatureOrGroupDlg_title,
					genOfferingDataForOfferingFeatureOrGroup(null), new Point(400, 200)); 
		}

		/**
		 * Cells are never editable in place; entries change only through the dialog.
		 */
		public boolean canModify( Object o, String property )
		{
			return false;
		}

	}
	
	private void addOfferingToPolicyData()
	{		
		LicensePolicyData.OfferingMapData offeringMapData = policyData.getOfferingMapData();
		// With no profile offering feature, the map is left unchanged.
		if(null != profileOfferingFeature){
			IOffering offering = this.profileOfferingFeature.getProfileOffering().getOffering();
			IFeatureBase fb = this.profileOfferingFeature.getFeatureOrGroup();
			// The truncated version is used only by the feature branch; the other branch takes its
			// versions from generateOfferingData.
			Version version = LicUserUtils.getMajorMinorMicroVersion(offering.getVersion());
			// With no feature or group selected, entries come from this offering as installed in
			// the visible profiles, covering the offering and its licensed features.
			if(null == fb){
				LicensePolicyData.OfferingData[] offeringDatas = genOfferingDataForOfferingFeatureOrGroup(offering);
				for(LicensePolicyData.OfferingData data : offeringDatas) {
					// Entries whose key is already in the map are skipped, so offerings installed
					// in several profiles, or already present, are not added twice.
					if(null == offeringMapData.getOffering(data.toKeyString())){
						offeringMapData.addOffering(data);
					}
				}
			}else{
				// A selected feature or group gives one entry, built from its license unit's id
				// and name. No flexlm applicability check is made here.
				IInstallableUnit iu = LicenseUtils.getFeatureIplaUnit(offering, fb);
				String id  =   LicenseUtils.getLicenseId(iu);
				String name =   LicenseUtils.getLicenseName(iu);
				 LicensePolicyData.OfferingData data = new LicensePolicyData.OfferingData(id,version,name);
				 if(null == offeringMapData.getOffering(data.toKeyString())){
					 offeringMapData.addOffering(data);
				}
			}
			
		}	
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * A null installedOffering means no filter, so entries are built for every installed offering.
	 */
	private static LicensePolicyData.OfferingData[] genOfferingDataForOfferingFeatureOrGroup(IOffering installedOffering) {
		Agent agent = AgentUI.getDefault().getAgent();
		Profile[] profiles = agent.getVisibleProfiles();
		List/* <LicensePolicyData.OfferingData> */return_value = new ArrayList();
		for (Profile profile : profiles) {
			String profileKind = profile.getProfileKind();
			// Skip the "self" and "license" profiles.
			if (profileKind.equals("self") || profileKind.equals("license")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			IOffering[] offerings = agent.getInstalledOfferings(profile);
			for (int m = 0; m < offerings.length; m++) {
				
				
					// When an offering is given, every installed offering not equal to it is
					// skipped.
					if(installedOffering != null && !installedOffering.equals(offerings[m]))
						{
											continue;
						}
				
				// generate offeringData for the offering itself
				if (LicenseUtils.isOfferingFlexlmApplicable(offerings[m])) {
					return_value.add(generateOfferingData(offerings[m]));
				}
				// generate offeringData for installed licensed feature
				IFeatureBase[] installedLicensedFeatureOrGroups = AgentUIUtils.getInstalledVisibleLicensedFeatureOrGroup(offerings[m],
						profile);
				// A null or empty feature array simply adds nothing for this offering.
				if (installedLicensedFeatureOrGroups != null && installedLicensedFeatureOrGroups.length > 0) {
					for (IFeatureBase featureOrGroup  : installedLicensedFeatureOrGroups) {
						if (LicenseUtils.isFeatureFlexlmApplicable(offerings[m], featureOrGroup)) {
							return_value.add(generateOfferingData(offerings[m], featureOrGroup));
						}
					}
				}
			}
		}
		// The result may be empty, and it may contain the same entry more than once when an
		// offering is installed in several profiles.
		return (LicensePolicyData.OfferingData[]) return_value.toArray(new LicensePolicyData.OfferingData[return_value.size()]);
	}
	
	/**
	 * Builds an entry keyed by the offering's own id and name. For example, version 1.2.3 with a
	 * qualifier becomes 1.2.3.
	 */
	private static LicensePolicyData.OfferingData generateOfferingData(IOffering offering) {
		Version v = offering.getVersion();
		Version newVer = LicUserUtils.getMajorMinorMicroVersion(v);
		LicensePolicyData.OfferingData od = new LicensePolicyData.OfferingData(offering.getIdentity().getId(), newVer, offering.getName());
		return od;
	}

	/**
	 * Builds an entry for a licensed feature: the id and name come from the feature's
	 * getFeatureIplaUnit unit, while the version comes from the offering.
	 */
	private static LicensePolicyData.OfferingData generateOfferingData(IOffering offering, IFeatureBase featureOrGroup) {
		Version v = offering.getVersion();
		Version newVer = LicUserUtils.getMajorMinorMicroVersion(v);
		IInstallableUnit unit = LicenseUtils.getFeatureIplaUnit(offering, featureOrGroup);
		LicensePolicyData.OfferingData od = new LicensePolicyData.OfferingData(LicenseUtils.getLicenseId(unit), newVer, LicenseUtils.getLicenseName(unit));
		return od;
	}

}
