/*
 * Wraps the inherited available-updates page in a stack layout so that it shows either the
 * inherited update view or a guidance panel of labels and preference links when no update is
 * found. setVisible picks the child: it passes the one-shot selectionChanged flag to hasUpdate
 * and, on a miss, rebuilds the panel through createHyperLinkControls. The panel's links open
 * preference dialogs and then call refresh, which reloads repository status and either searches
 * again through the previous page (update-all mode) or re-runs hasUpdate(true). hypeLinkControls
 * holds the panel's current top-level children so that each rebuild disposes the old set first.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class AvailableUpdatePageWrapper extends AvailableUpdatePage {

	/**
	 * Set in createControl; its topControl decides whether availableOfferingControl or
	 * hyperLinkComp is drawn.
	 */
	private StackLayout stackLayout;

	/**
	 * Stays empty until createHyperLinkControls fills it, and it is refilled on each call.
	 */
	private Composite hyperLinkComp;

	/**
	 * The control that super.createControl builds, captured before setControl replaces the page
	 * control with the stack composite.
	 */
	private Control availableOfferingControl;

	private AgentUILabelProvider agentUILabelProvider;
	/**
	 * Top-level children of hyperLinkComp made by the last rebuild; widgets nested in linkComp are
	 * not listed because disposing linkComp disposes them.
	 */
	private List hypeLinkControls = new ArrayList();

	/**
	 * Read and reset by setVisible, so only the first showing after setSelectionChanged(true)
	 * passes true to hasUpdate.
	 */
	private boolean selectionChanged = false;
	
	private PrimaryUpdateWizard primaryUpdateWizard;

	/**
	 * The label provider is connected here and disconnected in dispose; the panel's icons are
	 * fetched from it.
	 */
	public AvailableUpdatePageWrapper(PrimaryUpdateWizard wizard) {
		super(Messages.UpdateWizard_updatesTitle,
				com.ibm.cic.agent.internal.ui.Messages.UpdateWizard_updatesDescription, wizard);
		agentUILabelProvider = AgentUI.getDefault().getLabelProvider();
		agentUILabelProvider.connect(this);
		primaryUpdateWizard = wizard;
	}

	public boolean canFlipToNextPage() {
		
		return super.canFlipToNextPage();
	}

	/**
	 * Rebuilds the no-update panel, choosing guidance links when service repositories are off but
	 * editable or any repository status has an error, else a plain message listing the searched
	 * repositories.
	 */
	private void createHyperLinkControls() {
		// Without this disposal, each refresh or showing would add a second copy of every label
		// and link.
		Iterator iterator = hypeLinkControls.iterator();
		while (iterator.hasNext()) {
			Control control = (Control) iterator.next();
			if (!control.isDisposed()) {
				control.dispose();
			}
		}
		hypeLinkControls.clear();

		IStatus serviceReposStatus = getServiceReposStatus();
		IStatus reposStatus = AgentUI.getDefault().getAgent().getRepositoryGroupStatus(false, null);
		IRepositoryGroup repGroup = AgentUI.getDefault().getAgent().getRepositoryGroup();
		Collection repList = repGroup.getRepositories();
		// Builds one "-- location" line per repository; for two repositories A and B the text is
		// "-- A\n-- B\n".
		String repString = "";
		Iterator it = repList.iterator();
		while (it.hasNext()) {
			IRepository rep = (IRepository) it.next();
			repString += "-- "+rep.getLocationStr();
			repString += "\n";
		}
		// A null repository status counts as no error, while the service status is dereferenced
		// directly.
		boolean hasError = (reposStatus != null && !reposStatus.isOK())
				|| !serviceReposStatus.isOK();

		boolean isServiceReposSet = CicPreferenceManager.getInstance().getBoolean(
				ICicPreferenceConstants.USE_SERVICE_REPOSITORIES.key());
		boolean isServiceRepEditable = CicPreferenceManager.getInstance().isEditable(
				ICicPreferenceConstants.USE_SERVICE_REPOSITORIES);

		// Example: service repositories off and editable with both statuses OK still takes this
		// branch, but only the service-repository link row is added below.
		if ((!isServiceReposSet && isServiceRepEditable) || hasError) {
			Label label1 = new Label(hyperLinkComp, SWT.WRAP);
			label1.setText(com.ibm.cic.agent.internal.ui.Messages.NoUpdateAvailablePage_label1);
			label1.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
					false));
			hypeLinkControls.add(label1);

			hypeLinkControls.add(new Label(hyperLinkComp, SWT.NONE));

			Label label2 = new Label(hyperLinkComp, SWT.NONE);
			label2.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_label2);
			label2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
					false));
			hypeLinkControls.add(label2);

			// Two columns, so each row pairs an icon label with its link or text.
			Composite linkComp = new Composite(hyperLinkComp, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			linkComp.setLayout(gridLayout);
			linkComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
					true, false));
			hypeLinkControls.add(linkComp);
			
			if (!isServiceReposSet && isServiceRepEditable) {
				Label iconLabel1 = new Label(linkComp, SWT.NONE);
				iconLabel1.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
	
				Link repLink = new Link(linkComp, SWT.WRAP);
				repLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoUpdateAvailablePage_checkServiceRep);
				repLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
				// Opens preferences on the main agent page, limited to the four listed pages, then
				// calls refresh so the page reflects any changed settings.
				repLink.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						PreferenceDialog dlg = PreferencesUtil
								.createPreferenceDialogOn(
										hyperLinkComp.getShell(),
										"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
										new String[] {
												"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.agent.ui.InternetPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.common.ui.internal.preferences.FtpProxyPreferencePage",	 //$NON-NLS-1$
												}, null);
						dlg.open();
						refresh();
					}
				});
			} else {
				// Error case: three rows follow, for repository settings, proxy settings and a
				// firewall note.
				Label iconLabel1 = new Label(linkComp, SWT.NONE);
				iconLabel1.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
	
				Link repLink = new Link(linkComp, SWT.WRAP);
				repLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoUpdateAvailablePage_repLink);
				repLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
				repLink.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						PreferenceDialog dlg = PreferencesUtil
								.createPreferenceDialogOn(
										hyperLinkComp.getShell(),
										"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
										new String[] {
												"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.agent.ui.InternetPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.common.ui.internal.preferences.FtpProxyPreferencePage",	 //$NON-NLS-1$
														}, null);
						dlg.open();
						refresh();
					}
				});
	
				Label iconLabel3 = new Label(linkComp, SWT.NONE);
				iconLabel3.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
				Link proxyLink = new Link(linkComp, SWT.WRAP);
				proxyLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_proxyLink);
				proxyLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
				// Same page list as the other links, but the dialog opens on the HTTP proxy page.
				proxyLink.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						PreferenceDialog dlg = PreferencesUtil
								.createPreferenceDialogOn(
										hyperLinkComp.getShell(),
										"com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage", //$NON-NLS-1$
										new String[] {
												"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.agent.ui.InternetPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage", //$NON-NLS-1$
												"com.ibm.cic.common.ui.internal.preferences.FtpProxyPreferencePage",	 //$NON-NLS-1$
												}, null);
						dlg.open();
						refresh();
					}
				});
	
				// The firewall row is plain text with no listener.
				Label iconLabel4 = new Label(linkComp, SWT.NONE);
				iconLabel4.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
				Label label3 = new Label(linkComp, SWT.WRAP);
				label3.setText(com.ibm.cic.agent.internal.ui.Messages.NoUpdateAvailablePage_fireWallLabel);
				label3.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
						true, false));
			}

			// Empty label acting as a spacer before the refresh link.
			hypeLinkControls.add(new Label(hyperLinkComp, SWT.NONE));
			Link refreshLink = new Link(hyperLinkComp, SWT.WRAP);
			refreshLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_refreshLink);
			refreshLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// Re-runs the check without opening any dialog.
			refreshLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					refresh();
				}
			});
			hypeLinkControls.add(refreshLink);
		} else {
			// Reached when statuses are OK and service repositories are on or not editable.
			Label label1 = new Label(hyperLinkComp, SWT.WRAP);
			label1.setText(com.ibm.cic.agent.internal.ui.Messages.NoUpdateAvailablePage_noUpdate);
			label1.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
					false));
			hypeLinkControls.add(label1);

			// The searched-repository list is omitted when the group has no repositories.
			if(repList.size()>0){
				Label label2 = new Label(hyperLinkComp, SWT.WRAP);
				label2.setText("\n"+com.ibm.cic.agent.internal.ui.Messages.NoUpdateAvailablePage_searchedRep+"\n\n"+repString);
				label2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
						false));
				hypeLinkControls.add(label2);
			}
		}
	}

	/**
	 * Stacks the available updates view and the "no updates" hyperlink
	 * panel, so either one can be shown.
	 */
	public void createControl(Composite parent) {
		// The composite holds two children, the inherited view and hyperLinkComp, and the
		// StackLayout shows only one at a time.
		Composite comp = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		comp.setLayout(stackLayout);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		comp.setLayoutData(data);

		// getControl must be read right after this call, because setControl(comp) at the end
		// replaces it.
		super.createControl(comp);

		availableOfferingControl = getControl();

		// Added after the inherited view, so it is the second child of comp.
		hyperLinkComp = new Composite(comp, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginWidth = 20;
		hyperLinkComp.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		hyperLinkComp.setLayoutData(gd);

		setControl(comp);
	}

	/**
	 * On showing, picks which stacked child to display and sets the matching description, error
	 * message and help reference.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			
			// The flag is consumed here so later showings do not repeat the forced check.
			boolean refresh = selectionChanged;
			selectionChanged = false;
			
			if (hasUpdate(refresh)) {
				stackLayout.topControl = availableOfferingControl;
				Composite parent = availableOfferingControl.getParent();
				if (parent != null) {
					parent.layout();
				}
				// If every job is a fix job the fix description is used; otherwise the update
				// description, with or without the note about fixes for installed offerings.
				boolean hasUpdateOffering = !AgentUIUtils.allFixJobs(getPrimaryUpdateWizard().getJobs());
				
				if (hasUpdateOffering) {
					if (hasFixesForInstalledOfferings()) {
						// display description with text "fixes are available to offerings currently installed
						setDescription(com.ibm.cic.agent.internal.ui.Messages.UpdateWizard_updatesDescriptionWithAvaliableFixes);
					} else {
						// display regular description
						setDescription(com.ibm.cic.agent.internal.ui.Messages.UpdateWizard_updatesDescription);
					}
				} else {
					setDescription(com.ibm.cic.agent.internal.ui.Messages.AvailableFixPage_description);
				}

				super.getTreeSection().setFocus();
				AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.AvailableUpdatePage");
			} else {
				// The panel is rebuilt before being put on top so it reflects current repository
				// status.
				createHyperLinkControls();
				hyperLinkComp.layout();
				stackLayout.topControl = hyperLinkComp;
				Composite parent = hyperLinkComp.getParent();
				if (parent != null) {
					parent.layout();
				}
				// The description is cleared and any repository errors move to the error message
				// instead.
				setDescription("");
				updateErrorMessage();
				AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.NoUpdateAvailablePage");
			}

		}
		// getControl is now the stack composite set in createControl, so both children are shown
		// or hidden with it.
		getControl().setVisible(visible);
	}

	/**
	 * Reloads repository status under the socket monitor, then either re-searches for all profiles
	 * or re-checks this page's updates and swaps the stacked child.
	 */
	private void refresh() {
		try {
			// One-element holder so the anonymous runnable can store its result.
			final IStatus[] status = new IStatus[1];
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						// Three work units are declared and the sub-monitor takes one; done in the
						// finally block ends the task even if the status call throws.
						monitor
								.beginTask(
										com.ibm.cic.agent.internal.console.Messages.ProgressDialog_Obtain_offerings,
										3);
						SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
						status[0] = AgentUI.getDefault().getAgent().getRepositoryGroupStatus(true,
								partMonitor);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e1) {
			// Both failures are only printed, and refresh continues with the checks below.
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if(isUpdateAll){ // Update All Wizard
			
			// One-element arrays act as out-parameters that searchForUpdatesOrFixes fills.
			CicMultiStatus[] checkAdminStatus = new CicMultiStatus[] { Statuses.ST
					.createMultiStatus() };
			Map[] repLocationMsgMap = new Map[] { new HashMap() };
		
			// Relies on the previous page being an UpdateProfileSelectionPage in update-all mode.
			UpdateProfileSelectionPage updateProfileSelectionPage=(UpdateProfileSelectionPage)getPreviousPage();
			// Jobs are cleared first so the new search does not add to earlier results.
			primaryUpdateWizard.getJobs().clear();     
			updateProfileSelectionPage.searchForUpdatesOrFixes(checkAdminStatus, repLocationMsgMap);
			
			List selectedJobs = primaryUpdateWizard.getSelectedJobs();
			boolean noUpdates = selectedJobs.isEmpty();
			// The panel is shown only when nothing is selected and the admin check passed;
			// otherwise the wizard goes back to the profile page and presses Next from there.
			if (noUpdates && checkAdminStatus[0].isOK()) {
				stackLayout.topControl = hyperLinkComp;
				createHyperLinkControls();
				hyperLinkComp.layout();
				hyperLinkComp.getParent().layout();
				updateErrorMessage();
				AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.NoUpdateAvailablePage");
			}else{
				AbstractCicWizardView container = (AbstractCicWizardView)getWizard().getContainer();
				container.showPage(updateProfileSelectionPage);
				container.nextPressed();	
			}
		}else {
			// Single-profile path: passes true to hasUpdate and reuses the description logic from
			// setVisible.
			if (hasUpdate(true)) {
				stackLayout.topControl = availableOfferingControl;
				availableOfferingControl.getParent().layout();
				boolean hasUpdateOffering = !AgentUIUtils.allFixJobs(getPrimaryUpdateWizard().getJobs());
				
				if (hasUpdateOffering) {
					if (hasFixesForInstalledOfferings()) {
						// display description with text "fixes are available to offerings currently installed
						setDescription(com.ibm.cic.agent.internal.ui.Messages.UpdateWizard_updatesDescriptionWithAvaliableFixes);
					} else {
						// display regular description
						setDescription(com.ibm.cic.agent.internal.ui.Messages.UpdateWizard_updatesDescription);
					}
				} else {
					setDescription(com.ibm.cic.agent.internal.ui.Messages.AvailableFixPage_description);
				}
				
				AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.AvailableUpdatePage");
				
			} else {
				// The top control is set before the rebuild here, the reverse of the order in
				// setVisible; both end with layouts of the panel and its parent.
				stackLayout.topControl = hyperLinkComp;
				createHyperLinkControls();
				hyperLinkComp.layout();
				hyperLinkComp.getParent().layout();
				updateErrorMessage();
				AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.NoUpdateAvailablePage");
			}
		}
	}

	/**
	 * Releases the label-provider connection made in the constructor before the superclass
	 * disposes the page.
	 */
	public void dispose() {
		agentUILabelProvider.disconnect(this);
		super.dispose();
	}

	/**
	 * Joins both status messages under a "not connected" heading; for example, a failing
	 * repository status with message A gives the heading, a newline, then A.
	 */
	private void updateErrorMessage() {
		IStatus reposStatus = AgentUI.getDefault().getAgent().getRepositoryGroupStatus(false, null);
		StringBuffer errorMsg = new StringBuffer();
		if (!reposStatus.isOK()) {
			errorMsg.append(reposStatus.getMessage());
		}
		IStatus serviceReposStatus = getServiceReposStatus();
		if (!serviceReposStatus.isOK()) {
			// When both statuses fail, the two messages are appended with no separator.
			errorMsg.append(serviceReposStatus.getMessage());
		}
		if (errorMsg.length() != 0) {
			String msg = com.ibm.cic.common.core.sharedUI.Messages.TestConnectionResultDlg_notConnected
					+ "\n" + errorMsg.toString();
			setErrorMessage(msg);
		} else {
			// Clears any error left by an earlier check.
			setErrorMessage(null);
		}
	}

	/**
	 * Set from outside this class; setVisible passes the stored value to hasUpdate on the next
	 * showing.
	 */
	protected void setSelectionChanged(boolean selectionChanged) {
		this.selectionChanged = selectionChanged;
	}

}
