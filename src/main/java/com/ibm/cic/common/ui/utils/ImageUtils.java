package com.ibm.cic.common.ui.utils;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Builds image descriptors for icon files kept in a bundle.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Looks the file up in the bundle (fragments and $nl$ variants included). Without a bundle,
	 * as when running outside OSGi, the file is looked up on the class path instead. A file that
	 * cannot be found gives the missing-image descriptor, so a lacking icon never stops the
	 * program.
	 * 
	 * @param bundle the bundle holding the icon, or null
	 * @param dir the folder inside the bundle, ending with a slash, for example "icons/obj16/"
	 * @param file the file name, for example "completed_obj.gif"
	 */
	public static ImageDescriptor create(Bundle bundle, String dir, String file) {
		String path = dir + file;
		URL url = null;
		if (bundle != null) {
			url = FileLocator.find(bundle, new Path(path), null);
		}
		if (url == null) {
			url = ImageUtils.class.getClassLoader().getResource(path);
		}
		if (url == null) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		return ImageDescriptor.createFromURL(url);
	}
}
