/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * It reads the licence policy file written by LicensePolicyFormat.
 */
package com.ibm.cic.licensing.common.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ServerData;

/**
 * Reads a license policy file (format: {@link LicensePolicyFormat}).
 */
public class LicensePolicyDataParser {

	private final LicensePolicyData data = new LicensePolicyData();

	/**
	 * Reads the policy file into the data of this parser. A file that cannot be read is logged as
	 * an error and leaves the data as it was; an entry that cannot be read (no host, no id, a bad
	 * version) is logged and left out.
	 */
	public void parse(String path) {
		File file = new File(path);
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (IOException | SAXException | ParserConfigurationException e) {
			Logger.getLogger(LicensePolicyDataParser.class).error("The licence policy file {0} cannot be read: {1}", //$NON-NLS-1$
					file.getAbsolutePath(), e.getMessage());
			return;
		}
		if (!LicensePolicyFormat.ROOT.equals(root.getNodeName())) {
			Logger.getLogger(LicensePolicyDataParser.class).error("{0} is not a licence policy file.", file.getAbsolutePath()); //$NON-NLS-1$
			return;
		}
		for (Element flex : children(root, LicensePolicyFormat.FLEX)) {
			for (Element server : children(flex, LicensePolicyFormat.SERVER)) {
				String host = server.getAttribute(LicensePolicyFormat.HOST).trim();
				if (host.length() == 0) {
					Logger.getLogger(LicensePolicyDataParser.class).warning("A licence server without a host in {0} is left out.", //$NON-NLS-1$
							file.getAbsolutePath());
					continue;
				}
				data.getFlexData().addServer(new ServerData(host, server.getAttribute(LicensePolicyFormat.PORT)));
			}
			data.getFlexData().setEnabled(Boolean.parseBoolean(flex.getAttribute(LicensePolicyFormat.ENABLED)));
		}
		for (Element offerings : children(root, LicensePolicyFormat.OFFERINGS)) {
			for (Element offering : children(offerings, LicensePolicyFormat.OFFERING)) {
				String id = offering.getAttribute(LicensePolicyFormat.ID).trim();
				Version version;
				try {
					version = Version.parseVersion(offering.getAttribute(LicensePolicyFormat.VERSION));
				} catch (IllegalArgumentException e) {
					version = null;
				}
				if (id.length() == 0 || version == null) {
					Logger.getLogger(LicensePolicyDataParser.class).warning("An entry without an id or a valid version in {0} is left out.", //$NON-NLS-1$
							file.getAbsolutePath());
					continue;
				}
				String name = offering.getAttribute(LicensePolicyFormat.NAME);
				data.getOfferingMapData().addOffering(new OfferingData(id, version, name.length() == 0 ? id : name));
			}
		}
	}

	/** @return the data read; empty when nothing was read */
	public LicensePolicyData getLicensePolicyData() {
		return data;
	}

	private static Iterable<Element> children(Element parent, String name) {
		java.util.List<Element> result = new java.util.ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && name.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}
}
