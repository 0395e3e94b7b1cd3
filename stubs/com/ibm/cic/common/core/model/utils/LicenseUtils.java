/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What an offering declares about its licences is read from its properties and licence units;
 * the licences in force on this machine (runtime licensing) come from the licence kits installed in the
 * licence package group, else from what the offering declares (floating licence servers always refuse).
 */
package com.ibm.cic.common.core.model.utils;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.VersionRange;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.licensing.common.util.FloatingLicenseServer;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.PolicyManager;

/**
 * Licence helpers. An offering's licence units are its installable units with the adapter id
 * {@link #LICENSE_ADAPTER_ID}; a unit with the property {@link #UNIT_FEATURE} licenses that feature
 * or group, a unit without it licenses the offering. A licence kit (PEK) offering has
 * {@link #PEK_OFFERING} set to "true" and names what it applies to in {@link #PEK_APPLIES_TO}.
 */
public class LicenseUtils {

	/** Adapter id of licence units. */
	public static final String LICENSE_ADAPTER_ID = "license"; //$NON-NLS-1$

	/** Unit property: id of the feature or group the unit licenses. */
	public static final String UNIT_FEATURE = "license.feature"; //$NON-NLS-1$

	/** Unit property: the licence id. */
	public static final String UNIT_LICENSE_ID = "license.id"; //$NON-NLS-1$

	/** Unit property: the licence name. */
	public static final String UNIT_LICENSE_NAME = "license.name"; //$NON-NLS-1$

	/** Unit or offering property: the licence kind, e.g. "perm", "term", "trial". */
	public static final String LICENSE_KIND = "license.kind"; //$NON-NLS-1$

	/** Unit property: id of the licence in a LUM licence server; set when LUM applies. */
	public static final String ENABLEMENT_LUM_ID = "enablement.lum.id"; //$NON-NLS-1$

	/** Unit property: "true" when the LUM licence is permanent. */
	public static final String ENABLEMENT_LUM_PERMANENT = "enablement.lum.permanent"; //$NON-NLS-1$

	/** Unit property: id of the feature in a FlexLM licence server; set when FlexLM applies. */
	public static final String ENABLEMENT_FLEX_ID = "enablement.flex.id"; //$NON-NLS-1$

	/** Unit property: "true" when floating licences can be used. */
	public static final String ENABLEMENT_FLOATING = "enablement.floating"; //$NON-NLS-1$

	/** Offering property: "true" for a licence kit. */
	public static final String PEK_OFFERING = "offering.licenseKit"; //$NON-NLS-1$

	/**
	 * Licence kit property: the offering the kit applies to, its id optionally followed directly
	 * by an OSGi version range, e.g. "com.example.app[1.0.0,2.0.0)".
	 */
	public static final String PEK_APPLIES_TO = "licenseKit.appliesTo"; //$NON-NLS-1$

	/** Licence kit property: comma list of the feature or group ids it licenses; unset means all. */
	public static final String PEK_FEATURES = "licenseKit.features"; //$NON-NLS-1$

	/** Licence kit property: the licence name shown for the offering it applies to. */
	public static final String PEK_LICENSE_NAME = "licenseKit.licenseName"; //$NON-NLS-1$

	/** Offering property: the command of an external licence manager. */
	public static final String EXTERNAL_MANAGER_COMMAND = "license.manager.command"; //$NON-NLS-1$

	/** Offering property: the label of the command of an external licence manager. */
	public static final String EXTERNAL_MANAGER_LABEL = "license.manager.label"; //$NON-NLS-1$

	/** Offering property: the description of an external licence manager. */
	public static final String EXTERNAL_MANAGER_DESCRIPTION = "license.manager.description"; //$NON-NLS-1$

	/**
	 * Unit, offering or licence kit property: the last day (yyyy-MM-dd) the licence is good for.
	 * A licence kit past that day (or with a day that cannot be read) is not in force.
	 */
	public static final String LICENSE_EXPIRES = "license.expires"; //$NON-NLS-1$

	/** Mode of the runtime licence members: the offering's licence and those of its features. */
	public static final int RUNTIME_ALL = 0;

