package com.ibm.cic.common.ui.internal;

/**
 * The image cache of the common user-interface code, handed out by
 * CicCommonUiPlugin.getLabelProvider(). Callers use connect, disconnect and
 * get(ImageDescriptor) with the descriptors of CommonImages.
 */
public class CommonUILabelProvider extends AbstractCICLabelProvider {

	public CommonUILabelProvider() {
		super();
	}
}
