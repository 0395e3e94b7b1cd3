/*
 * Wizard that writes a response file describing the installed packages and fixes the user
 * selected. Its single page pushes the selection through setSelections, which keeps every package
 * node and drops a fix node when one for the same profile and fix is already kept. doGen then
 * feeds each kept node's profile, identity and version to a ResponseFileFromInstall and writes the
 * file. doGen relies on setSelections having run, since selectedPkgFixNodes is null before that.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.ResponseFileFromInstall;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreeFixNode;
import com.ibm.cic.agent.internal.ui.utils.InstalledOfferingTreePackageNode;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.CICImages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Response file generator wizard for installed packages.
 */
public class ResponseFileGenInstalledPkgWizard extends ResponseFileGenWizard {
	private List selectedPkgFixNodes;

	public ResponseFileGenInstalledPkgWizard() {
		super(CICImages.WIZ_UNINSTALL);
	}

	@Override
	protected void addContentPages() {
		addPage(new ResponseFileGenInstalledPkgPage(toolkit, Messages.ResponseFileGenerator_InstalledPkgPage_Title,
				Messages.ResponseFileGenerator_InstalledPkgPage_Des, this));
	}

	@Override
	protected void doGen(String fileName) throws CoreException {
		ResponseFileFromInstall responseFileGen = new ResponseFileFromInstall();

		for (int i = 0; i < selectedPkgFixNodes.size(); i++) {
			Object selectedNode = selectedPkgFixNodes.get(i);
			if (selectedNode instanceof InstalledOfferingTreePackageNode) {
				InstalledOfferingTreePackageNode pkgNode = (InstalledOfferingTreePackageNode) selectedNode;
				Profile profile = pkgNode.getProfileNode().getProfile();
				IOffering offering = pkgNode.getOffering();
				responseFileGen.addPackage(profile, offering.getIdentity(), offering.getVersion());
			} else if (selectedNode instanceof InstalledOfferingTreeFixNode) {
				InstalledOfferingTreeFixNode fixNode = (InstalledOfferingTreeFixNode) selectedNode;
				IFix fix = fixNode.getFix();
				Profile profile = fixNode.getPackageNode().getProfileNode().getProfile();
				responseFileGen.addPackage(profile, fix.getIdentity(), fix.getVersion());
			}
		}
		responseFileGen.generate(new File(fileName));
	}

	/**
	 * Builds a new list on each call, replacing the previous selection. Two fix nodes for the same
	 * fix in the same profile keep only the first; the same fix in two profiles keeps both.
	 * Package nodes are never deduplicated.
	 */
	void setSelections(List selectedNodes) {
		selectedPkgFixNodes = new ArrayList();
		for (int i = 0; i < selectedNodes.size(); i++) {
			Object selectedNode = selectedNodes.get(i);
			if (selectedNode instanceof InstalledOfferingTreePackageNode) {
				selectedPkgFixNodes.add(selectedNode);
			} else if (selectedNode instanceof InstalledOfferingTreeFixNode) {
				InstalledOfferingTreeFixNode fixNode = (InstalledOfferingTreeFixNode) selectedNode;
				if (alreadyAdded(selectedPkgFixNodes, fixNode))
					continue;
				selectedPkgFixNodes.add(selectedNode);
			}
		}
	}

	/**
	 * Compares only against fix nodes already kept, matching when both Profile.equals and
	 * IFix.equals hold.
	 */
	private boolean alreadyAdded(List selectedNodes, InstalledOfferingTreeFixNode fixNode) {
		for (int i = 0; i < selectedNodes.size(); i++) {
			Object node = selectedNodes.get(i);
			if (!(node instanceof InstalledOfferingTreeFixNode))
				continue;
			InstalledOfferingTreeFixNode addedFixNode = (InstalledOfferingTreeFixNode) node;
			Profile addedProfile = addedFixNode.getPackageNode().getProfileNode().getProfile();
			Profile profile = fixNode.getPackageNode().getProfileNode().getProfile();
			IFix addedFix = addedFixNode.getFix();
			IFix fix = fixNode.getFix();
			if (addedProfile.equals(profile) && addedFix.equals(fix)) {
				return true;
			}
		}
		return false;
	}

}
