/*
 * Wraps an AbstractJob whose fix is shown under a parent tree node and answers whether that fix
 * can be installed. Most checks read the parent, which is expected to be a VersionNode or
 * PackageNode, together with the job's fix or profile. Most of them compute on first call and
 * cache the answer in a nullable field, and canBeInstalled combines them. A false checkStatus
 * makes every check return its passing value without consulting the agent. Selecting the node
 * copies a VersionNode parent's profile into the job, and the platform and architecture checks
 * later read that profile.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.IContainsFix;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.repository.UnavailableUtils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class FixNode implements IContainsFix, IAdaptable {
	
	/**
	 * Source of the fix and profile for every check; the fix is read through the job each time
	 * rather than stored here.
	 */
	private final AbstractJob job;
	/**
	 * The parent's type picks the branch each check takes; for the OS, platform and UI checks a
	 * null or unrecognized parent yields false.
	 */
	private final Object parent;
	private IStatus toleranceStatus = null;
	private boolean isRecommended = true;
	private IStatus checkBetaStatus = null;
	/**
	 * A null value in this and the other Boolean fields below means the check has not run yet; the
	 * first call stores its answer.
	 */
	private Boolean hasWrongPrivilege = null;
	private Boolean supportCurrentOS = null;
	private Boolean supportCurrentPlatform = null;
	private Boolean supportCurrentArchitecture = null;
	//when false, every check passes
	private boolean checkStatus = true;
	private Boolean supportCurrentUI = null;
	
	public FixNode(AbstractJob job, Object parent){
		this.job = job;
		this.parent = parent;
		// Read from the fix once here; setRecommended can override it, and nothing recomputes it
		// afterwards.
		isRecommended = FixProperty.isRecommended(this.job.getFix());
	}
	
	public FixNode(AbstractJob job, Object parent, boolean checkStatus){
		// Delegates first, so the recommended flag is initialized the same way; only the check
		// switch differs.
		this(job, parent);
		this.checkStatus = checkStatus;
	}
	
	/**
	 * Lets adapter-based UI code obtain the fix or the job from this node; any other requested
	 * type gives null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IFix.class) {
			return job.getFix();
		}
		if (adapter == AbstractJob.class) {
			return job;
		}
		return null;
	}
	
	public AbstractJob getJob(){
		return job;
	}
	
	public IFix getFix(){
		return job.getFix();
	}	
	
	public Object getParent(){
		return parent;
	}
	
	public boolean isSelected(){
		return job.isSelected();
	}
	
	/**
	 * Selecting also aligns the job's profile with a VersionNode parent; deselecting leaves the
	 * job's profile as it was.
	 */
	public void setSelected(boolean selected){
		job.setSelected(selected);
		if(selected){
			setFixJobProfileToParentProfile();
		}
	}
	
	public void setFixJobProfileToParentProfile(){
		// Only a VersionNode parent supplies a profile; other parents leave the job's own profile.
		// A cached platform answer is not touched here and stays until resetSupportCurrentPlatform
		// clears it.
		if(parent != null && parent instanceof VersionNode){
			job.setProfile(((VersionNode)parent).getProfile());
		}
	}
	
	/**
	 * Checks the fix against the agent's requirements, passing the DISPLAY_INTERNAL_VERSION
	 * preference as a flag; computed once and cached, and not part of canBeInstalled.
	 */
	public IStatus getToleranceStatus(){
		if(toleranceStatus == null){
			toleranceStatus = Status.OK_STATUS;
			if (checkStatus) {
				toleranceStatus = AgentUI.getDefault().getAgent().checkAgentRequirement(job.getFix(), AgentUI.getDefault().getAgentPreferenceStore().getBoolean(
						ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()));
			}
			
		}
		return toleranceStatus;
	}
	
	/**
	 * The fix is checked first; only when it passes and the parent is a VersionNode is the parent
	 * offering checked too, so the first failing status is the one cached. A PackageNode parent
	 * gets the fix check only.
	 */
	public IStatus getCheckBetaStatus(){
		if(checkBetaStatus == null){
			checkBetaStatus = Status.OK_STATUS;
			if (checkStatus) {
				Agent agent = AgentUI.getDefault().getAgent();
				checkBetaStatus = agent.checkBetaRequirement(job.getFix());
				if(checkBetaStatus.isOK()){
					if (parent != null && parent instanceof VersionNode){
						IOffering parentOffering = ((VersionNode)parent).getOffering();
						checkBetaStatus = agent.checkBetaRequirement(parentOffering);
					}
				}
			}

		}
		return checkBetaStatus;
	}

	/**
	 * Whether the parent offering has an unacceptable requirement for the user's rights.
	 */
	public boolean hasUnacceptablePrivilege(){
		// Defaults to false, so an unrecognized or null parent never blocks installation here;
		// both node types judge the parent offering, not the fix.
		if(hasWrongPrivilege == null){
			hasWrongPrivilege = Boolean.FALSE;
			if (checkStatus) {
				if (parent != null && parent instanceof VersionNode){
					IOffering parentOffering = ((VersionNode)parent).getOffering();
					boolean violatePrivilege = OfferingProperty.hasUnacceptableRequirementForUserRights(parentOffering);
					hasWrongPrivilege = violatePrivilege;
				}else if (parent != null && parent instanceof PackageNode){
					IOffering parentOffering = ((PackageNode)parent).getOffering();
					boolean violatePrivilege = OfferingProperty.hasUnacceptableRequirementForUserRights(parentOffering);
					hasWrongPrivilege = violatePrivilege;
				}
			}
		}
		return hasWrongPrivilege.booleanValue();
	}
	
	/*
	 * Verify if current OS is supported
	 */
	public boolean supportCurrentOS(){
		// OS support is judged from the parent offering alone; a null or unrecognized parent
		// caches false.
		if (supportCurrentOS == null) {
			if (!checkStatus) {
				supportCurrentOS = Boolean.TRUE;
			} else {
				if (parent != null && parent instanceof VersionNode) {
					IOffering parentOffering = ((VersionNode) parent)
							.getOffering();
					boolean isSupportedOS = OfferingProperty
							.isSupportedOS(parentOffering);
					supportCurrentOS = isSupportedOS;
				} else if (parent != null && parent instanceof PackageNode) {
					IOffering parentOffering = ((PackageNode) parent)
							.getOffering();
					boolean isSupportedOS = OfferingProperty
							.isSupportedOS(parentOffering);
					supportCurrentOS = isSupportedOS;
				} else {
					supportCurrentOS = Boolean.FALSE;
				}
			}
		}
		return supportCurrentOS.booleanValue();
	}
	
	/*
	 * Verify if current platform is supported
	 */
	public boolean supportCurrentPlatform(){
		if(supportCurrentPlatform == null){
			if (!checkStatus) {
				supportCurrentPlatform  = Boolean.TRUE;
			} else {
				// Two stages: the parent offering must list a supported platform, and then the fix
				// itself is checked against a platform.
				if (parent != null && parent instanceof VersionNode) {
					VersionNode parentNode = (VersionNode) parent;
					IOffering parentOffering = parentNode.getOffering();
					boolean isSupportedPlatformInOffering = BitModeUtils.checkSupportedPlatformsInOfferingOrFix(parentOffering).isOK();
					if (isSupportedPlatformInOffering){
						AbstractJob parentJob = parentNode.getJob();
						// For an update the OS and architecture of the job's profile decide; for a
						// new install the current OS is tried with the 32-bit architecture and
						// then the 64-bit one, and either passing is enough.
						if (parentJob.isUpdate()) {
							Profile profile = job.getProfile();
							IStatus status = SliceUtils.checkPlatform(getFix(), profile.getOS(), profile.getArch());
							supportCurrentPlatform = status.isOK() ? true : false;
						} else {
							IStatus status = SliceUtils.checkPlatform(getFix(), Platform.getOS(), BitModeUtils.get32bitArch());
							if (status.isOK()) {
								supportCurrentPlatform = Boolean.TRUE;
							} else {
								status = SliceUtils.checkPlatform(getFix(), Platform.getOS(), BitModeUtils.get64bitArch());
								supportCurrentPlatform = status.isOK() ? true : false;
							}							
						}					
					}
					else {
						supportCurrentPlatform = Boolean.FALSE;
					}
				} else if (parent != null && parent instanceof PackageNode) {
					// Under a PackageNode the fix is checked against the job's profile only,
					// without the 32-bit and 64-bit fallback.
					IOffering parentOffering = ((PackageNode) parent).getOffering();
					boolean isSupportedPlatform = BitModeUtils.checkSupportedPlatformsInOfferingOrFix(parentOffering).isOK();
					if (isSupportedPlatform) {
						Profile profile = getJob().getProfile();
						IStatus status = SliceUtils.checkPlatform(getFix(), profile.getOS(), profile.getArch());
						supportCurrentPlatform = status.isOK() ? true : false;
					} else {
						supportCurrentPlatform = Boolean.FALSE;
					}
				} else {
					supportCurrentPlatform = Boolean.FALSE;
				}
			}
		}
		return supportCurrentPlatform.booleanValue();
	}

	/*
	 * Verify if current UI is supported
	 */
	public boolean supportCurrentUI(){
		// Starts as false, so a null or unrecognized parent fails. Under a VersionNode the
		// parent's own UI support must hold before the fix's web UI support is checked; under a
		// PackageNode only the fix is checked.
		if(supportCurrentUI == null){
			if(!checkStatus){
				supportCurrentUI = Boolean.TRUE;
			}else{
				supportCurrentUI = Boolean.FALSE;
				if(parent instanceof VersionNode){
					if( ((VersionNode)parent).supportCurrentUI()){
						IStatus status = Agent.getInstance().checkWebUISupported(getFix());
						supportCurrentUI = status.isOK();
					}
				}else if(parent instanceof PackageNode){
					IStatus status = Agent.getInstance().checkWebUISupported(getFix());
					supportCurrentUI = status.isOK();
				}
			}
		}
		return supportCurrentUI.booleanValue();
	}
	
	/**
	 * Clears the cached platform status so that it is computed again on next access.
	 */
	public void resetSupportCurrentPlatform(){
		// Only the platform cache is cleared; every other cached check keeps its value.
		supportCurrentPlatform = null;
	}
	
	
	/*
	 * Check if package contains unsupported architecture for update
	 */	
	public boolean supportCurrentArchitecture()	{
		// Starts as true; only a PackageNode parent, or a VersionNode parent whose job is an
		// update, compares the fix with the job profile's OS and architecture. A null fix leaves
		// true. For example, a fresh install under a VersionNode skips this check and leaves it to
		// supportCurrentPlatform.
		if (supportCurrentArchitecture == null) {
			supportCurrentArchitecture = Boolean.TRUE;
			if (checkStatus) {
				if (parent != null
						&& (parent instanceof PackageNode || (parent instanceof VersionNode && (((VersionNode)parent).getJob().isUpdate())) )) {
					IFix fix = getFix();
					if (fix != null) { 
						Profile profile = job.getProfile();
						IStatus status = SliceUtils.checkPlatform(fix, profile.getOS(), profile.getArch());
						supportCurrentArchitecture = status.isOK() ? true : false;
					}
				} 
			}
		}
		return supportCurrentArchitecture.booleanValue();
	}
	
	/*
	 * The fix is unavailable if its parent version or the fix itself is unavailable
	 */
	public boolean isUnavailable(){
		// Not cached, so each call asks again; an unavailable VersionNode parent makes the fix
		// unavailable without checking the fix itself.
		if (checkStatus) {
			if(parent instanceof VersionNode){
				if( ((VersionNode)parent).isUnavailable()){
					return true;
				}else{
					return UnavailableUtils.isUnavailable(getFix());
				}
			}else if(parent instanceof PackageNode){
				return UnavailableUtils.isUnavailable(getFix());
			}
		}
		return false;
	}
	
	public boolean canBeInstalled(){
		// All seven checks must pass; the && chain stops at the first failure, so later checks are
		// not run and their caches stay unset. getToleranceStatus is not consulted.
		if(hasUnacceptablePrivilege() == false
				&& getCheckBetaStatus().isOK() == true
				&& supportCurrentOS() == true
				&& supportCurrentPlatform() == true
				&& supportCurrentArchitecture() == true
				&& isUnavailable() == false
				&& supportCurrentUI() == true){
			return true;
		}
		return false;
	}
	
	public boolean isRecommended(){
		return isRecommended;
	}
	
	public void setRecommended(boolean isRecommended){
		this.isRecommended = isRecommended;
	}
}
