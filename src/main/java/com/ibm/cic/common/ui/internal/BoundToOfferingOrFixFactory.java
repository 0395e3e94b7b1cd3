package com.ibm.cic.common.ui.internal;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

/**
 * Base of the factories that read extensions bound to offerings or fixes: an extension lists
 * binding elements that name an offering (or fix) id and a version or version range, and the
 * subclass turns each matching binding element into an entry of its own.
 */
public abstract class BoundToOfferingOrFixFactory {

	public static final String ATT_OFFERING_ID = "offeringId"; //$NON-NLS-1$
	public static final String ATT_OFFERING_VERSION = "offeringVersion"; //$NON-NLS-1$
	public static final String ATT_FIX_ID = "fixId"; //$NON-NLS-1$
	public static final String ATT_FIX_VERSION = "fixVersion"; //$NON-NLS-1$

	/**
	 * Orders entries naturally when they are Comparable, else by their text, so that entries of
	 * any kind fit in a sorted set.
	 */
	private static final Comparator<Object> ENTRY_ORDER = new Comparator<Object>() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(Object o1, Object o2) {
			if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
				return ((Comparable) o1).compareTo(o2);
			}
			return String.valueOf(o1).compareTo(String.valueOf(o2));
		}
	};

	protected BoundToOfferingOrFixFactory() {
	}

	/**
	 * @return the entry a matching binding element stands for, or null to skip the element
	 */
	protected abstract Object createBindingEntry(IConfigurationElement element);

	/**
	 * Finds the offering bindings for an offering. See findBindings.
	 */
	protected SortedSet findOfferingBindings(String tag, int[] extensionIndex, String id, Version version, IExtension[] extensions) {
		return findBindings(tag, ATT_OFFERING_ID, ATT_OFFERING_VERSION, extensionIndex, id, version, extensions);
	}

	/**
	 * Finds the fix bindings for a fix. See findBindings.
	 */
	protected SortedSet findFixBindings(String tag, int[] extensionIndex, String id, Version version, IExtension[] extensions) {
		return findBindings(tag, ATT_FIX_ID, ATT_FIX_VERSION, extensionIndex, id, version, extensions);
	}

	/**
	 * Looks through the extensions in order for binding elements named tag whose id attribute
	 * equals id and whose version attribute accepts version. The first extension holding such
	 * elements wins: its index goes to extensionIndex[0] (else -1) and the entries made from its
	 * matching elements are returned.
	 * 
	 * @return the entries, never null
	 */
	private SortedSet findBindings(String tag, String idAttribute, String versionAttribute, int[] extensionIndex, String id,
			Version version, IExtension[] extensions) {
		SortedSet<Object> entries = new TreeSet<Object>(ENTRY_ORDER);
		extensionIndex[0] = -1;
		if (extensions == null || id == null) {
			return entries;
		}
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				if (tag.equals(element.getName()) && id.equals(element.getAttribute(idAttribute))
						&& inRange(version, element.getAttribute(versionAttribute))) {
					Object entry = createBindingEntry(element);
					if (entry != null) {
						entries.add(entry);
					}
				}
			}
			if (!entries.isEmpty()) {
				extensionIndex[0] = i;
				break;
			}
		}
		return entries;
	}

	/**
	 * Tells whether a version is accepted by a binding's version text: no text accepts every
	 * version, a range in OSGi notation such as "[1.0.0,2.0.0)" accepts the versions inside it,
	 * and a single version accepts itself and every later version.
	 */
	protected boolean inRange(Version version, String range) {
		if (range == null || range.trim().length() == 0) {
			return true;
		}
		if (version == null) {
			return false;
		}
		try {
			return new VersionRange(range.trim()).includes(version);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
