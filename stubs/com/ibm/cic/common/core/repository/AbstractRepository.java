/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * What the repositories of the stand-in share: the offerings and fixes read from their repository.xml.
 */
package com.ibm.cic.common.core.repository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ModelReader;

/**
 * A repository whose content is one repository.xml, read completely when the repository is
 * opened: &lt;repository name&gt; with &lt;offering&gt; and &lt;fix&gt; children (see
 * {@link ModelReader}).
 */
abstract class AbstractRepository extends IwmRepository implements IRepository {

	/** The descriptor file of a repository. */
	static final String DESCRIPTOR = "repository.xml"; //$NON-NLS-1$

	private final Properties siteProperties = new Properties();

	private final List<IOffering> offerings = new ArrayList<IOffering>();

	private final List<IFix> fixes = new ArrayList<IFix>();

	/** The name the descriptor gives, or null. */
	private String name;

	/** The name the descriptor gives, or null. */
	String getName() {
		return name;
	}

	/**
	 * Reads the descriptor.
	 *
	 * @param base the folder the file sources of the offerings and fixes are relative to
	 * @param location the location shown in error messages
	 */
	void read(InputStream descriptor, File base, String location) throws CoreException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			root = factory.newDocumentBuilder().parse(descriptor).getDocumentElement();
		} catch (ParserConfigurationException e) {
			throw new CoreException(error(NLS.bind(Messages.Repository_unreadable, location, e.getMessage()), e));
		} catch (SAXException e) {
			throw new CoreException(error(NLS.bind(Messages.Repository_unreadable, location, e.getMessage()), e));
		} catch (IOException e) {
			throw new CoreException(error(NLS.bind(Messages.Repository_unreadable, location, e.getMessage()), e));
		}
		if (!"repository".equals(root.getTagName())) //$NON-NLS-1$
			throw new CoreException(error(NLS.bind(Messages.Repository_unreadable, location,
					"<" + root.getTagName() + ">"), null)); //$NON-NLS-1$ //$NON-NLS-2$
		name = ModelReader.attribute(root, "name"); //$NON-NLS-1$
		// a descriptor may ask for credentials, name nurture questions (see RepositoryAccess) and spread over disks (DiskSets)
		RepositoryAccess.checkCredentials(root, name, location);
		String[] nurture = RepositoryAccess.nurture(root, base);
		if (nurture != null)
			setNurture(nurture[0], nurture[1], nurture[2]);
		DiskSets.read(root, base);
		List<Element> elements = new ArrayList<Element>(ModelReader.children(root, ModelReader.OFFERING));
		elements.addAll(ModelReader.children(root, ModelReader.FIX));
		for (Element element : elements) {
			IOfferingOrFix offeringOrFix;
			try {
				offeringOrFix = ModelReader.read(element, base, this);
			} catch (IllegalArgumentException e) {
				throw new CoreException(error(NLS.bind(Messages.Repository_unreadable, location, e.getMessage()), e));
			}
			if (offeringOrFix instanceof IOffering)
				offerings.add((IOffering) offeringOrFix);
			else
				fixes.add((IFix) offeringOrFix);
		}
	}

	/** Whether the repository can still be read where it was opened. */
	abstract boolean isReachable();

	public Properties getSiteProperties() {
		return siteProperties;
	}

	public List getAllOfferings(IProgressMonitor monitor) {
		return new ArrayList<IOffering>(offerings);
	}

	public List getAllFixes(IProgressMonitor monitor) {
		return new ArrayList<IFix>(fixes);
	}

	public IOffering findOffering(IIdentity id, Version version, IProgressMonitor monitor) {
		return find(id, version, false);
	}

	public IOffering findUpdate(IIdentity id, Version version, IProgressMonitor monitor) {
		return find(id, version, true);
	}

	/** The offering with the id and version (the highest one for a null version), or null. */
	private IOffering find(IIdentity id, Version version, boolean update) {
		IOffering result = null;
		for (IOffering offering : offerings) {
			if (!offering.getIdentity().equals(id) || UpdateOfferingUtils.isUpdate(offering) != update)
				continue;
			if (version != null ? version.equals(offering.getVersion())
					: result == null || offering.compareVersion(result) > 0)
				result = offering;
		}
		return result;
	}

	public String toString() {
		String location = getLocationStr();
		return location == null ? String.valueOf(name) : location;
	}

	static IStatus error(String message, Throwable exception) {
		return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), message, exception);
	}
}
