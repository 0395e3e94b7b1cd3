/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It reads offerings and fixes from the elements of a repository descriptor (repository.xml).
 */
package com.ibm.cic.common.core.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.PlatformObject;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IRepository;

/**
 * Reads an &lt;offering&gt; or &lt;fix&gt; element of a repository descriptor into an
 * {@link IOffering} or {@link IFix}:
 * <ul>
 * <li>attributes id, version (both required), name, vendor (the property "vendor.name"); a fix
 * also has offering and offeringVersion, which give its {@link FixProperty#APPLIES_TO} property;</li>
 * <li>&lt;description&gt; text, &lt;property name value&gt; children (the properties),
 * &lt;language code&gt; children (the {@link OfferingProperty#SUPPORTED_LOCALES} property);</li>
 * <li>each &lt;license name [id]&gt; is a licence unit (adapter {@link LicenseUtils#LICENSE_ADAPTER_ID})
 * whose properties are its name, its id (the name when unset) and its own &lt;property&gt;
 * children, e.g. license.kind or license.feature;</li>
 * <li>each &lt;feature id name required description&gt; of an offering is a feature of its root
 * feature group. The files of features and fixes stay in the element (see {@link #element}).</li>
 * </ul>
 * A property written with &lt;property&gt; wins over one derived from an attribute. Offerings (and
 * fixes) are equal when their kind, id and version are equal.
 */
public final class ModelReader {

	public static final String OFFERING = "offering"; //$NON-NLS-1$
	public static final String FIX = "fix"; //$NON-NLS-1$
	public static final String FEATURE = "feature"; //$NON-NLS-1$
	public static final String PROPERTY = "property"; //$NON-NLS-1$
	public static final String LANGUAGE = "language"; //$NON-NLS-1$
	public static final String LICENSE = "license"; //$NON-NLS-1$
	public static final String DESCRIPTION = "description"; //$NON-NLS-1$

	/** The property that holds the vendor attribute. */
	public static final String VENDOR_NAME = "vendor.name"; //$NON-NLS-1$

	private ModelReader() {
	}

	/**
	 * Reads an offering or fix that belongs to no repository.
	 *
	 * @param base the folder the file sources of the element are relative to, or null
	 */
	public static IOfferingOrFix read(Element offeringOrFixElement, File base) {
		return read(offeringOrFixElement, base, null);
	}

