package com.ibm.cic.common.ui.internal.misc;

import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.dialogs.YesNoErrorDialog;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the engine's questions to the user while it works with online repositories and the
 * download service: each question is put to the user in a dialog on the user-interface thread,
 * on top of any progress dialog, and the caller waits for the answer.
 */
public class PaUserFeedbackProvider implements UserFeedbackProvider {

	/** Status severities shown when asking for a confirmation. */
	private static final int CONFIRM_MASK = IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL;

	public PaUserFeedbackProvider() {
	}

	/**
	 * @return true when the user confirms stopping the operation with the message given
	 */
	public boolean confirmCancelWithUser(final String msg) {
		final boolean[] result = new boolean[1];
		syncExec(new Runnable() {
			public void run() {
				result[0] = MessageDialog.openQuestion(getShell(), Messages.PaUserFeedbackProvider_title, msg);
			}
		});
		return result[0];
	}

	/**
	 * Shows the status and asks whether to go on. When the status carries no question of its
	 * own, a plain "Do you want to continue?" is added.
	 * 
	 * @return true when the user answers Yes
	 */
	public boolean confirmWithUser(final IStatus status, final boolean statusHasConfirmMessage) {
		final boolean[] result = new boolean[1];
		syncExec(new Runnable() {
			public void run() {
				String message = null;
				if (!statusHasConfirmMessage) {
					message = status.getMessage() + "\n\n" + Messages.PaUserFeedbackProvider_continue; //$NON-NLS-1$
				}
				YesNoErrorDialog dialog = new YesNoErrorDialog(getShell(), Messages.PaUserFeedbackProvider_title, message, status,
						CONFIRM_MASK);
				result[0] = dialog.open() == IDialogConstants.YES_ID;
			}
		});
		return result[0];
	}

	/**
	 * Asks whether the files downloaded before a failure or cancel are kept for the next try.
	 * 
	 * @return true to keep them
	 */
	public boolean keepDownloadedArtifacts(final IStatus status, final int downloadedCount, final long downloadedSize) {
		final boolean[] result = new boolean[1];
		syncExec(new Runnable() {
			public void run() {
				String question = NLS.bind(Messages.PaUserFeedbackProvider_keepDownloaded, Integer.toString(downloadedCount),
						formatSize(downloadedSize));
				String message = status != null && status.getMessage().length() > 0 ? status.getMessage() + "\n\n" + question //$NON-NLS-1$
						: question;
				result[0] = MessageDialog.openQuestion(getShell(), Messages.PaUserFeedbackProvider_title, message);
			}
		});
		return result[0];
	}

	private static String formatSize(long bytes) {
		if (bytes < 1024) {
			return NLS.bind(Messages.PaUserFeedbackProvider_bytes, Long.toString(bytes));
		}
		if (bytes < 1024L * 1024L) {
			return NLS.bind(Messages.PaUserFeedbackProvider_kilobytes, Long.toString(bytes / 1024L));
		}
		return NLS.bind(Messages.PaUserFeedbackProvider_megabytes, Long.toString(bytes / (1024L * 1024L)));
	}

	private static Shell getShell() {
		return CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
	}

	private static void syncExec(Runnable runnable) {
		Display display = DisplayKeeper.INSTANCE.getDisplay();
		if (Display.getCurrent() == display) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}
}
