package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An object to represent an offering and the profile it is installed into.
 * 
 */
public class ProfileOffering implements IAdaptable {

	private IOffering offering;
	private Profile profile;

	/**
	 * Create and offering representation
	 * 
	 * @param profile
	 *            the profile
	 * @param offering
	 *            the offering
	 */
	public ProfileOffering(Profile profile, IOffering offering) {
		this.profile = profile;
		this.offering = offering;
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// Asking for IOffering returns the wrapped offering; any other type is delegated to the
		// offering, never to the profile.
		if (adapter.equals(IOffering.class))
			return offering;
		return offering.getAdapter(adapter);
	}

	/**
	 * Return a {@link ProfileOffering} for each offering installed in a
	 * profile.
	 * 
	 * @param profile
	 * @return ProfileOffering[]
	 */
	public static ProfileOffering[] getOfferingsFromProfile(Profile profile) {
		IOffering[] offerings = AgentUI.getDefault().getAgent().getInstalledOfferings(profile);
		// One entry per installed offering, in the same order; none installed gives an empty
		// array.
		ProfileOffering[] offeringMap = new ProfileOffering[offerings.length];
		for (int i = 0; i < offerings.length; i++) {
			offeringMap[i] = new ProfileOffering(profile, offerings[i]);
		}
		return offeringMap;
	}

	public int hashCode() {
		// Sums the same three keys that equals compares, so equal objects hash alike; a null key
		// throws NullPointerException.
		return offering.getIdentity().hashCode() + offering.getVersion().hashCode() + profile.getProfileId().hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof ProfileOffering) {
			if (obj == this)
				return true;
			ProfileOffering other = (ProfileOffering) obj;
			// Equal when profile id, offering identity and version all match, even if the wrapped
			// objects differ.
			if (!other.profile.getProfileId().equals(this.profile.getProfileId()))
				return false;
			if (!other.offering.getIdentity().equals(this.offering.getIdentity()))
				return false;
			if (!other.offering.getVersion().equals(this.offering.getVersion()))
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * @return IOffering
	 */
	public IOffering getOffering() {
		return offering;
	}

	/**
	 * @return Profile
	 */
	public Profile getProfile() {
		return profile;
	}
}
