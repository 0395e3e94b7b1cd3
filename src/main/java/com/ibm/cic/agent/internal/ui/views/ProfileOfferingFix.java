/*
 * Wraps a fix together with the profile offering it applies to. Two instances are equal when
 * profile id, offering identity and version, and fix identity and version all match, and hashCode
 * sums the hashes of those same five values. getAdapter returns the fix for the IFix type and
 * otherwise delegates to the fix.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.common.core.model.IFix;

public class ProfileOfferingFix{
	private ProfileOffering profileOffering;
	private IFix fix;

	public ProfileOfferingFix(ProfileOffering profileOffering, IFix fix) {
		this.profileOffering = profileOffering;
		this.fix = fix;
	}

	/**
	 * Looked up by name once and then cached; a missing class is rethrown as NoClassDefFoundError.
	 */
	static Class fixClass = null;
	public Object getAdapter(Class adapter) {
		if (fixClass == null) {
			try {
				fixClass = Class.forName("com.ibm.cic.common.core.model.IFix");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (adapter.equals(fixClass)) {
			return fix;
		}
		return fix.getAdapter(adapter);
	}

	public int hashCode() {
		return fix.getIdentity().hashCode() + fix.getVersion().hashCode() + profileOffering.getOffering().getIdentity().hashCode() + profileOffering.getOffering().getVersion().hashCode() + profileOffering.getProfile().getProfileId().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ProfileOfferingFix) {
			if (obj == this)
				return true;
			
			ProfileOfferingFix pof = (ProfileOfferingFix) obj;
			// Profile, offering and fix values are compared in turn and the first mismatch returns
			// false, so the same offering with a different fix version is unequal.
			if (!pof.getProfileOffering().getProfile().getProfileId().equals(this.profileOffering.getProfile().getProfileId())) {
				return false;
			}
			if (!pof.getProfileOffering().getOffering().getIdentity().equals(this.profileOffering.getOffering().getIdentity())) {
				return false;
			}
			if (!pof.getProfileOffering().getOffering().getVersion().equals(this.profileOffering.getOffering().getVersion())) {
				return false;
			}
			if (!pof.getFix().getIdentity().equals(this.fix.getIdentity())) {
				return false;
			}
			if (!pof.getFix().getVersion().equals(this.fix.getVersion())) {
				return false;
			}
			return true;
		}
		 
		return false;
	}

	/**
	 * @return Returns the profile offering.
	 */
	public ProfileOffering getProfileOffering() {
		return profileOffering;
	}

	public IFix getFix() {
		return this.fix;
	}
	
}
