/*
 * Finds the "more info" documents contributed through the moreInfo extension point for one
 * offering or fix, and resolves each to a locale-specific file URL. findMoreInfoFor asks the
 * inherited findOfferingOrFixBindings for the matching binding elements, keyed by the moreInfoId
 * that createBindingEntry supplies. It then looks up the moreInfo elements with that id in the
 * binding's extension and wraps each one in a MoreInfo holding the contributing bundle and file
 * path. Ids with no matching element are gathered as warnings and reported once per call.
 */
package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.internal.BoundToOfferingOrFixFactory;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class MoreInfoFactory extends BoundToOfferingOrFixFactory {

	private static final String TAG_MORE_INFO = "moreInfo"; //$NON-NLS-1$
	private static final String TAG_MOREINFO_OFFERING_BINDING = "moreInfoOfferingBinding"; //$NON-NLS-1$
	private static final String TAG_MOREINFO_FIX_BINDING = "moreInfoFixBinding"; //$NON-NLS-1$
	private static final String ATT_FILE = "file"; //$NON-NLS-1$
	private static final String ATT_MORE_INFO_ID = "moreInfoId"; //$NON-NLS-1$

	private static MoreInfoFactory instance;

	/**
	 * Holds a bundle and a bundle-relative path; URL resolution is deferred until a locale is
	 * known.
	 */
	public static final class MoreInfo {

		private final String file;
		private final Bundle bundle;

		MoreInfo(Bundle pb, String pf) {
			this.bundle = pb;
			this.file = pf;
		}

		/**
		 * Replaces $nl$ with locale.toString(), so file "doc/a.html" and locale en_US look up
		 * $nl$/doc/a.html with $nl$ mapped to "en_US". Returns null when nothing is found or
		 * toFileURL throws, so callers must handle null.
		 */
		public URL getURL(Locale locale) {
			IPath path = new Path("$nl$/" + file); //$NON-NLS-1$
			Map overrideMap = Collections.singletonMap("$nl$", locale.toString()); //$NON-NLS-1$
			URL u = FileLocator.find(bundle, path, overrideMap);
			if (u == null) {
				return null;
			}
			try {
				u = FileLocator.toFileURL(u);
			} catch (IOException e1) {
				AgentUI.reportException(e1);
				return null;
			}
			return u;
		}

	}

	/**
	 * Lazily creates the shared instance on the first call and returns it afterwards.
	 */
	public static MoreInfoFactory getInstance() {
		if (instance == null) {
			instance = new MoreInfoFactory();
		}
		return instance;
	}

	public MoreInfo[] findMoreInfoFor(IOfferingOrFix offeringOrFix) {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extPt = reg.getExtensionPoint(ComIbmCicCommonCorePlugin.getPluginId(), TAG_MORE_INFO);
		IExtension[] exts = extPt.getExtensions();

		// Map from moreInfo id (String key) to the extension that declared the binding.
		SortedMap moreInfoBindings = findOfferingOrFixBindings(offeringOrFix, TAG_MOREINFO_OFFERING_BINDING, TAG_MOREINFO_FIX_BINDING,
				exts);

		CicMultiStatus status = Statuses.ST.createMultiStatus();
		List infoList = new ArrayList();
		Iterator i = moreInfoBindings.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String id = (String) entry.getKey();
			IExtension ex = (IExtension) entry.getValue();

			IConfigurationElement[] infoElems = findByTagAndAttr(TAG_MORE_INFO, ATT_MORE_INFO_ID, id, ex);
			// An unresolved id becomes a warning whose message is the id itself; the loop carries
			// on with the other ids.
			if (infoElems.length == 0) {
				status.add(new Status(IStatus.WARNING, "com.ibm.cic.agent.ui", id)); //$NON-NLS-1$
				continue;
			}
			for (IConfigurationElement element : infoElems) {
				MoreInfo mi = createMoreInfo(element);
				if (mi != null) {
					infoList.add(mi);
				}
			}

		}
		// One combined report naming the offering or fix identity and version, made only when at
		// least one id was unresolved.
		if (!status.isOK()) {
			status.setMessage(NLS.bind(Messages.MoreInfo_error, offeringOrFix.getIdentity(), offeringOrFix.getVersion()));
			AgentUI.reportStatus(status, false);
		}
		// Elements rejected by createMoreInfo are dropped without a warning; the result is an
		// empty array when nothing matches.
		return (MoreInfo[]) infoList.toArray(new MoreInfo[infoList.size()]);
	}

	/**
	 * Returns null when the element has no file attribute or no bundle is found under the
	 * contributor's name.
	 */
	private MoreInfo createMoreInfo(IConfigurationElement element) {
		String file = element.getAttribute(ATT_FILE);
		if (file == null) {
			return null;
		}
		String namespace = element.getContributor().getName();
		Bundle pb = Platform.getBundle(namespace);
		if (pb == null) {
			return null;
		}
		return new MoreInfo(pb, file);
	}

	/**
	 * The binding's moreInfoId attribute is its comparable entry; findMoreInfoFor treats the
	 * binding keys as these ids.
	 */
	protected Comparable createBindingEntry(IConfigurationElement element) {
		return element.getAttribute(ATT_MORE_INFO_ID);
	}

}
