/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It reads the properties an offering or fix carries (offering.getProperties()).
 */
package com.ibm.cic.common.core.model.utils;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.VersionRange;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

/**
 * Reads the properties of offerings (and fixes). Each key is a constant of this class; lists are
 * comma-separated unless said otherwise. A capability is written as its id, optionally followed
 * directly by an OSGi version range, e.g. "com.example.cap[1.0.0,2.0.0)"; without a range any
 * version matches.
 */
public class OfferingProperty {

	/** Comma list of the operating systems (Platform.getOS() values) the offering installs on; unset means any. */
	public static final String SUPPORTED_OS = "offering.supportedOS"; //$NON-NLS-1$

	/** Platforms of the offering or fix, in {@link PlatformFilter} syntax; unset means any. */
	public static final String PLATFORMS = "offering.platforms"; //$NON-NLS-1$

	/** Comma list of language codes the offering supports; unset means English only. */
	public static final String SUPPORTED_LOCALES = "offering.supportedLocales"; //$NON-NLS-1$

	/** Comma list of language codes that are always installed with the offering. */
	public static final String REQUIRED_LOCALES = "offering.requiredLocales"; //$NON-NLS-1$

	/** Id of the package group (profile) the offering installs into by default. */
	public static final String DEFAULT_PROFILE = "offering.defaultProfile"; //$NON-NLS-1$

	/** "true" if the offering may be installed into several package groups at once. */
	public static final String MULTIPLE_PROFILE_INSTALL = "offering.multipleProfileInstall"; //$NON-NLS-1$

	/** "true" if feature checks wait until the features are chosen. */
	public static final String DELAY_FEATURE_VALIDATION = "offering.delayFeatureValidation"; //$NON-NLS-1$

	/** "true" if a modify runs even when no feature is added or removed. */
	public static final String MODIFY_FORCE_ENABLED = "offering.modifyForceEnabled"; //$NON-NLS-1$

	/** "true" if the offering may be installed into a directory that already exists. */
	public static final String EXISTING_LOCATION_ALLOWED = "offering.existingLocationAllowed"; //$NON-NLS-1$

	/** "false" if installing the offering again does not ask the user first; default "true". */
	public static final String SHOW_HAS_BEEN_INSTALLED_DIALOG = "offering.showHasBeenInstalledDialog"; //$NON-NLS-1$

	/** "true" if the offering's licence is managed with this program. */
	public static final String CONFIGURE_LICENSE_WITH_IM = "offering.configureLicense"; //$NON-NLS-1$

	/** "admin" if the offering needs administrator rights, "nonAdmin" if it must not have them; unset means either. */
	public static final String USER_RIGHTS = "offering.userRights"; //$NON-NLS-1$

	/** "false" if the offering cannot be installed in group mode; default "true". */
	public static final String GROUP_MODE_SUPPORTED = "offering.groupModeSupported"; //$NON-NLS-1$

	/** Comma list of "bundleId/className" selectors checked before the offering is installed. */
	public static final String PRECHECK_BUNDLES = "offering.precheckBundles"; //$NON-NLS-1$

	/** Comma list of "bundleId/className" dependency handlers of the offering or fix. */
	public static final String DEPENDENCY_BUNDLES = "offering.dependencyBundles"; //$NON-NLS-1$

	/** The capability an extension offering provides. */
	public static final String PROVIDES_EXTENSION_CAPABILITY = "offering.providesExtensionCapability"; //$NON-NLS-1$

	/** ';'-separated "capability:extension,extension" entries the offering needs. */
	public static final String REQUIRES_EXTENSIONS = "offering.requiresExtensions"; //$NON-NLS-1$

	/** ';'-separated "capability:extension,extension" entries the offering can use. */
	public static final String OPTIONAL_EXTENSIONS = "offering.optionalExtensions"; //$NON-NLS-1$

	/** ';'-separated "capabilityId:platforms" entries: capabilities not needed on those platforms. */
	public static final String CAPABILITY_PLATFORM_EXCLUSIONS = "offering.capabilityPlatformExclusions"; //$NON-NLS-1$

