package com.ibm.cic.common.ui.services;

import org.eclipse.swt.dnd.Transfer;

/**
 * The system clipboard, as far as the program writes to it.
 */
public interface IClipboard {

	/**
	 * Puts data on the clipboard, one datum per transfer type.
	 */
	void setContents(Object[] data, Transfer[] dataTypes);

	/** Releases the clipboard. */
	void dispose();
}
