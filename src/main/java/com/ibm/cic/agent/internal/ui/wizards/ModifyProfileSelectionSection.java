/*
 * Lists the agent's profiles in a single-selection, two-column tree (profile id and install
 * location) and passes the chosen profile on to the owning wizard page. The constructor stores the
 * page, then configures the viewer in this order: providers, sorter, filter, columns, and finally
 * the input. The content provider treats that input as a flat array, so no profile ever has
 * children. Each selection change takes the first selected element and hands the page either a
 * one-element Profile array or null.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.parts.TreeMasterPart;
import com.ibm.cic.agent.internal.ui.views.SelfProfileFilter;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.parts.IFormContext;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class ModifyProfileSelectionSection extends TreeMasterPart {

	/**
	 * Receives the selection through setSelection. It is assigned in the constructor before
	 * configureViewer runs, so any selection event after setup can reach it.
	 */
	protected AbstractAgentUIPrimaryPage wizardPage;

	/**
	 * Flat provider: getElements casts the input to Object[], so any other input type throws
	 * ClassCastException. Every element is a root with no parent and no children.
	 */
	class ProfileContentProvider implements ITreeContentProvider {
		public ProfileContentProvider(){
			
		}
		public void dispose() {
			// unused
		}

		public Object[] getChildren(Object parentElement) {
			return new Object[0];
		}

		public Object[] getElements(Object inputElement) {
			return (Object[]) inputElement;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Connects to the shared common label provider when created and disconnects in dispose, so
	 * disposing the viewer balances the connect.
	 */
	class ProfileLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider{

		public ProfileLabelProvider() {
			// register this as a listener
			CicCommonUiPlugin.getDefault().getLabelProvider().connect(this);
		}

		public void dispose() {
			CicCommonUiPlugin.getDefault().getLabelProvider().disconnect(this);
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return getImage(element);
			}
			return null;
		}

		/**
		 * Column 0 uses getText, which gives the profile id. Column 1 gives the install location
		 * for a Profile. Any other column, or a non-Profile element in column 1, yields an empty
		 * string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			
			//Profile Id
			if (columnIndex == 0) {
				return getText(element);
			}
			
			if (element instanceof Profile) {
			Profile profile = (Profile)element;
			switch (columnIndex) {
			//Installation Location column
			case 1:
				return profile.getInstallLocation();
			// NO default;
			}
			}
			return "";
		}

		public Font getFont(Object element, int columnIndex) {
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		public Image getImage(Object element) {
			if (element instanceof Profile) {
				return CicCommonUiPlugin.getDefault().getLabelProvider().get(CommonImages.DESC_PROFILE_OBJ);
			}
			return null;
		}

		public String getText(Object element) {
			if (element instanceof Profile){
				return ((Profile) element).getProfileId();
			}
			return super.getText(element);
		}
		
	}

	/**
	 * Places every Profile in category 1. Within a category ViewerSorter compares label text,
	 * which for a LabelProvider comes from getText, so profiles are ordered by id.
	 */
	private class ProfileSorter extends ViewerSorter {
		public int category(Object element) {
			if (element instanceof Profile) {
				return 1;
			}
			return super.category(element);
		}
}

	public ModifyProfileSelectionSection(IFormContext formContext, Composite parent, AbstractAgentUIPrimaryPage wizardPage) {
		// Delegates with an empty button label array and vertical orientation.
		this(formContext, parent, wizardPage, new String[0], SWT.VERTICAL);
	}

	
	public ModifyProfileSelectionSection(IFormContext formContext, Composite parent, AbstractAgentUIPrimaryPage wizardPage, String[] buttonLabels, int buttonOrientation ){
		super(formContext, parent, 4096, buttonLabels, buttonOrientation);
		
		this.wizardPage = wizardPage;
		// Configures the viewer that the super constructor built, after wizardPage has been
		// assigned.
		configureViewer(getTreePart().getTreeViewer());
		getSection().setText(Messages.ProfileSelectionSection_header);
		getSection().setDescription(Messages.ProfileSelectionSection_description);
		
		
	}
	
	/**
	 * The providers are installed before setInput, and the columns are created before it, so the
	 * input is first rendered through ProfileLabelProvider into both columns.
	 */
	protected void configureViewer(TreeViewer treeViewer) {
		super.configureViewer(treeViewer);
		treeViewer.setLabelProvider(new ProfileLabelProvider());
		treeViewer.setContentProvider(new ProfileContentProvider());
		treeViewer.setSorter(new ProfileSorter());
		treeViewer.addFilter(new SelfProfileFilter());
		//add the column headers
		createColumns(treeViewer);
		// The agent's profile array is the input, which satisfies the Object[] cast in
		// ProfileContentProvider.getElements.
		treeViewer.setInput(AgentUI.getDefault().getAgent().getProfiles());
	}
	
	private TreeColumn createColumn(Tree tree, String name, int width) {
		TreeColumn col = new TreeColumn(tree, SWT.NONE);
		col.setText(name);
		col.setWidth(width);
		col.setResizable(true);
		return col;
	}

	/**
	 * The column order must match the indices in getColumnText: column 0 holds the profile id and
	 * is 400 pixels wide, and column 1 holds the install directory and is 300 pixels wide. Both
	 * columns are resizable.
	 */
	private void createColumns(TreeViewer viewer) {
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		//profile id column
		createColumn(tree, Messages.ProfileSelectionSection_locationName, 400);
		//installation location column
		createColumn(tree, Messages.ProfileSelectionSection_locationDirectory, 300);
	}

	protected TreeViewer createTreeViewer(Composite parent, int style) {
		// The style argument is ignored. SWT.SINGLE means at most one profile can be selected,
		// which is why setSelection only ever builds a one-element array.
		TreeViewer viewer = new TreeViewer(parent, SWT.SINGLE | SWT.BORDER);
		getContext().getForm().getToolkit().adapt(viewer.getControl(), true, true);
		return viewer;
	}

	public IBaseLabelProvider getLabelProvider() {
		return getTreePart().getTreeViewer().getLabelProvider();
	}

	ITreeContentProvider getContentProvider() {
		// The cast holds because configureViewer installs a ProfileContentProvider.
		return (ITreeContentProvider) getTreePart().getTreeViewer().getContentProvider();
	}

	/**
	 * Display the specified URL
	 * 
	 * @param url
	 */
	public void showURL(String url) {
 	AgentUI.getDefault().showURL(url, getContext().getWorkbenchPage());
	}

	@Override
	protected void selectionChanged(IStructuredSelection selection) {
		super.selectionChanged(selection);
		// Assumes the selection is a StructuredSelection. On an empty selection getFirstElement
		// returns null, and setSelection turns that into a null selection.
		Object object = ((StructuredSelection) selection).getFirstElement();
		setSelection(object);
	}

	/**
	 * Example: a selected Profile p is sent to the page as new Profile[] { p }. A null or
	 * non-Profile object sends null.
	 */
	protected void setSelection(Object object) {
		Profile selProfile = null;
		if (object instanceof Profile) {
			selProfile = (Profile) object;
		}
		if (selProfile == null) {
			wizardPage.setSelection(null);
		} else {
			wizardPage.setSelection(new Profile[] { selProfile });
		}
	}

}
