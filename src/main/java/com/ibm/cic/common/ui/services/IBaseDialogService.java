package com.ibm.cic.common.ui.services;

/**
 * A file or folder chooser set up step by step: each setter returns the chooser itself, and
 * run() opens it.
 */
public interface IBaseDialogService {

	/** Sets the window title. */
	IBaseDialogService title(String title);

	/** Sets the message shown in the chooser, where the platform shows one. */
	IBaseDialogService message(String message);

	/** Sets the folder, or the file, the chooser starts at. */
	IBaseDialogService filterPath(String path);

	/** Sets the file name patterns offered, such as "*.xml"; ignored by folder choosers. */
	IBaseDialogService filterExtensions(String[] extensions);

	/**
	 * Opens the chooser and waits for the user.
	 * 
	 * @return the chosen path, or null when the user cancelled
	 */
	String run();
}
