/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.artifactrepo;

/**
 * A session in which artifacts are read from repositories; what it holds open is released by
 * {@link #close()}.
 */
public interface IArtifactSession {

	/** Releases the session; closing twice does nothing. */
	void close();
}
