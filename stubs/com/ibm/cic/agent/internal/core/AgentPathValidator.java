/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * Checks the paths the agent is given to work in.
 */
package com.ibm.cic.agent.internal.core;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.ibm.cic.agent.core.Agent;

public class AgentPathValidator {

	private AgentPathValidator() {
	}

	/**
	 * A path through a symbolic link is refused: the first existing part of the path that is a link
	 * gives an error; a path without one is OK.
	 */
	public static IStatus checkSymbolicLinks(String path) {
		if (path == null || path.length() == 0) {
			return Status.OK_STATUS;
		}
		Path p = Paths.get(path).toAbsolutePath().normalize();
		Path current = p.getRoot();
		for (Path part : p) {
			current = current == null ? part : current.resolve(part);
			if (Files.isSymbolicLink(current)) {
				return new Status(IStatus.ERROR, Agent.PI_AGENT, NLS.bind(Messages.AgentPathValidator_symbolicLink, path, current));
			}
		}
		return Status.OK_STATUS;
	}
}
