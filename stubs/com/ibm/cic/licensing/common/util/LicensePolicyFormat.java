/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The format of the licence policy file, and its writer (LicensePolicyDataParser reads it).
 */
package com.ibm.cic.licensing.common.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ServerData;

/**
 * The licence policy file:
 *
 * <pre>
 * &lt;licensePolicy&gt;
 *   &lt;flex enabled="true|false"&gt;
 *     &lt;server host="lic1.example.com" port="27000"/&gt;   (in the order they are asked; port may be empty)
 *   &lt;/flex&gt;
 *   &lt;offerings&gt;
 *     &lt;offering id="studio.floating" version="1.0.0" name="Example Studio"/&gt;   (what the servers are asked for)
 *   &lt;/offerings&gt;
 * &lt;/licensePolicy&gt;
 * </pre>
 */
public final class LicensePolicyFormat {

	public static final String ROOT = "licensePolicy"; //$NON-NLS-1$
	public static final String FLEX = "flex"; //$NON-NLS-1$
	public static final String ENABLED = "enabled"; //$NON-NLS-1$
	public static final String SERVER = "server"; //$NON-NLS-1$
	public static final String HOST = "host"; //$NON-NLS-1$
	public static final String PORT = "port"; //$NON-NLS-1$
	public static final String OFFERINGS = "offerings"; //$NON-NLS-1$
	public static final String OFFERING = "offering"; //$NON-NLS-1$
	public static final String ID = "id"; //$NON-NLS-1$
	public static final String VERSION = "version"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$

	private LicensePolicyFormat() {
	}

	/**
	 * Writes the policy data to the file (through a temporary file beside it, so that a failed
	 * write leaves the previous file whole), making its folder when needed.
	 */
	public static void write(LicensePolicyData data, File file) throws IOException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		Element flex = doc.createElement(FLEX);
		flex.setAttribute(ENABLED, String.valueOf(data.getFlexData().isEnabled()));
		root.appendChild(flex);
		for (ServerData server : data.getFlexData().getServers()) {
			Element element = doc.createElement(SERVER);
			element.setAttribute(HOST, server.getHost());
			element.setAttribute(PORT, server.getPort());
			flex.appendChild(element);
		}
		Element offerings = doc.createElement(OFFERINGS);
		root.appendChild(offerings);
		for (OfferingData offering : data.getOfferingMapData().getOfferings()) {
			Element element = doc.createElement(OFFERING);
			element.setAttribute(ID, offering.getId());
			element.setAttribute(VERSION, offering.getVersion() == null ? "" : offering.getVersion().toString()); //$NON-NLS-1$
			element.setAttribute(NAME, offering.getName() == null ? "" : offering.getName()); //$NON-NLS-1$
			offerings.appendChild(element);
		}

		File folder = file.getAbsoluteFile().getParentFile();
		if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot make the folder " + folder); //$NON-NLS-1$
		}
		File temp = new File(folder, file.getName() + ".tmp"); //$NON-NLS-1$
		try (OutputStream out = Files.newOutputStream(temp.toPath())) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException e) {
			temp.delete();
			throw new IOException(e.getMessage(), e);
		}
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
