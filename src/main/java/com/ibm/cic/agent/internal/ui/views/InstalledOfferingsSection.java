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

/**
 * Describes the master section of the master-detail view. This version is
 * designed specifically for the Installed Offerings preview page.
 */
public class InstalledOfferingsSection extends TreeMasterPart implements IAgentUIConstants {
	private IFormContext context;
	private IDialogSettings dialogSettings;
	private TreeColumn offeringCol;
	private TreeColumn vendorCol;
	private TreeColumn licenseCol;
	
	private final static String P_OFFERING_COL = "offering"; //$NON-NLS-1$
	private final static String P_VENDOR_COL = "vendor"; //$NON-NLS-1$
	private final static String P_LICENSE_COL = "license"; //$NON-NLS-1$
	
	/**
	 * Pixel widths used when the stored column widths are missing or not integers.
	 */
	private static int offeringColInitWidth = 250;
    private static int vendorColInitWidth = 80;
    private static int licenseColInitWidth = 190;

	/**
	 * Constructor
	 * @param context used to get the form
	 * @param parent used as composite parent, not for layout
	 */
	public InstalledOfferingsSection(IFormContext context, Composite parent) {			
		super(context, parent, 640, null, SWT.V_SCROLL);
		
		this.context = context;
		// context must be assigned before this call, because configureViewer reads it to choose
		// the dialog settings.
		configureViewer(getTreePart().getTreeViewer());

		getSection().setText(Messages.InstalledOfferingsDesc);

		// Populate viewer
		getTreePart().getTreeViewer().setInput(Agent.getInstance().getSortedProductProfiles(false));
		// Expanded before scrolling, so every profile, offering and fix is shown at once.
		getTreePart().getTreeViewer().expandAll();
		Tree tree = getTreePart().getTreeViewer().getTree();
		// SWT's getItem(0) throws on an empty tree, hence the count check.
		if (tree.getItemCount() > 0){
			TreeItem item = tree.getItem(0);
			tree.setTopItem(item);
		}
		makePreviewTasks();
	}
	
	/**
	 * @see com.ibm.cic.agent.internal.ui.parts.TreeMasterPart#createClient(org.eclipse.ui.forms.widgets.Section, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void createClient(Section section, FormToolkit toolkit) {
		Composite container = createClientContainer(section, 2, toolkit);
		createViewerPartControl(container, SWT.FULL_SELECTION | SWT.MULTI, 2, toolkit);
		UiServices.getInstance().paintBordersFor(toolkit, container);
		section.setClient(container);
	}
	
	@Override
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		// A style of 0 means none was given: use the toolkit border with full-row selection.
		if (style ==0) {
			style=getToolkit().getBorderStyle() | SWT.FULL_SELECTION;
		}
		TreeViewer viewer = new TreeViewer(parent, style);
		// Gives the tree the form toolkit's look, with focus and keyboard tracking on.
		getContext().getForm().getToolkit().adapt(viewer.getControl(), true, true);
		return viewer;
	}
	@Override
	protected FormToolkit getToolkit() {
		return getContext().getForm().getToolkit();		
	}
		
	/**
	 * Configures the viewer, sets label providers, content providers, and adds
	 * a tree model listener
	 * @param viewer The viewer to configure
	 */
	@Override
	protected void configureViewer(TreeViewer viewer) {
		super.configureViewer(viewer);
        if (context instanceof ViewInstalledOfferingsDialog) {
    // Set the dialog settings based on the context, either the view installed
    // offerings dialog, or the plug-in's dialog settings.
            dialogSettings = ((ViewInstalledOfferingsDialog)context).getLogSettings();
        } else {
            // Just keep referencing the dialog settings that were already saved
            // for this class
            IDialogSettings settings = AgentUI.getDefault().getDialogSettings();
            // The section is keyed by class name, so widths are kept between openings. It is
            // created on first use.
            dialogSettings = settings.getSection(getClass().getName());
            if (dialogSettings == null) {
                dialogSettings = settings.addNewSection(getClass().getName());
            }
        }
        // Must run after dialogSettings is chosen and before createColumns. createColumns reads
        // the widths with getInt, which would otherwise throw on missing values.
        initInstallHistorySection();

        viewer.setContentProvider(new InstalledOfferingsContentProvider());
		viewer.setLabelProvider(new InstalledOfferingsLabelProvider());

		// Column order is fixed by getColumnText: 0 is the offering, 1 the vendor and 2 the
		// license.
		createColumns(viewer);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(false);
	}

