package com.ibm.cic.agent.internal.ui;

import org.eclipse.swt.graphics.Image;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUILabelProvider;

/**
 * The image cache of the agent UI. Views and label providers connect to it while they show
 * images and disconnect when disposed; images come from descriptors through get(ImageDescriptor).
 */
public class AgentUILabelProvider extends CommonUILabelProvider {

	public AgentUILabelProvider() {
		super();
	}

	/**
	 * @return the image shown for an offering, in trees and tables
	 */
	public Image getOfferingImage(IOffering offering) {
		return getOfferingImage(offering, false);
	}

	/**
	 * @param offering the offering shown
	 * @param version true when the row stands for one version of the offering rather than for
	 *            the package as a whole; both use the offering image
	 * @return the image shown for an offering
	 */
	public Image getOfferingImage(IOffering offering, boolean version) {
		return get(CommonImages.DESC_OFFERING_OBJ);
	}
}
