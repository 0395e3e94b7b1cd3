/*
 * Wraps one offering job as a tree node under a PackageNode, holds the FixNode children added for
 * that job, and answers whether the offering can be installed. Selection goes to the job, while
 * the installed and recommended flags are kept here. Each requirement check (privilege, group
 * mode, beta, UI, OS, platform, architecture) runs at most once and caches its answer in a
 * nullable field. When checkStatus is false these checks are skipped and report success.
 * canBeInstalled combines them with unavailability lookups, one of which asks the parent for a
 * sibling node holding an update's base offering.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.IContainsOffering;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.repository.UnavailableUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Node holding an offering job and the fix nodes that belong to it.
 * 
 */
public class VersionNode implements IContainsOffering, IAdaptable {

	/**
	 * Children created by addFix, in insertion order; getFixes hands out this same list, so
	 * changes made through it change the node.
	 */
	private final List<FixNode> fixNodes = new ArrayList<FixNode>();
	private final AbstractJob job;
	private final PackageNode parent;
	private boolean isInstalled = false;
	private boolean isRecommended = false;
	/**
	 * This field and the Boolean fields below use null to mean not yet computed; each getter fills
	 * its field on the first call and returns the cached value afterwards, and only the platform
	 * answer can be cleared, through resetSupportCurrentPlatform.
	 */
	private IStatus toleranceStatus = null;
	private IStatus checkBetaStatus = null;
	private Boolean hasWrongPrivilege = null;
	private Boolean hasWrongGroupModeRequirement = null;
	private Boolean supportCurrentUI = null;
	private Boolean supportCurrentOS = null;
	private Boolean supportCurrentPlatform = null;
	private Boolean supportCurrentArchitecture = null;
	/**
	 * When false, every check reports success without looking at the offering, and isUnavailable
	 * and containsUnavailableFixes return false; the flag is also passed to each FixNode created
	 * by addFix.
	 */
	private boolean checkStatus = true;
	/**
	 * Kept apart from the job's selection state: setSelected and isSelected go to the job, while
	 * selectVersion changes only this flag.
	 */
	public boolean versionSelected = true;
	public String prevFilter =""; // keep track of the prev filter

	public VersionNode(AbstractJob job, PackageNode parent) {
		this.job = job;
		this.parent = parent;
	}
	
	public VersionNode(AbstractJob job, PackageNode parent, boolean checkStatus) {
		this(job,parent);
		this.checkStatus = checkStatus;
	}
	

	public Object getAdapter(Class adapter) {
		if (adapter == IOffering.class)
			return getOffering();
		if (adapter == AbstractJob.class)
			return job;
		return null;
	}
	
	public boolean isAgentVersionNode() {
		IOffering offering = getOffering();
		if (offering == null)
			return false;
		return AgentUI.getDefault().getAgent().isAgentOffering(offering);
	}

	/**
	 * Each call appends a new FixNode even if the same fix job was added before; containsFix can
	 * look one up first.
	 */
	public FixNode addFix(AbstractJob fixJob) {
		FixNode lowestNode = new FixNode(fixJob, this, checkStatus);
		fixNodes.add(lowestNode);
		return lowestNode;
	}
	
	public List getFixes() {
		return fixNodes;
	}

	public AbstractJob getJob() {
		return job;
	}

	public IOffering getOffering() {
		return job.getOffering();
	}
	
	public PackageNode getParent() {
		return parent;
	}

	public boolean isSelected() {
		return job.isSelected();
	}
	
	
	public void selectVersion(boolean select) {
		this.versionSelected = select;
	}

	public void setSelected(boolean selected) {
		job.setSelected(selected);
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

	public boolean isRecommended() {
		return isRecommended;
	}

	public void setRecommended(boolean isRecommended) {
		this.isRecommended = isRecommended;
	}



	public boolean isPekNode(){
		if (getOffering()!=null && LicenseUtils.isPEKOffering(getOffering()) ){
			return true;
		}
		return false;
	}
	
	public IStatus getToleranceStatus() {
		// Starts from OK so that with checkStatus false the cached answer stays OK; otherwise the
		// agent checks the offering, using the display-internal-version preference as read at that
		// first call.
		if (toleranceStatus == null) {
			toleranceStatus = Status.OK_STATUS;
			if (checkStatus) {
					toleranceStatus=AgentUI.getDefault().getAgent().checkAgentRequirement(job.getOffering(),
							AgentUI.getDefault().getAgentPreferenceStore().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()));
				}
		}
		return toleranceStatus;
	}

	public IStatus getCheckBetaStatus() {
		if (checkBetaStatus == null) {
			checkBetaStatus = Status.OK_STATUS;
			if (checkStatus) {
				IOffering offering = job.getOffering();
				if (offering != null) {
					checkBetaStatus = AgentUI.getDefault().getAgent().checkBetaRequirement(offering);
				}
			}
		}
		return checkBetaStatus;
	}
	

	/**
	 * tells whether the version node's offering has a requirement for user
	 * rights that cannot be accepted; in that case <code>true</code> is
	 * returned
	 * 
	 * @return a boolean
	 */
	public boolean hasUnacceptablePrivilege() {
		if (hasWrongPrivilege == null) {
			hasWrongPrivilege = false;
			if (checkStatus) {
				IOffering offering = job.getOffering();
				if (offering != null) {
					boolean violatePrivilege = OfferingProperty.hasUnacceptableRequirementForUserRights(offering);
					hasWrongPrivilege = violatePrivilege;
				}
			}
		}
		return hasWrongPrivilege;
	}