	/** Mode of the runtime licence members: the offering's own licence only. */
	public static final int RUNTIME_OFFERING_ONLY = 1;

	/** The kind of a licence bound to one machine. */
	public static final String LICENSE_TYPE_NODELOCKED = "nodelocked"; //$NON-NLS-1$

	private LicenseUtils() {
	}

	public static boolean isPEKOffering(IOfferingOrFix offeringOrFix) {
		return offeringOrFix instanceof IOffering && isPEKOffering((IOffering) offeringOrFix);
	}

	public static boolean isPEKOffering(IOffering offering) {
		return OfferingProperty.getBooleanProperty(offering, PEK_OFFERING, false);
	}

	/** The id of the offering a licence kit applies to, or null. */
	public static String getIdOfOfferingThatPekAppliesTo(IOffering pekOffering) {
		return OfferingProperty.extractCapabilityId(OfferingProperty.getProperty(pekOffering, PEK_APPLIES_TO));
	}

	/** The licence name a kit shows for the offering it applies to; the offering name when unset. */
	public static String getLicenseNameThatPekAppliesTo(IOffering pekOffering, IOffering appliedOffering) {
		String name = OfferingProperty.getProperty(pekOffering, PEK_LICENSE_NAME);
		return name != null ? name : appliedOffering.getName();
	}

	/** Whether the licence kit applies to the offering's id and version. */
	public static boolean isPekApplicableToOffering(IOffering pekOffering, IOffering offering) {
		if (pekOffering == null || offering == null || !isPEKOffering(pekOffering))
			return false;
		String appliesTo = OfferingProperty.getProperty(pekOffering, PEK_APPLIES_TO);
		if (appliesTo == null)
			return false;
		if (!offering.getIdentity().getId().equals(OfferingProperty.extractCapabilityId(appliesTo)))
			return false;
		VersionRange range = OfferingProperty.extractCapabilityVersion(appliesTo);
		return range.includes(offering.getVersion());
	}

	/** Whether the licence kit applies to the offering and licenses the feature or group. */
	public static boolean isPekApplicableToFeature(IOffering pekOffering, IOffering offering, IFeatureBase featureOrGroup) {
		if (!isPekApplicableToOffering(pekOffering, offering) || featureOrGroup == null)
			return false;
		Set<String> features = OfferingProperty.getListProperty(pekOffering, PEK_FEATURES);
		return features.isEmpty() || features.contains(featureOrGroup.getIdentity().getId());
	}

	/** The licence units of the offering, in order. */
	public static IInstallableUnit[] getIplaUnits(IOffering offering) {
		List units = new ArrayList();
		if (offering != null) {
			for (Iterator it = offering.getInstallableUnits().iterator(); it.hasNext();) {
				IInstallableUnit unit = (IInstallableUnit) it.next();
				if (LICENSE_ADAPTER_ID.equals(unit.getAdapterId()))
					units.add(unit);
			}
		}
		return (IInstallableUnit[]) units.toArray(new IInstallableUnit[units.size()]);
	}

	/** The licence unit of the offering itself, or null. */
	public static IInstallableUnit getOfferingIplaUnit(IOffering offering) {
		IInstallableUnit[] units = getIplaUnits(offering);
		for (int i = 0; i < units.length; i++) {
			if (getUnitProperty(units[i], UNIT_FEATURE) == null)
				return units[i];
		}
		return null;
	}

	/** The licence units of the offering's features and groups. */
	public static IInstallableUnit[] getFeatureIplaUnits(IOffering offering) {
		List result = new ArrayList();
		IInstallableUnit[] units = getIplaUnits(offering);
		for (int i = 0; i < units.length; i++) {
			if (getUnitProperty(units[i], UNIT_FEATURE) != null)
				result.add(units[i]);
		}
		return (IInstallableUnit[]) result.toArray(new IInstallableUnit[result.size()]);
	}

	/** The licence unit of a feature or group of the offering, or null. */
	public static IInstallableUnit getFeatureIplaUnit(IOffering offering, IFeatureBase featureOrGroup) {
		if (featureOrGroup == null)
			return null;
		String id = featureOrGroup.getIdentity().getId();
		IInstallableUnit[] units = getFeatureIplaUnits(offering);
		for (int i = 0; i < units.length; i++) {
			if (id.equals(getUnitProperty(units[i], UNIT_FEATURE)))
				return units[i];
		}
		return null;
	}

