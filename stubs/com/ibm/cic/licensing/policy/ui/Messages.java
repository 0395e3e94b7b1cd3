/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.licensing.policy.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the license policy editors.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.policy.ui.Messages"; //$NON-NLS-1$

	public static String EditableTableViewer_add;
	public static String EditableTableViewer_edit;
	public static String EditableTableViewer_remove;
	public static String EditableTableViewer_addTitle;
	public static String EditableTableViewer_editTitle;
	public static String FlexViewer_enable;
	public static String FlexViewer_host;
	public static String FlexViewer_port;
	public static String FlexViewer_product;
	public static String OfferingMapViewer_id;
	public static String OfferingMapViewer_version;
	public static String OfferingMapViewer_name;
	public static String OfferingDialog_choose;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
