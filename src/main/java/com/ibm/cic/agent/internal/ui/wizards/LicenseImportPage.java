/*
 * Wizard page where the user picks a license kit for a selected offering, either by browsing for a
 * file with the kit extension or by searching the agent's repositories. It then checks that the
 * kit's license offering applies to that offering, and to the optional feature or feature group.
 * An accepted kit replaces the wizard's job list with an import job followed by an install job for
 * the selected offering, and records a license-type map on the wizard. Browsing goes through
 * pathChanged and search builds a job from the found offering; both end in validatePEKOffering,
 * while invalidState clears the jobs and blocks advancing. When the constructor receives an
 * initial license offering, its job is built up front, shown in the details panel, and may let
 * shouldSkip bypass the page entirely.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.LicenseImportHelper;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.UserFeedback;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.misc.PaUserFeedbackProvider;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LicenseImportPage extends AbstractAgentUIWizardPage {

	/**
	 * Used twice: as the required suffix in pathChanged and, prefixed with "*", as the file dialog
	 * filter.
	 */
	private static final String LUMKIT_EXTENSION = CicConstants.getJarFileDotExt();
	private static final String LUMKIT_EXTENSION_FILTER = "*" + LUMKIT_EXTENSION; //$NON-NLS-1$
	
	private Text pathText;
	/**
	 * The only value returned by canFlipToNextPage and isPageComplete; set from the prepare status
	 * in validatePEKOffering and reset by invalidState.
	 */
	private boolean canAdvance = false;
	private LicenseDetailsPanel details;
	private Font boldFont;
    private final IOffering selectedOffering;
    /**
     * Once true, validatePEKOffering prepares only the license offering, and shouldSkip stops
     * calling prepareOfferings and reuses an OK status.
     */
    private boolean hasPrepared = false;
    private final IOffering initPEKOffering;
    /**
     * Non-null only when the constructor received an initial license offering; its presence
     * changes shouldSkip from the inherited behaviour to the applicability checks.
     */
    private AbstractJob initImportPEKJob;
	private final IFeatureBase featureOrGroup;
	private IDialogSettings dialogSettings;
	/**
	 * Key for the last file chosen in BrowseListener, stored in a settings section named after
	 * this class.
	 */
	private static final String lastBrowsedPath = "lastBrowsedPath"; //$NON-NLS-1$

	public LicenseImportPage(FormToolkit toolkit, AgentUIWizard wizard, IOffering offering, IFeatureBase featureOrGroup, IOffering intPEKOffering) {

		super(Messages.LicenseImportPage_title,
				toolkit,
				com.ibm.cic.agent.internal.ui.Messages.LicenseManagementWizard_packagesTitle,
				com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_header,
				wizard);
		setHelpRef("com.ibm.cic.agent.ui.LicenseImportPage"); //$NON-NLS-1$

		this.selectedOffering = offering;
		initPEKOffering = intPEKOffering;
		this.featureOrGroup = featureOrGroup;
		// Without an initial offering the field stays null, and the page starts empty with Next
		// disabled.
		if (intPEKOffering != null) {
			this.initImportPEKJob = generateImportPEKJob(initPEKOffering);
		}
		
		IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
		dialogSettings = settings.getSection(this.getClass().getName());
		// getSection yields null until the section has been created once, so the first use adds
		// it.
		if (dialogSettings == null) {
			dialogSettings = settings.addNewSection(this.getClass().getName());
		}
	}

	private AbstractJob generateImportPEKJob(IOffering pekOffering) {
        // The offering is resolved against its repository before the job is built; the resulting
        // status only goes to the logger, so a failed resolve still returns a job.
        Logger.getGlobalLogger().statusNotOK(RepositoryUtils.resolve(pekOffering, new NullProgressMonitor()));
		AbstractJob job = new InstallOfferingJob(pekOffering);
		// Every child of the offering's feature group is installed, and the job targets the
		// agent's license profile rather than a product profile.
		job.setFeatures(pekOffering.getFeatureGroup().getChildren());
		Profile licprofile = Profile.getLicenseProfile(AgentUI.getDefault().getAgent());
		job.setProfile(licprofile);
		return job;
	}

	public void createControl(Composite parent) {
		Composite container = toolkit.createComposite(parent, SWT.NULL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 300;
		container.setLayoutData(data);
		container.setLayout(new GridLayout());

		// Order matters: the path section may already validate the initial job, but the details
		// panel is created afterwards, so the initial job is shown through details.setInput here.
		createMessageSection(container);
		createPathSection(container);

		createDetailTitle(container);

		// create and initialize the details panel
		details = new LicenseDetailsPanel(getToolkit());
		details.createControl(container);
		if (initImportPEKJob != null) {
			details.setInput(initImportPEKJob);
		}
		setControl(container);
	}

	private void createMessageSection(Composite parent) {
		// Bordered info box: icon and instructions in the first row, then a spacer and a link that
		// each span both columns.
		Composite messageComp = getToolkit().createComposite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout();

		layout.numColumns = 2;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		messageComp.setLayout(layout);
		messageComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label infoIcon = toolkit.createLabel(messageComp, "", SWT.NULL); //$NON-NLS-1$
		infoIcon.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		infoIcon.setImage(DisplayKeeper.INSTANCE.getDisplay().getSystemImage(SWT.ICON_INFORMATION));

		Label browseMsg = getToolkit().createLabel(messageComp,
				com.ibm.cic.agent.internal.ui.Messages.importPermanentOffering_browseOrSearch, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalIndent = 5;
		browseMsg.setLayoutData(data);
		
		// Spacer
		Label fillerLabel = toolkit.createLabel(messageComp, ""); //$NON-NLS-1$
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		fillerLabel.setLayoutData(data);
		
		final Link msgLink = new Link(messageComp, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalSpan = 2;
		msgLink.setLayoutData(data);
		msgLink
				.setText(NLS
						.bind(
								com.ibm.cic.agent.internal.ui.Messages.importPermanentOffering_checkRepositories,
								com.ibm.cic.agent.internal.ui.Messages.importPermanentOffering_repositoryPage));
		// Opens the preference dialog restricted to the agent main page; only when the user closes
		// it with OK does the search run again, so edited repository settings are picked up.
		msgLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				String mainId = "com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage"; //$NON-NLS-1$
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
						msgLink.getShell(),
						mainId,
						new String[] { "com.ibm.cic.agent.internal.ui.preferences.AgentMainPreferencePage" }, //$NON-NLS-1$
						null);
				if (dlg.open() == Window.OK) {
					search();
				}
			}
		});
	}
	
	private void createPathSection(Composite parent) {
		Composite pathComposite = getToolkit().createComposite(parent);
		GridLayout gridLayout = new GridLayout();
		// 3 columns: path text, Browse button and Search button
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = 0;
		pathComposite.setLayout(gridLayout);
		pathComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label pathLabel = getToolkit().createLabel(pathComposite,
				com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_path);
		pathLabel.setFont(getBoldFont());
		GridData labelData = new GridData();
		labelData.horizontalSpan = 3;
		pathLabel.setLayoutData(labelData);

		// Read-only and disabled, so the text only changes through Browse or Search and never
		// triggers pathChanged by typing.
		pathText = getToolkit().createText(pathComposite, "", SWT.READ_ONLY | SWT.BORDER); //$NON-NLS-1$
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		pathText.setLayoutData(textData);
		pathText.setEnabled(false);

		Button browseButton = getToolkit().createButton(pathComposite,
				com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_browse, SWT.PUSH);
		Button searchButton = getToolkit().createButton(pathComposite,
				com.ibm.cic.agent.internal.ui.Messages.importPermanentOffering_serachButton, SWT.PUSH);
		
		//init the path
		if (initPEKOffering != null){
			// TextProcessor.process adds directional markers for display; pathChanged strips them
			// with deprocess before the path is used as a file.
			String repLocation = TextProcessor.process(initPEKOffering.getRepository().getLocationStr());
			pathText.setText(repLocation);
			validatePEKOffering(this.initImportPEKJob);
		}
		
		browseButton.addSelectionListener(new BrowseListener());
		searchButton.addSelectionListener(new SearchListener());
	}

	private void createDetailTitle(Composite parent) {
		Composite inner = toolkit.createComposite(parent);
		GridData innerData = new GridData(GridData.FILL_HORIZONTAL);
		inner.setLayoutData(innerData);
		GridLayout innerLayout = new GridLayout();
		innerLayout.marginWidth = 0;
		inner.setLayout(innerLayout);

		Label detailsLabel = toolkit.createLabel(inner,
				com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_details);
		detailsLabel.setFont(getBoldFont());
	}

	private LicenseImportWizard getLicenseImportWizard() {
		AgentUIWizard wizard = getAgentWizard();
		return (LicenseImportWizard)wizard;
	}
	
	private IRepositoryGroup getLicenseRepositoryGroup() {
		return getLicenseImportWizard().getLicenseRepositoryGroup();
	}
	
	/**
	 * Checks run in order and the first failure wins: empty path, wrong suffix, missing file, then
	 * no install job from LicenseImportHelper. For example, an existing file whose name lacks the
	 * kit suffix gets the notJarFile error, and importJob stays null, so the details panel is
	 * cleared.
	 */
	private void pathChanged() {
		String path = pathText.getText().trim();
		String deprocessedPath = TextProcessor.deprocess(path);

		AbstractJob importJob = null;
		if (deprocessedPath.length() == 0) {
			// A null message clears any error text while invalidState still empties the jobs and
			// blocks advancing.
			invalidState(null);
		}
		else if (!deprocessedPath.endsWith(LUMKIT_EXTENSION)) {
			invalidState(com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_notJarFile);
		}
		else {
			File zipfile = new File(deprocessedPath);
			if (!zipfile.exists()) {
				invalidState(com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_invalidPath);
			}
			else {
				importJob = new LicenseImportHelper().getInstallJob(getLicenseRepositoryGroup(), zipfile);
				if (importJob == null) {
					invalidState(com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_noLicenses);
				}
				else  {
					validatePEKOffering(importJob);
				}
			}
		}

		// Buttons are refreshed after canAdvance has been settled by the checks above.
		getContainer().updateButtons();
		details.setInput(importJob);
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#shouldSkip()
	 */
	public boolean shouldSkip() {
		// With an initial offering the page is skipped only when that offering applies to the
		// selected offering and, if one is given, to its feature or group; otherwise false keeps
		// the page visible and the inherited rule is never consulted.
		if (initImportPEKJob != null) {
			if ((LicenseUtils.isPekApplicableToOffering(initPEKOffering, selectedOffering))
					&& (featureOrGroup == null || 
						LicenseUtils.isPekApplicableToFeature(initPEKOffering, selectedOffering, featureOrGroup))) {
				IStatus status = Status.OK_STATUS;
				// only need prepare the first time
				if (!hasPrepared) {
					Agent agent = AgentUI.getDefault().getAgent();
					Agent.SetRestoreExternalAgentGroup agentGroupSetAndRestore = null;
					// The external agent group may be swapped for the wizard's license group only
					// for the prepare call; finally restores it even if preparing throws.
					boolean useWizardGroup = !getLicenseRepositoryGroup().getRepositories().isEmpty();
					
					if (!useWizardGroup) {
						agentGroupSetAndRestore = new Agent.SetRestoreExternalAgentGroup(agent, getLicenseRepositoryGroup());		
					}				
					try {
						status = AgentUI.getDefault().prepareOfferings(new IOfferingOrFix[] { initPEKOffering, selectedOffering });
					}
					finally {
						if (agentGroupSetAndRestore != null) {
							agentGroupSetAndRestore.restorePreviousAgentGroup();
						}
					}	
				}
				// On success the jobs are rebuilt as import then install, so the following pages
				// run exactly these two, and true skips the page.
				if (status.isOK()) {
					hasPrepared = true;
					List jobs = getAgentWizard().getJobs();
					jobs.clear();
					jobs.add(initImportPEKJob);
					InstallOfferingJob installedOfferingJob = new InstallOfferingJob(selectedOffering);
					jobs.add(installedOfferingJob);
					Map map = new HashMap();
					// Only the first license kind counts: "perm" maps both offerings to PERMANENT
					// and "term" to TERM. Any other kind, or none, leaves the map empty, but it is
					// still set on the wizard and replaces any earlier map.
					String[] licenseType= LicenseUtils.getUnlocalizedLicenseKindsArray(initPEKOffering);
					if (licenseType != null &&  licenseType.length > 0){
						if (licenseType[0].equals("perm")){ //$NON-NLS-1$
							map.put(initPEKOffering, "PERMANENT"); //$NON-NLS-1$
							map.put(selectedOffering, "PERMANENT"); //$NON-NLS-1$
						}
						else if (licenseType[0].equals("term")){ //$NON-NLS-1$
							map.put(initPEKOffering, "TERM"); //$NON-NLS-1$
							map.put(selectedOffering, "TERM"); //$NON-NLS-1$
						}
					}
					getAgentWizard().setOfferingOrFixLicenseTypeMap(map);
					
					return true;
				}
				else {
					// Resetting the flag makes the next call retry the prepare step instead of
					// reusing a failed status.
					hasPrepared = false;
					return false;
				}
			}
			return false;
		}
		return super.shouldSkip();
	}

	/**
	 * Same applicability test as shouldSkip, applied to whichever kit the user chose. On success
	 * the jobs and license map are replaced, the offerings are prepared, and canAdvance follows
	 * the prepare status. On failure the error text names the offering and, when given, the
	 * feature or group label.
	 */
	private void validatePEKOffering(AbstractJob importJob){
		IOffering licenseOffering = importJob.getOffering();
		if ((LicenseUtils.isPekApplicableToOffering(licenseOffering, selectedOffering))
				&& (featureOrGroup == null || 
					LicenseUtils.isPekApplicableToFeature(licenseOffering, selectedOffering, featureOrGroup))) {
			setErrorMessage(null);
			List jobs = getAgentWizard().getJobs();
			jobs.clear();
			jobs.add(importJob);
			InstallOfferingJob installedOfferingJob = new InstallOfferingJob(selectedOffering);
			jobs.add(installedOfferingJob);
			Map map = new HashMap();
			String[] licenseType= LicenseUtils.getUnlocalizedLicenseKindsArray(licenseOffering);
			if (licenseType != null &&  licenseType.length > 0){
				if (licenseType[0].equals("perm")){ //$NON-NLS-1$
					map.put(licenseOffering, "PERMANENT"); //$NON-NLS-1$
					map.put(selectedOffering, "PERMANENT"); //$NON-NLS-1$
				}
				else if (licenseType[0].equals("term")){ //$NON-NLS-1$
					map.put(licenseOffering, "TERM"); //$NON-NLS-1$
					map.put(selectedOffering, "TERM"); //$NON-NLS-1$
				}
			}
			getAgentWizard().setOfferingOrFixLicenseTypeMap(map);
			
			Agent agent = AgentUI.getDefault().getAgent();
			Agent.SetRestoreExternalAgentGroup agentGroupSetAndRestore = null;
			// Here the wizard's license group is swapped in when it has repositories, and restored
			// in finally.
			boolean useWizardGroup = !getLicenseRepositoryGroup().getRepositories().isEmpty();
			
			if (useWizardGroup) {
				agentGroupSetAndRestore = new Agent.SetRestoreExternalAgentGroup(agent, getLicenseRepositoryGroup());		
			}
			
			try {
				IStatus status = null;
				// only need prepare the first time
				if (!hasPrepared) {
					status = AgentUI.getDefault().prepareOfferings(
							new IOfferingOrFix[] { licenseOffering, selectedOffering });
					hasPrepared = true;
				}
				else {
					status = AgentUI.getDefault().prepareOfferings(
							new IOfferingOrFix[] { licenseOffering });
				}
				// Only the prepare status decides whether Next and Finish become enabled.
				canAdvance = status.isOK();
			}
			finally {
				if (agentGroupSetAndRestore != null) {
					agentGroupSetAndRestore.restorePreviousAgentGroup();
				}
			}	
		}
		else {
			if (featureOrGroup == null) {
				invalidState(NLS.bind(com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_wrongLicenseFile, selectedOffering.getName()));
			}
			else if (featureOrGroup instanceof IFeatureGroup) {
				invalidState(NLS.bind(com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_wrongLicenseForFeatureGroup,
							selectedOffering.getName(), SharedUIUtils.getFeatureBaseLabel(featureOrGroup)));
			}
			else if (featureOrGroup instanceof IFeature) {
				invalidState(NLS.bind(com.ibm.cic.agent.internal.ui.Messages.LicenseImportPage_wrongLicenseForFeature,
							selectedOffering.getName(), SharedUIUtils.getFeatureBaseLabel(featureOrGroup)));
			}
		}
	}
	
	/**
	 * A listener to search the default repositories for PEK offering files.
	 */
	public class SearchListener extends SelectionAdapter {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			search();
		}
	}
	
	/**
	 * Searches the agent repositories for a PEK offering applicable to the
	 * selected offering and reports errors on the page.
	 */
	private void search() {

		// final variables to be populated by our inner class
		final IOffering[] pekOffering = new IOffering[1];
		// Single-element arrays let the anonymous runnable hand results back. The OK default means
		// an interrupted run that found nothing is reported as "no license offering found".
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };

		// ensure that we collect only PaUserFeedback.
		UserFeedbackProvider oldProvider = null;
			
		try {
			// The previous feedback provider is restored in finally, so the swap lasts only for
			// the scan.
			oldProvider = UserFeedback.setProvider(new PaUserFeedbackProvider());
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
			
					// Five units: one after the repository status check and three after listing
					// offerings; done covers the rest.
					monitor.beginTask(com.ibm.cic.agent.internal.console.Messages.ProgressDialog_Obtain_offerings, 5);

					status[0] = AgentUI.getDefault().getAgent().getRepositoryGroupStatus(true, monitor);

					// A cancelled status or monitor ends the scan early; the page then keeps its
					// current path and details.
					if (status[0].matches(IStatus.CANCEL)) {
						monitor.done();
						return;
					}

					if (monitor.isCanceled()) {
						status[0] = Status.CANCEL_STATUS;
						monitor.done();
						return;
					}

					monitor.worked(1);

					List offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(Agent
							.getInstance().getRepositoryGroup(), true, monitor);

					monitor.worked(3);

					if (!monitor.isCanceled()) {
						IOfferingOrFix offeringOrFix;
						// The first offering (fixes are ignored) that is a license offering,
						// applies to the selected offering, and applies to the feature or group
						// when one is given is taken, and the loop stops.
						for (int i = 0; i < offerings.size(); i++) {
							offeringOrFix = (IOfferingOrFix) offerings.get(i);
							if (offeringOrFix instanceof IOffering) {
								IOffering offering = (IOffering) offeringOrFix;
								if (LicenseUtils.isPEKOffering(offering)
										&& LicenseUtils.isPekApplicableToOffering(offering, selectedOffering)) {
									if (featureOrGroup == null || 
										LicenseUtils.isPekApplicableToFeature(offering, selectedOffering, featureOrGroup)) {
										pekOffering[0] = offering;
										break;
									}
								}
							}
						}
					} else {
						status[0] = Status.CANCEL_STATUS;
					}

					monitor.done();
				}
			});
		} catch (InvocationTargetException ex) {
			AgentUI.reportException(ex);
		} catch (InterruptedException e) {
			// just ignore.
		} finally {
			UserFeedback.setProvider(oldProvider);
		}
		// After a cancel only the buttons are refreshed. A found offering is shown by its
		// repository location, turned into an import job, validated and displayed. Finding nothing
		// clears the path and details, with a different error depending on whether the repository
		// status was an error.
		if (!status[0].matches(IStatus.CANCEL)){
			if (pekOffering[0] != null){
				String repLocation = TextProcessor.process(pekOffering[0].getRepository().getLocationStr());
				pathText.setText(repLocation);
				AbstractJob importJob = generateImportPEKJob(pekOffering[0]);
				validatePEKOffering(importJob);
				details.setInput(importJob);
			}
			else {
				if (status[0].matches(IStatus.ERROR)){
					pathText.setText(""); //$NON-NLS-1$
					details.setInput(null);
					invalidState(com.ibm.cic.agent.internal.ui.Messages.importPermanentOffering_repositoriesNotAccessible);
				}
				else {
					pathText.setText(""); //$NON-NLS-1$
					details.setInput(null);
					invalidState(com.ibm.cic.agent.internal.ui.Messages.importPermanentOffering_noPEKOfferingFound);
				}
			}
		}
		getContainer().updateButtons();	
	}
	
	/**
	 * Opens the file dialog in the folder of the last choice: the parent of a remembered file, or
	 * the remembered directory itself. A remembered path that no longer exists gives a null
	 * filter, and the dialog's default folder is used.
	 */
	public class BrowseListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			String lastPath = dialogSettings.get(lastBrowsedPath);
			String pathFilter = null;
			if (lastPath != null) {
				File file = new File(lastPath);
				if (file.isFile()) {
					pathFilter = file.getParent();
				} 
				else if (file.isDirectory()) {
					pathFilter = lastPath;
				}
			}
			
			String path = UiServices
								.getInstance()
								.getFileDialog(AgentUI.getActiveWorkbenchShell())
								.filterExtensions(new String[] { LUMKIT_EXTENSION_FILTER })
								.filterPath(pathFilter)
								.run();
			// A cancelled dialog returns null and leaves the page unchanged; otherwise the raw
			// path is remembered before display processing and then validated.
			if (path != null) {
				dialogSettings.put(lastBrowsedPath, path);
				String processedPath = TextProcessor.process(path);
				pathText.setText(processedPath);
				pathChanged();
			}
		}
	}
	/**
	 * Used by every failure path so that a rejected kit never leaves stale jobs for the wizard to
	 * run.
	 */
	private void invalidState(String errorMessage) {
		// remove any saved entities
		getAgentWizard().getJobs().clear();
		canAdvance = false;
		setErrorMessage(errorMessage);
	}
	
	// Override this method to determine when it is allowed to flip to the next
	// page
	public boolean canFlipToNextPage() {
		return canAdvance;
	}
	
	// Override this method to determine when this page is complete and when it
	// is allowed to push the Finish button and when the Next button is disabled
	public boolean isPageComplete() {
		return canAdvance;
	}
	
	/**
	 * Created lazily on first use from the bold variant of the default font's first font data
	 * name, then cached in the field for later calls.
	 */
	private Font getBoldFont() {
		if (boldFont == null) {
			FontData[] fontdata = JFaceResources.getDefaultFont().getFontData();
			boldFont = JFaceResources.getFontRegistry().getBold(fontdata[0].getName());
		}
		return boldFont;
	}
	
}
