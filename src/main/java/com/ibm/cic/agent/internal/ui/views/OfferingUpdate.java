/*
 * Pairs an installed offering with the offering meant to replace it; both references are kept
 * exactly as given and returned by the getters.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.common.core.model.IOffering;

public class OfferingUpdate {

	private IOffering oldOffering;

	private IOffering newOffering;

	public OfferingUpdate(IOffering oldOffering, IOffering newOffering) {
		this.oldOffering = oldOffering;
		this.newOffering= newOffering;
	}

	public IOffering getNewOffering() {
		return this.newOffering;
	}

	public IOffering getOldOffering() {
		return this.oldOffering;
	}
}
