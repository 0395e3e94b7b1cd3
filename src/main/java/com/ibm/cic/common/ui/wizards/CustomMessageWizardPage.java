package com.ibm.cic.common.ui.wizards;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A wizard page whose error and warning messages come from several independent sources.
 * <p>
 * Each source owns an {@link ErrorId} or {@link WarningId} and sets or clears its own message.
 * The page shows the first error that is set. When no error is set it shows the first warning,
 * and when no warning is set either, the plain message set through {@link #setMessage(String, int)}.
 * A page with any error set is not complete.
 * </p>
 */
public abstract class CustomMessageWizardPage extends WizardPage {

	/**
	 * Identifies one source of error messages on a page. Only its identity matters.
	 */
	public static class ErrorId {
		public ErrorId() {
		}
	}

	/**
	 * Identifies one source of warning messages on a page. Only its identity matters.
	 */
	public static class WarningId {
		public WarningId() {
		}
	}

	/** Error messages by source, in the order they were first set. */
	private final Map<ErrorId, String> errorStates = new LinkedHashMap<ErrorId, String>();

	/** Warning messages by source, in the order they were first set. */
	private final Map<WarningId, String> warningStates = new LinkedHashMap<WarningId, String>();

	/** The error message set directly, shown when no error state is set. */
	private String plainErrorMessage;

	/** The message set directly, and its type, shown when no warning state is set. */
	private String plainMessage;
	private int plainMessageType = IMessageProvider.NONE;

	/** Set while this page asks the container to refresh its buttons. */
	private boolean refreshingButtons;

	protected CustomMessageWizardPage(String pageName) {
		super(pageName);
	}

	protected CustomMessageWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Sets the error message of the given source, or clears it when the message is null.
	 */
	public void setErrorState(ErrorId id, String message) {
		if (id == null) {
			return;
		}
		if (message == null) {
			errorStates.remove(id);
		} else {
			errorStates.put(id, message);
		}
		updatePageMessages();
	}

	/**
	 * Sets the error message of the given source from a status. A null or OK status clears it.
	 */
	public void setErrorStateWithStatus(ErrorId id, IStatus status) {
		setErrorState(id, isEmpty(status) ? null : messageOf(status));
	}

	/**
	 * Sets the warning message of the given source, or clears it when the message is null.
	 */
	public void setWarningState(WarningId id, String message) {
		if (id == null) {
			return;
		}
		if (message == null) {
			warningStates.remove(id);
		} else {
			warningStates.put(id, message);
		}
		updatePageMessages();
	}

	/**
	 * Sets the warning message of the given source from a status. A null or OK status clears it.
	 */
	public void setWarningStateWithStatus(WarningId id, IStatus status) {
		setWarningState(id, isEmpty(status) ? null : messageOf(status));
	}

	/**
	 * Same as {@link #setWarningState(WarningId, String)}.
	 */
	public void setWarningMessage(WarningId id, String message) {
		setWarningState(id, message);
	}

	/**
	 * Same as {@link #setWarningStateWithStatus(WarningId, IStatus)}.
	 */
	public void setWarningMessageWithStatus(WarningId id, IStatus status) {
		setWarningStateWithStatus(id, status);
	}

	/**
	 * Reports a status through one error source and one warning source: an error or cancel sets
	 * the error and clears the warning, a warning sets the warning and clears the error, and any
	 * other status (or null) clears both.
	 */
	public void reportErrorOnPage(IStatus status, ErrorId errorId, WarningId warningId) {
		if (status != null && (status.matches(IStatus.ERROR) || status.matches(IStatus.CANCEL))) {
			setWarningState(warningId, null);
			setErrorStateWithStatus(errorId, status);
		} else if (status != null && status.getSeverity() == IStatus.WARNING) {
			setErrorState(errorId, null);
			setWarningStateWithStatus(warningId, status);
		} else {
			setErrorState(errorId, null);
			setWarningState(warningId, null);
		}
	}

	/**
	 * Sets the plain error message from a status. A null or OK status clears it.
	 */
	public void setErrorMessageWithStatus(IStatus status) {
		setErrorMessage(isEmpty(status) ? null : messageOf(status));
	}

	/**
	 * Sets the plain message from a status, typed by its severity. A null or OK status clears it.
	 */
	public void setMessageWithStatus(IStatus status) {
		if (isEmpty(status)) {
			setMessage(null, IMessageProvider.NONE);
		} else {
			setMessage(messageOf(status), messageTypeOf(status));
		}
	}

	/**
	 * Clears the plain message set by {@link #setMessageWithStatus(IStatus)}, and the plain error
	 * message too when asked.
	 */
	public void clearMessageStatus(boolean clearErrorMessage) {
		if (clearErrorMessage) {
			plainErrorMessage = null;
		}
		setMessage(null, IMessageProvider.NONE);
	}

	public void setErrorMessage(String newMessage) {
		plainErrorMessage = newMessage;
		updatePageMessages();
	}

	public void setMessage(String newMessage, int newType) {
		plainMessage = newMessage;
		plainMessageType = newType;
		updatePageMessages();
	}

	/**
	 * @return true if any error source has a message set
	 */
	public boolean hasErrorState() {
		return !errorStates.isEmpty();
	}

	/**
	 * A page with an error state set is never complete.
	 */
	public boolean isPageComplete() {
		return !hasErrorState() && super.isPageComplete();
	}

	/**
	 * Pushes the message to show into the page and refreshes the container.
	 */
	private void updatePageMessages() {
		String error = first(errorStates);
		if (error == null) {
			error = plainErrorMessage;
		}
		String warning = first(warningStates);
		if (warning != null) {
			super.setMessage(warning, IMessageProvider.WARNING);
		} else {
			super.setMessage(plainMessage, plainMessageType);
		}
		super.setErrorMessage(error);
		// WizardPage only refreshes the buttons when completion changes; an error state changes
		// completion, so the buttons are refreshed here while the page is shown.
		if (!refreshingButtons && getContainer() != null && isCurrentPage()) {
			// Guards against pages that set states from isPageComplete or canFlipToNextPage,
			// which updateButtons calls.
			refreshingButtons = true;
			try {
				getContainer().updateButtons();
			} finally {
				refreshingButtons = false;
			}
		}
	}

	private static String first(Map<?, String> states) {
		Iterator<String> it = states.values().iterator();
		return it.hasNext() ? it.next() : null;
	}

	private static boolean isEmpty(IStatus status) {
		return status == null || status.isOK();
	}

	/**
	 * The status message; for a multi-status without a message of its own, the message of its
	 * first child that has one.
	 */
	private static String messageOf(IStatus status) {
		String msg = status.getMessage();
		if ((msg == null || msg.trim().length() == 0) && status.isMultiStatus()) {
			IStatus[] children = status.getChildren();
			for (IStatus child : children) {
				String childMsg = messageOf(child);
				if (childMsg != null && childMsg.trim().length() > 0) {
					return childMsg;
				}
			}
		}
		return msg;
	}

	/**
	 * Maps a status severity to an {@link IMessageProvider} message type.
	 */
	private static int messageTypeOf(IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.ERROR:
		case IStatus.CANCEL:
			return IMessageProvider.ERROR;
		case IStatus.WARNING:
			return IMessageProvider.WARNING;
		case IStatus.INFO:
			return IMessageProvider.INFORMATION;
		default:
			return IMessageProvider.NONE;
		}
	}
}
