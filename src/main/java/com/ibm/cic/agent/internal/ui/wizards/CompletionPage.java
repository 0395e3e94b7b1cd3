package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.dialogs.ViewLogDialog;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.logging.LogManager;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * The last page of an agent wizard, shown once its task has run: a result text, the details a
 * subclass adds in {@link #createDetailControl(Composite)}, then what went wrong with a link to the
 * log when the task did not succeed, and the optional licence note, space notice and reboot choice,
 * in that order.
 */
public abstract class CompletionPage extends AbstractAgentUIWizardPage {

	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_ERROR = 1;
	private static final int RESULT_CANCEL = 2;
	private static final int RESULT_WARNING = 3;

	/**
	 * The outcome of the task: 0 success, 1 failure, 2 cancelled, 3 completed with warnings.
	 */
	protected int result;

	/**
	 * True when the offering or fix of at least one selected job is installed in its profile once
	 * the task has run.
	 */
	protected boolean offeringsInstalled;

	/**
	 * The text telling the outcome. Subclasses set its text when the page is shown.
	 */
	protected Label resultText;

	/**
	 * Set by subclasses once they have added the space notice.
	 */
	protected boolean createSpaceNoticeControl = false;

	/**
	 * The wizard whose task has run.
	 */
	protected AgentUIWizard wizard;

	/** The status the task returned, or null. */
	private final IStatus resultStatus;

	/**
	 * @param toolkit the toolkit of the wizard
	 * @param title the page title
	 * @param description the page description
	 * @param wizard the wizard whose task has run
	 * @param resultStatus the status the task returned
	 */
	public CompletionPage(FormToolkit toolkit, String title, String description, AgentUIWizard wizard, IStatus resultStatus) {
		super(toolkit, title, description, wizard);
		this.wizard = wizard;
		result = toResult(resultStatus);
		this.resultStatus = resultStatus;
		offeringsInstalled = anySelectedJobInstalled();
	}

	private static int toResult(IStatus status) {
		if (status == null) {
			return RESULT_SUCCESS;
		}
		switch (status.getSeverity()) {
			case IStatus.CANCEL:
				return RESULT_CANCEL;
			case IStatus.ERROR:
				return RESULT_ERROR;
			case IStatus.WARNING:
				return RESULT_WARNING;
			default:
				return RESULT_SUCCESS;
		}
	}

	private boolean anySelectedJobInstalled() {
		Agent agent = AgentUI.getDefault().getAgent();
		for (Iterator it = getSelectedJobs().iterator(); it.hasNext();) {
			AbstractJob job = (AbstractJob) it.next();
			Profile profile = job.getProfile();
			if (profile == null) {
				continue;
			}
			IOffering offering = job.getOffering();
			IFix fix = job.getFix();
			if (offering != null) {
				IOffering installed = agent.getInstalledOffering(profile, offering.getIdentity());
				if (installed != null && installed.getVersion().equals(offering.getVersion())) {
					return true;
				}
			} else if (fix != null && AgentUIUtils.isFixInstalled(fix, profile)) {
				return true;
			}
		}
		return false;
	}

	public void createControl(Composite parent) {
		ScrolledForm form = getToolkit().createScrolledForm(parent);
		Composite body = form.getBody();
		body.setLayout(new GridLayout());

		Composite detail = createDetailControl(body);
		if (detail == null) {
			detail = body;
		}
		if (resultText == null) {
			// The subclass placed no result text: it goes first in the page.
			createDetailResultTextControl(body, 1);
			resultText.moveAbove(null);
		}
		createProblemControl(detail);
		createConfigureLicenseControl(detail);
		createSpaceNoticeControl(detail);
		createRebootControl(detail);
		setControl(form);
	}

	/**
	 * Builds the details of the outcome.
	 * 
	 * @param container the page body, with a one-column grid layout
	 * @return the composite the notes below the details go in
	 */
	protected abstract Composite createDetailControl(Composite container);

	/**
	 * Creates the result text, spanning the given number of columns of the parent's grid.
	 */
	protected void createDetailResultTextControl(Composite parent, int numColumns) {
		resultText = getToolkit().createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.widthHint = 300;
		gd.horizontalSpan = numColumns;
		resultText.setLayoutData(gd);
	}

	/**
	 * When the task did not succeed, tells what went wrong (the messages of the result status)
	 * and links to the log.
	 */
	private void createProblemControl(Composite container) {
		if (result == RESULT_SUCCESS || resultStatus == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		appendMessages(resultStatus, text);
		if (text.length() > 0) {
			Label problems = getToolkit().createLabel(container, text.toString(), SWT.WRAP);
			GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gd.widthHint = 300;
			problems.setLayoutData(gd);
		}
		Hyperlink viewLog = getToolkit().createHyperlink(container, Messages.CompletionPage_viewLog, SWT.NONE);
		viewLog.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				new ViewLogDialog(getShell(), LogManager.getDefaultLogFile()).open();
			}
		});
	}

	/** The status's message and those of the statuses below it, one per line, each once. */
	private static void appendMessages(IStatus status, StringBuilder text) {
		String message = status.getMessage();
		String trimmed = message == null ? "" : message.trim(); //$NON-NLS-1$
		if (trimmed.length() > 0 && ("\n" + text + "\n").indexOf("\n" + trimmed + "\n") < 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(trimmed);
		}
		for (IStatus child : status.getChildren()) {
			appendMessages(child, text);
		}
	}

	/**
	 * Adds a note on configuring licences; none by default.
	 */
	protected void createConfigureLicenseControl(Composite container) {
	}

	/**
	 * Adds the notice on the disk space that files kept for rollback take; none by default.
	 */
	protected void createSpaceNoticeControl(Composite container) {
	}

	/**
	 * Adds the choice to reboot now or later; none by default.
	 */
	protected void createRebootControl(Composite container) {
	}

	/**
	 * @return true when the task succeeded, possibly with warnings, and the files it fetched are
	 *         kept for rollback
	 */
	protected boolean needCreateSpaceNoticeControl() {
		if (result != RESULT_SUCCESS && result != RESULT_WARNING) {
			return false;
		}
		return AgentUI.getDefault().getAgentPreferenceStore().getBoolean(
				ICicPreferenceConstants.PRESERVE_DOWNLOADED_ARTIFACTS.key());
	}

	/**
	 * Lays out the parents of a control whose size changed, up to the enclosing scrolled form,
	 * which is reflowed.
	 */
	protected void reflowFor(Control c) {
		if (c == null) {
			return;
		}
		// A scrolled form given itself is reflowed directly.
		Composite parent = c instanceof SharedScrolledComposite ? (Composite) c : c.getParent();
		while (parent != null) {
			if (parent instanceof SharedScrolledComposite) {
				((SharedScrolledComposite) parent).reflow(true);
				break;
			}
			parent.layout();
			parent = parent.getParent();
		}
	}

	/**
	 * @return the label of the Finish button on this page, or null for the wizard's own label
	 */
	public String getCompletionPageFinishLabel() {
		return null;
	}

	/**
	 * Runs when the user closes the wizard from this page.
	 */
	public void performDone() {
	}
}
