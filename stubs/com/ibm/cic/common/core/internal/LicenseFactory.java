/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It reads the licence texts from the <license> elements of the offering's or fix's descriptor.
 */
package com.ibm.cic.common.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ModelReader;

/**
 * Finds the licence texts an offering or fix comes with, which the user must accept before it is
 * installed: one per &lt;license name&gt; element of its descriptor, whose text is the element's own
 * text (its &lt;property&gt; children left out). A licence may say which licence types it is the
 * agreement for with the property {@link #AGREEMENT_FOR} (a comma list such as "PERMANENT,TERM" or
 * "FLOATING"); one without it is the agreement for every type.
 */
public class LicenseFactory {

	/** Licence property: the licence types (comma list) the licence is the agreement for. */
	public static final String AGREEMENT_FOR = "license.agreementFor"; //$NON-NLS-1$

	private static LicenseFactory instance;

	/** One licence text of an offering or fix. */
	public static class License {

		private final IOfferingOrFix offeringOrFix;
		private final String name;
		private final String text;

		public License(IOfferingOrFix offeringOrFix, String name, String text) {
			this.offeringOrFix = offeringOrFix;
			this.name = name;
			this.text = text;
		}

		/** The offering or fix the licence belongs to. */
		public IOfferingOrFix getOfferingOrFix() {
			return offeringOrFix;
		}

		/** The title of the licence. */
		public String getName() {
			return name;
		}

		/** The full licence text. */
		public String getText() {
			return text;
		}

		public String toString() {
			return name;
		}
	}

	protected LicenseFactory() {
	}

	public static synchronized LicenseFactory getInstance() {
		if (instance == null) {
			instance = new LicenseFactory();
		}
		return instance;
	}

	/** The licences of the offering or fix, in descriptor order; empty without a descriptor. */
	public License[] findLicenseTextFor(IOfferingOrFix offeringOrFix) {
		return find(offeringOrFix, null);
	}

	/**
	 * The licences of the offering or fix that are the agreement for one licence type (e.g.
	 * "PERMANENT", "TERM" or "FLOATING"): those naming the type in {@link #AGREEMENT_FOR} and those
	 * naming no type.
	 */
	public License[] findLicenseTextFor(IOfferingOrFix offeringOrFix, String licenseType) {
		return find(offeringOrFix, licenseType);
	}

	private static License[] find(IOfferingOrFix offeringOrFix, String licenseType) {
		List<License> result = new ArrayList<License>();
		Element element = offeringOrFix == null ? null : ModelReader.element(offeringOrFix);
		if (element == null) {
			return new License[0];
		}
		for (Element license : ModelReader.children(element, ModelReader.LICENSE)) {
			if (licenseType != null && !isAgreementFor(license, licenseType)) {
				continue;
			}
			String name = ModelReader.attribute(license, "name"); //$NON-NLS-1$
			result.add(new License(offeringOrFix, name != null ? name : offeringOrFix.getName(), ownText(license)));
		}
		return result.toArray(new License[result.size()]);
	}

	private static boolean isAgreementFor(Element license, String licenseType) {
		for (Element property : ModelReader.children(license, ModelReader.PROPERTY)) {
			if (AGREEMENT_FOR.equals(property.getAttribute("name"))) { //$NON-NLS-1$
				String types = property.getAttribute("value").trim(); //$NON-NLS-1$
				if (types.length() > 0) {
					return Arrays.asList(types.split("\\s*,\\s*")).contains(licenseType); //$NON-NLS-1$
				}
			}
		}
		return true;
	}

	/** The text of the element without that of its child elements, each line trimmed. */
	private static String ownText(Element element) {
		StringBuilder text = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
		}
		StringBuilder result = new StringBuilder();
		for (String line : text.toString().trim().split("\\r?\\n")) { //$NON-NLS-1$
			if (result.length() > 0) {
				result.append('\n');
			}
			result.append(line.trim());
		}
		return result.toString();
	}
}
