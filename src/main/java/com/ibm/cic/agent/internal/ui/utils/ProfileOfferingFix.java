/*
 * Pairs a fix with the offering and profile it is installed in, so that UI code can handle it as
 * one adaptable element. The static factory asks the agent for the fixes installed on a given
 * offering in its profile and wraps each one. Equality and hashing compare values (profile id,
 * plus the identity and version of both offering and fix) rather than references.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IFix;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An object that represents a fix and the offering + profile it belongs to
 * 
 */
public class ProfileOfferingFix implements IAdaptable {

	private ProfileOffering profileOffering;
	private IFix fix;

	/**
	 * Create object
	 * 
	 * @param profileOffering
	 * @param fix
	 */
	public ProfileOfferingFix(ProfileOffering profileOffering, IFix fix) {
		this.profileOffering = profileOffering;
		this.fix = fix;
	}

	/**
	 * One entry per fix installed on the offering in its profile, in the agent's order; none
	 * installed gives an empty array.
	 */
	public static Object[] getFixesFromProfileOffering(ProfileOffering profileOffering) {
		IFix[] fixes = AgentUI.getDefault().getAgent().getInstalledFixes(profileOffering.getProfile(), profileOffering.getOffering());
		ProfileOfferingFix[] result = new ProfileOfferingFix[fixes.length];
		for (int i = 0; i < fixes.length; i++) {
			// Every wrapper built here shares the same ProfileOffering instance passed in.
			result[i] = new ProfileOfferingFix(profileOffering, fixes[i]);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IFix.class))
			return fix;
		// Any adapter type other than IFix is delegated to the wrapped fix.
		return fix.getAdapter(adapter);
	}

	public int hashCode() {
		// Sums the hashes of the same five values that equals compares, so equal objects get equal
		// hashes.
		return fix.getIdentity().hashCode() + fix.getVersion().hashCode()
				+ profileOffering.getOffering().getIdentity().hashCode()
				+ profileOffering.getOffering().getVersion().hashCode() + profileOffering.getProfile().getProfileId().hashCode();
	}

	public boolean equals(Object obj) {
		// A null argument fails this instanceof test and gives false.
		if (obj instanceof ProfileOfferingFix) {
			if (obj == this)
				return true;
			ProfileOfferingFix other = (ProfileOfferingFix) obj;
			// Cheaper profile and offering checks come before the fix checks; the first mismatch
			// returns false.
			if (!other.getProfileOffering().getProfile().getProfileId().equals(this.profileOffering.getProfile().getProfileId()))
				return false;
			if (!other.getProfileOffering().getOffering().getIdentity().equals(this.profileOffering.getOffering().getIdentity()))
				return false;
			if (!other.getProfileOffering().getOffering().getVersion().equals(this.profileOffering.getOffering().getVersion()))
				return false;
			if (!other.getFix().getIdentity().equals(this.fix.getIdentity()))
				return false;
			if (!other.getFix().getVersion().equals(this.fix.getVersion()))
				return false;
			return true;
		}
		return false;
	}

	/**
	 * @return ProfileOffering
	 */
	public ProfileOffering getProfileOffering() {
		return profileOffering;
	}

	/**
	 * @return IFix
	 */
	public IFix getFix() {
		return fix;
	}

}
