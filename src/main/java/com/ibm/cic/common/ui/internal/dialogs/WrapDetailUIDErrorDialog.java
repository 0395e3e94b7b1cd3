package com.ibm.cic.common.ui.internal.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * An error dialog whose details list wraps long status messages over several lines instead of
 * one line that runs off the side, and which can open with its details already shown. Like
 * ErrorDialog it shows nothing, and returns OK, when neither the status nor any of its children
 * matches the display mask.
 */
public class WrapDetailUIDErrorDialog extends ErrorDialog {

	/** Details lines longer than this many characters are wrapped. */
	private static final int WRAP_COLUMN = 100;

	/** The default mask of openError: everything but CANCEL. */
	private static final int DEFAULT_MASK = IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR;

	private final boolean showDetails;

	/**
	 * @param parentShell the parent, or null
	 * @param dialogTitle the title, or null for a default title
	 * @param message the message, or null to show the status message
	 * @param status the status shown; its children make the details
	 * @param displayMask the IStatus severities that are shown
	 */
	public WrapDetailUIDErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		this(parentShell, dialogTitle, message, status, displayMask, false);
	}

	/**
	 * @param showDetails true to open with the details area shown
	 */
	public WrapDetailUIDErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask,
			boolean showDetails) {
		super(parentShell, dialogTitle, message, status, displayMask);
		this.showDetails = showDetails;
	}

	public static int openError(Shell parent, String dialogTitle, String message, IStatus status) {
		return openError(parent, dialogTitle, message, status, DEFAULT_MASK);
	}

	public static int openError(Shell parentShell, String title, String message, IStatus status, int displayMask) {
		return new WrapDetailUIDErrorDialog(parentShell, title, message, status, displayMask).open();
	}

	@Override
	public void create() {
		super.create();
		if (showDetails && shouldShowDetailsButton()) {
			showDetailsArea();
		}
	}

	@Override
	protected org.eclipse.swt.widgets.List createDropDownList(Composite parent) {
		org.eclipse.swt.widgets.List list = super.createDropDownList(parent);
		String[] items = list.getItems();
		List<String> wrapped = new ArrayList<String>(items.length);
		for (int i = 0; i < items.length; i++) {
			wrap(items[i], wrapped);
		}
		list.setItems(wrapped.toArray(new String[wrapped.size()]));
		return list;
	}

	/**
	 * Breaks one line at blanks so that no piece is longer than WRAP_COLUMN, keeping the line's
	 * indentation and indenting the continuation lines a little further. A word longer than a
	 * whole line is cut.
	 */
	static void wrap(String line, List<String> out) {
		if (line.length() <= WRAP_COLUMN) {
			out.add(line);
			return;
		}
		int indentEnd = 0;
		while (indentEnd < line.length() && Character.isWhitespace(line.charAt(indentEnd))) {
			indentEnd++;
		}
		String indent = line.substring(0, indentEnd);
		String nextIndent = indent + "    "; //$NON-NLS-1$
		String rest = line.substring(indentEnd);
		String currentIndent = indent;
		while (currentIndent.length() + rest.length() > WRAP_COLUMN) {
			int room = Math.max(1, WRAP_COLUMN - currentIndent.length());
			int cut = rest.lastIndexOf(' ', room);
			if (cut <= 0) {
				cut = room;
			}
			out.add(currentIndent + rest.substring(0, cut).trim());
			rest = rest.substring(cut).trim();
			currentIndent = nextIndent;
		}
		if (rest.length() > 0) {
			out.add(currentIndent + rest);
		}
	}
}