	/** The features and groups of the offering that have their own licence unit, in tree order. */
	public static IFeatureBase[] getLicensedFeatures(IOffering offering) {
		Set<String> ids = new LinkedHashSet<String>();
		IInstallableUnit[] units = getFeatureIplaUnits(offering);
		for (int i = 0; i < units.length; i++) {
			ids.add(getUnitProperty(units[i], UNIT_FEATURE));
		}
		List result = new ArrayList();
		if (!ids.isEmpty() && offering.getFeatureGroup() != null)
			collectLicensed(offering.getFeatureGroup(), ids, result);
		return (IFeatureBase[]) result.toArray(new IFeatureBase[result.size()]);
	}

	private static void collectLicensed(IFeatureGroup group, Set<String> ids, List result) {
		if (ids.contains(group.getIdentity().getId()))
			result.add(group);
		for (Iterator it = group.getChildren().iterator(); it.hasNext();) {
			IFeatureBase child = (IFeatureBase) it.next();
			if (child instanceof IFeatureGroup)
				collectLicensed((IFeatureGroup) child, ids, result);
			else if (ids.contains(child.getIdentity().getId()))
				result.add(child);
		}
	}

	public static String getLicenseId(IInstallableUnit unit) {
		return getUnitProperty(unit, UNIT_LICENSE_ID);
	}

	public static String getLicenseName(IInstallableUnit unit) {
		return getUnitProperty(unit, UNIT_LICENSE_NAME);
	}

	/** The licence kinds the offering declares (not localized), each once, in order. */
	public static String[] getUnlocalizedLicenseKindsArray(IOffering offering) {
		Set<String> kinds = new LinkedHashSet<String>();
		IInstallableUnit[] units = getIplaUnits(offering);
		for (int i = 0; i < units.length; i++) {
			String kind = getUnitProperty(units[i], LICENSE_KIND);
			if (kind != null)
				kinds.add(kind);
		}
		if (kinds.isEmpty()) {
			String kind = OfferingProperty.getProperty(offering, LICENSE_KIND);
			if (kind != null)
				kinds.add(kind);
		}
		return kinds.toArray(new String[kinds.size()]);
	}

	/** The localized licence kinds the offering declares, separated by ", ". */
	public static String getLocalizedLicenseKinds(IOffering offering) {
		return join(getUnlocalizedLicenseKindsArray(offering));
	}

	/**
	 * The localized licence kinds an offering declares, separated by ", ". A licence kit declares
	 * the kinds it grants, so it is read the same way.
	 */
	public static String getLicenseKinds(IOffering offering, boolean specialPEK) {
		return getLocalizedLicenseKinds(offering);
	}

	/** The localized licence kinds of several offerings, each once, separated by ", ". */
	public static String getLicenseKinds(IOffering[] offerings, boolean specialPEK) {
		Set<String> kinds = new LinkedHashSet<String>();
		for (int i = 0; i < offerings.length; i++) {
			String[] offeringKinds = getUnlocalizedLicenseKindsArray(offerings[i]);
			for (int j = 0; j < offeringKinds.length; j++) {
				kinds.add(offeringKinds[j]);
			}
		}
		return join(kinds.toArray(new String[kinds.size()]));
	}

	/** The localized licence kind a unit declares, or "". */
	public static String getLocalizedLicenseKind(IInstallableUnit unit) {
		String kind = getUnitProperty(unit, LICENSE_KIND);
		return kind == null ? "" : localizeKind(kind); //$NON-NLS-1$
	}

	public static boolean isOfferingLumApplicable(IOffering offering) {
		return getUnitProperty(getOfferingIplaUnit(offering), ENABLEMENT_LUM_ID) != null;
	}

	public static boolean isOfferingLumPermanent(IOffering offering) {
		return Boolean.valueOf(getUnitProperty(getOfferingIplaUnit(offering), ENABLEMENT_LUM_PERMANENT)).booleanValue();
	}

