/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It reads offering and fix bindings from extension contributions.
 */
package com.ibm.cic.common.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * Base of the factories whose extension contributions are bound to offerings or fixes. A binding
 * is an element of an extension that names an offering by the attributes {@value #ATT_OFFERING_ID}
 * and {@value #ATT_OFFERING_VERSION}, or a fix by {@value #ATT_FIX_ID} and
 * {@value #ATT_FIX_VERSION}. The version is an OSGi version range ("1.0.0" means 1.0.0 or later,
 * "[1.0.0,2.0.0)" the 1.x versions); a missing version matches every version.
 */
public abstract class BoundToOfferingOrFixFactory {

	public static final String ATT_OFFERING_ID = "offeringId"; //$NON-NLS-1$

	public static final String ATT_OFFERING_VERSION = "offeringVersion"; //$NON-NLS-1$

	public static final String ATT_FIX_ID = "fixId"; //$NON-NLS-1$

	public static final String ATT_FIX_VERSION = "fixVersion"; //$NON-NLS-1$

	/**
	 * The entry a binding element stands for in the map of
	 * {@link #findOfferingOrFixBindings(IOfferingOrFix, String, String, IExtension[])}; null leaves
	 * the element out.
	 */
	protected abstract Comparable createBindingEntry(IConfigurationElement element);

	/**
	 * The bindings to the offering or fix in the extensions: the elements named offeringTag (for
	 * an offering) or fixTag (for a fix) whose id and version match it. Each maps its binding entry
	 * to the extension it is in; for equal entries the first extension is kept. A null tag finds
	 * nothing.
	 */
	protected SortedMap findOfferingOrFixBindings(IOfferingOrFix offeringOrFix, String offeringTag, String fixTag,
			IExtension[] extensions) {
		SortedMap result = new TreeMap();
		if (offeringOrFix == null || extensions == null)
			return result;
		boolean isOffering = offeringOrFix instanceof IOffering;
		String tag = isOffering ? offeringTag : fixTag;
		if (tag == null)
			return result;
		String idAttribute = isOffering ? ATT_OFFERING_ID : ATT_FIX_ID;
		String versionAttribute = isOffering ? ATT_OFFERING_VERSION : ATT_FIX_VERSION;
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				if (!tag.equals(element.getName()))
					continue;
				if (!matches(offeringOrFix, element.getAttribute(idAttribute), element.getAttribute(versionAttribute)))
					continue;
				Comparable entry = createBindingEntry(element);
				if (entry != null && !result.containsKey(entry))
					result.put(entry, extensions[i]);
			}
		}
		return result;
	}

	/** The top-level elements of the extension named tag whose attribute attr equals value. */
	protected IConfigurationElement[] findByTagAndAttr(String tag, String attr, String value, IExtension extension) {
		List result = new ArrayList();
		IConfigurationElement[] elements = extension.getConfigurationElements();
		for (int i = 0; i < elements.length; i++) {
			if (tag.equals(elements[i].getName()) && value != null && value.equals(elements[i].getAttribute(attr)))
				result.add(elements[i]);
		}
		return (IConfigurationElement[]) result.toArray(new IConfigurationElement[result.size()]);
	}

	/**
	 * Whether the offering has the id and its version is in the version range (any version when
	 * the range is null or empty). False for a null offering or id, or an unreadable range.
	 */
	protected boolean offeringOrFixMatches(IOffering offering, String id, String version) {
		return matches(offering, id, version);
	}

	private static boolean matches(IOfferingOrFix offeringOrFix, String id, String version) {
		if (offeringOrFix == null || id == null)
			return false;
		if (!id.equals(offeringOrFix.getIdentity().getId()))
			return false;
		if (version == null || version.trim().length() == 0)
			return true;
		Version offeringVersion = offeringOrFix.getVersion();
		try {
			return new VersionRange(version.trim()).includes(offeringVersion);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
