package com.ibm.cic.common.ui.internal.wizardry;

import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.listeners.CancelButtonStateEvent;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.text.NumberFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A wizard hosted by an {@link AbstractCicWizardView}. After its work is done the view shows the
 * wizard's completion page ({@link #getCompletionPage(IStatus)}), and pressing the completion
 * page's button calls {@link #performDone()}.
 * <p>
 * The wizard also answers the questions the install engine asks while the wizard's job runs
 * (the {@link UserFeedbackProvider} methods), with dialogs on the user-interface thread.
 * </p>
 */
public abstract class AbstractCicWizard extends Wizard implements UserFeedbackProvider {

	/** The id of the perspective to return to when the wizard is closed, or null. */
	private final String finishReturnViewId;

	/** Whether the workbench window may be closed while this wizard is shown. */
	private volatile boolean allowExit = true;

	/** The toolkit the wizard's pages are made with. */
	protected FormToolkit toolkit;

	/**
	 * @param finishReturnViewId the id of the perspective to return to after the wizard is closed,
	 *            or null for the default one
	 * @param title the window title of the wizard, or null
	 * @param titleImageDescriptor the default page image, or null
	 */
	public AbstractCicWizard(String finishReturnViewId, String title, ImageDescriptor titleImageDescriptor) {
		this.finishReturnViewId = finishReturnViewId;
		if (title != null) {
			setWindowTitle(title);
		}
		setDefaultPageImageDescriptor(titleImageDescriptor);
		setNeedsProgressMonitor(true);
	}

	/**
	 * @return the id of the perspective to return to after the wizard is closed, or null
	 */
	public String getFinishReturnViewId() {
		return finishReturnViewId;
	}

	/**
	 * Returns the page shown once the wizard's work has ended with the given status.
	 * 
	 * @param completionStatus the result of the work
	 * @return the completion page, or null to close the wizard at once
	 */
	public abstract IWizardPage getCompletionPage(IStatus completionStatus);

	/**
	 * @return the label of the button on the completion page
	 */
	public String getCompletionPageFinishLabel() {
		return IDialogConstants.FINISH_LABEL;
	}

	/**
	 * @return the label of the Finish button on the wizard's pages
	 */
	public String getFinishLabel() {
		return IDialogConstants.FINISH_LABEL;
	}

	/**
	 * @return true if the workbench window may be closed while this wizard is shown
	 */
	public boolean isAllowExit() {
		return allowExit;
	}

	/**
	 * @param allowExit true to let the workbench window be closed while this wizard is shown
	 */
	public void setAllowExit(boolean allowExit) {
		this.allowExit = allowExit;
	}

	/**
	 * Called when the completion page is left through its button.
	 * 
	 * @return true to let the container close the wizard
	 */
	public boolean performDone() {
		return true;
	}

	/**
	 * Enables or disables the container's Cancel button.
	 * 
	 * @param event the new state of the button
	 * @return the state of the button before the change, or null when the container has no such
	 *         button
	 */
	public Boolean notifyCancelButtonStateChanged(CancelButtonStateEvent event) {
		IWizardContainer container = getContainer();
		if (container instanceof AbstractCicWizardView) {
			return ((AbstractCicWizardView) container).cancelButtonStateChanged(event);
		}
		return null;
	}

	/**
	 * @param status the failed or cancelled result of the wizard's work
	 * @return the sentence that tells the user what happened
	 */
	protected String getStatusMessage(IStatus status) {
		return status.getMessage();
	}

	/**
	 * @return the question whether downloaded files are kept after a failed or cancelled job, or
	 *         null when the wizard never keeps them. It may use {0} for the number of files and
	 *         {1} for their size.
	 */
	protected String getKeepDownloadedMessage() {
		return null;
	}

	/**
	 * @param status the failed or cancelled result of the wizard's work
	 * @return the title of the question whether downloaded files are kept
	 */
	protected String getKeepDownloadedDlgTitle(IStatus status) {
		return getWindowTitle();
	}

	/**
	 * Asks whether to cancel the running job.
	 */
	public boolean confirmCancelWithUser(final String msg) {
		final boolean[] result = new boolean[1];
		syncExec(new Runnable() {
			public void run() {
				result[0] = MessageDialog.openQuestion(getDialogShell(), getWindowTitle(), msg);
			}
		});
		return result[0];
	}

	/**
	 * Asks the user to confirm what the status says.
	 */
	public boolean confirmWithUser(final IStatus status, boolean statusHasConfirmMessage) {
		final boolean[] result = new boolean[1];
		syncExec(new Runnable() {
			public void run() {
				result[0] = MessageDialog.openQuestion(getDialogShell(), getWindowTitle(), status.getMessage());
			}
		});
		return result[0];
	}

	/**
	 * Asks whether the files downloaded by a failed or cancelled job are kept. Wizards without a
	 * question ({@link #getKeepDownloadedMessage()} returns null) do not keep them.
	 */
	public boolean keepDownloadedArtifacts(final IStatus status, int downloadedCount, long downloadedSize) {
		String question = getKeepDownloadedMessage();
		if (question == null) {
			return false;
		}
		question = NLS.bind(question, Integer.valueOf(downloadedCount),
				NumberFormat.getIntegerInstance().format(downloadedSize));
		String statusMsg = getStatusMessage(status);
		final String message = statusMsg == null || statusMsg.length() == 0 ? question : statusMsg + "\n\n" + question; //$NON-NLS-1$
		final String title = getKeepDownloadedDlgTitle(status);
		final boolean[] result = new boolean[1];
		syncExec(new Runnable() {
			public void run() {
				result[0] = MessageDialog.openQuestion(getDialogShell(), title, message);
			}
		});
		return result[0];
	}

	private Shell getDialogShell() {
		IWizardContainer container = getContainer();
		if (container != null && container.getShell() != null) {
			return container.getShell();
		}
		return DisplayKeeper.INSTANCE.getDisplay().getActiveShell();
	}

	/**
	 * Runs the runnable on the user-interface thread and waits for it.
	 */
	private static void syncExec(Runnable runnable) {
		Display display = DisplayKeeper.INSTANCE.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}
}
