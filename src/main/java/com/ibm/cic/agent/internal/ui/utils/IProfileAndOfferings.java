/*
 * Pairs one profile with a collection of offerings, so callers can pass both together.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;

import java.util.Collection;

public interface IProfileAndOfferings {
	public abstract Profile getProfile();
	public abstract Collection<IOffering> getOfferings();
}