	/** Comma list of ids of base offerings an extension also extends. */
	public static final String IS_EXTENSION_OF = "offering.isExtensionOf"; //$NON-NLS-1$

	/** Id of the base offering when the offering is an update of it. */
	public static final String UPDATE_OF = "offering.updateOf"; //$NON-NLS-1$

	/**
	 * Comma list of the locations (folders or file: URLs) of the service repositories that hold
	 * the updates and fixes of the offering.
	 */
	public static final String SERVICE_REPOSITORIES = "offering.serviceRepositories"; //$NON-NLS-1$

	/** OSGi version range of the agent versions the offering works with; unset means any. */
	public static final String AGENT_TOLERANCE = "offering.agentTolerance"; //$NON-NLS-1$

	/** Prefix of the display name of a capability: "capability.&lt;id&gt;.name". */
	public static final String CAPABILITY_NAME_PREFIX = "capability."; //$NON-NLS-1$

	private static final String CAPABILITY_NAME_SUFFIX = ".name"; //$NON-NLS-1$

	/** English, the language every offering supports. */
	private static final String ENGLISH = "en"; //$NON-NLS-1$

	private OfferingProperty() {
	}

	/** The value of a property, trimmed, or null when unset or blank. */
	public static String getProperty(IOfferingOrFix offeringOrFix, String key) {
		if (offeringOrFix == null)
			return null;
		Properties properties = offeringOrFix.getProperties();
		if (properties == null)
			return null;
		String value = properties.getProperty(key);
		if (value == null)
			return null;
		value = value.trim();
		return value.length() == 0 ? null : value;
	}

	/** A true/false property; defaultValue when unset. */
	public static boolean getBooleanProperty(IOfferingOrFix offeringOrFix, String key, boolean defaultValue) {
		String value = getProperty(offeringOrFix, key);
		if (value == null)
			return defaultValue;
		return Boolean.valueOf(value).booleanValue();
	}

