/*
 * Builds the form-text description shown for a selected node in the available-offerings tree. It
 * starts from the superclass description and passes the string through a chain of checks, each of
 * which returns it unchanged or with an error or warning line added via
 * FormTextUtil.prependFormText. getObjectDescription picks the chain from the node type: fix,
 * version, package or only-fixes. Most checks act only when the description is already form text.
 * The platform checks branch on whether the owning job is an update, and the availability messages
 * depend on the wizard page's show-all setting.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.FixNode;
import com.ibm.cic.agent.internal.ui.utils.OnlyFixesNode;
import com.ibm.cic.agent.internal.ui.utils.PackageNode;
import com.ibm.cic.agent.internal.ui.utils.VersionNode;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.repository.UnavailableUtils;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.FormTextUtil;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class AvailableOfferingDetailPage extends OfferingOrFixInRepDetailPage {

	/**
	 * Read for its show-all state and for the text of the higher-unentitled-version warning.
	 */
	private final IAvailableOfferingPage wizardPage;
	
	public AvailableOfferingDetailPage(IAvailableOfferingPage wizardPage) {
		this.wizardPage = wizardPage;
	}
	
	@Override
	protected String getObjectDescription(Object object) {
		// The superclass text is the base, and every later step may add a message to it, so the
		// order of calls below decides where each message sits.
		String desc = super.getObjectDescription(object);
		
		// A fix node uses the FixNode platform overload, which checks the fix against its parent.
		// It passes a null node to the availability check, so only the fix's own unavailability
		// can be reported, never the hidden-fixes or higher-version warnings.
		if (object instanceof FixNode) {
			FixNode fixNode =(FixNode) object; 
			AbstractJob job = fixNode.getJob();
			desc = addToleranceStatus(desc, fixNode.getToleranceStatus());
			desc =  addAdminUserCheckStatus(desc, job.getOffering());
			desc = addBetaCheckStatus(desc, job.getOfferingOrFix());
			desc = addSupportedOSCheckStatus(desc, job.getOffering());
			desc = addSupportedPlatformsCheckStatus(desc, fixNode);
			desc = addGroupModeCheckStatus(desc, job.getOffering());
			desc = addAvailabilityStatus(desc, job.getOfferingOrFix(), null);
			desc = addSupportedUICheckStatus(desc, job.getOfferingOrFix());
			return desc;
		} else if (object instanceof VersionNode) {
			VersionNode versionNode = (VersionNode) object;
			AbstractJob job = versionNode.getJob();
			desc = addToleranceStatus(desc, versionNode.getToleranceStatus());
			desc =  addAdminUserCheckStatus(desc, job.getOffering());
			desc = addBetaCheckStatus(desc, job.getOfferingOrFix());
			desc = addSupportedOSCheckStatus(desc, job.getOffering());
			desc = addSupportedPlatformsCheckStatus(desc, job);
			desc = addGroupModeCheckStatus(desc, job.getOffering());
			desc = addAvailabilityStatus(desc, job.getOffering(), versionNode);
			desc = addSupportedUICheckStatus(desc, job.getOffering());
			return desc;
		} else if (object instanceof PackageNode) {
			PackageNode packageNode = (PackageNode)object;
			IOffering offering = packageNode.getOffering();
			// The tolerance status comes from the recommended version, and the check is skipped
			// when the package has no recommended version.
			VersionNode versionNode = packageNode.getRecommendedVersion();
			if(versionNode != null) {
				desc = addToleranceStatus(desc, versionNode.getToleranceStatus());
			}
			desc = addAdminUserCheckStatus(desc, offering);
			desc = addBetaCheckStatus(desc, offering);
			desc = addSupportedOSCheckStatus(desc, offering);
			// Packages use the offering-only platform check, which ignores the job's install or
			// update mode.
			desc = addSupportedPlatformsCheckStatus(desc, offering);
			desc = addGroupModeCheckStatus(desc, offering);
			desc = addSupportedUICheckStatus(desc, offering);
			desc = addAvailabilityStatus(desc, offering, packageNode);
			return desc;
		} else if (object instanceof OnlyFixesNode) {
			// Only-fixes nodes get no tolerance or availability check.
			IOffering offering = ((OnlyFixesNode)object).getOffering();
			desc =  addAdminUserCheckStatus(desc, offering);
			desc = addBetaCheckStatus(desc, offering);
			desc = addSupportedOSCheckStatus(desc, offering);
			desc = addSupportedPlatformsCheckStatus(desc, offering);
			desc = addGroupModeCheckStatus(desc, offering);
			desc = addSupportedUICheckStatus(desc, offering);
			return desc;
		}
		return desc;
	}
	
	/**
	 * Unlike the other checks, this one runs whatever the form of desc and does not test for null.
	 */
	private String addBetaCheckStatus(String desc, IOfferingOrFix offeringOrFix) {
		IStatus status = Agent.getInstance().checkBetaRequirement(offeringOrFix );
		if (!status.isOK()) {
			String formText =FormTextUtil.toFormTextError(status.getMessage());
			return FormTextUtil.prependFormText(desc, formText);
		}
		return desc;
	}
	
	
	private String addAdminUserCheckStatus(String desc, IOffering offering) {
		// The offering's user-rights requirement is judged by OfferingProperty. The message is
		// escaped before it is wrapped as form-text error markup.
		if (offering != null && FormTextUtil.isFormText(desc) && OfferingProperty.hasUnacceptableRequirementForUserRights(offering)) {
			String msg = CommonUIUtils.escapeSpecialChars(Messages.AvailableOfferingDetailPage_offeringRequiresAdminRights);
			String error = FormTextUtil.toFormTextError(msg);
			
			return FormTextUtil.prependFormText(desc, error);
		}
		return desc;
	}
	
	private String addSupportedOSCheckStatus(String desc, IOffering offering) {
		if (offering != null && FormTextUtil.isFormText(desc) && !OfferingProperty.isSupportedOS(offering)) {
			String supportedOSList = OfferingProperty.getSupportedOS(offering);
			// The message binds the running OS from Platform.getOS() and the offering's own list
			// of supported OSes.
			String msg = CommonUIUtils.escapeSpecialChars(NLS.bind(Messages.AvailableOfferingDetailPage_supportOSMsg, Platform.getOS(), supportedOSList));
			String error = FormTextUtil.toFormTextError(msg);
			return FormTextUtil.prependFormText(desc, error);
		}
		return desc;
	}
	
	private String addSupportedUICheckStatus(String desc, IOfferingOrFix offering) {
		if (offering != null && FormTextUtil.isFormText(desc)) {
			// Agent decides whether the offering or fix supports the web UI, and a non-OK status
			// puts its escaped message into the description.
			IStatus status = Agent.getInstance().checkWebUISupported(offering);
			if (!status.isOK()) {
				String msg = CommonUIUtils.escapeSpecialChars(status.getMessage());
				return FormTextUtil.prependFormText(desc, FormTextUtil.toFormTextError(msg));
			}
		}
		return desc;
	}
	
	//check fix against parent offering
	private String addSupportedPlatformsCheckStatus(String desc, FixNode fixNode) {
		// The parent node chooses the path. Under a version node, the parent offering's platforms
		// are checked first; then, for an update, the fix is checked against the profile, and for
		// an install it is checked against the running OS in either bit mode. Under a package
		// node, the fix is checked against the job's profile. Any other parent leaves desc
		// unchanged.
		IFix fix = fixNode.getFix();
		Object parent = fixNode.getParent();
		if(parent instanceof VersionNode){
			VersionNode vNode = (VersionNode)parent;
			IOffering offering = vNode.getOffering();
			if (offering != null && FormTextUtil.isFormText(desc)) {
				//first check the parent supportedplatforms
				IStatus status = BitModeUtils.checkSupportedPlatformsInOfferingOrFix(offering);
				if (!status.isOK()) {
					String error =FormTextUtil.toFormTextError(status.getMessage());
					return FormTextUtil.prependFormText(desc, error);
				}
				
				//if it is update, we need check the profile's platform against the fixes
				AbstractJob parentJob = vNode.getJob();
				// For an update, the fix only has to match the existing profile's OS and arch, and
				// the result is final. The fix's own supported-platforms check and the two
				// bit-mode tries below are skipped.
				if(parentJob.isUpdate()){
					  Profile profile = parentJob.getProfile();
					  status = SliceUtils.checkPlatform(fix, profile.getOS(), profile.getArch());
					  if (status.isOK()) {
						return desc;
					  }
				  	 String error = FormTextUtil.toFormTextError(status.getMessage());
					 return FormTextUtil.prependFormText(desc, error);
				}
				
				status = BitModeUtils.checkSupportedPlatformsInOfferingOrFix(fix);
				if (!status.isOK()) {
					String error =FormTextUtil.toFormTextError(status.getMessage());
					return FormTextUtil.prependFormText(desc, error);
				}
				
				// For an install, the fix passes if it fits the running OS in either arch. For
				// example, a fix built only for 64-bit fails this call but passes the next one.
				// When both fail, the message shown is the one from the 64-bit check.
				status = SliceUtils.checkPlatform(fix, Platform.getOS(), BitModeUtils.get32bitArch());
				  if (status.isOK()) {
					  return desc;
				  }
				
				status = SliceUtils.checkPlatform(fix, Platform.getOS(), BitModeUtils.get64bitArch());
				 if (status.isOK()) {
					 return desc;
				 }
				  
				 String error = FormTextUtil.toFormTextError(status.getMessage());
				 return FormTextUtil.prependFormText(desc, error);
			}
		}else if (parent instanceof PackageNode) {
			 PackageNode pkgNode = (PackageNode)parent;
			 IOffering offering = pkgNode.getOffering();
			 Profile profile = fixNode.getJob().getProfile();
			 if (offering != null && FormTextUtil.isFormText(desc)) {
				 //first check the offering's supported platform
				 IStatus status = BitModeUtils.checkSupportedPlatformsInOfferingOrFix(offering);
					if (!status.isOK()) {
						String error =FormTextUtil.toFormTextError(status.getMessage());
						return FormTextUtil.prependFormText(desc, error);
					}
					// Under a package node there is no split between install and update: the fix
					// is always checked against the job's profile OS and arch.
					status = SliceUtils.checkPlatform(fix, profile.getOS(), profile.getArch());
					  if (status.isOK()) {
						return desc;
					  }
					  
					String  error = FormTextUtil.toFormTextError(status.getMessage());
					return FormTextUtil.prependFormText(desc, error);
			 }
		}
		return desc;
	}
	
	private String addSupportedPlatformsCheckStatus(String desc, AbstractJob job) {
		// For an install, only the offering's own supported platforms are checked. For an update,
		// those platforms are checked first and then whether the existing profile's OS and arch
		// match the offering.
		IOffering offering = job.getOffering();
		if (offering != null && FormTextUtil.isFormText(desc)) {
			if(!job.isUpdate()){
				//for install, we only need to check offering's supported platforms.
				return addSupportedPlatformsCheckStatus(desc,offering);
			}
			IStatus status = BitModeUtils.checkSupportedPlatformsInOfferingOrFix(offering);
			if (!status.isOK()) {
				String error =FormTextUtil.toFormTextError(status.getMessage());
				return FormTextUtil.prependFormText(desc, error);
			}
			//for update, need to check the profile will match the offering
			Profile profile = job.getProfile();
			status = SliceUtils.checkPlatform(offering, profile.getOS(), profile.getArch());
			if (!status.isOK()) {
			   String error = FormTextUtil.toFormTextError(status.getMessage());
			   return FormTextUtil.prependFormText(desc, error);
			}
		}
		return desc;
	}
	
	private String addSupportedPlatformsCheckStatus(String desc, IOffering offering) {
		if (offering != null && FormTextUtil.isFormText(desc)) {
			// This uses BitModeUtils.checkSupportedPlatforms, not the
			// checkSupportedPlatformsInOfferingOrFix call used by the other platform checks.
			IStatus status = BitModeUtils.checkSupportedPlatforms(offering);
			if (!status.isOK()) {
				String error =FormTextUtil.toFormTextError(status.getMessage());
				return FormTextUtil.prependFormText(desc, error);
			}
		}
		return desc;
	}
	
	
	private String addGroupModeCheckStatus(String desc, IOffering offering) {
		if (offering != null && FormTextUtil.isFormText(desc) && OfferingProperty.hasUnacceptableRequirementForGroupMode(offering)) {
			// The message comes from the core Messages bundle and names the offering by its
			// display label.
			String msg = CommonUIUtils.escapeSpecialChars(NLS.bind(com.ibm.cic.agent.internal.core.Messages.OfferingsDoNotSupportGroupMode, OfferingUtil.getOfferingOrFixLabel(offering)));
			String error = FormTextUtil.toFormTextError(msg);
			return FormTextUtil.prependFormText(desc, error);
		}
		
		return desc;
	}
	
	private String addToleranceStatus(String desc, IStatus status) {
		// The caller supplies the status, which must be non-null. An OK status, or a desc that is
		// not form text, leaves desc unchanged.
		if (status.isOK()) {
			return desc;
		}

		if (!FormTextUtil.isFormText(desc)) {
			return desc;
		}

		String error = FormTextUtil.toFormTextError(status.getMessage());
		return FormTextUtil.prependFormText(desc, error);
	}
	
	private String getEntitlementHelpURLHtml(IOfferingOrFix offeringOrFix) {
		StringBuilder sb = new StringBuilder();
		// Builds anchor markup that links to the entitlement help URL. It is passed to
		// toFormTextError apart from the message, so escapeSpecialChars never touches it.
		sb.append("<a href=\"").append(UnavailableUtils.getEntitlementHelpURL(offeringOrFix)).append("\">").append(Messages.EntitlementHelpLabel).append("</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return sb.toString();
	}

	private String addAvailabilityStatus(String desc, IOfferingOrFix offeringOrFix, Object node) {
		if (offeringOrFix == null) {
			return desc;
		}

		if (!FormTextUtil.isFormText(desc)) {
			return desc;
		}
		
		// Only package or version nodes count here; any other object, including null, leaves both
		// local variables null.
		PackageNode packageNode = node instanceof PackageNode? (PackageNode)node : null;
		VersionNode verNode = node instanceof VersionNode? (VersionNode)node : null;
		
		boolean isShowAllChecked = wizardPage.isShowAllChecked();

		// With show-all off, a version node that holds unavailable fixes gets only the
		// hidden-fixes warning. It returns before the offering's own unavailability is checked.
		if(!isShowAllChecked){
			if(verNode != null && verNode.containsUnavailableFixes()){
				return prependNotAvailableFixesWarning(desc, offeringOrFix);
			}
		}
		
		// When the offering or fix is unavailable, a non-package node gets an error with the
		// entitlement help link. The message key depends on whether it is an IOffering or a fix. A
		// package node gets the entitled-only error without a link.
		if (UnavailableUtils.isUnavailable(offeringOrFix)) {
			//offering or fix
			if(packageNode ==  null){
				String entitlementHelpUrl = getEntitlementHelpURLHtml(offeringOrFix);
				String msg = CommonUIUtils.escapeSpecialChars(NLS.bind(offeringOrFix instanceof IOffering ? com.ibm.cic.agent.internal.core.Messages.OfferingIsNotAvailable : com.ibm.cic.agent.internal.core.Messages.FixIsNotAvailable , OfferingUtil.getOfferingOrFixLabel(offeringOrFix)));
				String error = FormTextUtil.toFormTextError(msg, false, entitlementHelpUrl);
				return FormTextUtil.prependFormText(desc, error);	
			}else{
				//package
				String msg = CommonUIUtils.escapeSpecialChars(NLS.bind(com.ibm.cic.agent.internal.core.Messages.PackageOnlyForEntitled , OfferingUtil.getOfferingOrFixLabel(offeringOrFix)));
				String error = FormTextUtil.toFormTextError(msg);
				return FormTextUtil.prependFormText(desc, error);	
			}
		}else{
			// With show-all off, an available package is warned about once, on the first
			// unavailable version newer than the recommended one. For example, with a recommended
			// 2.0 and versions 1.0, 2.0 and 3.0 where 3.0 is unavailable, the warning appears.
			// Without a recommended version, the package falls back to the hidden-fixes warning.
			if(!isShowAllChecked && packageNode != null){
				//check higher version entitlement
				VersionNode recommendedVersionNode = packageNode.getRecommendedVersion();
				if(recommendedVersionNode != null){
					Version recommendedVersion = recommendedVersionNode.getOffering().getVersion();
					for(Iterator versions = packageNode.getVersionNodes().iterator(); versions.hasNext();){
						VersionNode versionNode = (VersionNode) versions.next();
						IOffering offering = versionNode.getOffering();
						
						Version currentVersion = offering.getVersion();
						
						// compareTo greater than zero means strictly newer, so an unavailable
						// version equal to or older than the recommended one is ignored.
						if(versionNode.isUnavailable() && currentVersion.compareTo(recommendedVersion) > 0){
							String msg = CommonUIUtils.escapeSpecialChars(NLS.bind(wizardPage.messageHigherNotEntitledVersionsAreAvailable() , OfferingUtil.getOfferingOrFixLabel(offeringOrFix)));
							String error = FormTextUtil.toFormTextWarning(msg);
							return FormTextUtil.prependFormText(desc, error);		
						}
					}
				}else if(packageNode.containsUnavailableFixes()){
					return prependNotAvailableFixesWarning(desc, offeringOrFix);
				}
			}
		}

		return desc;
	}

	/**
	 * A shared warning, not an error, used for version nodes and for packages without a
	 * recommended version when unavailable fixes are hidden.
	 */
	private String prependNotAvailableFixesWarning(String desc, IOfferingOrFix offeringOrFix) {
		String msg = CommonUIUtils.escapeSpecialChars(NLS.bind(com.ibm.cic.agent.internal.core.Messages.NotAvailableFixesForPackageWarning , OfferingUtil.getOfferingOrFixLabel(offeringOrFix)));
		String error = FormTextUtil.toFormTextWarning(msg); 
		return FormTextUtil.prependFormText(desc, error);		
	}
}
