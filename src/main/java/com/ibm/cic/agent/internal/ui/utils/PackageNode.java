/*
 * Tree node for one offering that holds a mixed child list of VersionNode, FixNode, OnlyFixesNode
 * and PackageNode entries. It answers queries by scanning that list and filtering by type.
 * Children arrive through addVersion, addFix, addOnlyFixesNode and addChild, and every query walks
 * them in insertion order, so which node is "first" depends on the order of those calls. Apart
 * from the children, it keeps the capability this offering provides, a map of further capabilities
 * keyed by id, and selection and install flags that callers set directly.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.sharedUI.IContainsOffering;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.UnavailableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class PackageNode implements IContainsOffering {
	private IOffering offering;
	private ProfileNode parent;
	/**
	 * Raw list shared by every add and query method. getChildren returns this same list, so
	 * callers that add to it bypass the typed add methods.
	 */
	private final List children = new ArrayList();
	private boolean isInstalled = false;
	private PackageNode baseNode;
	/**
	 * Set only through setCapabilityProvided, which replaces any earlier value with a new
	 * InstallCapability.
	 */
	private InstallCapability capabilityProvided; // offering <-> capability
	// provided
	private final Map<String, InstallCapability> capabilities = new HashMap<>();
	private boolean selected = false;
	public boolean isSelectedBaseNode = false;
	public boolean isSelectByVersion = false;

	public String prevFilter = ""; //$NON-NLS-1$
	/**
	 * Passed to each VersionNode that addVersion creates. When false, containsUnavailableFixes
	 * returns false without looking at any fix. Only the two-argument constructor can clear it.
	 */
	private boolean checkInstallStatus = true;

	public PackageNode(IOffering offering) {
		this.offering = offering;
	}

	public PackageNode(IOffering offering, boolean checkStatus) {
		this(offering);
		checkInstallStatus = checkStatus;
	}

	/**
	 * This constructor leaves checkInstallStatus at true, and it is the one ProfileNode.addPackage
	 * uses.
	 */
	public PackageNode(IOffering offering, ProfileNode profileNode) {
		this.offering = offering;
		this.parent = profileNode;
	}

	/**
	 * Returns false for a node with no offering instead of dereferencing it; otherwise compares
	 * the identity id with a fixed agent id.
	 */
	public boolean isAgentPackageNode() {
		if (offering == null) {
			return false;
		}
		IIdentity identity = offering.getIdentity();
		return "com.ibm.cic.agent".equals(identity.getId()); //$NON-NLS-1$
	}

	/**
	 * Appends without a duplicate check, so the same job offering can appear twice unless the
	 * caller first asks containsVersion.
	 */
	public VersionNode addVersion(AbstractJob job) {
		VersionNode verNode = new VersionNode(job, this,
				checkInstallStatus);
		List children = getChildren();
		children.add(verNode);
		return verNode;
	}

	public FixNode addFix(AbstractJob job) {
		FixNode fixNode = new FixNode(job, this);
		List children = getChildren();
		children.add(fixNode);
		return fixNode;
	}

	public void setBaseNode(PackageNode node) {
		baseNode = node;
	}

	public void selectBaseNode(boolean select) {
		isSelectedBaseNode = select;
	}

	public void selectByVersion(boolean select) {
		isSelectByVersion = select;
	}

	public IOffering getOffering() {
		return this.offering;
	}

	public void setOffering(IOffering offering) {
		this.offering = offering;
	}

	public ProfileNode getParent() {
		return this.parent;
	}

	public PackageNode getBaseNode() {
		return baseNode;
	}

	/**
	 * Builds a new list on each call, so changing the result leaves the children untouched; order
	 * follows insertion.
	 */
	public List getVersionNodes() {
		List versions = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof VersionNode) {
				versions.add(child);
			}
		}
		return versions;
	}

	public List<FixNode> getFixNodes() {
		List fixes = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof FixNode) {
				fixes.add(child);
			}
		}
		return fixes;

	}

	public List getChildren() {
		return this.children;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

	public IIdentity getIdentity() {
		return this.offering.getIdentity();
	}

	/**
	 * Returns the first VersionNode whose isRecommended is true. If none is recommended, it falls
	 * back to the first VersionNode added, and it returns null when there are no version nodes.
	 * Example: children [fix, v1, v2 recommended] give v2, while [fix, v1, v2] give v1.
	 */
	public VersionNode getRecommendedVersion() {
		VersionNode firstVersionNode = null;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Object child = iter.next();
			if (child instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) child;
				if (firstVersionNode == null) {
					firstVersionNode = versionNode;
				}
				if (versionNode.isRecommended()) {
					return versionNode;
				}
			}
		}
		// if none recommended, return first
		return firstVersionNode;
	}

	public List getInstallableFixNodes() {
		List installableFixes = new ArrayList();
		List fixes = getFixNodes();
		for (int i = 0; i < fixes.size(); i++) {
			FixNode fixNode = (FixNode) fixes.get(i);
			if (fixNode.canBeInstalled()) {
				installableFixes.add(fixNode);
			}
		}
		return installableFixes;
	}

	/**
	 * Matches by equals on each version's job offering, whereas getVersionNodeForOffering compares
	 * identities and skips null offerings.
	 */
	public boolean containsVersion(AbstractJob job) {
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Object child = iter.next();
			if (child instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) child;
				IOffering currentOffering = versionNode.getJob().getOffering();
				if (currentOffering.equals(job.getOffering())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keeps at most one OnlyFixesNode per package. If one already exists it is returned as is, and
	 * the hasRecommended argument of this call is ignored.
	 */
	public OnlyFixesNode addOnlyFixesNode(boolean hasRecommended) {
		OnlyFixesNode onlyFixesNode = getOnlyFixesNode();
		if (onlyFixesNode == null) {
			onlyFixesNode = new OnlyFixesNode(this, hasRecommended);
			getChildren().add(onlyFixesNode);

		}
		return onlyFixesNode;
	}

	public OnlyFixesNode getOnlyFixesNode() {
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof OnlyFixesNode) {
				return (OnlyFixesNode) child;
			}
		}
		return null;
	}

	/**
	 * Returns true if this version has at least one unavailable fix, else
	 * returns false.
	 * 
	 * @return <code>true</code> if the this node has at least one unavailable
	 *         fix, else returns <code>false</code>.
	 */
	public boolean containsUnavailableFixes() {
		// With status checks turned off, fixes are never reported as unavailable.
		if (!checkInstallStatus) {
			return false;
		}
		for (FixNode fixNode : getFixNodes()) {
			if (UnavailableUtils.isUnavailable(fixNode.getFix())) {
				return true;
			}
		}
		return false;
	}

	public VersionNode getVersionNodeForOffering(IIdentity id) {
		for (Iterator it = children.iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof VersionNode) {
				VersionNode verNode = (VersionNode) child;
				IOffering offering = verNode.getJob().getOffering();
				// Version nodes whose job has no offering are skipped rather than compared.
				if (offering != null && offering.getIdentity().equals(id)) {
					return verNode;
				}
			}
		}
		return null;
	}

	/**
	 * Package children go into the same list as versions and fixes, but none of the typed queries
	 * return them; only getChildren exposes them.
	 */
	public void addChild(PackageNode pNode) {
		children.add(pNode);
	}

	public void setCapabilityProvided(String capability, VersionRange version) {
		capabilityProvided = new InstallCapability(capability, version);
	}

	public InstallCapability getCapabilityProvided() {
		return capabilityProvided;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean s) {
		selected = s;
	}

	public void addCapability(String capId, InstallCapability capability) {
		capabilities.put(capId, capability);
	}

	public Set<String> getCapabilityIDs() {
		return capabilities.keySet();
	}

	public Collection<InstallCapability> getCapabilities() {
		return capabilities.values();
	}

	public InstallCapability getCapability(String capId) {
		return capabilities.get(capId);
	}
	

	/**
	 * Uses each VersionNode's own offering, not its job offering. On equal versions the first one
	 * seen is kept, because only a strictly greater version replaces it. Example: versions 1.0,
	 * 2.0, 2.0 in that order yield the first 2.0 offering, and no version nodes yield null.
	 */
	public IOffering getHighestVersionOffering() {
		IOffering highestVerOffering = null;
		Version highestVer = null;
		for (Object child : children) {
			if (child instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) child;
				IOffering childOff = versionNode.getOffering();
				if (highestVerOffering == null) {
					highestVer = childOff.getVersion();
					highestVerOffering = childOff;
					continue;
				}
				if (childOff.getVersion().compareTo(highestVer) > 0) {
					highestVer = childOff.getVersion();
					highestVerOffering = childOff;
				}
			}
		}
		return highestVerOffering;
	}

}
