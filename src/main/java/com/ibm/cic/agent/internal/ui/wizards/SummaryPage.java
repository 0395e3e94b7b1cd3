/*
 * Builds and fills the last, read-only page of an install or update wizard. It shows the target
 * install location or locations, the shared-resource location, the free space on each drive
 * involved, the repositories and disk sets that artifacts will come from, and any processes
 * holding files that the install needs. createControl only builds empty widgets, and each time the
 * page becomes visible setVisible fills them through showProfiles, showDiskSpaceInformation and
 * showCollectedFiles, in that order. Two flags, hasNoCollectionError and hasNoBlockingProcess, are
 * set by the artifact collection and by the process Stop and Refresh buttons, and the page can
 * only complete when both are true. The collected artifacts are handed to the wizard for later
 * steps and are cleared again when the user goes back.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.LockedFilesChecker;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.ui.utils.SpaceInfoUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.base.DetermineDisksNeeded;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactsOnDisksInfo;
import com.ibm.cic.common.core.artifactrepo.impl.DiskUtil;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.msdrepo.MasterSetupDiskRepository;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.ProcessInfo;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.FormatUtil;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.utils.DisplayKeeper;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;


/**
 * Wizard page whose widgets are created once and refilled on every show, and whose completion is
 * driven by collection and locked-file results.
 */
public class SummaryPage extends AbstractAgentUIWizardPage {

	/**
	 * Used only when a single profile is shown; in the multiple-profile case these two texts stay
	 * null and profileTable is used instead.
	 */
	private Text profileName;
	private Text profileLocation;
	/**
	 * Created only when multipleProfiles is true, and then filled with one row per profile that
	 * has a selected job.
	 */
	private Table profileTable;
	
	/**
	 * Null unless the same condition that guards the write in showProfiles held when the
	 * target-location section was built.
	 */
	protected Text commonComponentLocation;

	private Table spaceTable;
	/**
	 * Computed once by checkIfMultipleProfiles while the target-location section is built, and
	 * used afterwards to choose between the table and the single-profile texts.
	 */
	protected boolean multipleProfiles;
	private Text totalDownloadSizeText;
	private Text totalInstallationSizeText;
	/**
	 * Input is a list of RepositorySizeInfo rows, or null when nothing was collected or collection
	 * failed.
	 */
	private TreeViewer filesView;
	private Section filesSection;

	/**
	 * This viewer, its section and both buttons are created only when the checker reports jobs
	 * that need a locked-files check, so they can all be null and later code tests processView
	 * before using them.
	 */
	private TreeViewer processView;
	private Section blockingProcessSection;
	private Button stopProcessButton;
	private Button refreshProcessButton;
	/**
	 * Created lazily by getBlockingProcessChecker and then reused for the page's lifetime.
	 */
	private LockedFilesChecker checker;
	/**
	 * Null until a locked-file search has run. After that it holds the latest result of a search
	 * or of the Stop action, and an empty set means the search found nothing.
	 */
	private Set<ProcessInfo> blockingProcesses;
	/**
	 * Connected in the constructor and disconnected in dispose, so the two calls always come in
	 * pairs for this page.
	 */
	protected AgentUILabelProvider agentLabelProvider;
	
	/**
	 * The driveSet stores drives / mount points involved
	 * in the Install / Update task.
	 * On Windows, the elements in this set are represented 
	 * in CAPITAL letters. 
	 */
	private final Set driveSet = new HashSet();
	
	/**
	 * Both flags start true. The page reports itself complete only when both are true, and for
	 * refresh and setFocus also when at least one job is selected.
	 */
	private boolean hasNoCollectionError = true;
	private boolean hasNoBlockingProcess = true;
	
	/**
	 * Static keys that let the page set and clear each error or warning message on its own without
	 * touching the others.
	 */
	private static final CustomMessageWizardPage.ErrorId collectionFailed = new CustomMessageWizardPage.ErrorId();
	private static final CustomMessageWizardPage.ErrorId blockingProcessError = new CustomMessageWizardPage.ErrorId();
	private static final CustomMessageWizardPage.WarningId missingDiskWarning = new CustomMessageWizardPage.WarningId();
	/**
	 * Uses the default confirmation description when none is given.
	 */
	public SummaryPage(FormToolkit toolkit, AgentUIWizard wizard) {
		this(toolkit, wizard, Messages.ConfirmationPage_description);
	}
	
	public SummaryPage(FormToolkit toolkit, AgentUIWizard wizard, String description) {
		super(toolkit, com.ibm.cic.agent.internal.ui.licenses.Messages.ConfirmationPage_title, description, wizard);
		// Registers the page with the shared label provider; the matching disconnect in dispose
		// must run before the page is thrown away.
		agentLabelProvider = AgentUI.getDefault().getLabelProvider();
		agentLabelProvider.connect(this);
	}

	public void dispose()
	{
		// Disconnects before the superclass disposes the page's widgets.
		agentLabelProvider.disconnect(this);
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Sections are created top to bottom in this order, which is also the order they appear on
		// the page.
		Composite container = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginLeft = 0;
		container.setLayout(layout);

		// create target location information group
		this.createTargetLocationControl(container);

		// create product, features summary information
		this.createPackageSummaryControl(container);
		
		// create environment Space information group
		this.createEnvSpaceSummaryControl(container);

		// create Collected Files information group
		this.createCollectedFilesControl(container);

		this.createBlockingProcessControl(container);
		
		setControl(container);
		// Stays incomplete until setVisible has filled the page and collection has succeeded.
		setPageComplete(false);
	}
	
	/**
	 * Counts the distinct profiles that are not of kind "license", using equals through contains
	 * to drop duplicates. Example: [A, license L, A] reduces to [A], so multipleProfiles is false,
	 * while [A, B] gives true.
	 */
	protected void checkIfMultipleProfiles()
	{
		List profileList = getProfiles();
		List profiles = new ArrayList();
		for (int i = 0; i < profileList.size(); i++)
		{
			Profile profile = (Profile) profileList.get(i);
			if ( !profile.getProfileKind().equals("license")
				&& !profiles.contains(profile))
			{
					profiles.add(profile);
			}
		}
		
		// An empty profile list is treated the same as a single profile.
		if(profiles.isEmpty() || profiles.size() == 1)
		{
			multipleProfiles = false;
		}
		else
		{
			multipleProfiles = true;
		}
	}
	
