/*
 * Provides the agent UI's icon descriptors, built from the AgentUI bundle's icons folders,
 * together with a shared JFace ImageRegistry cache. Callers turn a descriptor into an Image with
 * manage(path, descriptor) and later fetch that same Image by key with get(path). The registry is
 * created by whichever of the two is called first. The descriptors are static constants, and Image
 * objects exist only for keys that have passed through manage.
 */
package com.ibm.cic.common.ui;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.ui.utils.ImageUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Class with static references to commonly used images. This class is
 * lazy-loaded in that Image objects never created until they are accessed
 * for the first time.
 * 
 */
public class CICImages {

	/**
	 * Null until the first get or manage call, then shared by every caller. Its keys are whatever
	 * strings callers pass to manage, not necessarily icon paths.
	 */
	private static ImageRegistry PLUGIN_REGISTRY;

	/**
	 * Each folder constant appends a subfolder and trailing slash to this root. For example,
	 * PATH_OBJ16 is "icons/" + "obj16/" = "icons/obj16/", so a file name can follow directly.
	 */
	public static final String ICONS_PATH = "icons/"; //$NON-NLS-1$
	private static final String PATH_OBJ16 = ICONS_PATH + "obj16/"; //$NON-NLS-1$

	/** Enabled icons for local tool bars. */
	private static final String PATH_LCL = ICONS_PATH + "elcl16/"; //$NON-NLS-1$
	/** Disabled icons for local tool bars. */
	private static final String PATH_DLCL = ICONS_PATH + "dlcl16/"; //$NON-NLS-1$
	/**
	 * These folder constants are public for use elsewhere; the private ones serve only the
	 * descriptors here.
	 */
	public static final String GRAPHICS = ICONS_PATH + "graphics/"; //$NON-NLS-1$
	public static final String PATH_OVR = ICONS_PATH + "ovr16/"; //$NON-NLS-1$
	public static final String PATH_WIZ = ICONS_PATH + "wizban/"; //$NON-NLS-1$
	public static final String PATH_VIEW = ICONS_PATH + "view16/"; //$NON-NLS-1$
	private static final String PATH_OBJ = ICONS_PATH + "obj/"; //$NON-NLS-1$
	private static final String PATH_OBJ32 = ICONS_PATH + "ob_32/"; //$NON-NLS-1$

	/**
	 * Evaluated during class initialization, so AgentUI's default instance must exist before any
	 * member of this class is first touched. If getDefault returned null, this call would throw
	 * and initialization of the whole class would fail.
	 */
	private static final Bundle bundle = AgentUI.getDefault().getBundle();

