/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.Information;

/**
 * Labels, versions and feature lists of offerings and fixes.
 */
public class OfferingUtil {

	/** A class in an agent bundle, named by the bundle id and the class name. */
	public interface IBundleIdAndClassName {

		String getBundleId();

		/** The class name, or null when only the bundle is named. */
		String getClassName();
	}

	private OfferingUtil() {
	}

	/** The label without the internal version. */
	public static String getOfferingOrFixLabel(IOfferingOrFix offeringOrFix) {
		return getOfferingOrFixLabel(offeringOrFix, false);
	}

	/** "name version", e.g. "Example Tool 2.1"; see {@link #getOfferingOrFixVersion}. */
	public static String getOfferingOrFixLabel(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		String name = offeringOrFix.getName();
		if (name == null || name.length() == 0)
			name = offeringOrFix.getIdentity().getId();
		return name + " " + getOfferingOrFixVersion(offeringOrFix, showInternalVersion); //$NON-NLS-1$
	}

	/**
	 * The version shown to users (the information version, else the internal version); with
	 * showInternalVersion, the internal version follows in parentheses when it differs.
	 */
	public static String getOfferingOrFixVersion(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		String internal = String.valueOf(offeringOrFix.getVersion());
		Information info = offeringOrFix.getInformation();
		String display = info == null ? null : info.getVersion();
		if (display == null || display.length() == 0)
			return internal;
		if (showInternalVersion && !display.equals(internal))
			return display + " (" + internal + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return display;
	}

	/** Whether the label or id contains the text, ignoring case; an empty text matches all. */
	public static boolean isOfferingOrFixWithString(IOfferingOrFix offeringOrFix, String text,
			boolean showInternalVersion) {
		if (text == null || text.length() == 0)
			return true;
		if (offeringOrFix == null)
			return false;
		String lower = text.toLowerCase(Locale.ROOT);
		return getOfferingOrFixLabel(offeringOrFix, showInternalVersion).toLowerCase(Locale.ROOT).contains(lower)
				|| offeringOrFix.getIdentity().getId().toLowerCase(Locale.ROOT).contains(lower);
	}

	/** Every feature of the offering's feature tree. */
	public static IFeature[] getAllFeatures(IOffering offering) {
		List features = offering.getFilteredFeatures(new IOffering.FeatureFilter() {
			public boolean canAccept(IFeature feature) {
				return true;
			}
		});
		return (IFeature[]) features.toArray(new IFeature[features.size()]);
	}

	/** The features of the offering's tree that are shown to users. */
	public static IFeature[] getVisibleFeatures(IOffering offering) {
		List features = offering.getFilteredFeatures(new IOffering.FeatureFilter() {
			public boolean canAccept(IFeature feature) {
				return feature.isVisible();
			}
		});
		return (IFeature[]) features.toArray(new IFeature[features.size()]);
	}

	/** The features as a new set. */
	public static Set toFeatures(IFeature[] features) {
		return new HashSet(Arrays.asList(features));
	}

	/**
	 * The dependency handlers the offering or fix names in its
	 * {@link OfferingProperty#DEPENDENCY_BUNDLES} property.
	 */
	public static IBundleIdAndClassName[] getDependenciesBundles(IOfferingOrFix offeringOrFix) {
		List result = parseBundles(OfferingProperty.getDependencyBundlesProperty(offeringOrFix));
		return (IBundleIdAndClassName[]) result.toArray(new IBundleIdAndClassName[result.size()]);
	}

	/**
	 * The pre-check bundles the offering or fix names in its
	 * {@link OfferingProperty#PRECHECK_BUNDLES} property.
	 */
	public static ISelectionExpression.ISelectedByBundle[] getPrecheckBundles(IOfferingOrFix offeringOrFix) {
		List result = parseBundles(OfferingProperty.getPrecheckBundlesProperty(offeringOrFix));
		return (ISelectionExpression.ISelectedByBundle[]) result
				.toArray(new ISelectionExpression.ISelectedByBundle[result.size()]);
	}

	/** The "bundleId" or "bundleId/className" entries of a comma list. */
	private static List parseBundles(String value) {
		List result = new ArrayList();
		String[] entries = value.split(","); //$NON-NLS-1$
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i].trim();
			if (entry.length() == 0)
				continue;
			int slash = entry.indexOf('/');
			String bundleId = slash < 0 ? entry : entry.substring(0, slash).trim();
			String className = slash < 0 ? null : entry.substring(slash + 1).trim();
			result.add(new BundleIdAndClassName(bundleId, className));
		}
		return result;
	}

	/** The bundle ids, each once, in order. */
	public static String[] getUniqueBundleIds(IBundleIdAndClassName[] bundles) {
		Set ids = new LinkedHashSet();
		for (int i = 0; i < bundles.length; i++) {
			ids.add(bundles[i].getBundleId());
		}
		return (String[]) ids.toArray(new String[ids.size()]);
	}

	/**
	 * Whether the lowest agent version the offering works with (the left end of its
	 * {@link OfferingProperty#AGENT_TOLERANCE}, 0.0.0 when unset) is below the version.
	 */
	public static boolean isMinimumAgentToleranceLessThan(IOffering offering, Version version) {
		String tolerance = OfferingProperty.getProperty(offering, OfferingProperty.AGENT_TOLERANCE);
		Version minimum = tolerance == null ? Version.emptyVersion : new VersionRange(tolerance).getLeft();
		return minimum.compareTo(version) < 0;
	}

	private static final class BundleIdAndClassName implements ISelectionExpression.ISelectedByBundle {

		private final String bundleId;
		private final String className;

		BundleIdAndClassName(String bundleId, String className) {
			this.bundleId = bundleId;
			this.className = className;
		}

		public String getBundleId() {
			return bundleId;
		}

		public String getClassName() {
			return className;
		}

		public String toString() {
			return className == null ? bundleId : bundleId + "/" + className; //$NON-NLS-1$
		}
	}
}
