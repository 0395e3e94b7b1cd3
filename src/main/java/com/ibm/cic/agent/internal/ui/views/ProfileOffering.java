/*
 * Wraps an installed offering together with the profile it belongs to, so views can list offerings
 * per profile. getOfferingsFromProfile asks the agent for the profile's installed offerings and
 * wraps each one in order. Two instances count as the same when profile id, offering identity and
 * offering version match, and hashCode and equals both use those values.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.core.runtime.IAdaptable;

public class ProfileOffering implements IAdaptable  {
	private IOffering offering;
	private Profile profile;

	ProfileOffering(Profile profile, IOffering offering) {
		this.profile = profile;
		this.offering = offering;
	}

	/**
	 * Resolved by name on the first getAdapter call and reused afterwards; a failed lookup is
	 * rethrown as NoClassDefFoundError.
	 */
	static Class offeringClass = null;
	public Object getAdapter(Class adapter) {
		if (offeringClass == null) {
			try {
				offeringClass = Class.forName("com.ibm.cic.common.core.model.IOffering");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (adapter.equals(offeringClass)) {
			return offering;
		}
		// Any adapter type other than IOffering is answered by the wrapped offering itself.
		return offering.getAdapter(adapter);
	}

	/**
	 * Returns a list of all offerings "owned by" the specified profile
	 */
	public static ProfileOffering[] getOfferingsFromProfile(Profile profile) {
		IOffering[] basicOfferings = AgentUI.getDefault().getAgent().getInstalledOfferings(profile);
		ProfileOffering[] profileOfferings = new ProfileOffering[basicOfferings.length];
		for (int i= 0; i < basicOfferings.length; i++) {
			profileOfferings[i] = new ProfileOffering(profile, basicOfferings[i]);
		}
		return profileOfferings;
	}
	
	public int hashCode() {
		// Sums the hashes of the same three values that equals compares, so equal instances always
		// hash alike.
		return offering.getIdentity().hashCode() + offering.getVersion().hashCode() + profile.getProfileId().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ProfileOffering) {
			if (obj == this)
				return true;
			
			ProfileOffering po = (ProfileOffering) obj;
			if (!po.profile.getProfileId().equals(this.profile.getProfileId())) {
				return false;
			}
			if (!po.offering.getIdentity().equals(this.offering.getIdentity())) {
				return false;
			}
			if (!po.offering.getVersion().equals(this.offering.getVersion())) {
				return false;
			}
			return true;
		}
		 
		return false;
	}
	/**
	 * @return Returns the offering.
	 */
	public IOffering getOffering() {
		return offering;
	}

	/**
	 * @return Returns the profile.
	 */
	public Profile getProfile() {
		return profile;
	}
	
}
