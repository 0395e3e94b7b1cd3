/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model;

import java.util.Locale;

import org.osgi.framework.VersionRange;

import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

/**
 * Fix helpers.
 */
public class FixUtil {

	private FixUtil() {
	}

	/**
	 * Whether the fix applies to the offering: one entry of the fix's
	 * {@link FixProperty#APPLIES_TO} list names the offering's id and a range that holds its
	 * version.
	 */
	public static boolean isFixApplicable(IFix fix, IOffering offering) {
		if (fix == null || offering == null)
			return false;
		String appliesTo = OfferingProperty.getProperty(fix, FixProperty.APPLIES_TO);
		if (appliesTo == null)
			return false;
		String offeringId = offering.getIdentity().getId();
		String[] entries = appliesTo.split(";"); //$NON-NLS-1$
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i].trim();
			if (entry.length() == 0)
				continue;
			if (!offeringId.equals(OfferingProperty.extractCapabilityId(entry)))
				continue;
			VersionRange range = OfferingProperty.extractCapabilityVersion(entry);
			if (range.includes(offering.getVersion()))
				return true;
		}
		return false;
	}

	/**
	 * Whether one entry of the fix's {@link FixProperty#APPLIES_TO} list names the offering id,
	 * whatever versions it gives.
	 */
	public static boolean namesOffering(IFix fix, String offeringId) {
		String appliesTo = OfferingProperty.getProperty(fix, FixProperty.APPLIES_TO);
		if (appliesTo == null)
			return false;
		String[] entries = appliesTo.split(";"); //$NON-NLS-1$
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].trim().length() > 0 && offeringId.equals(OfferingProperty.extractCapabilityId(entries[i])))
				return true;
		}
		return false;
	}

	/**
	 * Whether the fix's id or label contains the text, ignoring case. An empty text matches every
	 * fix.
	 */
	public static boolean isFixWithString(IFix fix, String text) {
		if (text == null || text.length() == 0)
			return true;
		if (fix == null)
			return false;
		String lower = text.toLowerCase(Locale.ROOT);
		if (fix.getIdentity().getId().toLowerCase(Locale.ROOT).contains(lower))
			return true;
		return OfferingUtil.getOfferingOrFixLabel(fix, true).toLowerCase(Locale.ROOT).contains(lower);
	}
}
