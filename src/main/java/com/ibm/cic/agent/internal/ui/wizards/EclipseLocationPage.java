/*
 * Lets the user point a shadow profile at an existing Eclipse IDE installation, then checks and
 * initializes the profile before the wizard moves on. The profile field is assigned only in
 * shouldSkip, so setFocus, validateEclipseLocation, the widget listeners and getNextPage all
 * depend on shouldSkip having run first. createControl builds the widgets, and setFocus fills them
 * from the profile. Every edit, toggle or recheck runs validateEclipseLocation and then
 * updateButtons, which sets the error, the warning and the page-complete state. getNextPage calls
 * Agent.initializeNewProfile inside a progress runnable, with a feedback provider that asks the
 * user through yes/no dialogs.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.YesNoErrorDialog;
import com.ibm.cic.common.ui.services.IBaseDialogService;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EclipseLocationPage extends AbstractAgentUIWizardPage {

	/**
	 * Check box that enables the IDE field, browse and recheck controls; unchecking writes the
	 * profile's install location back as its Eclipse location.
	 */
	private Button useExistingEclipseButton;
	private Text eclipseIDEText;
	private Text eclipseJVMText;
	private Button ideBrowseButton;
	private Button recheckStatusButton;
	/**
	 * Result of the last shouldSkip call; when true, isPageComplete is forced true and getNextPage
	 * skips initialization.
	 */
	private boolean skipped = false;
	/**
	 * Cleared on the first time the page becomes visible, so the multiple-profile description is
	 * filled in only once.
	 */
	boolean firstTimeVisible = true;
	
	/**
	 * Key for this page's warning slot; every validation path either sets or clears the warning
	 * under this id, so a warning from an earlier run does not linger.
	 */
	private transient CustomMessageWizardPage.WarningId eclipseVerificationWarningId = new CustomMessageWizardPage.WarningId();
	private Label multipleProfileDes;
	/**
	 * Null until shouldSkip assigns it; the listeners, setFocus and validation dereference it
	 * without checks.
	 */
	private transient Profile profileToConfigureExistingEclipse;

	public EclipseLocationPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, Messages.InstallLocationPage_title, 
				com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_description, wizard);
		super.setHelpRef("com.ibm.cic.agent.ui.EclipseLocationPage");
	}

	/**
	 * The multiple-profile description is created only for multiple-profile installs, so
	 * multipleProfileDes can stay null, which setVisible checks before using it.
	 */
	public void createControl(Composite parent) {
		Composite detailsComposite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		detailsComposite.setLayout(layout);
		detailsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		if(getAgentWizard().isMultipleProfileInstall()){
			createMultipleProfileDescription(detailsComposite);
		}
		
		createWarningArea(detailsComposite);
		createEclipseLocationArea(detailsComposite);
		setControl(detailsComposite);
	}
	
	private void createMultipleProfileDescription(Composite parent){
		Composite container = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight =10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Created empty; setVisible binds the profile id into its text once the profile is known.
		multipleProfileDes = getToolkit().createLabel(container, "", SWT.NULL|SWT.WRAP); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL,SWT.BEGINNING,true,false);
		multipleProfileDes.setLayoutData(data);
	}

	private void createEclipseLocationArea(Composite parent) {
		Composite eclipseComposite = getToolkit().createComposite(parent);
		eclipseComposite.setLayout(new GridLayout());
		eclipseComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		useExistingEclipseButton = getToolkit().createButton(
				eclipseComposite,
				com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_eclipseTitle,
				SWT.CHECK);
		// After either branch the page is revalidated, so the page-complete state follows the
		// check box.
		useExistingEclipseButton
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (useExistingEclipseButton.getSelection()) {
							eclipseIDEText.setEnabled(true);
							ideBrowseButton.setEnabled(true);
							recheckStatusButton.setEnabled(true);
						}
						else 
						{							
							// Resetting to the install location passes through setEclipseLocation,
							// which marks the profile for requalification if the value changed.
							setEclipseLocation(profileToConfigureExistingEclipse.getInstallLocation());
							eclipseIDEText.setEnabled(false);
							ideBrowseButton.setEnabled(false);
							recheckStatusButton.setEnabled(false);
						}
							
						validateEclipseLocation();
						updateButtons();
						}
					});
		

		Composite group = getToolkit().createComposite(
				eclipseComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns=3;
		layout.verticalSpacing=0;
		layout.marginBottom=10;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));

		getToolkit()
				.createLabel(
						group,
						com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_eclipseIDELabel);
		eclipseIDEText = getToolkit().createText(group, "",SWT.BORDER); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL,SWT.CENTER,true,false);
		data.horizontalIndent=10;
		eclipseIDEText.setLayoutData(data);
		eclipseIDEText.setEnabled(false);
		// Every keystroke revalidates, which may change the profile's Eclipse location and run
		// qualifyNewProfile.
		eclipseIDEText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateEclipseLocation();
				updateButtons();
			}
		});

		ideBrowseButton = getToolkit().createButton(
				group,
				com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_eclipseBrowseButton,
				SWT.NONE);
		ideBrowseButton.setEnabled(false);
		ideBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IBaseDialogService service = UiServices.getInstance()
						.getDirectoryDialog(ideBrowseButton.getShell())
						.title(
								com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_browseTitle)
						.message(com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_browseIDEDir);

				// The field holds text processed by TextProcessor for display, so it is
				// deprocessed before use as a filter path, and the chosen directory is processed
				// again before being shown.
				String ideDir = eclipseIDEText.getText();
				if (ideDir != null)
					service.filterPath(TextProcessor.deprocess(ideDir));

				// When the dialog returns null the field keeps its text and no validation runs.
				String directory = service.run();
				if (directory != null) {
					eclipseIDEText.setText(TextProcessor
							.process(directory));
					validateEclipseLocation();
					updateButtons();
				}
			}
		});

		// Empty cell in the first column, so the instruction text lines up under the IDE field.
		getToolkit().createLabel(group, ""); //$NON-NLS-1$
		
		// The toolkit's border style is switched off only while the read-only instruction text is
		// created, then restored so the JVM field created later gets a border.
		int originalBorderStyle = getToolkit().getBorderStyle();
		getToolkit().setBorderStyle(SWT.NULL);
		
		Text instruction = getToolkit().createText(group,
				com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_ideLocation,
				SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.FILL,SWT.BEGINNING,true,false);
		gridData.horizontalIndent=10;
		gridData.horizontalSpan=2;
		instruction.setLayoutData(gridData);
		instruction.setEnabled(false);
		
		getToolkit().setBorderStyle(originalBorderStyle);
	
		//Create a label that spans three columns
		Label fillerLabel = getToolkit().createLabel(group, "");
		GridData fillerData = new GridData();
		fillerData.horizontalSpan = 3;
		fillerLabel.setLayoutData(fillerData);
		
		getToolkit()
		.createLabel(
				group,
				com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_eclipseJVMLabel);
		// The JVM field is never enabled in this class; it only displays the JRE recorded in the
		// profile.
		eclipseJVMText = getToolkit().createText(group, "", SWT.BORDER); //$NON-NLS-1$
		data = new GridData(SWT.FILL,SWT.CENTER,true,false);
		data.horizontalIndent=10;
		data.horizontalSpan=2;
		eclipseJVMText.setLayoutData(data);
		eclipseJVMText.setEnabled(false); 
		
		Label separatorLabel = new Label(eclipseComposite, SWT.SEPARATOR | SWT.HORIZONTAL); 
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		separatorLabel.setLayoutData(data);
		
		// Re-runs validation without a text change, for example after the installation on disk has
		// changed.
		recheckStatusButton = getToolkit()
				.createButton(
						eclipseComposite,
						com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_refreshButton,
						SWT.PUSH);
		recheckStatusButton.setLayoutData(new GridData(SWT.END,SWT.BEGINNING,false,false));

		recheckStatusButton
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						validateEclipseLocation();
						updateButtons();
					}
				});

	}

	/**
	 * Fixed banner with the system warning icon and a wrapped message; its content does not depend
	 * on validation.
	 */
	private void createWarningArea(Composite parent) {
		Composite warningComposite = toolkit.createComposite(parent,SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		warningComposite.setLayout(layout);
		warningComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label warningIcon = toolkit.createLabel(warningComposite, "", SWT.NONE); //$NON-NLS-1$
		warningIcon.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		warningIcon.setImage(DisplayKeeper.INSTANCE	.getDisplay().getSystemImage(SWT.ICON_WARNING));		
		Label warningMessage = toolkit.createLabel(warningComposite, com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_informationMessage, SWT.WRAP);
		warningMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Returns an empty string rather than null so callers can test length directly.
	 */
	private String getIDELocation() {			
		//return existing eclipse profiles eclipse ide location
		String eclipseLocation = profileToConfigureExistingEclipse.getEclipseLocation();
		return (eclipseLocation != null) ? eclipseLocation : ""; //$NON-NLS-1$		
	}

	/**
	 * Reads the JRE path from profile data only for an existing-Eclipse profile; in every other
	 * case it returns an empty string.
	 */
	private String getJVMLocation() {			
		//return existing eclipse profiles eclipse jvm location
		if (profileToConfigureExistingEclipse.isExistingEclipseProfile()) {
			String location = profileToConfigureExistingEclipse.getData("existing.jre.for.eclipse.ide.java.home"); //$NON-NLS-1$
			if (location != null) {
				return location;
			} else {
				return ""; //$NON-NLS-1$
			}
		} else {
			return "";
		}
	}	

	/**
	 * Checks run in a fixed order, and the first error or cancel clears the warning, shows the
	 * error, marks the page incomplete and stops. Statuses that are neither OK nor errors are
	 * gathered into one multi-status and shown as a warning only if every check passes. Offering
	 * applicability is checked even when the check box is clear or the profile is not a shadow.
	 */
	private void validateEclipseLocation() {
		IStatus status;
		CicMultiStatus verificationStatus = Statuses.ST.createMultiStatus(
				com.ibm.cic.common.core.utils.Messages.MultipleWarnings,
				new Object[0]);
		
		// The location checks apply only when the box is checked on a shadow profile.
		if (useExistingEclipseButton.getSelection() && profileToConfigureExistingEclipse.isShadow()) {
			String location = TextProcessor.deprocess(eclipseIDEText.getText().trim());
			
			// blank location - prompt user for location
			//
			if (location.length() == 0) {
				setWarningMessage(eclipseVerificationWarningId, null);
				setErrorMessage(com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_nonEclipseLocation);
				setPageComplete(false);
				return;
			}

			File ideDir = new File(location);
			// A location equal to the profile's install location passes this check even when no
			// directory exists there.
			boolean sameDirectories = PlatformUtils.areSameDirectories(location, profileToConfigureExistingEclipse.getInstallLocation());
			if (!ideDir.isDirectory() && !sameDirectories) {
				setWarningMessage(eclipseVerificationWarningId, null);
				setErrorMessage(com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_nonExistentEclipseIDELocationError);
				setPageComplete(false);
				return;
			}
			
			// Only an existing, accepted directory reaches the profile; an unchanged value returns
			// OK without touching it.
			status = setEclipseLocation(location);
			if (StatusUtil.isErrorOrCancel(status)) {
				setWarningMessage(eclipseVerificationWarningId, null);
				setErrorMessageWithStatus(status);
				setPageComplete(false);
				return;
			}
			if (!status.isOK()) {
				verificationStatus.add(status);
			}
			
			// Qualification runs on every validation; the JVM field is refreshed before its status
			// is examined, so it updates even when qualification fails.
			status = Agent.getInstance().qualifyNewProfile(profileToConfigureExistingEclipse);
			eclipseJVMText.setText(TextProcessor
					.process(getJVMLocation()));
			if (StatusUtil.isErrorOrCancel(status)) {
				setWarningMessage(eclipseVerificationWarningId, null);
				setErrorMessageWithStatus(status);
				setPageComplete(false);
				return;
			}
			if (!status.isOK()) {
				verificationStatus.add(status);
			}
	
			// After qualification the profile must be recognized as an existing-Eclipse profile,
			// otherwise the location is rejected.
			if (!profileToConfigureExistingEclipse.isExistingEclipseProfile()) {
				setWarningMessage(eclipseVerificationWarningId, null);
				setErrorMessage(com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_nonExistentEclipseError);
				setPageComplete(false);
				return;
			}
			
			status = profileToConfigureExistingEclipse.validateEclipseLocationCollision();
			if (StatusUtil.isErrorOrCancel(status)) {
				setWarningMessage(eclipseVerificationWarningId, null);
				setErrorMessageWithStatus(status);
				setPageComplete(false);
				return;
			}
			if (!status.isOK()) {
				verificationStatus.add(status);
			}
		}	
	
		MapList profileToJobList = getAgentWizard().getProfileProductJobsMap();
		// Only the jobs queued for this profile are checked for applicability.
		List selectedProductJobs = profileToJobList.get(profileToConfigureExistingEclipse);
		status = AgentUtil.getOfferingsApplicability(selectedProductJobs);
		
		if (StatusUtil.isErrorOrCancel(status)) {
			setWarningMessage(eclipseVerificationWarningId, null);
			setErrorMessageWithStatus(status);
			setPageComplete(false);
			return;
		}
		if (!status.isOK()) {
			verificationStatus.add(status);
		}
		
		// Reached only when no check failed.
		setErrorMessage(null);
		
		// A single warning is shown directly; two or more, say from the location and the collision
		// checks, are shown together under the multiple-warnings message. Any other severity, such
		// as OK when nothing was added, clears the warning.
		if (verificationStatus.getSeverity() == IStatus.WARNING) {
			IStatus[] children = verificationStatus.getChildren();
			if ((children != null) && (children.length == 1)) {
				setWarningStateWithStatus(eclipseVerificationWarningId, children[0]);
			} else {
				setWarningStateWithStatus(eclipseVerificationWarningId, verificationStatus);			
			}
		} else {
			setWarningMessage(eclipseVerificationWarningId, null);
		}
		
		setPageComplete(true);
	}

	
	/**
	 * Returns OK without touching the profile when the location is unchanged. On a successful
	 * change it marks the profile for requalification so the next qualifyNewProfile re-evaluates
	 * it; a failing status is returned as it is and the flag is not set.
	 */
	private IStatus setEclipseLocation (String location) {
		IStatus status;
		String oldLocation = profileToConfigureExistingEclipse.getEclipseLocation();
		if (oldLocation != null && oldLocation.equals(location)) {
			return Status.OK_STATUS;
		} else {
			status = profileToConfigureExistingEclipse.setEclipseLocation(location);
			if (status.isOK()) {
				profileToConfigureExistingEclipse.setNeedsRequalification();
			}
			return status;
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		// The wrapped description changes size once the profile id is bound in, so both its parent
		// and grandparent are laid out again.
		if(visible && firstTimeVisible){
			firstTimeVisible = false;
			//Update multiple profile dest.
			if(getAgentWizard().isMultipleProfileInstall() && multipleProfileDes != null && profileToConfigureExistingEclipse != null){
				multipleProfileDes.setText(NLS.bind(com.ibm.cic.agent.internal.ui.Messages.MultipleProfileExistingEclipseDes,
						profileToConfigureExistingEclipse.getProfileId()));
				Composite parentControl = multipleProfileDes.getParent();
				if(parentControl != null){
					parentControl.layout();
					if(parentControl.getParent() != null){
						parentControl.getParent().layout();
					}
				}
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Repopulates the fields from the profile each time it is called. Setting the IDE text fires
	 * its modify listener, which revalidates the page. A shadow profile gets an editable check
	 * box, selected only when its Eclipse location differs from its install location. A non-shadow
	 * profile gets a disabled check box and IDE field, shows any recorded location read-only, and
	 * leaves recheck enabled when one exists.
	 */
	protected void setFocus() {
		String ideLocation = getIDELocation();
		String jvmLocation = getJVMLocation();

		//Default jvm settings.			
		if (profileToConfigureExistingEclipse.isShadow()) {
			useExistingEclipseButton.setEnabled(true);
			if (useExistingEclipse()) {
				useExistingEclipseButton.setSelection(true);
				eclipseJVMText.setText(TextProcessor.process(jvmLocation));
				eclipseIDEText.setText(TextProcessor.process(ideLocation));
				eclipseIDEText.setEnabled(true);
				ideBrowseButton.setEnabled(true);
				recheckStatusButton.setEnabled(true);
			} else {
				useExistingEclipseButton.setSelection(false);
				eclipseIDEText.setText(""); //$NON-NLS-1$
				eclipseJVMText.setText(""); //$NON-NLS-1$
				eclipseIDEText.setEnabled(false);
				ideBrowseButton.setEnabled(false);
				recheckStatusButton.setEnabled(false);				
			}		

		} else {
			useExistingEclipseButton.setEnabled(false);			
			eclipseIDEText.setEnabled(false);
			ideBrowseButton.setEnabled(false);
			if (profileToConfigureExistingEclipse.hasEclipseLocation()) {
				useExistingEclipseButton.setSelection(true);
				eclipseIDEText.setText(TextProcessor.process(ideLocation));
				eclipseJVMText.setText(TextProcessor.process(jvmLocation));
				recheckStatusButton.setEnabled(true);
			} else {
				useExistingEclipseButton.setSelection(false);
				eclipseIDEText.setText(""); //$NON-NLS-1$
				eclipseJVMText.setText(""); //$NON-NLS-1$
			}
		}
	}

	/**
	 * A skipped page counts as complete, so it never blocks the wizard.
	 */
	@Override
	public boolean isPageComplete() {
		return (skipped) ? true : super.isPageComplete();
	}
	
	/**
	 * Chooses the profile, then decides whether the page is skipped. In a multiple-profile install
	 * an InstallWizard's profile to configure is preferred. For other wizards the field keeps any
	 * earlier value and falls back to the product profile only when null. The page is shown only
	 * when that profile is a shadow and its jobs have an Eclipse context and allow an existing
	 * Eclipse.
	 */
	public boolean shouldSkip() {		
		
		AgentUIWizard wizard = getAgentWizard();
		if(!wizard.isMultipleProfileInstall()){
			profileToConfigureExistingEclipse = getAgentWizard().getProductProfile();
		}else{			
			if(wizard instanceof InstallWizard){
				profileToConfigureExistingEclipse = ((InstallWizard)wizard).getProfileToConfigure();
			}
			if(profileToConfigureExistingEclipse == null){
				profileToConfigureExistingEclipse = getAgentWizard().getProductProfile();
			}
		}
		
		MapList profileProductJobsMap = getAgentWizard().getProfileProductJobsMap();
		// With no jobs at all the page is skipped before any job is examined.
		if (profileProductJobsMap == null || profileProductJobsMap.isEmpty()){
			skipped = true;
			return skipped;
		}		
		
		List productJobs = profileProductJobsMap.get(profileToConfigureExistingEclipse);
		
		boolean hasEclipseContext = AgentUtil.hasEclipseContext(AgentJob.toArray(productJobs));
		boolean allowExistingEclipse = AgentUtil.isAllowExistingEclipse(AgentJob.toArray(productJobs));
		
		if(profileToConfigureExistingEclipse != null &&  profileToConfigureExistingEclipse.isShadow() &&
				hasEclipseContext && allowExistingEclipse) {
			skipped = false;
		} else {
			skipped = true;
		}
		
		return skipped;
	}
	
	/**
	 * True only for a non-empty Eclipse location that is not the install directory; for example,
	 * an install directory and IDE location that resolve to the same directory give false.
	 */
	private boolean useExistingEclipse() {
		String eclipseIDELocation = getIDELocation();
		if (eclipseIDELocation.length() == 0) {
			return false;
		} else {
			//check if Eclipse and IDC are at the same location	  
			String location = profileToConfigureExistingEclipse.getInstallLocation();	  
			return !PlatformUtils.areSameDirectories(location, getIDELocation());
		}
	  }

	/**
	 * Next is enabled exactly when the page is complete, so always when skipped.
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
	
	/**
	 * Initialization runs inside this call, before the next page is returned; on any failure the
	 * wizard stays on this page.
	 */
	public IWizardPage getNextPage() {
		if (skipped) {
			return super.getNextPage();
		}
		
		final Profile profile = profileToConfigureExistingEclipse;
		if (profile.isShadow() && useExistingEclipse()) {			
			// One-element array lets the anonymous runnable pass its status back out.
			final IStatus result_status[] = {Status.OK_STATUS};
			try {
				CicCommonUiPlugin
						.getDefault()
						.runWithSocketMonitor( 
								false, 
								new IRunnableWithProgress() {

									public void run(IProgressMonitor monitor) {
										// A total of -1 is IProgressMonitor.UNKNOWN, an
										// indeterminate amount of work.
										monitor.beginTask(com.ibm.cic.agent.internal.ui.Messages.EclipseLocationPage_initializeEclipseTaskName, -1);
										// Prompts raised during initialization go to the
										// dialog-based provider; the finally block restores the
										// previous provider even if initialization throws.
										UserFeedbackProvider oldProvider = Agent
												.getInstance()
												.setUserFeedbackProvider(
														new EclipseInitializeFeedbackProvider());
										try {
											result_status[0] = Agent
													.getInstance()
													.initializeNewProfile(profile);
										} finally {
											Agent.getInstance()
													.setUserFeedbackProvider(
															oldProvider);
										}
										monitor.done();
									}

								});
			} catch (InvocationTargetException e) {
				setPageComplete(false);
				AgentUI.reportException(e, true);
				setErrorMessage(e.getLocalizedMessage());
				return this;
			} catch (InterruptedException e) {
				setPageComplete(false);
				AgentUI.reportException(e, true);
				setErrorMessage(e.getLocalizedMessage());
				return this;
			}
			// Error or cancel keeps the user here; a warning is shown but the wizard still
			// advances.
			if (StatusUtil.isErrorOrCancel(result_status[0])) {
				setPageComplete(false);
				setErrorMessageWithStatus(result_status[0]);
				return this;
			}
			if (result_status[0].getSeverity() == IStatus.WARNING ) {
				setWarningStateWithStatus(eclipseVerificationWarningId, result_status[0]);
			}
		}

		return super.getNextPage();

	}

	/**
	 * Cancel confirmations always answer no and downloaded artifacts are never kept; only
	 * confirmWithUser involves the user.
	 */
	private static class EclipseInitializeFeedbackProvider implements
			UserFeedbackProvider {
		public boolean confirmCancelWithUser(String msg) {
			return false;
		}

		public boolean confirmWithUser(final IStatus status,
				boolean statusHasConfirmMessage) {
			final boolean[] result = new boolean[1];

			// syncExec runs the dialog on the display thread and waits for it, so the answer is
			// set before it is returned, whichever thread calls.
			DisplayKeeper.INSTANCE.getDisplay().syncExec(new Runnable() {

				public void run() {
					Shell shell = CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
					YesNoErrorDialog dialog = new YesNoErrorDialog(
							shell,
							com.ibm.cic.agent.internal.ui.Messages.InstallWizard_warningTitle,
							null, status, 1);
					// Only the Yes button confirms; any other way of closing the dialog gives
					// false.
					result[0] = dialog.open() == IDialogConstants.YES_ID;
				}

			});

			return result[0];
		}

		public boolean keepDownloadedArtifacts(IStatus status,
				int downloadedCount, long downloadedSize) {
			return false;
		}

	}
	
}