	/**
	 * Each descriptor passes the bundle, folder and file name separately to ImageUtils.create. All
	 * of them are built when the class initializes.
	 */
	public static final ImageDescriptor DESC_COMPLETE_OBJ = ImageUtils.create(bundle, 
			PATH_OBJ16, "completed_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_ONGOING_OBJ = ImageUtils.create(bundle, 
			PATH_OBJ16, "being_edited_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_UNKNOWN_OBJ = ImageUtils.create(bundle, 
			PATH_OBJ16, "unknown_panel.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_MANDATORY_OBJ = ImageUtils.create(bundle, 
			PATH_OBJ16, "mandatory_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_PANEL_WITH_ERROR = ImageUtils.create(bundle, 
			PATH_OBJ16, "failed_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CURRENT_LOG = ImageUtils.create(bundle, 
			PATH_OBJ16, "currentlog_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CURRENT_LOG_FLIPPED = ImageUtils.create(bundle, 
			PATH_OBJ16, "currentlog_flip_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CATEGORY_OBJ = ImageUtils.create(bundle, 
			PATH_OBJ16, "category_obj.gif"); //$NON-NLS-1$
	/**
	 * Toolbar icons are loaded from the elcl16 folder.
	 */
	public static final ImageDescriptor DESC_HOR_LCL = ImageUtils.create(bundle, 
			PATH_LCL, "th_horizontal.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_VER_LCL = ImageUtils.create(bundle, 
			PATH_LCL, "th_vertical.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REFRESH_LCL = ImageUtils.create(bundle, 
			PATH_LCL, "refresh.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FEATUREDEPENDENT_OBJ = ImageUtils
			.create(bundle, PATH_OBJ16, "dependents_obj.gif"); //$NON-NLS-1$
	/**
	 * These three come from the ovr16 folder.
	 */
	public static final ImageDescriptor DESC_ERROR_CO = ImageUtils.create(bundle, 
			PATH_OVR, "error_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_WARNING_CO = ImageUtils.create(bundle, 
			PATH_OVR, "warning_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REC_CO = ImageUtils.create(bundle, 
			PATH_OVR, "rec_co.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor LOG_FILTER = ImageUtils.create(bundle, 
			PATH_LCL, "filter.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_OPEN_FILE = ImageUtils.create(bundle, 
			PATH_LCL, "open_log.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_IMPORT_FILE = ImageUtils.create(bundle, 
			PATH_LCL, "import_log.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_EXPORT_FILE = ImageUtils.create(bundle, 
			PATH_LCL, "export_log.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_ZIP_FILE = ImageUtils.create(bundle, 
			PATH_LCL, "zip_files.gif"); //$NON-NLS-1$
	/**
	 * This disabled variant reuses LOG_ZIP_FILE's file name under dlcl16, giving "icons/dlcl16/"
	 * with "zip_files.gif". Every other *_DISABLED and *_DLCL constant pairs with its enabled one
	 * the same way.
	 */
	public static final ImageDescriptor LOG_ZIP_FILE_DISABLED = ImageUtils.create(bundle, 
			PATH_DLCL, "zip_files.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOG_EMAIL_FILE = ImageUtils.create(bundle, 
			PATH_LCL, "email_files.gif"); //$NON-NLS-1$
	public static final ImageDescriptor INSTALLHISTORY_OPEN_FILE = ImageUtils.create(bundle, 
			PATH_LCL, "open_history.gif"); //$NON-NLS-1$

	public static final ImageDescriptor MENU_INSTALL = ImageUtils.create(bundle, 
			PATH_LCL, "installpkg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_INSTALL_DISABLED = ImageUtils.create(bundle, 
			PATH_DLCL, "installpkg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_UPDATE = ImageUtils.create(bundle, 
			PATH_LCL, "checkupdate.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_UPDATE_DISABLED = ImageUtils.create(bundle, 
			PATH_DLCL, "checkupdate.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_LICENSE = ImageUtils.create(bundle,
			PATH_LCL, "managelic.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_LICENSE_DISABLED = ImageUtils.create(bundle,
			PATH_DLCL, "managelic.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_MODIFY = ImageUtils.create(bundle, 
			PATH_LCL, "modifypkg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_MODIFY_DISABLED = ImageUtils.create(bundle, 
			PATH_DLCL, "modifypkg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_UNINSTALL = ImageUtils.create(bundle, 
			PATH_LCL, "uninstallpkg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_UNINSTALL_DISABLED = ImageUtils.create(bundle,
			PATH_DLCL, "uninstallpkg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_ROLLBACK = ImageUtils.create(bundle, 
			PATH_LCL, "rollback.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_ROLLBACK_DISABLED = ImageUtils.create(bundle,
			PATH_DLCL, "rollback.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_LOG = ImageUtils.create(bundle, 
			PATH_LCL, "ag_log.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MENU_HISTORY = ImageUtils.create(bundle, 
			PATH_LCL, "ag_history.gif"); //$NON-NLS-1$
	public static final ImageDescriptor UPDATE_RECOMMENDED = ImageUtils.create(bundle, 
			PATH_OBJ, "recommended.gif"); //$NON-NLS-1$
	/**
	 * SUCCESS, FAIL and WARNING are loaded from the ob_32 folder.
	 */
	public static final ImageDescriptor SUCCESS = ImageUtils.create(bundle, 
			PATH_OBJ32, "success.gif"); //$NON-NLS-1$
	public static final ImageDescriptor FAIL = ImageUtils.create(bundle, 
			PATH_OBJ32, "error.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WARNING = ImageUtils.create(bundle, 
			PATH_OBJ32, "warning.gif"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_SAVE_FILE_ELCL = ImageUtils.create(bundle,
			PATH_LCL, "savefile.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_SAVE_FILE_DLCL = ImageUtils.create(bundle,
			PATH_DLCL, "savefile.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CANCEL_FILE_SAVE_ELCL = ImageUtils
			.create(bundle, PATH_LCL, "cancelsave.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CANCEL_FILE_SAVE_DLCL = ImageUtils
	.create(bundle, PATH_DLCL, "cancelsave.gif"); //$NON-NLS-1$

	/**
	 * Each QS entry pairs a normal png with a "_hov" png of the same base name in the graphics
	 * folder.
	 */
	public static final ImageDescriptor QS_INSTALL = ImageUtils.create(bundle, 
			GRAPHICS, "instpkgs.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_INSTALL_HOVER = ImageUtils.create(bundle, 
			GRAPHICS, "instpkgs_hov.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_CHECKUPDATE = ImageUtils.create(bundle, 
			GRAPHICS, "updatepkgs.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_CHECKUPDATE_HOVER = ImageUtils.create(bundle, 
			GRAPHICS, "updatepkgs_hov.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_LICENSES = ImageUtils.create(bundle, 
			GRAPHICS, "managelisc.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_LICENSES_HOVER = ImageUtils.create(bundle, 
			GRAPHICS, "managelisc_hov.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_UNINSTALL = ImageUtils.create(bundle, 
			GRAPHICS, "uninstpkgs.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_UNINSTALL_HOVER = ImageUtils.create(bundle, 
			GRAPHICS, "uninstpkgs_hov.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_ROLLBACK = ImageUtils.create(bundle, 
			GRAPHICS, "rollbackpkgs.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_ROLLBACK_HOVER = ImageUtils.create(bundle, 
			GRAPHICS, "rollbackpkgs_hov.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_MANAGE = ImageUtils.create(bundle, 
			GRAPHICS, "modifypkgs.png"); //$NON-NLS-1$
	public static final ImageDescriptor QS_MANAGE_HOVER = ImageUtils.create(bundle, 
			GRAPHICS, "modifypkgs_hov.png"); //$NON-NLS-1$

	/**
	 * Wizard banner images are loaded from the wizban folder.
	 */
	public static final ImageDescriptor WIZ_INSTALL = ImageUtils.create(bundle, 
			PATH_WIZ, "install_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_UNINSTALL = ImageUtils.create(bundle, 
			PATH_WIZ, "uninstall_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_MODIFY = ImageUtils.create(bundle, 
			PATH_WIZ, "modify_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_CHECKUPDATE = ImageUtils.create(bundle,
			PATH_WIZ, "check_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_LICENSES= ImageUtils.create(bundle,
			PATH_WIZ, "licenses_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_ROLLBACK= ImageUtils.create(bundle,
			PATH_WIZ, "rollback_wiz.png"); //$NON-NLS-1$
	public static final ImageDescriptor WIZ_BANNER = ImageUtils.create(bundle, 
			PATH_WIZ, "IDMS_Banner.gif"); //$NON-NLS-1$

	public static final ImageDescriptor WELCOME_BACKGROUND = ImageUtils.create(bundle,
			GRAPHICS, "IDMS_Agent_LaunchPg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WELCOME_IM_TITLE = ImageUtils.create(bundle,
			GRAPHICS, "IM_prodtitle_bidi.png"); //$NON-NLS-1$
	
	public static final ImageDescriptor SINGLE_CONFIG_UP = ImageUtils.create(bundle,
			PATH_LCL, "up.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SINGLE_CONFIG_DOWN = ImageUtils.create(bundle,
			PATH_LCL, "down.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor SINGLE_CONFIG_UP_DISABLED = ImageUtils.create(bundle,
			PATH_DLCL, "up.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SINGLE_CONFIG_DOWN_DISABLED = ImageUtils.create(bundle,
			PATH_DLCL, "down.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor CLEAR_FILTER_BOX_ENABLED = ImageUtils.create(bundle,
			PATH_LCL, "clear_filter.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CLEAR_FILTER_BOX_DISABLED = ImageUtils.create(bundle,
			PATH_DLCL, "clear_filter.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor CLOSE_FILTER_BOX = ImageUtils.create(bundle,
			PATH_LCL, "close_filter.gif"); //$NON-NLS-1$
	

	/**
	 * Gets an image from plugin cache. The image must have already been
	 * registered with manage.
	 * 
	 * @param path
	 *            the path of the image added to the cache at registration
	 * @return the image
	 */
	public static Image get(String path) {
		// The no-argument ImageRegistry constructor uses the current thread's Display. The first
		// get or manage call must therefore run on a thread that has one.
		if (PLUGIN_REGISTRY == null) {
			initialize();
		}
		// Returns null when nothing has been put under this exact key, so the string must match
		// the one given to manage.
		return PLUGIN_REGISTRY.get(path);
	}

	/**
	 * Creates the ImageRegistry. This method is only called once.
	 */
	private static final void initialize() {
		// Runs only when the registry is still null, because get and manage both check first.
		PLUGIN_REGISTRY = new ImageRegistry();
	}

	/**
	 * Adds image descriptor to the plugin registry.
	 * 
	 * @param path
	 *            the path of the image added to the cache at registration
	 * @param imageDescriptor
	 *            the image descriptor of the image added to the cache
	 * @return the image
	 */
	public static Image manage(String path, ImageDescriptor imageDescriptor) {
		if (PLUGIN_REGISTRY == null) {
			initialize();
		}
		// Creates a new Image on every call, even when the same descriptor was managed before
		// under another key.
		Image image = imageDescriptor.createImage();
		// JFace's ImageRegistry rejects a key that is already present, so each key can be managed
		// only once.
		PLUGIN_REGISTRY.put(path, image);
		// This is the same Image object that get returns later for this key.
		return image;
	}
}
