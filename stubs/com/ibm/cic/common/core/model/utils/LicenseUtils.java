/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What an offering declares about its licences is read from its properties and licence units;
 * the licences actually in force on this machine (runtime licensing) are not there yet.
 */
package com.ibm.cic.common.core.model.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.osgi.framework.VersionRange;

import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.licensing.common.util.LicenseStatus;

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

	/** The kind of the licence in force on this machine for a licence unit. */
	public static String getRuntimeLicenseKind(IInstallableUnit unit) {
		throw new UnsupportedOperationException("LicenseUtils.getRuntimeLicenseKind"); //$NON-NLS-1$
	}

	/** The kinds of the licences in force on this machine for an offering. */
	public static String getRuntimeLicenseKinds(IOffering offering) {
		throw new UnsupportedOperationException("LicenseUtils.getRuntimeLicenseKinds"); //$NON-NLS-1$
	}

	public static String getRuntimeLicenseKinds(IOffering offering, int mode) {
		throw new UnsupportedOperationException("LicenseUtils.getRuntimeLicenseKinds"); //$NON-NLS-1$
	}

	public static LicenseStatus getRuntimeLicenseStatus(IInstallableUnit unit) {
		throw new UnsupportedOperationException("LicenseUtils.getRuntimeLicenseStatus"); //$NON-NLS-1$
	}

	public static LicenseStatus[] getRuntimeLicenseStatusArray(IOffering offering) {
		throw new UnsupportedOperationException("LicenseUtils.getRuntimeLicenseStatusArray"); //$NON-NLS-1$
	}

	public static LicenseStatus[] getRuntimeLicenseStatusArray(IOffering offering, int mode) {
		throw new UnsupportedOperationException("LicenseUtils.getRuntimeLicenseStatusArray"); //$NON-NLS-1$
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