	public static boolean isFeatureLumPermanent(IOffering offering, IFeatureBase featureOrGroup) {
		return Boolean.valueOf(getUnitProperty(getFeatureIplaUnit(offering, featureOrGroup), ENABLEMENT_LUM_PERMANENT))
				.booleanValue();
	}

	public static boolean isOfferingFlexlmApplicable(IOffering offering) {
		return getUnitProperty(getOfferingIplaUnit(offering), ENABLEMENT_FLEX_ID) != null;
	}

	public static boolean isFeatureFlexlmApplicable(IOffering offering, IFeatureBase featureOrGroup) {
		return getUnitProperty(getFeatureIplaUnit(offering, featureOrGroup), ENABLEMENT_FLEX_ID) != null;
	}

	public static boolean isOfferingFloatingEnabled(IOffering offering) {
		return Boolean.valueOf(getUnitProperty(getOfferingIplaUnit(offering), ENABLEMENT_FLOATING)).booleanValue();
	}

	public static boolean hasExternalLicenseManager(IOffering offering) {
		return getExternalLicenseManagerCommand(offering) != null;
	}

	public static String getExternalLicenseManagerCommand(IOffering offering) {
		return OfferingProperty.getProperty(offering, EXTERNAL_MANAGER_COMMAND);
	}

	public static String getExternalLicenseManagerCommandLabel(IOffering offering) {
		return OfferingProperty.getProperty(offering, EXTERNAL_MANAGER_LABEL);
	}

	public static String getExternalLicenseManagerDescription(IOffering offering) {
		return OfferingProperty.getProperty(offering, EXTERNAL_MANAGER_DESCRIPTION);
	}

