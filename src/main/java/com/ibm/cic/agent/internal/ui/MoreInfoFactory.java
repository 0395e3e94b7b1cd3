/*
 * Finds the localized "more info" documents bound to an offering or fix through the common core's
 * "moreInfo" extension point. Offerings and fixes use different binding tags, chosen by
 * instanceof. Each binding is just the moreInfoId string, and a binding is consumed when a
 * moreInfo element with that id is found. Leftover bindings are logged as warnings, and each
 * MoreInfo later resolves its file for a given locale.
 */
package com.ibm.cic.agent.internal.ui;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.BoundToOfferingOrFixFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class MoreInfoFactory extends BoundToOfferingOrFixFactory {  
  private static final String TAG_MORE_INFO = "moreInfo"; //$NON-NLS-1$
  
  private static final String TAG_MOREINFO_OFFERING_BINDING = "moreInfoOfferingBinding"; //$NON-NLS-1$
  private static final String TAG_MOREINFO_FIX_BINDING = "moreInfoFixBinding"; //$NON-NLS-1$
  
  private static final String ATT_FILE = "file"; //$NON-NLS-1$
  private static final String ATT_MORE_INFO_ID = "moreInfoId";  //$NON-NLS-1$
  
  /**
   * Created lazily on the first getInstance call.
   */
  private static MoreInfoFactory instance;

  public final static class MoreInfo {
    private String file;
    private Bundle bundle;

    public MoreInfo(Bundle bundle, String file) {
      this.bundle = bundle;
      this.file = file;
    }

    /**
     * The "$nl$" segment is filled with the locale string, e.g. "fr_FR", so FileLocator.find looks
     * for the file under the bundle's nl directories for that locale. Null is returned when
     * nothing is found or the file URL cannot be produced, with the IOException logged.
     */
    public URL getURL(Locale locale) {
      IPath path = new Path("$nl$/" + this.file); //$NON-NLS-1$
      Map overrideMap = Collections.singletonMap("$nl$", locale.toString()); //$NON-NLS-1$
      URL url = FileLocator.find(this.bundle, path, overrideMap);
      if(url == null) {
        return null;
      } else {
        try {
          // Converts the bundle-internal URL into a file: URL.
          url = FileLocator.toFileURL(url);
        } catch(IOException e) {
          AgentUI.logException(e);
          return null;
        }
      }
      return url;
    }
  }
  public static MoreInfoFactory getInstance() {
      if (instance == null)
          instance = new MoreInfoFactory();
      return instance;
  }

  public MoreInfo[] findMoreInfoFor(IOfferingOrFix offeringOrFix) {
    String targetOfferingOrFixId = offeringOrFix.getIdentity().getId();
    Version targetOfferingOrFixVersion = offeringOrFix.getVersion();

    IExtensionRegistry registry = Platform.getExtensionRegistry();
    IExtensionPoint moreInfoPoint = registry.getExtensionPoint(ComIbmCicCommonCorePlugin.getPluginId(), TAG_MORE_INFO);
    IExtension[] extensions = moreInfoPoint.getExtensions();

    SortedSet moreInfoBindings = null;
    // Same out-parameter scheme as for launchers: the index of the extension to read, or -1 when
    // no binding extension was found.
    int[] ext_id = {-1};
    // Anything that is not an IOffering is looked up as a fix.
    if(offeringOrFix instanceof IOffering) {
      moreInfoBindings = findOfferingBindings(TAG_MOREINFO_OFFERING_BINDING, ext_id, targetOfferingOrFixId, targetOfferingOrFixVersion, extensions);
    } else {
      moreInfoBindings = findFixBindings(TAG_MOREINFO_FIX_BINDING, ext_id, targetOfferingOrFixId, targetOfferingOrFixVersion, extensions);      
    }
    
    List infoList = new ArrayList();
    if (ext_id[0] > -1) {
        IExtension extension = extensions[ext_id[0]];
        IConfigurationElement[] elements = extension.getConfigurationElements();
        for (int j = 0; j < elements.length; j++) {
          IConfigurationElement element = elements[j];
          if(TAG_MORE_INFO.equals(element.getName())) {
            String infoExtensionId = element.getAttribute(ATT_MORE_INFO_ID);
            // remove returns true only if the id was still bound, so a second moreInfo element
            // with the same id is ignored. The binding is consumed even if createMoreInfo then
            // returns null.
            if (moreInfoBindings.remove(infoExtensionId)) {
                MoreInfo info = createMoreInfo(element);
                if (info != null) {
                    infoList.add(info);
                }
            }
          }
        }
    }

    //add warning about leftover more info bindings
    if (!moreInfoBindings.isEmpty()) {
        MultiStatus status = new MultiStatus("com.ibm.cic.agent.ui", 0, NLS.bind(Messages.MoreInfo_error, targetOfferingOrFixId, targetOfferingOrFixVersion), null); //$NON-NLS-1$
        for (Iterator i = moreInfoBindings.iterator(); i.hasNext(); ) 
            status.add(new Status(IStatus.WARNING, "com.ibm.cic.agent.ui", 0, i.next().toString(), null)); //$NON-NLS-1$
        AgentUI.log(status, false);
    }
    
    return (MoreInfo[]) infoList.toArray(new MoreInfo[infoList.size()]);
  }

  /**
   * Returns null when the element has no file attribute or its contributing bundle cannot be
   * found; the caller then skips it.
   */
  private MoreInfo createMoreInfo(IConfigurationElement element) {
    String file = element.getAttribute(ATT_FILE);
    if(file == null)
      return null;
    
    String namespace = element.getContributor().getName();

    Bundle bundle = Platform.getBundle(namespace);
    if(bundle == null)
      return null;
    
    return new MoreInfo(bundle, file);
  }
  
  /**
   * Binding entries are the bare moreInfoId strings, which is why findMoreInfoFor can remove them
   * by id directly.
   */
  protected Object createBindingEntry(IConfigurationElement element) {
      return element.getAttribute(ATT_MORE_INFO_ID);
  }
}
