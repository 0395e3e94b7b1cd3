/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 */
package com.ibm.cic.common.core.artifactrepo;

/**
 * Creates artifact sessions.
 */
public interface IArtifactSessionFactory {

	/** The factory the engine uses. */
	IArtifactSessionFactory INSTANCE = new IArtifactSessionFactory() {
		public IArtifactSession createArtifactSession() {
			return new IArtifactSession() {
				public void close() {
					// the stand-in's sessions hold nothing open
				}
			};
		}
	};

	IArtifactSession createArtifactSession();
}