	/** The items of a comma list property, trimmed, in order, without blanks. */
	public static Set<String> getListProperty(IOfferingOrFix offeringOrFix, String key) {
		Set<String> result = new LinkedHashSet<String>();
		String value = getProperty(offeringOrFix, key);
		if (value == null)
			return result;
		String[] items = value.split(","); //$NON-NLS-1$
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (item.length() > 0)
				result.add(item);
		}
		return result;
	}

	public static boolean isSupportedOS(IOffering offering) {
		Set<String> supported = getListProperty(offering, SUPPORTED_OS);
		return supported.isEmpty() || supported.contains(Platform.getOS());
	}

	/** The supported operating systems as written in the offering, or "" when any is supported. */
	public static String getSupportedOS(IOffering offering) {
		Set<String> supported = getListProperty(offering, SUPPORTED_OS);
		StringBuffer result = new StringBuffer();
		for (String os : supported) {
			if (result.length() > 0)
				result.append(", "); //$NON-NLS-1$
			result.append(os);
		}
		return result.toString();
	}

	/** The language codes the offering supports, as a new set; English is always in it. */
	public static Set<String> getSupportedLocales(IOffering offering) {
		Set<String> result = new HashSet<String>(getListProperty(offering, SUPPORTED_LOCALES));
		result.add(ENGLISH);
		return result;
	}

	/** The language codes always installed with the offering, as a new set. */
	public static Set<String> getRequiredLocales(IOffering offering) {
		return new HashSet<String>(getListProperty(offering, REQUIRED_LOCALES));
	}

	/** The id of the offering's default package group, or null. */
	public static String getDefaultProfile(IOffering offering) {
		return getProperty(offering, DEFAULT_PROFILE);
	}

	public static boolean supportMultipleProfileInstall(IOffering offering) {
		return getBooleanProperty(offering, MULTIPLE_PROFILE_INSTALL, false);
	}

	public static boolean isDelayFeatureValidation(IOffering offering) {
		return getBooleanProperty(offering, DELAY_FEATURE_VALIDATION, false);
	}

	public static boolean isModifyForceEnabled(IOffering offering) {
		return getBooleanProperty(offering, MODIFY_FORCE_ENABLED, false);
	}

	public static boolean isExistingLocationAllowed(IOffering offering) {
		return getBooleanProperty(offering, EXISTING_LOCATION_ALLOWED, false);
	}

	public static boolean showHasBeenInstalledDialog(IOffering offering) {
		return getBooleanProperty(offering, SHOW_HAS_BEEN_INSTALLED_DIALOG, true);
	}

	public static boolean configureLicenseWithIM(IOffering offering) {
		return getBooleanProperty(offering, CONFIGURE_LICENSE_WITH_IM, false);
	}

	/**
	 * Whether the offering needs administrator rights the agent does not run with, or must run
	 * without rights the agent has.
	 */
	public static boolean hasUnacceptableRequirementForUserRights(IOffering offering) {
		String rights = getProperty(offering, USER_RIGHTS);
		if (rights == null)
			return false;
		boolean admin = CicCommonSettings.getAccessRightsMode().isAdminMode();
		if ("admin".equalsIgnoreCase(rights)) //$NON-NLS-1$
			return !admin;
		if ("nonAdmin".equalsIgnoreCase(rights)) //$NON-NLS-1$
			return admin;
		return false;
	}

	/** Whether the agent runs in group mode and the offering does not support it. */
	public static boolean hasUnacceptableRequirementForGroupMode(IOffering offering) {
		if (getBooleanProperty(offering, GROUP_MODE_SUPPORTED, true))
			return false;
		return CicCommonSettings.getAccessRightsMode().isGroupMode();
	}

	/** The pre-check bundle selectors of the offering or fix, or "" when it has none. */
	public static String getPrecheckBundlesProperty(IOfferingOrFix offeringOrFix) {
		String value = getProperty(offeringOrFix, PRECHECK_BUNDLES);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/** The dependency handler selectors of the offering or fix, or "" when it has none. */
	public static String getDependencyBundlesProperty(IOfferingOrFix offeringOrFix) {
		String value = getProperty(offeringOrFix, DEPENDENCY_BUNDLES);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	public static String getProvidesExtensionCapability(IOfferingOrFix offeringOrFix) {
		return getProperty(offeringOrFix, PROVIDES_EXTENSION_CAPABILITY);
	}

	public static String getRequiresExtensions(IOfferingOrFix offeringOrFix) {
		return getProperty(offeringOrFix, REQUIRES_EXTENSIONS);
	}

	public static String getOptionalExtensions(IOfferingOrFix offeringOrFix) {
		return getProperty(offeringOrFix, OPTIONAL_EXTENSIONS);
	}

	public static String getCapabilityPlatformExclusions(IOfferingOrFix offeringOrFix) {
		return getProperty(offeringOrFix, CAPABILITY_PLATFORM_EXCLUSIONS);
	}

	public static String getIsExtensionOf(IOffering offering) {
		return getProperty(offering, IS_EXTENSION_OF);
	}

	/** The display name of a capability the offering names, or the capability id itself. */
	public static String getCapabilityName(IOfferingOrFix offeringOrFix, String capabilityId) {
		String name = getProperty(offeringOrFix, CAPABILITY_NAME_PREFIX + capabilityId + CAPABILITY_NAME_SUFFIX);
		return name == null ? capabilityId : name;
	}

	/** The id part of a capability ("id" or "id[range]"), or null for null. */
	public static String extractCapabilityId(String capability) {
		if (capability == null)
			return null;
		int rangeStart = indexOfRange(capability);
		return (rangeStart < 0 ? capability : capability.substring(0, rangeStart)).trim();
	}

	/** The version range part of a capability; any version when it has none. */
	public static VersionRange extractCapabilityVersion(String capability) {
		if (capability == null)
			return VersionRange.emptyRange;
		int rangeStart = indexOfRange(capability);
		if (rangeStart < 0)
			return VersionRange.emptyRange;
		return new VersionRange(capability.substring(rangeStart).trim());
	}

	private static int indexOfRange(String capability) {
		int bracket = capability.indexOf('[');
		int parenthesis = capability.indexOf('(');
		if (bracket < 0)
			return parenthesis;
		if (parenthesis < 0)
			return bracket;
		return Math.min(bracket, parenthesis);
	}
}