	protected void createTargetLocationControl(Composite container) {
		// target location information group
		this.checkIfMultipleProfiles();
		
		Section targetLocationSection = getToolkit().createSection(container, Section.SHORT_TITLE_BAR);
		targetLocationSection.setText(Messages.ConfirmationPage_targetLocation);
		
		Composite targetLocationComposite = getToolkit().createComposite(targetLocationSection);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		targetLocationComposite.setLayout(gridLayout);
		targetLocationSection.setClient(targetLocationComposite);
		targetLocationSection.setLayoutData( new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		
		// Single profile: two label and read-only text pairs laid out across the two grid columns.
		if(!multipleProfiles)
		{
			getToolkit().createLabel(targetLocationComposite, Messages.InstallLocationDetailsPage_installLocationNameLabel);
			profileName = new Text(targetLocationComposite, SWT.READ_ONLY);
			profileName.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			getToolkit().createLabel(targetLocationComposite, Messages.SummaryPage_installLocationDirectory);
			profileLocation = new Text(targetLocationComposite, SWT.READ_ONLY);
			profileLocation.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		}
		else
		{
			// Multiple profiles: a table spanning both grid columns, with the name column weighted
			// 40 (minimum 300 pixels) and the location column weighted 60 (minimum 400 pixels).
			gridLayout.marginWidth = 0;
			Composite tableComp = new Composite( 
					targetLocationComposite,
					SWT.NONE);
			TableColumnLayout tableLayout = new TableColumnLayout();
			tableComp.setLayout(tableLayout);
			GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
			gd.horizontalSpan = 2;
			tableComp.setLayoutData(gd);
			int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL |SWT.FULL_SELECTION | SWT.BORDER | SWT.HIDE_SELECTION;
			profileTable = new Table(
					tableComp,
					style);
			GridData data = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
			// Starts three rows high; showProfiles adds the rows and reflows the page afterwards.
			data.heightHint = profileTable.getItemHeight() * 3;
			profileTable.setLayoutData(data);
			profileTable.setLinesVisible(true);
			profileTable.setHeaderVisible(true);
			TableColumn profileNameCol = new TableColumn(profileTable,SWT.LEFT,0);
			profileNameCol.setText(Messages.InstallLocationSection_columnName);
			TableColumn profileDirCol = new TableColumn(profileTable,SWT.LEFT,1);
			profileDirCol.setText(Messages.InstallLocationSection_columnLocation);
			tableLayout.setColumnData(profileNameCol, new ColumnWeightData(40, 300, true));
			tableLayout.setColumnData(profileDirCol, 	new ColumnWeightData(60, 400, true)
);
		}
		
		// The shared-component row appears only when the jobs go beyond the agent's own job, and
		// only if the agent is not portable or just one profile is involved; showProfiles tests
		// the same condition before writing to this field.
		if(	!InstallAgentUtils.onlyAgentJob(getSelectedJobs()) && 
				(!Agent.getInstance().isPortable() || multipleProfiles == false))
		{
			getToolkit().createLabel(targetLocationComposite, Messages.SummaryPage_commonComponentLocation);
			commonComponentLocation = new Text(targetLocationComposite, SWT.READ_ONLY);
			commonComponentLocation.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		}
	}
	
	
	/**
	 * create the section displays selected product and features
	 * @param container
	 */
	protected void createPackageSummaryControl(Composite container) {
		// package (product and feature) summary information group
		// This section will be overriding in the following subclasses  
		this.createFeatureControl(container);
	}

	/**
	 * create the section displays selected product and features full IDs plus labels
	 * @param container
	 */
	protected void createFeatureControl(Composite container) {
		//Overriding in the subclasses
	}
	
	/**
	 * create the section lists the Collected Files.
	 * @param container
	 */
	protected void createCollectedFilesControl(Composite container) {
		// Collected Files information group
		filesSection = getToolkit().createSection(container, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		// Collapsible section that lists each source repository and the download size taken from
		// it.
		filesSection.setText(Messages.SummaryPage_CollectionResult_Title);
		
		Composite collectedFilesComposite = getToolkit().createComposite(filesSection);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		collectedFilesComposite.setLayout(layout);
		filesSection.setClient(collectedFilesComposite);
		filesSection.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false));
		getToolkit().createLabel(collectedFilesComposite, Messages.SummaryPage_CollectionResult_TabelTitle);

		// The tree uses single selection and full-row selection, with both scroll bars and a
		// border.
		int filesViewStyle =  SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL |SWT.FULL_SELECTION | SWT.BORDER | SWT.HIDE_SELECTION;
		filesView = new TreeViewer (
				collectedFilesComposite, 
				filesViewStyle);

		GridData data = new GridData(GridData.FILL_BOTH);
		// Starts three rows high; showCollectedFiles fills it later.
		data.heightHint = filesView.getTree().getItemHeight() * 3;
		filesView.getTree().setLayoutData(data);
		filesView.getTree().setLinesVisible( true );
		filesView.getTree().setHeaderVisible( true );
    // The content and label providers both work on RepositorySizeInfo rows and on plain String
    // leaves that carry disk information.
    filesView.setContentProvider(new RepositorySizeContentProvider());
    filesView.setLabelProvider(new RepositorySizeLabelProvider());
    // Every level is expanded when input is set, so the disk-set rows and disk-info leaves show
    // without any clicks.
    filesView.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
    
    // Gives the tree the form toolkit's colours and border handling.
    getToolkit().adapt(filesView.getControl(), true, true);

    TreeColumn col1 = new TreeColumn(filesView.getTree(), SWT.LEFT, 0);
    col1.setText(Messages.SummaryPage_CollectionResult_Col1);
    // Starting widths of 420 and 200 pixels; the resize listener below recomputes the first
    // column.
    col1.setWidth(420);
    
    TreeColumn col2 = new TreeColumn(filesView.getTree(), SWT.LEFT, 1);
    col2.setText(Messages.SummaryPage_CollectionResult_Col2);
    col2.setWidth(200);
    
    // the repository column takes the width left over by the size column
    filesView.getTree().addControlListener(new ControlAdapter() {
        public void controlResized(ControlEvent e) {
          // Example: a client area 700 pixels wide with a 200-pixel size column gives the
          // repository column 500 pixels, because scrollBarWidth is 0 and so subtracts nothing.
          int treeWidth = filesView.getTree().getClientArea().width;
          int scrollBarWidth = 0;
          TreeColumn repCol = filesView.getTree().getColumn(0);
          TreeColumn sizeCol = filesView.getTree().getColumn(1);
          repCol.setWidth(treeWidth - sizeCol.getWidth() - scrollBarWidth);
        }
      });
    // Empty until showCollectedFiles sets the collected repositories.
    filesView.setInput(null);
	}
	
	
	/**
	 * Builds the checker from the selected product jobs on the first call only. Later calls return
	 * the same instance, so the job list it was built with is the one it keeps.
	 */
	private LockedFilesChecker getBlockingProcessChecker(){
		// track files with selected product information
		if( this.checker == null)
		{
			List selectedProductJobs = this.getSelectedProductJobs();
			this.checker = new LockedFilesChecker(selectedProductJobs);
		}

		return this.checker;
	}	
	
