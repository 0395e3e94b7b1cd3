/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Availability (entitlement) and beta expiry are read from the properties of the descriptor; no setting
 * lifts them.
 */
package com.ibm.cic.common.core.repository;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

/**
 * Offerings and fixes a repository lists but the user is not entitled to install. In a
 * repository.xml:
 * <ul>
 * <li>&lt;property name="unavailable" value="true"/&gt; ({@link #UNAVAILABLE}) marks the offering
 * or fix as not available to the user;</li>
 * <li>&lt;property name="unavailable.reason" value="..."/&gt; ({@link #UNAVAILABLE_REASON}) says
 * why;</li>
 * <li>&lt;property name="entitlement.helpUrl" value="..."/&gt; ({@link #ENTITLEMENT_HELP_URL})
 * names a page about getting entitled;</li>
 * <li>&lt;property name="beta.expires" value="yyyy-MM-dd"/&gt; ({@link #BETA_EXPIRES}) makes the
 * offering or fix a beta that cannot be installed after that day.</li>
 * </ul>
 */
public class UnavailableUtils {

	public static final String UNAVAILABLE = "unavailable"; //$NON-NLS-1$

	public static final String UNAVAILABLE_REASON = "unavailable.reason"; //$NON-NLS-1$

	public static final String ENTITLEMENT_HELP_URL = "entitlement.helpUrl"; //$NON-NLS-1$

	public static final String BETA_EXPIRES = "beta.expires"; //$NON-NLS-1$

	private UnavailableUtils() {
	}

	public static boolean isUnavailable(IOfferingOrFix offeringOrFix) {
		return OfferingProperty.getBooleanProperty(offeringOrFix, UNAVAILABLE, false);
	}

	/** Why the fix cannot be installed: its {@link #UNAVAILABLE_REASON}, or a plain sentence. */
	public static String getUnavailableReason(IFix fix) {
		String reason = OfferingProperty.getProperty(fix, UNAVAILABLE_REASON);
		return reason != null ? reason : NLS.bind(Messages.Unavailable_defaultReason, OfferingUtil.getOfferingOrFixLabel(fix));
	}

	/** A page that explains how to get entitled to the offering or fix; "" when it names none. */
	public static String getEntitlementHelpURL(IOfferingOrFix offeringOrFix) {
		String url = OfferingProperty.getProperty(offeringOrFix, ENTITLEMENT_HELP_URL);
		return url == null ? "" : url; //$NON-NLS-1$
	}

	/**
	 * OK unless the offering or fix is a beta ({@link #BETA_EXPIRES}) whose last day is past, or
	 * whose date cannot be read: then an ERROR.
	 */
	public static IStatus checkBetaRequirement(IOfferingOrFix offeringOrFix) {
		String expires = OfferingProperty.getProperty(offeringOrFix, BETA_EXPIRES);
		if (expires == null)
			return Status.OK_STATUS;
		String label = OfferingUtil.getOfferingOrFixLabel(offeringOrFix);
		LocalDate lastDay;
		try {
			lastDay = LocalDate.parse(expires);
		} catch (DateTimeParseException e) {
			return AbstractRepository.error(NLS.bind(Messages.Beta_badDate, label, expires), null);
		}
		if (LocalDate.now().isAfter(lastDay))
			return AbstractRepository.error(NLS.bind(Messages.Beta_expired, label, expires), null);
		return Status.OK_STATUS;
	}
}
