/*
 * Wraps the available-offerings wizard page in a stack that shows either the superclass's offering
 * control or a fallback panel of links to repository, Passport Advantage and proxy preference
 * pages, plus a refresh link and, when products are installed, a service-repository search.
 * createControl builds both stack children inside one composite and picks the visible one by
 * whether getJobs() returns a non-empty list. refresh and loadServiceRepAndRefresh reload the page
 * input in a progress runnable, then make the same choice again. The label provider is connected
 * in the constructor and disconnected in dispose, so those two calls stay paired.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.UserFeedback;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.misc.PaUserFeedbackProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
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

public class AvailableOfferingPageWrapper extends AvailableOfferingPage {

	/**
	 * Shared by createControl and both reload methods; its topControl switches between
	 * availableOfferingControl and hyperLinkComp.
	 */
	private StackLayout stackLayout;
	private Composite hyperLinkComp;
	/**
	 * Saved straight after super.createControl, because setControl(comp) later makes getControl()
	 * return the stack composite instead.
	 */
	private Control availableOfferingControl;
	
	/**
	 * Supplies the icon images for every link row in the fallback panel.
	 */
	private final AgentUILabelProvider agentUILabelProvider = AgentUI.getDefault().getLabelProvider();
	
	
	public AvailableOfferingPageWrapper(PrimaryInstallWizard wizard) {
		super(wizard);
		// Registers this page with the shared label provider; dispose() undoes this.
		agentUILabelProvider.connect(this);
	}

	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage();
	}

	
	public void createControl(Composite parent) {
		/*
		 * stacked children: the control from super.createControl() and hyperLinkComp
		 */
		
		final Composite comp = new Composite(parent, SWT.NONE);
		// A zero horizontal margin lets both stacked children use the full width of the page.
		stackLayout = new StackLayout();
		stackLayout.marginWidth = 0;
		comp.setLayout(stackLayout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Building the superclass page inside comp makes its control a child of the stack;
		// getControl() still returns that control here because setControl(comp) only runs at the
		// end of this method.
		super.createControl(comp);
		availableOfferingControl = getControl();
	
		// Second stack child, shown in place of the offering list when there are no jobs.
		hyperLinkComp = new Composite(comp, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 20;
		layout.marginHeight = 20;
		hyperLinkComp.setLayout(layout);
		hyperLinkComp.setLayoutData(new GridData(GridData.FILL_BOTH));
				
		Label noOfferingLabel = new Label(hyperLinkComp, SWT.WRAP);
		noOfferingLabel.setText(Messages.NoOfferingAvailablePage_label1);
		noOfferingLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		// An empty label acts as a blank spacer row in the single-column grid.
		new Label(hyperLinkComp, SWT.NONE);
		
		Label detailLabel = new Label(hyperLinkComp, SWT.NONE);
		detailLabel.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_label2);
		detailLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		Composite linkComp = new Composite(hyperLinkComp, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Two columns hold an icon and its link on each row, so every icon label must be created
		// immediately before its link.
		gridLayout.numColumns = 2;
		linkComp.setLayout(gridLayout);
		linkComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		Label repIconLabel = new Label(linkComp, SWT.NONE);
		repIconLabel.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
		
		// Setup repository pref page link
		Link repLink = new Link(linkComp, SWT.WRAP);
		repLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_repLink);
		repLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		repLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the preference dialog on the main agent page, offering only the five
				// listed pages; OK reloads the offerings with the new settings, while Cancel
				// leaves the page unchanged.
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(hyperLinkComp.getShell(),
						"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
						new String[] {
										"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
										"com.ibm.cic.common.ui.internal.preferences.PassportAdvantagePreferencePage", //$NON-NLS-1$
										"com.ibm.cic.agent.ui.InternetPreferencePage", //$NON-NLS-1$
										"com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage", //$NON-NLS-1$
										"com.ibm.cic.common.ui.internal.preferences.FtpProxyPreferencePage",//$NON-NLS-1$
								}
						, null);
				if (dlg.open() == Window.OK) {
					refresh();
				}
			}
		});
		
		// Setup updating offerings description 
		Label updateOfferingIconLabel = new Label(linkComp, SWT.NONE);
		updateOfferingIconLabel.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
				
		Link updateOfferingLink = new Link(linkComp, SWT.WRAP);
		updateOfferingLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_UpdateOffering);
		updateOfferingLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		// Setup passport advantage pref page link
		Label pwaIconLabel = new Label(linkComp, SWT.NONE);
		pwaIconLabel.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
		
		Link pwaLink = new Link(linkComp, SWT.WRAP);
		pwaLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_passportAdvantageLink);
		pwaLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pwaLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same page list as the repository link, but the dialog opens on the Passport
				// Advantage page.
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(hyperLinkComp.getShell(),
						"com.ibm.cic.common.ui.internal.preferences.PassportAdvantagePreferencePage", //$NON-NLS-1$
						new String[] {
										"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
										"com.ibm.cic.common.ui.internal.preferences.PassportAdvantagePreferencePage", //$NON-NLS-1$
										"com.ibm.cic.agent.ui.InternetPreferencePage", //$NON-NLS-1$
										"com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage", //$NON-NLS-1$
										"com.ibm.cic.common.ui.internal.preferences.FtpProxyPreferencePage"//$NON-NLS-1$
								} 
						, null);
				if (dlg.open() == Window.OK) {
					refresh();
				}
			}
		});
		
		// Setup proxy pref page link
		Label proxyIconLabel = new Label(linkComp, SWT.NONE);
		proxyIconLabel.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
		
		Link proxyLink = new Link(linkComp, SWT.WRAP);
		proxyLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_proxyLink);
		proxyLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		proxyLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same page list again, opening on the HTTP proxy page.
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(hyperLinkComp.getShell(),
						"com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage", //$NON-NLS-1$
						new String[] {
						"com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage", //$NON-NLS-1$
						"com.ibm.cic.common.ui.internal.preferences.PassportAdvantagePreferencePage", //$NON-NLS-1$
						"com.ibm.cic.agent.ui.InternetPreferencePage", //$NON-NLS-1$
						"com.ibm.cic.common.ui.internal.preferences.HttpProxyPreferencePage", //$NON-NLS-1$
						"com.ibm.cic.common.ui.internal.preferences.FtpProxyPreferencePage"//$NON-NLS-1$
						}
				, null);	
				if (dlg.open() == Window.OK) {
					refresh();
				}
			}
		});
		
		// Refresh
		Label refreshIconLabel = new Label(linkComp, SWT.NONE);
		refreshIconLabel.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
		
		Link refreshLink = new Link(linkComp, SWT.WRAP);
		refreshLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_fireWallLabel);
		refreshLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		refreshLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reloads without opening a dialog, for example after a network problem has been
				// cleared outside the installer.
				refresh();
			}
		});

		// Check the possibility to load service repos
		final HashSet<IOffering> installedOfferings = AgentUIUtils.getInstalledProductOfferings();
		if (false == installedOfferings.isEmpty()) {
			Label searchServiceRepIconLabel = new Label(linkComp, SWT.NONE);
			searchServiceRepIconLabel.setImage(agentUILabelProvider.get(CICImages.DESC_CATEGORY_OBJ));
			
			Link searchServiceRepLink = new Link(linkComp, SWT.WRAP);
			searchServiceRepLink.setText(com.ibm.cic.agent.internal.ui.Messages.NoOfferingAvailablePage_serviceRepForInstalledPkg);
			searchServiceRepLink.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			searchServiceRepLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Copies the set into an array, the form loadServiceRepAndRefresh expects.
					List<IOffering> installedOfferingList = new ArrayList<IOffering>(installedOfferings);
					loadServiceRepAndRefresh(installedOfferingList.toArray(new IOffering[installedOfferingList.size()]));
				}
			});
		}
		
		// With jobs, the offering control is shown with the offering help and the description
		// text. Without jobs, the fallback panel is shown with an empty description and the
		// no-offering help.
		List jobs = getJobs();
		if (jobs != null && !jobs.isEmpty()) {
			stackLayout.topControl = availableOfferingControl;
			availableOfferingControl.getParent().layout();
			super.setHelpRef("com.ibm.cic.agent.ui.AvailableOfferingPage"); //$NON-NLS-1$
			setDescription(combinePPAMsg(com.ibm.cic.agent.internal.console.Messages.AvailableOfferingPage_description));
		} else {
			stackLayout.topControl = hyperLinkComp;
			hyperLinkComp.layout();
			setDescription("");//$NON-NLS-1$
			super.setHelpRef("com.ibm.cic.agent.ui.NoOfferingAvailablePage"); //$NON-NLS-1$
		}
		
		// Makes the stack composite the page's control, so later calls to getControl() return comp
		// rather than the offering control.
		setControl(comp);
	}
	
	
	/**
	 * Reloads repository status and offerings in a progress runnable with a total of 3 units. Mode
	 * 1 spends one unit each on status, setting wizard jobs and setting the input. Other modes
	 * spend one unit each on status, on collecting offerings and their updates, and on finding
	 * fixes.
	 */
	private void refresh() {
		
		try {
			// A one-element array lets the anonymous runnable store the status, since it can only
			// capture final locals.
			final IStatus[] status = new IStatus[1]; 		
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
	            public void run(IProgressMonitor monitor)  {
	                UserFeedbackProvider oldProvider = null;
					try {
						// Swaps in a different feedback provider for the duration of the load; the
						// finally block restores the previous one, even after the early return on
						// error.
						oldProvider = UserFeedback.setProvider(new PaUserFeedbackProvider());
						monitor.beginTask(com.ibm.cic.agent.internal.console.Messages.ProgressDialog_Obtain_offerings, 3);
						SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
						status[0] = AgentUI.getDefault().getAgent().getRepositoryGroupStatus(true, partMonitor);
						// An error status clears the input and skips the rest of the load; the
						// panel choice below still runs on the cleared input.
						if (status[0].getSeverity() == IStatus.ERROR) {
							setInput(null);
							return;
						}
						AgentInput agentInput = AgentInput.getInstance();
						// Mode 1 takes the wizard jobs prepared by AgentUI; every other mode
						// gathers offerings, their updates and their fixes directly from the
						// repository group.
						if (agentInput.getMode() == 1) {
							if (monitor.isCanceled() == false) {
								AgentUI.getDefault().setWizardJobs();
								monitor.worked(1);
							}
							// A cancel after the wizard jobs are set still clears the input
							// instead of applying them.
							if (monitor.isCanceled() == false) {
								setInput(agentInput.getWizardJobs());
								monitor.worked(1);
							} else {
								setInput(null);
							}
						} else {
							List result = new ArrayList();
							partMonitor = new SubProgressMonitor(monitor, 1);
							List offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(
									Agent.getInstance().getRepositoryGroup(), true, partMonitor);
							result.addAll(offerings);
							if (monitor.isCanceled() == false) {
								List fixes = new ArrayList();
								// One sub-monitor is shared by every findFixes call, so the whole
								// loop together consumes its single unit.
								partMonitor = new SubProgressMonitor(monitor, 1);
								for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
									IOffering offering = (IOffering) iterator.next();
									fixes.addAll(Agent.getInstance().findFixes(offering, partMonitor));
								}
								// Fixes follow all offerings: two offerings with one fix each give
								// [o1, o2, f1, f2].
								result.addAll(fixes);
								setInput(result.toArray());
							} else {
								setInput(null);
							}
				}
					} finally {
						monitor.done();
						UserFeedback.setProvider(oldProvider);
	                }
	            }
	        });           
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

		// Same choice as createControl, but also resets the tree viewer and re-checks installed
		// offerings. In the fallback branch the current description is left as it is.
		List jobs = getJobs();
		if (jobs != null && !jobs.isEmpty()) {
			stackLayout.topControl = availableOfferingControl;
			offeringSection.resetTreeViewer();
			availableOfferingControl.getParent().layout();
			AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.AvailableOfferingPage"); //$NON-NLS-1$
			checkInstalledOfferings();
			setDescription(combinePPAMsg(com.ibm.cic.agent.internal.console.Messages.AvailableOfferingPage_description));
		} else {
			stackLayout.topControl = hyperLinkComp;
			hyperLinkComp.layout();
			AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.NoOfferingAvailablePage"); //$NON-NLS-1$
		}
		
	}
	
	// Same as refresh, but loads the service repositories for the installed offerings first
	private void loadServiceRepAndRefresh(final IOffering[] installedOfferings) {
		
		try {
			final IStatus[] status = new IStatus[1]; 		
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
	            public void run(IProgressMonitor monitor)  {
	                UserFeedbackProvider oldProvider = null;
					try {
						oldProvider = UserFeedback.setProvider(new PaUserFeedbackProvider());
						// Four units, one more than refresh, to cover the service-repository load.
						monitor.beginTask(com.ibm.cic.agent.internal.console.Messages.ProgressDialog_Obtain_offerings, 4);
						SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
						status[0] = AgentUI.getDefault().getAgent().getRepositoryGroupStatus(true, partMonitor);
						if (status[0].getSeverity() == IStatus.ERROR) {
							setInput(null);
							return;
						}

						IRepositoryGroup repositories = AgentUI.getDefault()
								.getAgent().getRepositoryGroup();
						// Takes its own one-unit sub-monitor; runs before offerings are gathered,
						// so that offerings from any loaded service repositories can appear in the
						// results.
						ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(repositories,
								installedOfferings, new SubProgressMonitor(monitor, 1));
						
						// Cancellation is checked straight after the service load, before the mode
						// branch, clearing the input and skipping every remaining step.
						if (monitor.isCanceled()) {
							setInput(null);
							return;
						}

						AgentInput agentInput = AgentInput.getInstance();
						if (agentInput.getMode() == 1) {
							if (monitor.isCanceled() == false) {
								AgentUI.getDefault().setWizardJobs();
								monitor.worked(1);
							}
							if (monitor.isCanceled() == false) {
								setInput(agentInput.getWizardJobs());
								monitor.worked(1);
							} else {
								setInput(null);
							}
						} else {
							List result = new ArrayList();
							partMonitor = new SubProgressMonitor(monitor, 1);
							List offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(
									Agent.getInstance().getRepositoryGroup(), true, partMonitor);
							result.addAll(offerings);
							if (monitor.isCanceled() == false) {
								List fixes = new ArrayList();
								partMonitor = new SubProgressMonitor(monitor, 1);
								for (Iterator iterator = offerings.iterator(); iterator.hasNext();) {
									IOffering offering = (IOffering) iterator.next();
									fixes.addAll(Agent.getInstance().findFixes(offering, partMonitor));
								}
								result.addAll(fixes);
								setInput(result.toArray());
							} else {
								setInput(null);
							}
				}
					} finally {
						monitor.done();
						UserFeedback.setProvider(oldProvider);
	                }
	            }
	        });           
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

		// Identical to the ending of refresh: the panel is chosen from the newly set input.
		List jobs = getJobs();
		if (jobs != null && !jobs.isEmpty()) {
			stackLayout.topControl = availableOfferingControl;
			offeringSection.resetTreeViewer();
			availableOfferingControl.getParent().layout();
			AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.AvailableOfferingPage"); //$NON-NLS-1$
			checkInstalledOfferings();
			setDescription(combinePPAMsg(com.ibm.cic.agent.internal.console.Messages.AvailableOfferingPage_description));
		} else {
			stackLayout.topControl = hyperLinkComp;
			hyperLinkComp.layout();
			AgentUIUtils.updateHelpRefInsidePage(this, "com.ibm.cic.agent.ui.NoOfferingAvailablePage"); //$NON-NLS-1$
		}
	}
	
	public void dispose() {
		// Balances the connect call in the constructor before the superclass is disposed.
		agentUILabelProvider.disconnect(this);
		super.dispose();
	}
}