	public boolean hasUnacceptableGroupModeRequirement() {
		if (hasWrongGroupModeRequirement == null) {
			hasWrongGroupModeRequirement = false;
			if (checkStatus) {
				IOffering offering = job.getOffering();
				if (offering != null) {
					boolean violateGroupModeRequirement = OfferingProperty
					   .hasUnacceptableRequirementForGroupMode(offering);
					hasWrongGroupModeRequirement = violateGroupModeRequirement;
				}
			}
		}
		return hasWrongGroupModeRequirement;
	}

	/**
	 * Linear scan that returns the first child whose job's fix equals the argument, or null; the
	 * argument is the receiver of equals, so a null fix throws NullPointerException.
	 */
	public FixNode containsFix(IFix fix) {
		for (Iterator iter = fixNodes.iterator(); iter.hasNext();) {
			FixNode fixNode = (FixNode) iter.next();
			IFix currentFix = fixNode.getJob().getFix();
			if (fix.equals(currentFix))
				return fixNode;
		}
		return null;
	}
	
	/**
	 * Unlike the privilege and group mode checks, a missing offering counts as unsupported here,
	 * while checkStatus false counts as supported.
	 */
	public boolean supportCurrentOS() {
		if (supportCurrentOS == null) {
			if( ! checkStatus ){
				supportCurrentOS = true;
			} else {
				IOffering offering = job.getOffering();
				if (offering != null) {
					boolean isSupportedOS = OfferingProperty.isSupportedOS(offering);
					supportCurrentOS = isSupportedOS;
				} else {
					supportCurrentOS = false;
				}
			}
		}
		return supportCurrentOS;
	}
	
	public boolean supportCurrentUI() {
		if (supportCurrentUI == null) {
			if ( ! checkStatus) {
				supportCurrentUI = true;
			} else {
				IOffering offering = job.getOffering();
				if (offering != null) {
					IStatus status = Agent.getInstance().checkWebUISupported(offering);
					supportCurrentUI = status.isOK();
				} else {
					supportCurrentUI = false;
				}
			}
		}
		return supportCurrentUI;
	}

	public boolean supportCurrentPlatform() {
		if (supportCurrentPlatform == null) {
			if( ! checkStatus ){
				supportCurrentPlatform = true;
			} else {
				IOffering offering = job.getOffering();
				if (offering != null) {
					boolean isSupportedPlatform = BitModeUtils.checkSupportedPlatforms(offering).isOK();
					supportCurrentPlatform = isSupportedPlatform;
				} else {
					supportCurrentPlatform = false;
				}
			}

		}
		return supportCurrentPlatform;
	}	
	
	public boolean supportCurrentArchitecture() {
		if (supportCurrentArchitecture == null) {
			supportCurrentArchitecture = true;
			// Only update jobs are checked, against the OS and architecture of the job's profile;
			// installs and jobs without an offering count as supported.
			if (checkStatus && job.isUpdate()) {
				IOffering offering = job.getOffering();
				if (offering != null) {
					Profile profile = job.getProfile();
					IStatus status = SliceUtils.checkPlatform(offering, profile.getOS(),
							profile.getArch());
					supportCurrentArchitecture = status.isOK();
				}
			}

		}
		return supportCurrentArchitecture;
	}

	/**
	 * Clears only the platform cache so the next supportCurrentPlatform call runs the check again;
	 * the other cached answers are kept.
	 */
	public void resetSupportCurrentPlatform() {
		supportCurrentPlatform = null;
	}	
	
	/**
	 * Not cached: each call asks UnavailableUtils again about the job's offering or fix.
	 */
	public boolean isUnavailable() {
		if( ! checkStatus){
			return false;
		} else {
			return UnavailableUtils.isUnavailable(getJob().getOfferingOrFix());
		}
	}
	
	public boolean canBeInstalled() {
		// The cached checks come first, and the two unavailability lookups, which are not cached,
		// run only if all of them pass; evaluation stops at the first failing check, so later
		// checks may never be computed.
		if (hasUnacceptablePrivilege() ||  hasUnacceptableGroupModeRequirement()|| ! getCheckBetaStatus().isOK()
				|| ! supportCurrentUI() || ! supportCurrentOS() 
				|| !supportCurrentPlatform() || !supportCurrentArchitecture() 
				|| isUnavailable() || isBaseOfferingUnavailable() ){
			return false;
		} else {
			return true;
		}
	}

	private boolean isBaseOfferingUnavailable() {
		IOffering offering = job.getOffering();
		// Applies only to update offerings that have a parent: it finds the sibling version node
		// for the base offering id and returns true when that base offering is unavailable; a
		// missing sibling counts as available.
		if (parent != null && UpdateOfferingUtils.isUpdate(offering)) {
			VersionNode vn = parent.getVersionNodeForOffering(UpdateOfferingUtils.getBaseOfferingId(offering));
			if (vn != null) {
				if (UnavailableUtils.isUnavailable(vn.getOffering())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public Profile getProfile() {
		return job.getProfile();
	}
	
	/**
	 * True as soon as one child's fix is unavailable; with no children, or with checkStatus false,
	 * it is false.
	 */
	public boolean containsUnavailableFixes() {
		if( ! checkStatus)
			return false;
		for (Iterator iter = fixNodes.iterator(); iter.hasNext();) {
			FixNode fixNode = (FixNode) iter.next();
			if (UnavailableUtils.isUnavailable(fixNode.getFix()))
				return true;
		}
		return false;
	}

}
