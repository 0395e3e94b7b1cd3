/*
 * Wizard page that lists the installed offerings and their installed fixes, grouped by profile,
 * and reports the checked ones to the owning wizard. generateInput walks the agent's profiles,
 * skipping agent and license profiles, and builds a profile, package and fix node tree in which
 * every node starts selected. checkStatusChanged gathers the selected package and fix nodes into
 * selectedPkgFixNodes, passes them to the wizard and refreshes the buttons. isPageComplete reads
 * that list, so the page stays incomplete until checkStatusChanged first runs, for instance
 * through defaultChecked.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreeFixNode;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreePackageNode;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreeProfileNode;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ResponseFileGenInstalledPkgPage extends AbstractCicTreeDetailsWizardPage implements IInstalledOfferingsPage {
	private InstalledOfferingSection offeringSection;
	private Map<Profile, InstalledOfferingTreeProfileNode> profileMap;
	private final ResponseFileGenInstalledPkgWizard wizard;
	/**
	 * Flat list mixing package nodes and fix nodes; it is emptied and refilled on every
	 * checkStatusChanged.
	 */
	private final List selectedPkgFixNodes = new ArrayList();

	public ResponseFileGenInstalledPkgPage(FormToolkit tk, String title, String description, ResponseFileGenInstalledPkgWizard wizard) {
		super(title, tk, description);
		this.wizard = wizard;
	}

	protected TreeSection createTreeSection(IFormContext mform, Composite parent) {
		offeringSection = new InstalledOfferingSection(mform, parent, this);
		return offeringSection;
	}

	public Map<Profile, InstalledOfferingTreeProfileNode> generateInput() {
		profileMap = new HashMap<Profile, InstalledOfferingTreeProfileNode>();
		for (Profile profile : Agent.getInstance().getProfiles()) {
			if (profile.isAgentProfile() || profile.isLicenseProfile())
				continue;
			// The lookup ensures a profile appearing more than once is built only once.
			InstalledOfferingTreeProfileNode profileNode = profileMap.get(profile);
			if (profileNode == null) {
				profileNode = new InstalledOfferingTreeProfileNode(profile);
				profileMap.put(profile, profileNode);
				createPackageFixNodes(profileNode);
			}
		}
		return profileMap;
	}

	/**
	 * One package node per installed offering in the profile and one fix node per installed fix of
	 * that offering, all marked selected.
	 */
	private void createPackageFixNodes(InstalledOfferingTreeProfileNode profileNode) {
		Profile profile = profileNode.getProfile();
		IOffering[] offerings = Agent.getInstance().getInstalledOfferings(profile);
		for (IOffering offering : offerings) {
			InstalledOfferingTreePackageNode pkgNode = new InstalledOfferingTreePackageNode(offering, profileNode);
			pkgNode.setSelected(true);
			profileNode.addPackage(pkgNode);
			IFix[] fixes = Agent.getInstance().getInstalledFixes(profile, offering);
			for (IFix fix : fixes) {
				InstalledOfferingTreeFixNode fixNode = new InstalledOfferingTreeFixNode(fix, pkgNode);
				fixNode.setSelected(true);
				pkgNode.addFix(fixNode);
			}
		}
	}

	@Override
	public void defaultChecked() {
		// Every node is already selected at creation, so this only publishes that initial
		// selection to the wizard.
		checkStatusChanged(true);
	}

	public boolean fixDependOnOffering() {
		return false;
	}

	public boolean isPageComplete() {
		return !selectedPkgFixNodes.isEmpty();
	}

	/**
	 * The checked argument is not used; selection is read from the nodes. profileMap must have
	 * been built by generateInput first. A fix node is collected even when its package is
	 * unselected, and each package precedes its fixes in the list.
	 */
	public void checkStatusChanged(boolean checked) {
		selectedPkgFixNodes.clear();
		if (!profileMap.isEmpty()) {
			Collection<InstalledOfferingTreeProfileNode> collection = profileMap.values();
			for (InstalledOfferingTreeProfileNode profileNode : collection) {
				List pkgNodes = profileNode.getPackages();
				for (int i = 0; i < pkgNodes.size(); i++) {
					InstalledOfferingTreePackageNode pNode = (InstalledOfferingTreePackageNode) pkgNodes.get(i);
					if (pNode.isSelected()) {
						selectedPkgFixNodes.add(pNode);
					}
					List fixNodes = pNode.getFixes();
					for (int j = 0; j < fixNodes.size(); j++) {
						// selected fix nodes
						InstalledOfferingTreeFixNode fNode = (InstalledOfferingTreeFixNode) fixNodes.get(j);
						if (fNode.isSelected()) {
							selectedPkgFixNodes.add(fNode);
						}
					}
				}
			}
		}
		// The wizard receives the page's own list object.
		wizard.setSelections(selectedPkgFixNodes);
		wizard.getContainer().updateButtons();
	}

}
