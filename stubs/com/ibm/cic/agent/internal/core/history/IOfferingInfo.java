/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * An offering as an activity of the install history recorded it.
 */
package com.ibm.cic.agent.internal.core.history;

import java.util.Iterator;

import org.osgi.framework.Version;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.Information;

public interface IOfferingInfo {

	IIdentity getOfferingIdentity();

	String getOfferingName();

	Version getOfferingVersion();

	/** The version as shown to users. */
	String getLocalizedVersion();

	Information getInformation();

	/** The {@link IFeatureInfo} entries of the offering. */
	Iterator getFeatures();
}
