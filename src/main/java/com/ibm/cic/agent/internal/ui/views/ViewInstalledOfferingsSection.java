/*
 * Lists installed product profiles in a three-column tree: each Profile expands into its
 * ProfileOffering entries, each offering into its ProfileOfferingFix entries, and the columns show
 * a name-and-version label, vendor name and license kinds. The constructor configures the viewer,
 * then sets the sorted profiles as input, expands every level and scrolls to the first item.
 * Column widths are kept in one IDialogSettings section: configureViewer selects it and seeds
 * defaults, createColumns reads the widths, and each column's dispose listener writes its current
 * width back.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.ProfileOffering;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFix;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.IAgentUIConstants;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.dialogs.ViewInstalledOfferingsDialog;
import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.services.UiServices;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ViewInstalledOfferingsSection extends TreeMasterPart implements IAgentUIConstants {

	/**
	 * Read by configureViewer during construction, so the constructor must assign it before
	 * calling configureViewer.
	 */
	private final IFormContext context;

	private IDialogSettings dialogSettings;

	private TreeColumn offeringCol;
	private TreeColumn vendorCol;
	private TreeColumn licenseCol;
	
	private static final String P_OFFERING_COL = "offering"; //$NON-NLS-1$
	private static final String P_VENDOR_COL = "vendor"; //$NON-NLS-1$
	private static final String P_LICENSE_COL = "license"; //$NON-NLS-1$
	
	/**
	 * Fallback widths written by initInstallHistorySection when stored widths cannot be read.
	 */
	private static int offeringColInitWidth = 250;
	private static int vendorColInitWidth = 80;
	private static int licenseColInitWidth = 190;
	
	public ViewInstalledOfferingsSection(IFormContext context, Composite parent ) {
		super(context, parent, 640, null, SWT.V_SCROLL);
		this.context = context;
		// Must run before setInput so the content and label providers exist when the input
		// arrives.
		configureViewer(getTreePart().getTreeViewer());
		getSection().setText(Messages.InstalledOfferingsDesc);
		getTreePart().getTreeViewer().setInput(
				Agent.getInstance().getSortedProductProfiles(false));
		// Expanding everything makes the viewer query hasChildren and getChildren on every profile
		// and offering.
		getTreePart().getTreeViewer().expandAll();
		Tree tree = getTreePart().getTreeViewer().getTree();
		// Guards against getItem(0) throwing on an empty tree when no profiles are installed.
		if (tree.getItemCount() > 0) {
			TreeItem item = tree.getItem(0);
			tree.setTopItem(item);
		}
		makePreviewTasks();
	}

	protected void createClient(Section section, FormToolkit toolkit) {
		Composite container = createClientContainer(section, 2, toolkit);
		// The viewer control spans both columns of the two-column container.
		createViewerPartControl(container, SWT.FULL_SELECTION | SWT.MULTI, 2, toolkit);
		UiServices.getInstance().paintBordersFor(toolkit, container);
		section.setClient(container);
	}

	protected TreeViewer createTreeViewer(Composite parent, int style) {
		// Falls back to the toolkit's border style plus full-row selection when no style is given.
		if (style == SWT.NONE) {
			style = getToolkit().getBorderStyle() | SWT.FULL_SELECTION;
		}
		TreeViewer viewer = new TreeViewer(parent, style);
		getContext().getForm().getToolkit().adapt(viewer.getControl(), true, true);
		
		return viewer;
	}
	
	protected FormToolkit getToolkit() {
		return getContext().getForm().getToolkit();
	}


	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);

		// Inside ViewInstalledOfferingsDialog the dialog supplies the settings; otherwise a
		// section named after this class is used and created on first use, so widths persist
		// between sessions.
		if( context instanceof ViewInstalledOfferingsDialog ){
			dialogSettings = ((ViewInstalledOfferingsDialog)context).getLogSettings();
		} else{
			IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
			dialogSettings = settings.getSection(getClass().getName());
			if (dialogSettings == null) {
				dialogSettings = settings.addNewSection(getClass().getName());
			}
		}
		// Must precede createColumns, because createColumns calls getInt, which throws
		// NumberFormatException for missing keys.
		initInstallHistorySection();
		viewer.setContentProvider(new InstalledOfferingsContentProvider());
		viewer.setLabelProvider(new InstalledOfferingsLabelProvider());

		// Create the columns
		createColumns(viewer);

		// Show the column headers
		viewer.getTree().setHeaderVisible(true);
		// Hide the lines
		viewer.getTree().setLinesVisible(false);

	}


	private void createColumns(TreeViewer viewer){
		// Columns are created in offering, vendor, license order, which fixes the indices 0, 1, 2
		// that the label provider switches on.
		offeringCol = new TreeColumn(viewer.getTree(), 8388608);
		offeringCol.setText(Messages.InstalledOfferingsView_col1);	
		offeringCol.setWidth(dialogSettings.getInt(P_OFFERING_COL));
		// Saves the width when the column is disposed, so a user's resize is restored next time.
		offeringCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_OFFERING_COL, offeringCol.getWidth());
			}
		});
		
		vendorCol = new TreeColumn(viewer.getTree(), 8388608);
		vendorCol.setText(Messages.InstalledOfferingsView_col2);
		vendorCol.setWidth(dialogSettings.getInt(P_VENDOR_COL));
		vendorCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_VENDOR_COL, vendorCol.getWidth());
			}
		});
		licenseCol = new TreeColumn(viewer.getTree(), 8388608);
		licenseCol.setText(Messages.InstalledOfferingsView_col3);
		licenseCol.setWidth(dialogSettings.getInt(P_LICENSE_COL));
		licenseCol.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_LICENSE_COL, licenseCol.getWidth());
			}
		});
	}

	/**
	 * Selects the first top-level element, which is a profile from the input, and does nothing
	 * when the tree is empty.
	 */
	public void primeSelection() {
		
		TreeViewer viewer = getTreePart().getTreeViewer();
		Tree installPkgTree = viewer.getTree();
		if (installPkgTree.getItemCount() > 0) {
			Object firstElement = installPkgTree.getItem(0).getData();
			viewer.setSelection(new StructuredSelection(firstElement));
		}
	}
	
	 

	/**
	 * Content provider for the installed offering section's tree viewer
	 * 
	 */
	private static class InstalledOfferingsContentProvider extends
			ArrayContentProvider implements ITreeContentProvider {
		
		/**
		 * Top-level elements come from the inherited ArrayContentProvider.getElements over the
		 * input array; fixes, and anything else, return null and have no children.
		 */
		public Object[] getChildren(Object parentElement) {
			
			if(parentElement instanceof Profile) 
			{
				Profile profile = (Profile) parentElement;
				return ProfileOffering.getOfferingsFromProfile(profile);
			}
			else if(parentElement instanceof ProfileOffering)
			{
				ProfileOffering profileOffering = (ProfileOffering)parentElement;
				return ProfileOfferingFix.getFixesFromProfileOffering(profileOffering);
			}
			else
				return null;	
		}

		
		/**
		 * Always null, so the viewer cannot walk upward from a child to its profile or offering.
		 */
		public Object getParent(Object element) {
			return null;
		}

	
		/**
		 * Asks the agent directly for installed offerings or fixes instead of building the child
		 * arrays, and is true only when at least one exists.
		 */
		public boolean hasChildren(Object element) {
			if(element instanceof Profile)
			{
				Profile profile = (Profile)element;
				IOffering[] offerings = AgentUI.getDefault().getAgent().getInstalledOfferings(profile);
				if(offerings.length  > 0)
					return true;
				else
					return false;
			}
			else if(element instanceof ProfileOffering)
			{
				ProfileOffering profileOffering = (ProfileOffering)element;
				IFix[] fixes = AgentUI.getDefault().getAgent().getInstalledFixes(profileOffering.getProfile(), profileOffering.getOffering());
				if(fixes.length  > 0)
					return true;
				else
					return false;
			}
			else
				return false;
		}

	
		public void dispose() {
		}

	
		public void inputChanged(Viewer theViewer, Object oldInput,
				Object newInput) {
		}

	

	}

	/**
	 * Label provider for the installed offering section's tree viewer
	 * 
	 */
	private static class InstalledOfferingsLabelProvider implements
			ITableLabelProvider {

		/**
		 * Shared label provider; the constructor connects to it and dispose disconnects, so the
		 * two calls must stay paired.
		 */
		AgentUILabelProvider agentLabelProvider = AgentUI.getDefault().getLabelProvider();

		InstalledOfferingsLabelProvider() {
			agentLabelProvider.connect(this);
		}

	
		public Image getColumnImage(Object element, int columnIndex) {

			// Only column 0 shows an image.
			if(columnIndex == 0)
			{
				if(element instanceof Profile)
					return agentLabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
				else if(element instanceof ProfileOffering)
				{
					IOffering offering = ((ProfileOffering)element).getOffering();
					return agentLabelProvider.getOfferingImage(offering);
				}
				else if(element instanceof IFix)
					return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
				else if(element instanceof ProfileOfferingFix)
					return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
				else
					return null;	
			}
			else
				return null;
			
		}

		
		public String getColumnText(Object element, int columnIndex) {
			
			// Column 0 is labelled for every element type; columns 1 and 2 are filled only for
			// offering rows, so profile and fix rows leave them empty.
			if(columnIndex == 0)
			{
				return getElementLabel(element);
			}
			else if(element instanceof ProfileOffering)
			{
				IOffering offering = ((ProfileOffering)element).getOffering();
				switch(columnIndex)
				{
				case 1:
					// Returns an empty string when the offering has no vendor.name property.
					return offering.getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
				case 2:
					return  LicenseUtils.getRuntimeLicenseKinds(offering);
				default:
					return null;
				}				
			}
			else
				return null;
		}

		private String getElementLabel(Object element) {
			if(element instanceof Profile)
			{
				return ((Profile) element).getProfileId();
			}
			else if(element instanceof ProfileOffering)
			{
				// Builds "name version", preferring the Information version: an offering named
				// Tool whose information version is 8.0 reads "Tool 8.0"; without that version,
				// the offering's own version is used.
				IOffering offering = ((ProfileOffering)element).getOffering();
				String offeringLabel = offering.getName();
				offeringLabel += " "; //$NON-NLS-1$
				Information info = offering.getInformation();
				if (info != null && info.getVersion()!=null) 
					offeringLabel += info.getVersion();
				else
					offeringLabel += offering.getVersion().toString();
				return offeringLabel;
			}
			else if(element instanceof IFix)
			{
				IFix fix = (IFix)element;
				return getFixLabel(fix);
			}
			else if(element instanceof ProfileOfferingFix)
			{
				// A ProfileOfferingFix holding no fix gets a null label.
				IFix fix = ((ProfileOfferingFix)element).getFix();
				if( fix != null )
					return getFixLabel(fix);
			}
			return null;	
		}
		
		/**
		 * Same naming scheme as offerings: the fix name, a space, then the information version if
		 * present, else the fix's own version.
		 */
		private String getFixLabel( IFix fix)
		{
			String fixLabel = fix.getName();
			fixLabel += " "; //$NON-NLS-1$
			Information info = fix.getInformation();
			if (info != null && info.getVersion()!=null)
				fixLabel += info.getVersion();
			else
				fixLabel += fix.getVersion().toString();
			return fixLabel;
		}
		
		public void dispose() {
			agentLabelProvider.disconnect(this);
		}

		
		public void addListener(ILabelProviderListener listener) {
		}

		
		/**
		 * Property changes never cause a row to be relabelled.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		
		public void removeListener(ILabelProviderListener listener) {
		}

	}


	void initInstallHistorySection(){
      // On first use no keys exist, getInt throws, and the widths become 250, 80 and 190.
      try {

        // ignore the result, we just want to see if the values are present
        dialogSettings.getInt(P_OFFERING_COL);
        dialogSettings.getInt(P_VENDOR_COL);
        dialogSettings.getInt(P_LICENSE_COL);

      } catch (NumberFormatException e) {
        dialogSettings.put(P_OFFERING_COL, offeringColInitWidth);
        dialogSettings.put(P_VENDOR_COL, vendorColInitWidth);
        dialogSettings.put(P_LICENSE_COL, licenseColInitWidth);
      }
    }
	
	/**
	 * Returns whatever provider the viewer holds, which after configureViewer is
	 * InstalledOfferingsLabelProvider.
	 */
	public IBaseLabelProvider getLabelProvider() {
		return getTreePart().getTreeViewer().getLabelProvider();
	}

	public void showURL(String url) {
		AgentUI.getDefault().showURL(url);
	}
	
}
