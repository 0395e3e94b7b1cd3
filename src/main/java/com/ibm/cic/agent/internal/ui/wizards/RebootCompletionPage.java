/*
 * Builds the closing wizard page that can offer a system restart and run follow-up launchers.
 * createRebootControl acts only when a reboot request is set, and it hands off to the platform
 * policy chosen by PPRebootCompletionPage. Only the Windows policy adds widgets: it creates
 * rebootNowButton, which rebootNow and performDone read when the user finishes. Subclasses supply
 * the prompt text through getRebootRequestLabel. launchSelected matches the selected entry of
 * launcherButtons to the entry at the same index in launchers.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.factories.LauncherFactory;
import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.RebootRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class RebootCompletionPage extends CompletionPage {
	Button rebootNowButton;
	List launchers;
	List launcherButtons;
	boolean hasLauncherAndNoRebootRequested;
	PPRebootCompletionPage platformSpecificCode = new PPRebootCompletionPage();

	protected abstract String getRebootRequestLabel();

	/**
	 * Returns false while rebootNowButton was never created, as on Linux or when no reboot was
	 * requested, so performDone then does nothing.
	 */
	protected boolean rebootNow() {
		if (rebootNowButton != null && rebootNowButton.getSelection()) {
			return true;
		}
		return false;
	}

	public RebootCompletionPage(FormToolkit toolkit, String pageTitle, String pageDes, AgentUIWizard wizard, IStatus result) {
		super(toolkit, pageTitle, pageDes, wizard, result);
	}

	@Override
	protected void createRebootControl(Composite container) {
		if (RebootRequest.isSet()) {
			platformSpecificCode.getPolicy().createRebootControl(container);
		}
	}

	@Override
	public void performDone() {
		if (rebootNow()) {
			PlatformUtils.reboot();
		}
	}

	/**
	 * Replaces launchers with only the ones whose command exists, in their original order, and
	 * returns whether the list held any launcher before pruning. For example, three launchers with
	 * one missing command leave two and return true; an empty list returns false.
	 */
	public boolean checkExistence() {

		boolean anyLauncher = false;

		ArrayList newList = new ArrayList();

		Iterator iterator = launchers.iterator();

		while (iterator.hasNext()) {

			anyLauncher = true;

			LauncherFactory.Launcher launcher = (LauncherFactory.Launcher) iterator.next();
			if (launcher.commandExists()) {

				newList.add(launcher);

			}

		}

		launchers = newList;

		return anyLauncher;

	}

	/**
	 * Finds the first selected button and launches the launcher at the same index, so
	 * launcherButtons must be ordered like launchers. With buttons off, on, off the second
	 * launcher runs; with none selected index 0 is used.
	 */
	protected void launchSelected() {

		int selectionIndex = 0;
		for (int i = 0; i < launcherButtons.size(); i++) {
			Button btn = (Button) launcherButtons.get(i);
			if (btn.getSelection()) {
				selectionIndex = i;
				break;
			}
		}

		if (selectionIndex < launchers.size()) {

			LauncherFactory.Launcher launcher = (LauncherFactory.Launcher) launchers.get(selectionIndex);

			IStatus launchStatus = launcher.launch();

			// Severity 0 is IStatus.OK, so only non-OK results are logged.
			if (launchStatus.getSeverity() != 0) {
				AgentUI.getDefault().getLog().log(launchStatus);
			}
		}

	}

	class PPRebootCompletionPage extends AbstractPlatformPolicyFactory {
		protected Object createWindowsPolicy() {
			return new PPWindows();
		}

		protected Object createLinuxPolicy() {
			return new PPCommon() {
			};
		}

		PPCommon getPolicy() {
			return (PPCommon) getPlatformPolicy();
		}

		/**
		 * The base policy adds no controls; Linux gets this behavior through its empty anonymous
		 * subclass.
		 */
		abstract class PPCommon {
			protected void createRebootControl(Composite container) {
			}
		}

		class PPWindows extends PPCommon {
			protected void createRebootControl(Composite container) {
				// Shows the restart choice only when result is 0 or 3, or is 1 or 2 with
				// offeringsInstalled set.
				if (result == 0 || result == 3 || (result == 2 && offeringsInstalled)
						|| (result == 1 && offeringsInstalled)) {
					Layout layout = container.getLayout();
					// Spanning every column of the parent grid keeps the separator and reboot
					// group full width; three columns give a span of 3, and any other layout gives
					// 1.
					int numSpan = 1;
					if (layout instanceof GridLayout) {
						numSpan = ((GridLayout) layout).numColumns;
					}

					// A separator is drawn when the space notice is shown, or when the selected
					// jobs include an agent install and every selected job is an install.
					boolean needSeparator = false;
					if (createSpaceNoticeControl) {
						needSeparator = true;
					} else {
						List selectedJobs = getSelectedJobs();
						if (AgentUtil.hasInstallAgentJob(selectedJobs)) {
							boolean installJob = true;
							for (int i = 0; i < selectedJobs.size(); i++) {
								AbstractJob job = (AbstractJob) selectedJobs.get(i);
								if (!job.isInstall()) {
									installJob = false;
									break;
								}
							}
							if (installJob) {
								needSeparator = true;
							}
						}
					}

					if (needSeparator) {
						Label separatorLabel = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
						GridData separatorData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
						separatorData.horizontalSpan = numSpan;
						separatorData.verticalIndent = 10;
						separatorLabel.setLayoutData(separatorData);
					}

					Composite rebootComp = new Composite(container, SWT.NONE);
					rebootComp.setLayout(new GridLayout());
					GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
					data.horizontalSpan = numSpan;
					rebootComp.setLayoutData(data);
					Label rebootLabel = new Label(rebootComp, SWT.NONE);
					rebootLabel.setText(getRebootRequestLabel());

					rebootNowButton = new Button(rebootComp, SWT.RADIO | SWT.FLAT);
					rebootNowButton.setText(Messages.RebootCompletionPage_rebootNow);

					Button rebootLaterButton = new Button(rebootComp, SWT.RADIO | SWT.FLAT);
					rebootLaterButton.setText(Messages.RebootCompletionPage_rebootLater);
					// The starting radio choice follows RebootRequest.shouldRebootNow, so one of
					// the two options is always preselected.
					if (RebootRequest.shouldRebootNow()) {
						rebootNowButton.setSelection(true);
					} else {
						rebootLaterButton.setSelection(true);
					}
				}
			}
		}
	}

}
