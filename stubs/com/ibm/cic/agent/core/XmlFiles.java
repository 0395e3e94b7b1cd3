/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * DOM helpers for the engine's files in the agent data location (profiles, saved versions).
 */
package com.ibm.cic.agent.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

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
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class XmlFiles {

	private XmlFiles() {
	}

	public static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @throws IOException when the file cannot be read or is not XML
	 */
	public static Document parse(File file) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			stripWhitespace(doc.getDocumentElement());
			return doc;
		} catch (SAXException e) {
			throw new IOException(file.getAbsolutePath() + ": " + e.getMessage(), e); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the document through a temporary file, so that a failed write leaves the old file.
	 */
	public static void write(Document doc, File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException(parent.getAbsolutePath());
		}
		File temp = new File(file.getPath() + ".tmp"); //$NON-NLS-1$
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.transform(new DOMSource(doc), new StreamResult(temp));
		} catch (TransformerException e) {
			temp.delete();
			throw new IOException(file.getAbsolutePath() + ": " + e.getMessage(), e); //$NON-NLS-1$
		}
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** @return the child elements with the tag name, in order */
	public static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/** @return the first child element with the tag name, or null */
	static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** @return a copy of the element that is the root of a document of its own */
	static Element copy(Element element) {
		Document doc = newDocument();
		Element copy = (Element) doc.importNode(element, true);
		doc.appendChild(copy);
		stripWhitespace(copy);
		return copy;
	}

	/** Removes the text nodes that hold only white space (the indentation), so that writing indents afresh. */
	public static void stripWhitespace(Element element) {
		Node n = element.getFirstChild();
		while (n != null) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0) {
				element.removeChild(n);
			} else if (n instanceof Element) {
				stripWhitespace((Element) n);
			}
			n = next;
		}
	}
}