	/**
	 * Reads an offering or fix of a repository.
	 *
	 * @throws IllegalArgumentException if the element is not an offering or fix, or its id or
	 *             version is missing or wrong
	 */
	public static IOfferingOrFix read(Element offeringOrFixElement, File base, IRepository repository) {
		String tag = offeringOrFixElement.getTagName();
		if (OFFERING.equals(tag))
			return new Offering(offeringOrFixElement, base, repository);
		if (FIX.equals(tag))
			return new Fix(offeringOrFixElement, base, repository);
		throw new IllegalArgumentException("not an offering or fix: <" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The element the offering or fix was read from (not a copy), or null if it was not read here. */
	public static Element element(IOfferingOrFix offeringOrFix) {
		return offeringOrFix instanceof OfferingOrFix ? ((OfferingOrFix) offeringOrFix).element : null;
	}

	/** The folder the file sources of the offering or fix are relative to, or null. */
	public static File base(IOfferingOrFix offeringOrFix) {
		return offeringOrFix instanceof OfferingOrFix ? ((OfferingOrFix) offeringOrFix).base : null;
	}

	/** The child elements with the tag, in order. */
	public static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(((Element) node).getTagName()))
				result.add((Element) node);
		}
		return result;
	}

	/** The attribute's value, or null when it is missing or empty. */
	public static String attribute(Element element, String name) {
		String value = element.getAttribute(name).trim();
		return value.length() == 0 ? null : value;
	}

	private static String text(Element parent, String tag) {
		List<Element> elements = children(parent, tag);
		return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
	}

	private static Properties properties(Element parent) {
		Properties properties = new Properties();
		for (Element property : children(parent, PROPERTY)) {
			String name = attribute(property, "name"); //$NON-NLS-1$
			if (name != null)
				properties.setProperty(name, property.getAttribute("value")); //$NON-NLS-1$
		}
		return properties;
	}

	private static void setDefault(Properties properties, String key, String value) {
		if (value != null && properties.getProperty(key) == null)
			properties.setProperty(key, value);
	}

	private static String required(Element element, String name) {
		String value = attribute(element, name);
		if (value == null)
			throw new IllegalArgumentException("<" + element.getTagName() + "> without " + name); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
	}

	/** What offerings and fixes share. */
	private abstract static class OfferingOrFix extends PlatformObject implements IOfferingOrFix {

		final Element element;
		final File base;
		private final IRepository repository;
		private final IIdentity identity;
		private final Version version;
		private final String name;
		private final Information information;
		final Properties properties;
		private final List<IInstallableUnit> units = new ArrayList<IInstallableUnit>();

		OfferingOrFix(Element element, File base, IRepository repository) {
			this.element = element;
			this.base = base;
			this.repository = repository;
			this.identity = new SimpleIdentity(required(element, "id")); //$NON-NLS-1$
			this.version = Version.parseVersion(required(element, "version")); //$NON-NLS-1$
			String label = attribute(element, "name"); //$NON-NLS-1$
			this.name = label == null ? identity.getId() : label;
			// the version shown is the version itself: the format has no separate display version
			this.information = new Information(name, version.toString(), text(element, DESCRIPTION));
			this.properties = properties(element);
			setDefault(properties, VENDOR_NAME, attribute(element, "vendor")); //$NON-NLS-1$
			for (Element license : children(element, LICENSE)) {
				Properties unitProperties = properties(license);
				String licenseName = attribute(license, "name"); //$NON-NLS-1$
				String licenseId = attribute(license, "id"); //$NON-NLS-1$
				setDefault(unitProperties, LicenseUtils.UNIT_LICENSE_NAME, licenseName);
				setDefault(unitProperties, LicenseUtils.UNIT_LICENSE_ID, licenseId != null ? licenseId : licenseName);
				units.add(new InstallableUnit(this, LicenseUtils.LICENSE_ADAPTER_ID, unitProperties));
			}
		}

		public IIdentity getIdentity() {
			return identity;
		}

		public Version getVersion() {
			return version;
		}

		public String getName() {
			return name;
		}

		public Information getInformation() {
			return information;
		}

		public Properties getProperties() {
			return properties;
		}

		public IRepository getRepository() {
			return repository;
		}

		public List getInstallableUnits() {
			return new ArrayList<IInstallableUnit>(units);
		}

		public List getProblemsResolvedList() {
			return new ArrayList();
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || obj.getClass() != getClass())
				return false;
			OfferingOrFix other = (OfferingOrFix) obj;
			return identity.equals(other.identity) && version.equals(other.version);
		}

		public int hashCode() {
			return identity.hashCode() * 31 + version.hashCode();
		}

		public String toString() {
			return identity.getId() + "_" + version; //$NON-NLS-1$
		}
	}

	private static final class Offering extends OfferingOrFix implements IOffering {

		private final FeatureGroup featureGroup;

		Offering(Element element, File base, IRepository repository) {
			super(element, base, repository);
			StringBuffer locales = new StringBuffer();
			for (Element language : children(element, LANGUAGE)) {
				String code = attribute(language, "code"); //$NON-NLS-1$
				if (code == null)
					continue;
				if (locales.length() > 0)
					locales.append(',');
				locales.append(code);
			}
			if (locales.length() > 0)
				setDefault(properties, OfferingProperty.SUPPORTED_LOCALES, locales.toString());
			featureGroup = new FeatureGroup(getIdentity(), getName(), getInformation());
			for (Element feature : children(element, FEATURE)) {
				featureGroup.children.add(new Feature(this, featureGroup, feature));
			}
		}

		public IFeatureGroup getFeatureGroup() {
			return featureGroup;
		}

		public List getFilteredFeatures(FeatureFilter filter) {
			List result = new ArrayList();
			collect(featureGroup, filter, result);
			return result;
		}

		private static void collect(IFeatureGroup group, FeatureFilter filter, List result) {
			for (Iterator it = group.getChildren().iterator(); it.hasNext();) {
				Object child = it.next();
				if (child instanceof IFeatureGroup)
					collect((IFeatureGroup) child, filter, result);
				else if (child instanceof IFeature && filter.canAccept((IFeature) child))
					result.add(child);
			}
		}

		public int compareVersion(IOffering other) {
			return getVersion().compareTo(other.getVersion());
		}
	}

	private static final class Fix extends OfferingOrFix implements IFix {

		Fix(Element element, File base, IRepository repository) {
			super(element, base, repository);
			String offering = attribute(element, "offering"); //$NON-NLS-1$
			String range = attribute(element, "offeringVersion"); //$NON-NLS-1$
			if (offering != null)
				setDefault(properties, FixProperty.APPLIES_TO, range == null ? offering : offering + range);
		}
	}

	/** The root group of an offering's features. */
	private static final class FeatureGroup implements IFeatureGroup {

		private final IIdentity identity;
		private final String name;
		private final Information information;
		final List<IFeatureBase> children = new ArrayList<IFeatureBase>();

		FeatureGroup(IIdentity identity, String name, Information information) {
			this.identity = identity;
			this.name = name;
			this.information = information;
		}

		public IIdentity getIdentity() {
			return identity;
		}

		public String getName() {
			return name;
		}

		public Information getInformation() {
			return information;
		}

		public IFeatureGroup getParent() {
			return null;
		}

		public boolean isVisible() {
			return true;
		}

		public boolean isRequired() {
			return true;
		}

		public List getChildren() {
			return new ArrayList<IFeatureBase>(children);
		}

		public List getFeatures() {
			List result = new ArrayList();
			for (IFeatureBase child : children) {
				if (child instanceof IFeature)
					result.add(child);
			}
			return result;
		}

		public List getGroups() {
			List result = new ArrayList();
			for (IFeatureBase child : children) {
				if (child instanceof IFeatureGroup)
					result.add(child);
			}
			return result;
		}

		public boolean hasMutuallyExclusiveChildren() {
			return false;
		}

		public String toString() {
			return identity.getId();
		}
	}

	/**
	 * A feature. The descriptor names no relations between features, so a feature requires none
	 * and none depends on it. Features are equal when their ids and offerings are equal.
	 */
	private static final class Feature implements IFeature {

		private final IOffering offering;
		private final IFeatureGroup parent;
		private final IIdentity identity;
		private final String name;
		private final Information information;
		private final boolean required;

		Feature(IOffering offering, IFeatureGroup parent, Element element) {
			this.offering = offering;
			this.parent = parent;
			this.identity = new SimpleIdentity(required(element, "id")); //$NON-NLS-1$
			String label = attribute(element, "name"); //$NON-NLS-1$
			this.name = label == null ? identity.getId() : label;
			this.information = new Information(name, null, attribute(element, "description")); //$NON-NLS-1$
			this.required = Boolean.valueOf(attribute(element, "required")).booleanValue(); //$NON-NLS-1$
		}

		public IIdentity getIdentity() {
			return identity;
		}

		public String getName() {
			return name;
		}

		public Information getInformation() {
			return information;
		}

		public IFeatureGroup getParent() {
			return parent;
		}

		public boolean isVisible() {
			return true;
		}

		public boolean isRequired() {
			return required;
		}

		public IFeature[] getRequiredFeatures() {
			return new IFeature[0];
		}

		public IFeature[] getDependentFeatures() {
			return new IFeature[0];
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Feature))
				return false;
			// the same feature in every version of the offering: the update pages tell the
			// features an update adds, and those already installed, by comparing across versions
			Feature other = (Feature) obj;
			return identity.equals(other.identity) && offering.getIdentity().equals(other.offering.getIdentity());
		}

		public int hashCode() {
			return identity.hashCode() * 31 + offering.getIdentity().hashCode();
		}

		public String toString() {
			return identity.getId();
		}
	}

	/** A unit of an offering or fix, e.g. a licence unit. */
	private static final class InstallableUnit implements IInstallableUnit {

		private final IOfferingOrFix parent;
		private final String adapterId;
		private final Properties properties;

		InstallableUnit(IOfferingOrFix parent, String adapterId, Properties properties) {
			this.parent = parent;
			this.adapterId = adapterId;
			this.properties = properties;
		}

		public IOfferingOrFix getParent() {
			return parent;
		}

		public Properties getProperties() {
			return properties;
		}

		public String getAdapterId() {
			return adapterId;
		}

		public IAdapterData getAdapterData() {
			return null;
		}
	}
}
