/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.internal.utils;

/**
 * Constants of the common core.
 */
public class CicConstants {

	private static final String JAR_FILE_DOT_EXT = ".jar"; //$NON-NLS-1$

	private CicConstants() {
	}

	/** The file name extension of jar files, with its dot. */
	public static String getJarFileDotExt() {
		return JAR_FILE_DOT_EXT;
	}
}