	private void createColumns(TreeViewer viewer) {
		
		offeringCol = new TreeColumn(viewer.getTree(), 8388608);
		offeringCol.setText(Messages.InstalledOfferingsView_col1);
		offeringCol.setWidth(dialogSettings.getInt(P_OFFERING_COL));
		// On dispose, the current width is written back so the next viewer starts with the width
		// the user left.
		offeringCol.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_OFFERING_COL, offeringCol.getWidth());
			}
		});

		vendorCol = new TreeColumn(viewer.getTree(), 8388608);
		vendorCol.setText(Messages.InstalledOfferingsView_col2);
		vendorCol.setWidth(dialogSettings.getInt(P_VENDOR_COL));
		vendorCol.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_VENDOR_COL, vendorCol.getWidth());
			}
		});

		licenseCol = new TreeColumn(viewer.getTree(), 8388608);
		licenseCol.setText(Messages.InstalledOfferingsView_col3);
		licenseCol.setWidth(dialogSettings.getInt(P_LICENSE_COL));
		licenseCol.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				dialogSettings.put(P_LICENSE_COL, licenseCol.getWidth());
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.agent.internal.ui.parts.TreeMasterPart#primeSelection()
	 */
	@Override
	public void primeSelection() {
		TreeViewer viewer = getTreePart().getTreeViewer();
		Tree installPkgTree = viewer.getTree();
		// Selects the first top-level row, if any, so the detail page has content. An empty tree
		// selects nothing.
		if (installPkgTree.getItemCount() > 0) {
			// select the first item
			Object firstElement = installPkgTree.getItem(0).getData();
			viewer.setSelection(new StructuredSelection(firstElement));
		}
	}

	private static class InstalledOfferingsContentProvider extends ArrayContentProvider implements ITreeContentProvider {
		
		/**
		 * Profile rows have offering children and offering rows have fix children. Anything else
		 * returns null.
		 */
		public Object[] getChildren(Object parentElement) {
			// Return the children for a product profile
			if (parentElement instanceof Profile) {
				Profile profile =(Profile)parentElement;
				return ProfileOffering.getOfferingsFromProfile(profile);
			}
			// Return the children for an offering
			else if (parentElement instanceof ProfileOffering)
			{
				ProfileOffering profileOffering = (ProfileOffering)parentElement;
				return ProfileOfferingFix.getFixesFromProfileOffering(profileOffering);
			}
			// Return null
			else {
				/*
				 * We shouldn't get this case, as the only two
				 * levels of elements we show are those handled above.
				 * But since we have to return something, return no children
				 * for any elements other than the offering lists and child offerings.
				 */
				return null;
			}
		}

		/**
		 * No element reports a parent; the tree is only walked downward.
		 */
		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Answers from the agent's installed lists rather than from getChildren. The two must
		 * agree, or expand arrows appear on rows with no children.
		 */
		public boolean hasChildren(Object element) {
			// if this is a profile, get the list of installed offerings in this profile
			if (element instanceof Profile) {
				Profile profile =(Profile)element;
				IOffering[] installedOfferings = AgentUI.getDefault().getAgent().getInstalledOfferings(profile);
				
				if (installedOfferings.length > 0) {					
					return true;
				}
				else {
					return false;
				}
			}
			// if this is a offering, get the list of installed fixes in this offering
			else if (element instanceof ProfileOffering) {
				ProfileOffering profileOffering =(ProfileOffering)element;
				IFix[] installedFixesInOffering = AgentUI.getDefault().getAgent().
				getInstalledFixes(profileOffering.getProfile(), profileOffering.getOffering());
				
				if (installedFixesInOffering.length > 0) {
					return true;
				}
				else {
					return false;
				}
			}
			
			// We shouldn't have any children for other types of elements
			else {
				return false;
			}
				
		}

		public void dispose() {

		}

		public void inputChanged(Viewer theViewer, Object oldInput, Object newInput) {
		}
	}

	private static class InstalledOfferingsLabelProvider implements ITableLabelProvider {
		AgentUILabelProvider agentLabelProvider;
		
		/**
		 * Connects to the shared label provider; dispose disconnects it, and the two calls must
		 * stay paired.
		 */
		InstalledOfferingsLabelProvider() {
			this.agentLabelProvider = AgentUI.getDefault().getLabelProvider();
			agentLabelProvider.connect(this);
		}
		
		public Image getColumnImage(Object element, int columnIndex) {
			// Icons are drawn in the first column only.
			if (columnIndex == 0) {
				if (element instanceof Profile) {
					return agentLabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
				}
				else if (element instanceof ProfileOffering) {
					IOffering offering = ((ProfileOffering) element).getOffering();
					return agentLabelProvider.getOfferingImage(offering);
				}
				// this might not be applicable, but including just in case
				else if (element instanceof IFix) {
					return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
				}
				else if (element instanceof ProfileOfferingFix) {
					return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
				}
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return getElementLabel(element);
			}

			// Vendor and license texts exist only for offering rows. Other rows and columns get
			// null. A missing vendor property gives an empty string.
			if (element instanceof ProfileOffering) {
				IOffering offering = ((ProfileOffering) element).getOffering();
				switch (columnIndex) {
				case 1:
					return offering.getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
				case 2:
					return LicenseUtils.getRuntimeLicenseKinds(offering);
				}
			}
			return null; 
		}

		/**
		 * Offerings and fixes are labelled name_version, preferring the Information version. For
		 * example, name "Tools" with Information version "8.5" gives "Tools_8.5". Profiles show
		 * their id.
		 */
		private String getElementLabel(Object element) {
			if (element instanceof Profile) {
				return ((Profile)element).getProfileId();
			}

			if (element instanceof ProfileOffering) {
				IOffering offering= ((ProfileOffering) element).getOffering();
				
				String offeringLabel = offering.getName();
				offeringLabel = offeringLabel + "_"; //$NON-NLS-1$
				// Try to display the information version first
				Information info = offering.getInformation();
				if(info != null && info.getVersion() != null) {
					offeringLabel += info.getVersion();
				} else {
					// If no info version available, fall back to the offering's version
					offeringLabel += offering.getVersion().toString();
				}
				return offeringLabel;
			}
			
			// Get the fix label if element is an IFix
			if (element instanceof IFix) {
				IFix fix = (IFix) element;
				return getFixLabel(fix);
			}

			// Get the fix label if the element is a ProfileOfferingFix
			if (element instanceof ProfileOfferingFix) {
				// A ProfileOfferingFix without a fix falls through to a null label.
				IFix fix = ((ProfileOfferingFix) element).getFix();
				if (fix != null) {
					return getFixLabel(fix);
				}                
			}
			return null;
		}

		private String getFixLabel(IFix fix) {
			String fixLabel = fix.getName();
			fixLabel = fixLabel + "_"; //$NON-NLS-1$
			// Try to display the information version first
			Information info = fix.getInformation();
			if(info != null && info.getVersion() != null) {
				fixLabel += info.getVersion();
			} else {
				// If no info version available, fall back to the fix's version
				fixLabel += fix.getVersion().toString();
			}
			return fixLabel;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
			agentLabelProvider.disconnect(this);
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}
	
	/**
	 * getInt throws NumberFormatException when a key is missing or not an integer. Any such
	 * failure resets all three widths together, so a first run gets 250, 80 and 190.
	 */
	void initInstallHistorySection() {
        // Fall back to the initial column widths if no valid widths are stored
        try {
            dialogSettings.getInt(P_OFFERING_COL);
            dialogSettings.getInt(P_VENDOR_COL);
            dialogSettings.getInt(P_LICENSE_COL);
        }
        catch (NumberFormatException e) {
            dialogSettings.put(P_OFFERING_COL, offeringColInitWidth);
            dialogSettings.put(P_VENDOR_COL, vendorColInitWidth);
            dialogSettings.put(P_LICENSE_COL, licenseColInitWidth);
        }
    }
    
	/**
	 * This is the provider set in configureViewer.
	 */
	@Override
	public IBaseLabelProvider getLabelProvider() {
		return getTreePart().getTreeViewer().getLabelProvider();
	}
	
	@Override
	public void showURL(String url) {
		AgentUI.getDefault().showURL(url);
	}
}
