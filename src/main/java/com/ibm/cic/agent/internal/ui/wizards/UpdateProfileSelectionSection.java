/*
 * Provides the profile-selection section of the update wizard, with an "update all" check box
 * above the profile tree. Checking the box disables the tree, selects every listed profile, and
 * shows a warning status on the page. That status combines unavailable fixes and regressing
 * updates and is built on the first check, then cached. Unchecking re-enables the tree and clears
 * both the selection and the message. setFocus re-applies whichever state is current. The code
 * expects the page to be an UpdateProfileSelectionPage and its wizard to be a PrimaryUpdateWizard.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIRegressingUpdateWarningUtil;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.parts.IFormContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class UpdateProfileSelectionSection extends ProfileSelectionSection {

	private Button updateAllButton;
	private boolean isUpdateAll = false;

	private UpdateProfileSelectionPage profileSelectionPange;
	private IStatus regressingUpdateWarningAndUnavailableFixes = null;

	public UpdateProfileSelectionSection(IFormContext context, Composite parent, ProfileSelectionPage wizardPage,
			Object[] input) {
		// No column headers are passed (empty array), the tree gets horizontal scrolling, and the
		// input is handed straight to the superclass.
		super(context, parent, wizardPage, new String[0], SWT.H_SCROLL, input);
		// The narrower page reference is set only when the page has this type; the message and
		// search calls below go through it.
		if (wizardPage instanceof UpdateProfileSelectionPage) {
			this.profileSelectionPange = (UpdateProfileSelectionPage) wizardPage;
		}
	}

	@Override
	protected Control createFilterButtons(Composite parent) {
		final Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		// The check state, read after each click, selects the branch taken in
		// handleUpdateAllPressed.
		updateAllButton = new Button(comp, SWT.CHECK | SWT.FLAT);
		updateAllButton.setText(Messages.UpdateProfileSelectionPage_updateAllButton);
		updateAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		updateAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleUpdateAllPressed(e);
			}
		});

		return comp;
	}

	private void handleUpdateAllPressed(SelectionEvent e) {

		IRepositoryGroup repositoryGroup = AgentUI.getDefault().getAgent().getRepositoryGroup();
		// Service repositories are unloaded on every toggle, in both directions, before the
		// selection changes.
		ServiceRepositoryUtils.unloadServiceRepositories(repositoryGroup);

		if (updateAllButton.getSelection()) {
			// The tree is disabled so the all-profiles selection cannot be edited while the box is
			// checked.
			getTreePart().getTreeViewer().getTree().setEnabled(false);
			TreeItem[] items = getTreePart().getTreeViewer().getTree().getItems();
			Profile[] profiles = new Profile[items.length];
			for (int i = 0; i < items.length; i++) {
				// Each top-level item's data is cast to Profile; any other type throws
				// ClassCastException.
				profiles[i] = (Profile) items[i].getData();
			}

			Object[] previousSelection = wizardPage.getSelections();

			/*
			 * if the previous selection was not all profiles, clear the cached
			 * location check status
			 */
			if (previousSelection != null && (previousSelection.length < profiles.length)) {
				// For example, with 2 of 3 profiles previously selected the status is reset; with
				// all 3 selected, or a null previous selection, it is kept.
				wizardPage.resetLocationCheckStatus();
			}
			wizardPage.setSelection(profiles);
			isUpdateAll = true;
			checkRegressingUpdateAndUnavailableFixesWarnings();
		} else {
			// Unchecking always resets the location check status and leaves the page with an empty
			// selection.
			wizardPage.resetLocationCheckStatus();
			getTreePart().getTreeViewer().getTree().setEnabled(true);
			getTreePart().getTreeViewer().getTree().deselectAll();
			wizardPage.setSelection(new Profile[0]);
			isUpdateAll = false;
			profileSelectionPange.setMessageWithStatus(null);
		}
	}

	public boolean isUpdateAll() {
		return isUpdateAll;
	}

	@Override
	public void setFocus() {
		super.setFocus();
		// The tree is disabled again on focus, and the cached status is reshown only if it is a
		// warning.
		if (isUpdateAll) {
			getTreePart().getTreeViewer().getTree().setEnabled(false);
			if (regressingUpdateWarningAndUnavailableFixes.matches(IStatus.WARNING)) {
				profileSelectionPange.setMessageWithStatus(regressingUpdateWarningAndUnavailableFixes);
			}
		} else {
			profileSelectionPange.clearMessageStatus(false);
		}
	}

	private void checkRegressingUpdateAndUnavailableFixesWarnings() {
		// The status is computed only once; later checks of the box reuse it without searching
		// again.
		if (regressingUpdateWarningAndUnavailableFixes == null) {
			// One-element arrays let the search call fill or replace the element it is given.
			CicMultiStatus[] unavailableFixesStatus = { Statuses.ST.createMultiStatus() };
			Map[] repLocationMsgMap = { new HashMap() };
			profileSelectionPange.searchForUpdatesOrFixes(unavailableFixesStatus, repLocationMsgMap, true);

			// The selected jobs come from the wizard, so this cast requires a PrimaryUpdateWizard.
			PrimaryUpdateWizard primaryUpdateWizard = (PrimaryUpdateWizard) wizardPage.getWizard();
			List selectedJobs = primaryUpdateWizard.getSelectedJobs();
			IStatus regressingUpdateWarning = AgentUIRegressingUpdateWarningUtil
					.checkRegressingUpdateWarningForMultiProfilesJobs(AgentJob.toArray(selectedJobs));

			/* both warnings */
			if (unavailableFixesStatus[0].matches(IStatus.WARNING)) {
				// When both are warnings, a new multi-status carries the combined message, with
				// regression children added before fix children. If only fixes warn, the fixes
				// status is used; otherwise the regression status is used, even when it is not a
				// warning.
				if (regressingUpdateWarning.matches(IStatus.WARNING)) {
					CicMultiStatus regressionUpdateAndFixesNotAvailableWarnings = Statuses.ST.createMultiStatus();

					regressionUpdateAndFixesNotAvailableWarnings
							.setMessage(com.ibm.cic.agent.internal.core.Messages.RegressionUpdateAndFixesNotAvailableWarnings);

					for (IStatus child : regressingUpdateWarning.getChildren()) {
						regressionUpdateAndFixesNotAvailableWarnings.add(child);
					}

					for (IStatus child : unavailableFixesStatus[0].getChildren()) {
						regressionUpdateAndFixesNotAvailableWarnings.add(child);
					}

					regressingUpdateWarningAndUnavailableFixes = regressionUpdateAndFixesNotAvailableWarnings;

				} else {
					regressingUpdateWarningAndUnavailableFixes = unavailableFixesStatus[0];
				}
			} else {
				regressingUpdateWarningAndUnavailableFixes = regressingUpdateWarning;
			}

		}

		// Only warning statuses reach the page message; other severities leave the message
		// untouched.
		if (regressingUpdateWarningAndUnavailableFixes.matches(IStatus.WARNING)) {
			profileSelectionPange.setMessageWithStatus(regressingUpdateWarningAndUnavailableFixes);
		}
	}
}
