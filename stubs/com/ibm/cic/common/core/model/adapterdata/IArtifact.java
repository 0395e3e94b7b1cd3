/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.downloads.SizeInfo;

/**
 * A file (artifact) of a repository that an installation downloads.
 */
public interface IArtifact {

	/** What is known about the artifact's content. */
	public interface IContentInfo {

		/** The download and installed size of the artifact. */
		SizeInfo getSizeInfo();
	}

	IContentInfo getContentInfo();
}
