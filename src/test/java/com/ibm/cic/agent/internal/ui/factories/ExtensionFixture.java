package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ModelReader;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Outside OSGi the platform has no extension registry. This makes one (once per test run) that
 * holds the extension points of this bundle's plugin.xml and the contributions of
 * factories/contributions.xml, as an offering's plug-in would make them, and makes it the one
 * Platform.getExtensionRegistry() answers.
 */
public final class ExtensionFixture {

	private static IExtensionRegistry registry;

	private ExtensionFixture() {
	}

	public static synchronized void install() throws Exception {
		if (registry != null) {
			return;
		}
		if (Platform.getOS() == null) {
			// the running system, as OSGi names it (Platform falls back to this property)
			String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
			System.setProperty("osgi.os", os.contains("win") ? "win32" : os.contains("mac") ? "macosx" : "linux");
		}
		Object token = new Object();
		final IExtensionRegistry created = RegistryFactory.createRegistry(null, token, null);
		RegistryFactory.setDefaultRegistryProvider(() -> created);
		add(created, "/plugin.xml", "com.ibm.cic.agent.ui", token);
		add(created, "/factories/contributions.xml", "com.example.bundle", token);
		registry = created;
	}

	private static void add(IExtensionRegistry target, String resource, String contributor, Object token) throws Exception {
		try (InputStream in = ExtensionFixture.class.getResourceAsStream(resource)) {
			if (!target.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, resource, null, token)) {
				throw new IllegalStateException("The contribution " + resource + " was not taken");
			}
		}
	}

	/** The offering or fix with the id from factories/repository.xml, which the contributions are bound to. */
	public static IOfferingOrFix fromTestRepository(String id) throws Exception {
		File repository = new File(ExtensionFixture.class.getResource("/factories/repository.xml").toURI()).getParentFile();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(repository, "repository.xml"))
				.getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element && id.equals(((Element) children.item(i)).getAttribute("id"))) {
				return ModelReader.read((Element) children.item(i), repository);
			}
		}
		throw new IllegalArgumentException(id);
	}
}
