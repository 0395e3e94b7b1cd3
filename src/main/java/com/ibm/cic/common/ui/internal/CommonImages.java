package com.ibm.cic.common.ui.internal;

import com.ibm.cic.common.ui.utils.ImageUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Descriptors of the images shared by the common user-interface code: model objects, log
 * levels, help and wizard banners. The icon files live in the program's bundle under icons/.
 * A descriptor only names a file; images are made from them through a label provider's
 * get(ImageDescriptor), which caches and later disposes them.
 */
public final class CommonImages {

	/** The bundle that carries the icons. */
	public static final String BUNDLE_ID = "com.ibm.cic.agent.ui"; //$NON-NLS-1$

	public static final String ICONS_PATH = "icons/"; //$NON-NLS-1$
	private static final String PATH_OBJ16 = ICONS_PATH + "obj16/"; //$NON-NLS-1$
	private static final String PATH_ELCL16 = ICONS_PATH + "elcl16/"; //$NON-NLS-1$
	private static final String PATH_WIZBAN = ICONS_PATH + "wizban/"; //$NON-NLS-1$

	/** Null outside OSGi; ImageUtils then looks on the class path. */
	private static final Bundle bundle = Platform.isRunning() ? Platform.getBundle(BUNDLE_ID) : null;

	// model objects
	public static final ImageDescriptor DESC_FEATUREGROUP_OBJ = create(PATH_OBJ16, "featuregroup_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FEATURE_OBJ = create(PATH_OBJ16, "feature_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FIX_OBJ = create(PATH_OBJ16, "fix_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OFFERING_OBJ = create(PATH_OBJ16, "offering_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_PROFILE_OBJ = create(PATH_OBJ16, "profile_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_ROLLBACK_OBJ = create(PATH_OBJ16, "rollback_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_UPDATE_OBJ = create(PATH_OBJ16, "update_obj.gif"); //$NON-NLS-1$

	// log entry levels
	public static final ImageDescriptor LOG_DEBUG = create(PATH_OBJ16, "log_debug_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_ERROR = create(PATH_OBJ16, "log_error_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_INFO = create(PATH_OBJ16, "log_info_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_NOTE = create(PATH_OBJ16, "log_note_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_WARNING = create(PATH_OBJ16, "log_warning_obj.gif"); //$NON-NLS-1$

	// tool bar
	public static final ImageDescriptor DESC_HELP_ELCL = create(PATH_ELCL16, "help.gif"); //$NON-NLS-1$

	// wizard and dialog banners
	public static final ImageDescriptor WIZARD_BANNER_BIDI = create(PATH_WIZBAN, "wizard_banner_bidi.png"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_ADDREP = create(PATH_WIZBAN, "addrep_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_NEXTDISC = create(PATH_WIZBAN, "nextdisc_wiz.png"); //$NON-NLS-1$

	private CommonImages() {
	}

	private static ImageDescriptor create(String dir, String file) {
		return ImageUtils.create(bundle, dir, file);
	}
}