	/**
	 * create controls displaying locking processes info
	 * @param container
	 */
	protected void createBlockingProcessControl(Composite container) {
		// When no job needs a locked-files check the whole section is skipped, leaving
		// processView, blockingProcessSection and both buttons null.
		if( !getBlockingProcessChecker().hasJobsRequiringLockedFilesCheck())
		{
			return;
		}
		
		//process list
		blockingProcessSection = getToolkit().createSection(container, Section.TWISTIE | Section.SHORT_TITLE_BAR);
		blockingProcessSection.setText(Messages.BlockingProcessPage_Title);
		
		Composite blockingProcessComposite = getToolkit().createComposite(blockingProcessSection);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		blockingProcessComposite.setLayout(layout);
		blockingProcessSection.setClient(blockingProcessComposite);
		blockingProcessSection.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false));

	    // Same tree style as the collected-files tree.
	    int blockingProcessViewStyle =  SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL |SWT.FULL_SELECTION | SWT.BORDER | SWT.HIDE_SELECTION;
	    processView = new TreeViewer (
	    		blockingProcessComposite,
	    		blockingProcessViewStyle);
	    GridData data = new GridData(GridData.FILL_BOTH);
	    // Starts three rows high.
	    data.heightHint = processView.getTree().getItemHeight() * 3;
	    processView.getTree().setLayoutData(data);
	    processView.getTree().setLinesVisible( true );
	    processView.getTree().setHeaderVisible( true );
	    // ProcessContentProvider shows a Set of ProcessInfo as a flat list and shows nothing for
	    // any other input.
	    processView.setContentProvider(new ProcessContentProvider());
	    processView.setLabelProvider(new ProcessLabelProvider());
	    processView.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
	    
	    getToolkit().adapt(processView.getControl(), true, true);

	    TreeColumn col1 = new TreeColumn(processView.getTree(), SWT.LEFT,0);
	    col1.setText(Messages.BlockingProcessPage_ColProcessName);
	    col1.setResizable(true);
	    // Starting widths of 400 and 100 pixels; the listener below gives the name column whatever
	    // the ID column leaves.
	    col1.setWidth(400);
	    
	    TreeColumn col2 = new TreeColumn(processView.getTree(), SWT.LEFT,1);
	    col2.setText(Messages.BlockingProcessPage_ColProcessId);
	    col2.setWidth(100);
	    
	    // auto-padding
	    processView.getTree().addControlListener(new ControlAdapter() {
	        public void controlResized(ControlEvent e) {
	          // Example: a client area 600 pixels wide with a 100-pixel ID column gives the name
	          // column 500 pixels.
	          int treeWidth = processView.getTree().getClientArea().width;
	          int scrollBarWidth = 0;
	          TreeColumn nameCol = processView.getTree().getColumn(0);
	          TreeColumn idCol = processView.getTree().getColumn(1);
            nameCol.setWidth(treeWidth - idCol.getWidth() - scrollBarWidth);
	        }
	      });
	    
	    // Stays empty until a search result is set by showCollectedFiles or by the buttons.
	    processView.setInput(null);

		 //button control buttons
	    Composite buttonComp = getToolkit().createComposite(blockingProcessComposite);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonLayout.marginHeight = 0;
		buttonComp.setLayout(buttonLayout);
		buttonComp.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));
		
		// The checker is given the current set and returns the set that replaces the field; the
		// section is then redrawn from that set.
		stopProcessButton = getToolkit().createButton(buttonComp, Messages.BlockingProcessPage_BtnStopAll, SWT.PUSH);
		stopProcessButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				LockedFilesChecker processChecker = SummaryPage.this.getBlockingProcessChecker();
				blockingProcesses = processChecker.killRunningProcesses(blockingProcesses);//only stop running process
				SummaryPage.this.refreshBlockingProcessSection();
			}
		});
		
		// Runs a new locked-file search and redraws the section from its result.
		refreshProcessButton = getToolkit().createButton(buttonComp, Messages.BlockingProcessPage_BtnRefresh, SWT.PUSH);
		refreshProcessButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				LockedFilesChecker processChecker = SummaryPage.this.getBlockingProcessChecker();
				blockingProcesses = processChecker.getFilteredLockingFiles();
				SummaryPage.this.refreshBlockingProcessSection();
			}
		});
	    
	}
	
	/* 
	 * Refresh the blocking process section
	 */
	private void refreshBlockingProcessSection(){
		// Null and empty are both treated as "no blocking process": the list is cleared, Stop is
		// disabled and the error is removed. Otherwise the processes are listed and the error
		// message is set. Completion then needs both flags, and hasNoCollectionError keeps the
		// value from the last collection.
		if( blockingProcesses == null || blockingProcesses.isEmpty())
		{
			if(processView != null){
				processView.setInput(null);
				stopProcessButton.setEnabled(false);
			}
			hasNoBlockingProcess = true;
			setErrorState(blockingProcessError,null);	
			// Called only in the empty case; it shows its warning only when a search actually ran
			// and found nothing.
			displayProcessCannotBeFoundWarning();
		}else{
			if(processView != null){
				processView.setInput(blockingProcesses);
				stopProcessButton.setEnabled(true);
			}
			hasNoBlockingProcess = false;
			setErrorState(blockingProcessError, Messages.BlockingProcessPage_SummaryWarning);						
		}
		
		setPageComplete( hasNoCollectionError && hasNoBlockingProcess);	
	}
	
	/**
	 * create the section lists the Environment Space summary information.<P>
	 * For Install case, the "Target location" will also be there.
	 * @param container
	 */
	protected void createEnvSpaceSummaryControl(Composite container) {
		// Wraps the space section in a composite with no margins so that it lines up with the
		// other sections.
		Composite comp = this.getToolkit().createComposite(container);
			
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginLeft = 0;
		layout.marginHeight = 0;
		comp.setLayout(layout);
		comp.setLayoutData( new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		
		this.createSpaceSummaryControl(comp);
	}
	

	/**
	 * create the section lists the Environment Space summary information.<P>
	 * @param container
	 */
	protected void createSpaceSummaryControl(Composite container) {
		// The space summary is a two-column grid: the drive table spans both columns, then come
		// the total download and total install rows.
		Section spaceSection = getToolkit().createSection(container, Section.SHORT_TITLE_BAR);
		spaceSection.setText(Messages.ConfirmationPage_requiredSpace);
		Composite spaceComposite = getToolkit().createComposite(spaceSection);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		spaceComposite.setLayout(layout);
		spaceSection.setClient(spaceComposite);
		spaceSection.setLayoutData( new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		// The toolkit's border style is saved here and restored at the end, so that the table and
		// texts created in between have no border while widgets created later keep the old style.
		int originalBorderStype = getToolkit().getBorderStyle();
		getToolkit().setBorderStyle(SWT.NULL);
		
		int spaceTableStyle =  SWT.SINGLE | SWT.HIDE_SELECTION;
		spaceTable = getToolkit().createTable( spaceComposite, spaceTableStyle );
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		// Starts two rows high; showDiskSpaceInformation resets the height to the real row count.
		data.heightHint = spaceTable.getItemHeight()*2;
		spaceTable.setLayoutData(data);
		// On every resize the column widths are recomputed from the current rows, then the table
		// and its parent are laid out again.
		spaceTable.addControlListener(
				new ControlAdapter() {
					public void controlResized (ControlEvent e)
					{
						adjustSpaceTableColumnWidth();
						spaceTable.layout();
						spaceTable.getParent().layout();
					}
				}
		);
		
		TableColumn col1 = new TableColumn(spaceTable,SWT.LEFT,0);
		// Starting widths of 30 and 100 pixels, which users cannot resize;
		// adjustSpaceTableColumnWidth widens them to fit the text.
		col1.setWidth(30);
		col1.setResizable(false);
		
		TableColumn col2 = new TableColumn(spaceTable,SWT.RIGHT,1);
        col2.setWidth(100);
        col2.setResizable(false);
        
        // Sizes the empty table before the total rows are added below it.
        spaceTable.pack();
		
		// The total texts start empty and are filled by showDiskSpaceInformation only when there
		// are selected jobs.
		getToolkit().createLabel(spaceComposite, Messages.SummaryPage_spaceSection_totalDownloadSize);
		totalDownloadSizeText = getToolkit().createText(spaceComposite, "", SWT.READ_ONLY);
		getToolkit().createLabel(spaceComposite, Messages.SummaryPage_spaceSection_totalInstallSize);
		totalInstallationSizeText = getToolkit().createText(spaceComposite, "", SWT.READ_ONLY);
		
		getToolkit().setBorderStyle(originalBorderStype);
	} 

	/**
	 * adjust the widths of spaceTable's columns
	 */
	private void adjustSpaceTableColumnWidth(){
		//first column width
		GC gc = new GC(spaceTable);
		// Measures text with the table's own font. Column 0 becomes the widest of its current
		// width and each drive name padded with six spaces, so it never shrinks. Column 1 is at
		// least the width of the available-space label padded with seven spaces.
		gc.setFont(spaceTable.getFont());
		int width1 = spaceTable.getColumn(0).getWidth();
		for(int i=0;i<spaceTable.getItemCount();i++)
		{
			String colText = spaceTable.getItem(i).getText(0);
			// The padding spaces keep a gap between the drive column and the right-aligned space
			// column.
			int width = gc.textExtent(colText + "      ").x; //$NON-NLS-1$
			if(width > width1){
				width1 = width;
			}
		}
		// The width starts from the column's current width, so a shorter drive name later does not
		// narrow the column.
		spaceTable.getColumn(0).setWidth(width1);
		
		//second colum width
		
		int width2 = gc.textExtent(Messages.SummaryPage_spaceTable_availableSpace + "       ").x; //$NON-NLS-1$
		// Each space value is padded the same way as the label, so the column fits the wider of
		// the two.
		for(int i=0;i<spaceTable.getItemCount();i++)
		{
			String colText = spaceTable.getItem(i).getText(1);
			int width = gc.textExtent(colText + "       ").x; //$NON-NLS-1$
			if(width > width2){
				width2 = width;
			}
		}
		// The GC is disposed only after both columns have been measured, because both loops use
		// it.
		spaceTable.getColumn(1).setWidth(width2);
		
		gc.dispose();
		
		//10 for padding
		int newWidthHint = width1 + width2 + 10;
		//resize table
		GridData data = (GridData)spaceTable.getLayoutData();
		// The width hint is the two column widths plus 10 pixels of padding. Example: 80 + 120 +
		// 10 = 210.
		data.widthHint = newWidthHint;
	}
	
	/**
	 * Showing the page refills it in a fixed order: profiles, then disk space, then artifact
	 * collection with its progress dialog, then a reflow. Hiding it marks the page incomplete, so
	 * the next time it is shown it must be collected again before the page can complete.
	 */
	public void setVisible(boolean visible) {
		if (visible) {			
			showProfiles();
			showDiskSpaceInformation();
			showCollectedFiles();
			reflowFor(getControl());	
		}
		else {
			setPageComplete(false);
		}
		super.setVisible(visible);
	}
	
	/**
	 * Show the information of profiles
	 */
	protected void showProfiles() {
		
		// Same test that decided whether commonComponentLocation was created, so the field is not
		// null when written here.
		if(	!InstallAgentUtils.onlyAgentJob(getSelectedJobs()) && 
				(!Agent.getInstance().isPortable() || multipleProfiles == false))
		{
			//set the location of sharable resources
			String location = ""; //$NON-NLS-1$
			// A non-portable agent shows the shared cache location. A portable agent with one
			// profile shows a shared location derived from that profile's install location. A
			// portable agent with several profiles never gets here because of the test above.
			if (!Agent.getInstance().isPortable()) {
				location = CacheLocationManager.getInstance().getCacheLocation();
			} else if (!multipleProfiles) {
				Profile profile = (Profile) getProfiles().get(0);
				location = AgentUtil.genPortableSharedLocation(profile.getInstallLocation());
			}
			// TextProcessor prepares the path so that it displays in the correct direction in
			// bidirectional locales.
			String processedLocation = TextProcessor.process(location );
			commonComponentLocation.setText(processedLocation);
		}
		
		List profiles = getProfiles();
		if (multipleProfiles) {
			// Old rows are removed first because this method runs on every show.
			profileTable.removeAll();
			
			// Only profiles that at least one selected job uses are listed, and profiles of kind
			// "license" are skipped.
			Set profilesWithJob = generateProfileListWithJob(getSelectedJobs());

			for (int i = 0; i < profiles.size(); i++) {
				Profile profile = (Profile) profiles.get(i);
				if (!profile.getProfileKind().equals("license")) {
					
					//only profiles that have a job to run
					if(profilesWithJob.contains(profile))
					{
				        String name = profile.getProfileId();
						String profileDir = profile.getInstallLocation();
						String processedLocation = TextProcessor.process(profileDir);
						TableItem item = new TableItem(profileTable, SWT.NONE);
						item.setText(new String[] {name, processedLocation });
					}
				}
			}
			// Lays out the ancestors again so the scrolled form picks up the table's new rows.
			reflowFor(profileTable);
		} else {
			//there exists only one profile in the wizard
			if(profiles.size() > 0){
				Profile profile = (Profile) getProfiles().get(0);
				if (profile != null) {
					profileName.setText(profile.getProfileId());
					String installLocation = profile.getInstallLocation();
					String processedLocation = TextProcessor.process(installLocation);
					profileLocation.setText(processedLocation);
				}
			}
		}
	}
	
	/**
	 * generate a distinct list which contains the profile which actually has a job to run during
	 * the current installation process
	 * @param jobs
	 * @return the profiles of the given jobs
	 */
	private Set generateProfileListWithJob(List jobs)
	{
		// A HashSet removes duplicates. Example: jobs on profiles A, A and B give {A, B}.
		Set result = new HashSet();
		for(int i=0;i<jobs.size();i++)
		{
			AbstractJob job = (AbstractJob) jobs.get(i);
			result.add(job.getProfile());
		}
		
		return result;
	}
	/**
	 * Shows/Updates the Calculated and Available Disk Space Info
	 */
	protected void showDiskSpaceInformation() {
		// The table and the drive set are rebuilt from scratch on every show so that no drive from
		// an earlier selection remains.
		spaceTable.removeAll();
		driveSet.clear();
		
		// The table has no visible header, so this first row works as one: column 0 is blank and
		// column 1 holds the available-space label.
		TableItem item = new TableItem(spaceTable, SWT.NONE);
        item.setText(new String[]{"",Messages.SummaryPage_spaceTable_availableSpace});  //$NON-NLS-1$

        long totalDownloadSize = 0;
        long totalInstallationSize = 0;
    
		// Size info calculation block
		List jobs = getSelectedJobs();
		// With no selected jobs only the header row remains, and the totals and table height are
		// left unchanged.
		if(jobs != null && jobs.size() != 0)
		{
			// In skip-install mode no sizes are computed, and both totals stay 0.
			if (!Agent.getInstance().isSkipInstall()) {
				// calc disk space info
				Map profileJobs = SpaceInfoUtils.createProfileJobsMap(jobs);
				Set entries = profileJobs.entrySet();
				Iterator it = entries.iterator();
				
				while(it.hasNext())
				{
					Map.Entry entry = (Map.Entry)it.next();
					List jobsInOneProfile = (List)entry.getValue();
					
					AbstractJob[] agentJobs = (AbstractJob[])jobsInOneProfile.toArray(new AbstractJob[jobsInOneProfile.size()]);
					
					MaxInstallSizeInfo size = getAgentWizard().getSizeInfo(agentJobs, null);
					totalDownloadSize = totalDownloadSize + size.getDownloadSize();
					totalInstallationSize = totalInstallationSize + size.getMaxSize();
				}
			    
			}
			
			TableItem tableItem;
			// The drive of the shared cache is always listed, even if no profile is installed on
			// it.
			String cacheLocationDrive = PlatformUtils.getLocationDevice(CacheLocationManager.getInstance().getCacheLocation());
			
			// On Windows the name is upper-cased so that the same drive written in different cases
			// becomes one entry in driveSet.
			if( Platform.OS_WIN32.equals(Platform.getOS())){
				cacheLocationDrive = cacheLocationDrive.toUpperCase();
			}
			driveSet.add(cacheLocationDrive);

			for(int i=0;i<jobs.size();i++)
			{
				AbstractJob job = (AbstractJob) jobs.get(i);
				Profile profile = job.getProfile();
				// License profiles are not installed to a location, so their drives are not
				// listed.
				if(!profile.getProfileKind().equals("license"))
				{
					String installLocationDrive = PlatformUtils.getLocationDevice(profile.getInstallLocation());
					if( Platform.OS_WIN32.equals(Platform.getOS())){
						installLocationDrive = installLocationDrive.toUpperCase();
					}
					driveSet.add(installLocationDrive);
				}
			}
	 		
			String totalDownloadSizeLabel = FormatUtil.formatBytes(totalDownloadSize);
			String totalInstallationSizeLabel = FormatUtil.formatBytes(totalInstallationSize);
			
	   		// One row per distinct drive. The set is a HashSet, so the row order is not fixed.
	   		Iterator it = driveSet.iterator();
			while(it.hasNext()){
		   		String driveName = (String)it.next();
		   		String availableSpace = SpaceInfoUtils.getAvailableSpace(driveName);
		   		tableItem = new TableItem(spaceTable, SWT.NONE);
		        tableItem.setText(new String[] {TextProcessor.process(driveName),availableSpace});
	   		}

	   		// The height covers the header row plus one row per drive. Example: two drives give
	   		// three rows.
	   		int rowCount = driveSet.size() + 1;
			GridData data = (GridData)spaceTable.getLayoutData();
			data.heightHint = spaceTable.getItemHeight() * rowCount;
				
	      	totalDownloadSizeText.setText(totalDownloadSizeLabel);
	      	totalInstallationSizeText.setText(totalInstallationSizeLabel);

			spaceTable.redraw();
			// Widths are recomputed after the new rows exist, then the table and the scrolled form
			// are laid out again.
			adjustSpaceTableColumnWidth();		
			spaceTable.layout();
			reflowFor(spaceTable);
		}
	}
	
	
	public IWizardPage getPreviousPage() {
		return super.getPreviousPage();
	}

	public void previousPage() {
		// The stored artifacts are dropped before going back, so they are collected again the next
		// time this page is shown.
		getAgentWizard().setCollectedArtifacts(null);
		super.previousPage();
	}
	
    /**
     * collect the files(artifacts) from Selected products/features.
     * The files/artifacts are only collected here, not downloaded.
	 */	
	private void showCollectedFiles() {
		// Runs artifact collection, and the locked-file search when one is needed, under a
		// progress monitor. It then updates the process section and, depending on the collection
		// status, either builds the repository tree or clears it and reports the error. Results
		// leave the runnable through one-element arrays, because the anonymous class can only read
		// final locals.
		boolean hasMissingDisk = false;
		try {
			//collect file status runs as sub task
			final CicMultiStatus[] multiStatus = new CicMultiStatus[1];
			multiStatus[0] = Statuses.ST.createMultiStatus();
			final Agent.IAssignedArtifacts[] assignedArtifacts = new Agent.IAssignedArtifacts[1];
			// Any exception from the runnable comes back here as an InvocationTargetException or
			// InterruptedException and is handled by the catch at the end.
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress(){

				public void run(IProgressMonitor monitor1) {
					// Four units of work: three for collection and one for the locked-file search.
					SubMonitor monitor = SubMonitor.convert(monitor1, Messages.ProgressDialog_collectingFile, 4);
					
					// The locale settings are swapped before collect, and the call in finally
					// swaps them back even if collect throws.
					getAgentWizard().swapProfileLocaleSettings();
					try
					{
						SubMonitor collectionMonitor = monitor.newChild(3);
						List selectedJobs = getSelectedJobs();
						AgentJob[] jobArray = (AgentJob[])selectedJobs.toArray(new AgentJob[selectedJobs.size()]);
						// Problems are recorded in multiStatus[0] rather than thrown, and that
						// status decides below whether the tree is built or an error is shown.
						assignedArtifacts[0] = AgentUI.getDefault().getAgent().collect(multiStatus, jobArray, collectionMonitor);
						collectionMonitor.done();
					}finally
					{
						getAgentWizard().swapProfileLocaleSettings();
					}
					LockedFilesChecker processChecker = SummaryPage.this.getBlockingProcessChecker();
					
					// When no check is needed the search is skipped and blockingProcesses keeps
					// its previous value, which may be null.
					if( processChecker.hasJobsRequiringLockedFilesCheck())
					{
						//get blocked locking process
						SubMonitor blockingProcessMonitor = monitor.newChild(1, 0);
						blockingProcessMonitor.beginTask(Messages.BlockingProcessPage_SearchProgress, 1);
						blockingProcesses = SummaryPage.this.getBlockingProcessChecker().getFilteredLockingFiles();	
					}
					
					monitor.done();
				}
				
			});

			List newInput = new ArrayList();
			filesView.getTree().setEnabled(false);
			filesView.getTree().setEnabled(true);
			if(processView != null){
				processView.getTree().setEnabled(false);
				processView.getTree().setEnabled(true);
			}
			
			// A search that did not run (null) and a search that found nothing (empty) both count
			// as no blocking process.
			hasNoBlockingProcess = (blockingProcesses == null || blockingProcesses.isEmpty());			
			
			// With no blocking processes the section is collapsed and its error cleared. Otherwise
			// it is expanded with the list and the error message is set.
			if( hasNoBlockingProcess )
			{
				if(processView != null){
					processView.setInput(null);
					stopProcessButton.setEnabled(false);
					setErrorStateWithStatus(blockingProcessError, null);
					blockingProcessSection.setExpanded(false);
				}
				this.displayProcessCannotBeFoundWarning();
			}else{
				processView.setInput(blockingProcesses);
				stopProcessButton.setEnabled(true);
				setErrorState(blockingProcessError, Messages.BlockingProcessPage_SummaryWarning);
				blockingProcessSection.setExpanded(true);
			}		
		
			// Root status for the missing-disk dialog. Each repository that lacks disks adds a
			// child, which holds one child per disk set, which in turn holds the warning text.
			final CicMultiStatus missingDiskStatus = Statuses.ST.createMultiStatus(Messages.SummaryPage_diskInfoMsg + " " + Messages.SummaryPage_diskInfoMsgAction_detail, new Object[0]); //$NON-NLS-1$
			//validate if there might be disk/mount point problem
			if (!StatusUtil.isErrorOrCancel(multiStatus[0])) {
				// generate the files view items
				Collection reps = assignedArtifacts[0].getRepositories();
				
				Iterator it = reps.iterator();
				while (it.hasNext()) {
					IRepository rep = (IRepository)it.next();
					//if rep has license pek only, skip it
					if (isLicenseRepository(rep)) {
						continue;
					}
					
					// A repository without disk access becomes one flat row showing its total
					// download size. A disk-based repository becomes a parent row with no size, a
					// child row for each disk set it uses, and a disk-info leaf under each child.
					IVolumeAccessByDisk diskRepository = RepoAs.IVolumeAccessByDisk(rep);
					if (diskRepository == null) {
						String artifactSize = calculateArtifactSize(assignedArtifacts[0].getAssignedArtifacts(rep));
						
						String repLocation = rep.getLocationStr();
						String processedRepLocation = TextProcessor.process(repLocation);
						RepositorySizeInfo repSizeInfo = new RepositorySizeInfo(processedRepLocation, artifactSize);						
						newInput.add(repSizeInfo);
					} else {
						String repLocation = diskRepository.getRepository().getLocationStr();
						RepositorySizeInfo parentRepInfo = new RepositorySizeInfo(
								TextProcessor.process(repLocation), ""); //$NON-NLS-1$
						// The session is closed in finally, even if determining the disks throws.
						IArtifactSession  session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
						try {
							ArtifactsOnDisksInfo aod = DetermineDisksNeeded.execute(session, diskRepository, assignedArtifacts[0].getAssignedArtifacts(rep), new NullProgressMonitor());
		
							Set usedDiskSets = aod.getUsedDiskSets();
							Iterator diskSetIter = usedDiskSets.iterator();
							while (diskSetIter.hasNext()) {
								IVolumeAccessByDisk.IDiskSet diskSet = (IVolumeAccessByDisk.IDiskSet)diskSetIter.next();
								//if pseudo master disk set, forget it
								if (diskSet.equals(MasterSetupDiskRepository.PSEUDO_MASTER_DISK_SET))
									continue;
								
								// Each disk-set row shows the download size of the artifacts taken
								// from that set.
								SizeInfo size = aod.getDiskSetArtifactsSize(diskSet);
								String downloadSize = FormatUtil.formatBytes(size.getDownloadSize());
								
								//repository 
								RepositorySizeInfo repSizeInfo = new RepositorySizeInfo(diskSet.getLabel(), downloadSize);
								parentRepInfo.addChild(repSizeInfo);
								
								IVolumeAccessByDisk.IDiskSetDisks usedDisks = aod.getDiskSetDisksUsed(diskSet);
								//get disk info to be shown as leaf
								List diskInfo = AgentUIUtils.getDiskInfoFromDiskSet(session, diskRepository, diskSet, usedDisks);
								
								String diskInfoString = ""; //$NON-NLS-1$
								// The disk info is read as the pair [available disks, missing
								// disks]. A list of any other size leaves the leaf text empty.
								if (diskInfo.size() == 2)
								{
									String availableDiskString = (String)diskInfo.get(0);
									String missingDiskString = (String)diskInfo.get(1);
									
									if (availableDiskString != null && availableDiskString.length() > 0)
										diskInfoString += NLS.bind(Messages.SummaryPage_diskInfo, availableDiskString) + " "; //$NON-NLS-1$
									// A missing disk sets hasMissingDisk and adds a repository,
									// then disk set, then warning chain to missingDiskStatus for
									// the dialog.
									if (missingDiskString != null && missingDiskString.length() > 0) {
										diskInfoString += NLS.bind(Messages.SummaryPage_diskNotFoundInfo, missingDiskString);
										hasMissingDisk = true;
										
										IStatus diskMissingWarningStatus = new Status(IStatus.WARNING, "com.ibm.cic.agent.ui",  diskInfoString); //$NON-NLS-1$
										CicMultiStatus diskSetWarningStatus = Statuses.ST.createMultiStatus(diskSet.getLabel(), new Object[0]);
										diskSetWarningStatus.add(diskMissingWarningStatus);
										CicMultiStatus repWarningStatus = Statuses.ST.createMultiStatus(repLocation, new Object[0]);
										repWarningStatus.add(diskSetWarningStatus);
										missingDiskStatus.add(repWarningStatus);
									}
								}
								// Only a non-empty text is stored, so hasChildren shows a leaf
								// only when there is something to say.
								if (diskInfoString.length() > 0)
									repSizeInfo.diskInfo = diskInfoString;
							}
						} finally {
							session.close();
						}
						List children = parentRepInfo.getChildren();
						// A disk-based repository is listed only if at least one disk set other
						// than the pseudo master one remained.
						if (children != null && !children.isEmpty()) {
							newInput.add(parentRepInfo);
						}
					} 
				}
				
				filesView.setInput(newInput);
				
				// On success the collection error is cleared, and completion now depends only on
				// the blocking-process result.
				setErrorState(collectionFailed,null);					
				hasNoCollectionError = true;
				setPageComplete( hasNoBlockingProcess );
					
					//use for back
				getAgentWizard().setCollectedArtifacts(assignedArtifacts[0]);
					
					// The missing-disk warning is set only when disks are missing and DiskUtil can
					// find available disks for the repositories. The detailed dialog is added only
					// when no process is blocking, and is posted asynchronously so it opens after
					// the current event has been handled.
					if (hasMissingDisk) {
						boolean isESDInstall = DiskUtil.canFindAvailableDisksForRepositories(assignedArtifacts[0].getRepositories());
						if (isESDInstall) {
							setWarningState(missingDiskWarning,  Messages.SummaryPage_diskInfoMsg + " " + Messages.SummaryPage_diskInfoMsgAction_rep); //$NON-NLS-1$
							if (hasNoBlockingProcess) {
								final Shell shell = getShell();
								DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
									public void run() {
										WrapDetailUIDErrorDialog msgDialog = new WrapDetailUIDErrorDialog(
											shell, 
											com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Warning,
											null, 
											missingDiskStatus, 
											IStatus.WARNING);
										msgDialog.open();
									}
								});
							}
						} else {
							setWarningState(missingDiskWarning, null);
						}
					}
					else {
						setWarningState(missingDiskWarning, null);
					}				
			} else {
				// On failure the tree is cleared, the status is attached to the page error, and
				// the page stays incomplete.
				filesView.setInput(null);
				setErrorStateWithStatus(collectionFailed,multiStatus[0]);
				hasNoCollectionError = false;
				setPageComplete(false);
				// A multi-status that has children, or a status that carries an exception, gets
				// the detailed dialog. Otherwise a plain status with the same severity, plugin and
				// message is shown.
				if (multiStatus[0].isMultiStatus() && multiStatus[0].getChildren().length > 0 ||
						multiStatus[0].getException() != null) {
					final Shell shell = getShell();
					DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
						public void run() {
							WrapDetailUIDErrorDialog msgDialog = new WrapDetailUIDErrorDialog(
								shell, 
								null,
								null, 
								multiStatus[0], 
								IStatus.ERROR);
							msgDialog.open();
						}
					});
				} else {
					final Shell shell = getShell();
					DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
						public void run() {
							IStatus status = new Status(
									multiStatus[0].getSeverity(),
									multiStatus[0].getPlugin(),
									multiStatus[0].getMessage());
							WrapDetailUIDErrorDialog.openError(shell, null, null, status);
						}
					});
				}
			}
		} catch (InvocationTargetException | InterruptedException e) {
			// The exception is reported, the files view is cleared and the page is marked as not
			// collected.
			filesView.setInput(null);
			hasNoCollectionError = false;
			setPageComplete(false);
			AgentUI.reportException(e,false);	
		}
	}
	
	/**
	 * One row of the collected-files tree. repositoryLabel fills column 0 and sizeInfo fills
	 * column 1. children holds disk-set rows, and diskInfo is the text of the leaf shown under a
	 * disk-set row.
	 */
	private static class RepositorySizeInfo {
		String repositoryLabel;
		String sizeInfo;
		String diskInfo;
		List children = new ArrayList();
		
		RepositorySizeInfo(String repLabel, String sizeInfo) {
			this.repositoryLabel = repLabel;
			this.sizeInfo = sizeInfo;
		}
		
		void addChild(RepositorySizeInfo childRepInfo) {
			children.add(childRepInfo);
		}
		
		List getChildren() {
			return children;
		}		
	}
	
	/**
	 * Top-level rows come from the input list through ArrayContentProvider. A row's children are
	 * its child rows when it has any; otherwise its diskInfo string is returned as a single String
	 * leaf.
	 */
	private static class RepositorySizeContentProvider extends ArrayContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof RepositorySizeInfo) {
				RepositorySizeInfo repSizeInfo = (RepositorySizeInfo)parentElement;
				List children = repSizeInfo.getChildren();
				if(children != null && !children.isEmpty())
				{
						return children.toArray();
				}else{
					// Reached for disk-set rows and flat repository rows. hasChildren reports no
					// children for them unless diskInfo is non-empty.
					return new Object[] {((RepositorySizeInfo)parentElement).diskInfo};
				}
			}
			return null;
		}	
	
		/**
		 * No row is ever looked up by its parent, so null is returned.
		 */
		public Object getParent(Object element) {
			return null;
		}
	
		/**
		 * Shows an expander when there are child rows or when diskInfo holds text; a flat
		 * repository row with neither shows none.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof RepositorySizeInfo) {
				RepositorySizeInfo repSizeInfo = (RepositorySizeInfo)element;
				List children = repSizeInfo.getChildren();
				if (children != null && !children.isEmpty())
						return true;
				else 
				{
					String diskInfo = repSizeInfo.diskInfo;
					if (diskInfo != null && diskInfo.length() > 0)
						return true;
					else
						return false;
				}
			}
			return false;
		}
	}	
	
	/**
	 * RepositorySizeInfo rows give their label in column 0 and their size in column 1. String
	 * leaves fill column 0 only, and every other cell gets null.
	 */
	private static class RepositorySizeLabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof RepositorySizeInfo) {
				if (columnIndex == 0) {
					return ((RepositorySizeInfo)element).repositoryLabel;
				}
				else if (columnIndex == 1) {
					return ((RepositorySizeInfo)element).sizeInfo;
				}
			} else if (element instanceof String) {
				if (columnIndex == 0)
				{
					return (String)element;
				}
			}
			return null;
		}

		/**
		 * The labels never change after the input is set, so listeners are not stored.
		 */
		public void addListener(ILabelProviderListener listener) {			
		}

		public void dispose() {			
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}		
	}
	
	/**
	 * True only when the repository holds exactly one offering and that offering is a PEK
	 * offering. A null or empty list gives false, and so do two offerings.
	 */
	private boolean isLicenseRepository(IRepository rep) {
		List allOfferings = rep.getAllOfferings(new NullProgressMonitor());
		if (allOfferings == null || allOfferings.isEmpty())
			return false;
		
		if (allOfferings.size() == 1 && LicenseUtils.isPEKOffering((IOffering)allOfferings.get(0)))
			return true;
		
		return false;
	}	
	
    /**
     * Adds up the size info of every artifact and formats the total download size. Example:
     * artifacts of 10 MB and 5 MB give the formatted text for 15 MB. The unknown-status text set
     * first is always replaced; an empty collection gives the formatted text for zero.
     */
    private String calculateArtifactSize(Collection artifacts) {
        SizeInfo total = new SizeInfo(0, 0);
        String fileInfo = com.ibm.cic.agent.core.sharedUI.Messages.DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown;
        
        for (Iterator it = artifacts.iterator(); it.hasNext();) {
	        	IArtifact artifact = (IArtifact)it.next();
	        	total.add(artifact.getContentInfo().getSizeInfo());
        }
        fileInfo = FormatUtil.formatBytes(total.getDownloadSize());
        return fileInfo;
    }

	/**
	 * This method is used by pages that need to reflow themselves whenever
	 * their own width has changed.
	 * 
	 * @param c
	 *            The control whose parent chain is to be reflowed.
	 */
	protected void reflowFor(Control c) {
		// Lays out each ancestor, starting at the control's parent, until a ScrolledForm is
		// reached. That form is reflowed instead of laid out, and the walk stops there. Without
		// such an ancestor the walk ends when getParent returns null.
		Composite parent = c.getParent();
		while (true) {
			if (parent == null)
				break;
			parent.layout();
			parent = parent.getParent();
			if (parent instanceof ScrolledForm) {
				((ScrolledForm) parent).reflow(true);
				break;
			}
		}
	}

	/**
	 * Complete only when at least one job is selected and neither a collection error nor a
	 * blocking process is recorded.
	 */
	protected void setFocus() {
		boolean hasSelectedJobs =false;
		if(!getSelectedJobs().isEmpty()){
			hasSelectedJobs=true;
		}

		setPageComplete(hasSelectedJobs && this.hasNoCollectionError && this.hasNoBlockingProcess );
	}

	/**
	 * Install jobs pass if they are for a fix or for an offering that is not a PEK offering, and
	 * fail when the offering is null. Feature group and feature nodes pass only when they are both
	 * visible and selected. Every other element passes.
	 */
	protected static class FeatureFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof InstallJob) {
				InstallJob job = (InstallJob) element;
				IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
				if(offeringOrFix instanceof IFix){ 
					return true;
				} else {
					IOffering offering = job.getOffering();
					if(offering != null && !LicenseUtils.isPEKOffering(offering)){ 
						return true;
					}
				} 
				return false;
			}
			if (element instanceof FeatureSelectionPage.FeatureGroupNode) {
				if(((FeatureSelectionPage.FeatureGroupNode) element).isVisible() && ((FeatureSelectionPage.FeatureGroupNode) element).isSelected()){
					return true;
				} else {
					return false;
				}
			}
			if (element instanceof FeatureSelectionPage.FeatureNode) {
				if(((FeatureSelectionPage.FeatureNode) element).isVisible() && ((FeatureSelectionPage.FeatureNode) element).isSelected()){
					return true;
				} else {
					return false;
				}
			}
			return true;
		}		
	}
	
  /**
   * Not static, because it reads the page's agentLabelProvider to get the error icon. Column 0
   * shows that icon next to the file name, column 1 shows the process ID, and anything else gets
   * an empty string.
   */
  class ProcessLabelProvider extends LabelProvider implements ITableLabelProvider{

  	  public ProcessLabelProvider() {
  	    
  	  }

		public Image getColumnImage(Object element, int columnIndex) {
			if(element instanceof ProcessInfo) {
				switch (columnIndex)
				{
					case 0:
						return agentLabelProvider.get(CommonImages.LOG_ERROR);
					case 1:
					default:
						break;
					
				}
			}
  			return null;
		}
	
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof ProcessInfo) {
				ProcessInfo process = (ProcessInfo) element;
				switch (columnIndex)
				{
					case 0:
						return process.getFileName();
					case 1:
						return String.valueOf(process.getProcID());
					default:
						break;
				}
			}
			return "";
		}
	  
  }

  /**
   * Shows the processes as a flat list. A Set input is turned into an array, any other input
   * including null gives no rows, and no element has children.
   */
  private static class ProcessContentProvider implements ITreeContentProvider {

  		public void dispose() {
  			
  		}

  		public Object[] getChildren(Object parentElement) {
  			return new Object[0];
  		}

  		public Object[] getElements(Object inputElement) {
  			if (inputElement instanceof Set) {
  				return ((Set)inputElement).toArray();
  			}
  			return new Object[0];
  		}

  		public Object getParent(Object element) {	
  			return null;
  		}

  		public boolean hasChildren(Object element) {
  			return false;
  		}

  		public void inputChanged(Viewer viewer, Object oldInput,
  				Object newInput) {

  		}

  	}
  
	/**
	 * Returns the selected jobs sorted by profile name and version.
	 */
	protected List<AgentJob> getSortedSelectedJobs(boolean uninstallOrder){
		// uninstallOrder is passed straight to the sort and selects the ordering that uninstall
		// needs.
		List list = super.getSelectedJobs();
		return SortUtil.sortByProfileNameAndVersion(list,uninstallOrder);
	}

	/**
	 * Marks the page as display-only: it edits nothing in the wizard's selection.
	 */
	public boolean isReadOnlyPage() {
    	return true;
    }
	
	/*
	 * check if a selected job has a 64-bit profile
	 */
	protected boolean has64BitsProfiles()
	{
		// True as soon as any selected job's profile is 64-bit; an empty selection gives false.
		List<AbstractJob> selectedJobs = getSelectedJobs();
		for (AbstractJob job: selectedJobs)
		{
			Profile profile = job.getProfile();
			if ( profile.is64bit())
			{
				return true;
			}
		}
		return false;
	}
	
	/*
	 * display warning message when process cannot be found
	 */
	protected void displayProcessCannotBeFoundWarning()
	{
		// Runs only on Windows and only when a search has actually run and found nothing; a null
		// set means no search ran, and then no warning is shown.
		if ( CicCommonSettings.isWindows() 
				&& (this.blockingProcesses != null && blockingProcesses.isEmpty()) )
		{
			// a 32-bit installer on a 64-bit OS may not see processes of 64-bit profiles
			if ( PlatformUtils.is64bitOS() && !BitModeUtils.is64bitIM() 
					&& this.has64BitsProfiles() )
			{
				// Shown as the page message rather than as an error, so it does not block
				// completion.
				IStatus info = Statuses.WARNING.get(Messages.BlockingProcessPage_ProcessCannotBeFoundWarning,new Object[]{});
				this.setMessageWithStatus(info);
			}
		}
	}
	
}
