/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * A multi-status with the helpers the engine adds (see Statuses for the factories).
 */
package com.ibm.cic.common.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The engine's multi-status. It is made by the factories of {@link Statuses}.
 */
public class CicMultiStatus extends MultiStatus implements ICicStatus {

	private String uid;

	/**
	 * @param pluginId the id of the plug-in the status comes from
	 * @param severity the severity the status starts with; children of a higher severity raise it
	 * @param code a plug-in specific code
	 * @param message the message; {0}, {1}... are filled from args when args are given
	 * @param args the values for the message, or null
	 * @param exception the exception, or null
	 */
	public CicMultiStatus(String pluginId, int severity, int code, String message, Object[] args, Throwable exception) {
		super(severity, pluginId, code, message, args, exception);
	}

	public String getUid() {
		return uid;
	}

	/**
	 * @param uid the identifier of the message this status shows, or null
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return whether the status has at least one child
	 */
	public boolean hasChildren() {
		return getChildren().length > 0;
	}

	/**
	 * Adds every status of the collection as a child.
	 */
	public void addAll(Collection<? extends IStatus> statuses) {
		for (IStatus status : statuses) {
			add(status);
		}
	}

	/**
	 * @return the statuses of the tree below this one that have no children of their own, depth
	 *         first; a multi-status without children counts as a leaf
	 */
	public IStatus[] getLeaves() {
		List<IStatus> leaves = new ArrayList<IStatus>();
		collectLeaves(this, leaves);
		return leaves.toArray(new IStatus[leaves.size()]);
	}

	private static void collectLeaves(IStatus status, List<IStatus> leaves) {
		for (IStatus child : status.getChildren()) {
			if (child.isMultiStatus() && child.getChildren().length > 0) {
				collectLeaves(child, leaves);
			} else {
				leaves.add(child);
			}
		}
	}

	/**
	 * Turns every error in this status and in the statuses below it into a warning. Children that
	 * cannot be changed are replaced by copies with the new severity.
	 */
	public void mapErrorToWarning() {
		List<IStatus> mapped = new ArrayList<IStatus>();
		for (IStatus child : getChildren()) {
			mapped.add(mapErrorToWarning(child));
		}
		if (getSeverity() == IStatus.ERROR) {
			setSeverity(IStatus.WARNING);
		}
		replaceChildren(mapped);
	}

	private static IStatus mapErrorToWarning(IStatus status) {
		if (status instanceof CicMultiStatus) {
			((CicMultiStatus) status).mapErrorToWarning();
			return status;
		}
		int severity = status.getSeverity() == IStatus.ERROR ? IStatus.WARNING : status.getSeverity();
		if (status.isMultiStatus()) {
			CicMultiStatus copy = new CicMultiStatus(status.getPlugin(), severity, status.getCode(),
					status.getMessage(), null, status.getException());
			for (IStatus child : status.getChildren()) {
				copy.add(mapErrorToWarning(child));
			}
			return copy;
		}
		if (severity == status.getSeverity()) {
			return status;
		}
		return new Status(severity, status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
	}
}