	/** Whether a LUM version string (e.g. "7.0.1") is below 7.5; false for null or unreadable text. */
	public static boolean isPre75RbdLumVersion(String lumVersion) {
		if (lumVersion == null)
			return false;
		String[] parts = lumVersion.trim().split("\\."); //$NON-NLS-1$
		try {
			int major = Integer.parseInt(parts[0]);
			int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			return major < 7 || (major == 7 && minor < 5);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The localized kind of the licence in force on this machine for a licence unit (see
	 * {@link #getRuntimeLicenseStatus(IInstallableUnit)}); "" for null.
	 */
	public static String getRuntimeLicenseKind(IInstallableUnit unit) {
		LicenseStatus status = getRuntimeLicenseStatus(unit);
		return status == null ? "" : status.getLocalizedLicenseType(); //$NON-NLS-1$
	}

	/**
	 * The localized kinds of the licences in force on this machine for an offering and its
	 * features, each once, separated by ", " ({@link #RUNTIME_ALL}).
	 */
	public static String getRuntimeLicenseKinds(IOffering offering) {
		return getRuntimeLicenseKinds(offering, RUNTIME_ALL);
	}

	/**
	 * The localized kinds of the licences in force for an offering, each once, separated by ", ".
	 *
	 * @param mode {@link #RUNTIME_ALL} or {@link #RUNTIME_OFFERING_ONLY} (see
	 *            {@link #getRuntimeLicenseStatusArray(IOffering, int)})
	 */
	public static String getRuntimeLicenseKinds(IOffering offering, int mode) {
		Set<String> kinds = new LinkedHashSet<String>();
		LicenseStatus[] statuses = getRuntimeLicenseStatusArray(offering, mode);
		for (int i = 0; i < statuses.length; i++) {
			kinds.add(statuses[i].getLocalizedLicenseType());
		}
		StringBuffer result = new StringBuffer();
		for (String kind : kinds) {
			if (result.length() > 0)
				result.append(", "); //$NON-NLS-1$
			result.append(kind);
		}
		return result.toString();
	}

	/**
	 * The licence in force on this machine for a licence unit, worked out in this order:
	 * <ol>
	 * <li>a licence kit installed in the licence package group that applies to the unit's offering
	 * (and, for a feature's unit, to that feature) and has not expired ({@link #LICENSE_EXPIRES}):
	 * the kit's licence kind;</li>
	 * <li>otherwise the kind the unit (or its offering) declares ({@link #LICENSE_KIND}), with the
	 * unit's {@link #LICENSE_EXPIRES} date. When the unit can use floating licences, the licence
	 * policy in force ({@link PolicyManager}) has them switched on with servers and lists the unit,
	 * each server is asked; the stand-in for a licence server always refuses, which the status
	 * text says.</li>
	 * </ol>
	 *
	 * @return the status, or null for a null unit
	 */
	public static LicenseStatus getRuntimeLicenseStatus(IInstallableUnit unit) {
		if (unit == null || !(unit.getParent() instanceof IOffering))
			return null;
		return runtimeStatus((IOffering) unit.getParent(), unit);
	}

	/** The licences in force for the offering and for its licensed features ({@link #RUNTIME_ALL}). */
	public static LicenseStatus[] getRuntimeLicenseStatusArray(IOffering offering) {
		return getRuntimeLicenseStatusArray(offering, RUNTIME_ALL);
	}

	/**
	 * The licences in force for an offering: first that of its own licence unit (or, without one,
	 * of the licence kind the offering declares in its properties), then, with
	 * {@link #RUNTIME_ALL}, those of the units of its features and groups. An offering that
	 * declares no licence gives an empty array.
	 *
	 * @param mode {@link #RUNTIME_ALL} or {@link #RUNTIME_OFFERING_ONLY}
	 */
	public static LicenseStatus[] getRuntimeLicenseStatusArray(IOffering offering, int mode) {
		List<LicenseStatus> result = new ArrayList<LicenseStatus>();
		if (offering == null)
			return new LicenseStatus[0];
		IInstallableUnit offeringUnit = getOfferingIplaUnit(offering);
		if (offeringUnit != null)
			result.add(runtimeStatus(offering, offeringUnit));
		else if (OfferingProperty.getProperty(offering, LICENSE_KIND) != null)
			result.add(runtimeStatus(offering, null));
		if (mode != RUNTIME_OFFERING_ONLY) {
			IInstallableUnit[] featureUnits = getFeatureIplaUnits(offering);
			for (int i = 0; i < featureUnits.length; i++) {
				result.add(runtimeStatus(offering, featureUnits[i]));
			}
		}
		return result.toArray(new LicenseStatus[result.size()]);
	}

	/**
	 * @param unit the licence unit, or null for the licence the offering declares in its
	 *            properties
	 */
	private static LicenseStatus runtimeStatus(IOffering offering, IInstallableUnit unit) {
		String name = unit == null ? null : getLicenseName(unit);
		if (name == null)
			name = offering.getName();
		String featureId = getUnitProperty(unit, UNIT_FEATURE);

		// 1. a licence kit in the licence package group
		IOffering[] kits = getInstalledLicenseKits();
		String expiredKit = null;
		for (int i = 0; i < kits.length; i++) {
			if (!isPekApplicableToOffering(kits[i], offering))
				continue;
			if (featureId != null) {
				Set<String> features = OfferingProperty.getListProperty(kits[i], PEK_FEATURES);
				if (!features.isEmpty() && !features.contains(featureId))
					continue;
			}
			String expires = OfferingProperty.getProperty(kits[i], LICENSE_EXPIRES);
			if (expires != null && !isBeforeEnd(expires)) {
				expiredKit = kits[i].getName();
				continue;
			}
			String[] kitKinds = getUnlocalizedLicenseKindsArray(kits[i]);
			String kind = kitKinds.length > 0 ? localizeKind(kitKinds[0]) : Messages.LicenseKind_kit;
			return new LicenseStatus(name, kind, NLS.bind(Messages.LicenseStatus_kit, kits[i].getName()), expires, false);
		}

		// 2. what the package declares, after asking the floating licence servers
		String kind = unit == null ? null : getUnitProperty(unit, LICENSE_KIND);
		if (kind == null)
			kind = OfferingProperty.getProperty(offering, LICENSE_KIND);
		String expires = unit == null ? null : getUnitProperty(unit, LICENSE_EXPIRES);
		String text;
		if (kind == null)
			text = Messages.LicenseStatus_none;
		else if (expires != null && !isBeforeEnd(expires))
			text = NLS.bind(Messages.LicenseStatus_expired, localizeKind(kind), expires);
		else
			text = NLS.bind(Messages.LicenseStatus_declared, localizeKind(kind));
		if (expiredKit != null)
			text = text + ' ' + NLS.bind(Messages.LicenseStatus_kitExpired, expiredKit);
		if (unit != null && askFloatingServers(offering, unit))
			text = text + ' ' + Messages.LicenseStatus_floatingRefused;
		return new LicenseStatus(name, kind == null ? Messages.LicenseKind_none : localizeKind(kind), text, expires,
				"trial".equals(kind)); //$NON-NLS-1$
	}

	/** The licence kits installed in the licence package group. */
	private static IOffering[] getInstalledLicenseKits() {
		Agent agent = Agent.getInstance();
		IOffering[] installed = agent.getInstalledOfferings(Profile.getLicenseProfile(agent));
		List<IOffering> kits = new ArrayList<IOffering>();
		for (int i = 0; i < installed.length; i++) {
			if (isPEKOffering(installed[i]))
				kits.add(installed[i]);
		}
		return kits.toArray(new IOffering[kits.size()]);
	}

	/** Whether today is on or before the day (yyyy-MM-dd); false for a date that cannot be read. */
	private static boolean isBeforeEnd(String date) {
		try {
			return !LocalDate.now().isAfter(LocalDate.parse(date.trim()));
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	/**
	 * Asks the servers of the licence policy in force for a floating licence of the unit, when the
	 * unit can use one ({@link #ENABLEMENT_FLEX_ID} or {@link #ENABLEMENT_FLOATING}), the policy
	 * has floating licences switched on with at least one server, and its list holds the unit's
	 * package (key: the offering id, or the licence id of a feature's unit, with the version
	 * major.minor.micro).
	 *
	 * @return whether servers were asked (they all refuse)
	 */
	private static boolean askFloatingServers(IOffering offering, IInstallableUnit unit) {
		String flexId = getUnitProperty(unit, ENABLEMENT_FLEX_ID);
		if (flexId == null && !Boolean.valueOf(getUnitProperty(unit, ENABLEMENT_FLOATING)).booleanValue())
			return false;
		LicensePolicyData policy = PolicyManager.getPolicy();
		if (policy == null || !policy.getFlexData().isEnabled() || policy.getFlexData().getServers().length == 0)
			return false;
		String id = getUnitProperty(unit, UNIT_FEATURE) == null ? offering.getIdentity().getId() : getLicenseId(unit);
		String key = new LicensePolicyData.OfferingData(id, LicUserUtils.getMajorMinorMicroVersion(offering.getVersion()), null)
				.toKeyString();
		if (policy.getOfferingMapData().getOffering(key) == null)
			return false;
		LicensePolicyData.ServerData[] servers = policy.getFlexData().getServers();
		for (int i = 0; i < servers.length; i++) {
			IStatus answer = FloatingLicenseServer.requestLicense(servers[i], flexId == null ? id : flexId);
			if (answer.isOK())
				return false;
		}
		return true;
	}

	private static String getUnitProperty(IInstallableUnit unit, String key) {
		if (unit == null || unit.getProperties() == null)
			return null;
		String value = unit.getProperties().getProperty(key);
		if (value == null)
			return null;
		value = value.trim();
		return value.length() == 0 ? null : value;
	}

	private static String localizeKind(String kind) {
		if ("perm".equals(kind)) //$NON-NLS-1$
			return Messages.LicenseKind_perm;
		if ("term".equals(kind)) //$NON-NLS-1$
			return Messages.LicenseKind_term;
		if ("trial".equals(kind)) //$NON-NLS-1$
			return Messages.LicenseKind_trial;
		if (LICENSE_TYPE_NODELOCKED.equals(kind))
			return Messages.LicenseKind_nodelocked;
		if ("floating".equals(kind)) //$NON-NLS-1$
			return Messages.LicenseKind_floating;
		return kind;
	}

	private static String join(String[] kinds) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < kinds.length; i++) {
			if (result.length() > 0)
				result.append(", "); //$NON-NLS-1$
			result.append(localizeKind(kinds[i]));
		}
		return result.toString();
	}
}
