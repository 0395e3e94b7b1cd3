/*
 * A wizard page laid out as a master/details form: a tree section and a details pane share a sash.
 * createControl builds a scrolled managed form and a form context, then a TreeMasterDetailsBlock
 * whose hooks call back into this page. The tree comes from createTreeSection, one details page
 * serves every selection, and the sash orientation and weights come from overridable getters.
 * Subclasses supply the tree by overriding createTreeSection and may replace the details page,
 * orientation or weights.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.parts.TreeMasterDetailsBlock;
import com.ibm.cic.agent.internal.ui.views.PreviewTaskDetailsPage;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class AbstractCicTreeDetailsWizardPage extends AbstractCicWizardPage {


	
	/**
	 * @param pageName
	 * @param toolkit
	 * @param message
	 */
	public AbstractCicTreeDetailsWizardPage(String pageName,
			FormToolkit toolkit, String message) {
		super(pageName, toolkit, message);

	}

	
	/**
	 * @param pageName
	 * @param toolkit
	 * @param title
	 * @param description
	 */
	public AbstractCicTreeDetailsWizardPage(String pageName,
			FormToolkit toolkit, String title, String description) {
		super(pageName, toolkit, title, description);
	}	


	public void createControl(Composite parent) {
		// create a form part
		FormToolkit toolkit = CicCommonUiPlugin.getDefault().getFormToolkit();
		// The form is built with the toolkit from the shared plugin instance, not the toolkit
		// given to the constructor.
		ScrolledForm scrolledForm = toolkit.createScrolledForm(parent);
		IManagedForm mform = new ManagedForm(toolkit, scrolledForm);
		IFormContext context = createFormContext(mform);

		MasterDetailsBlock masterDetailsBlock = createMasterDetailBlock(context);
		// createContent drives the block's hooks below, which build the tree, register the details
		// page and set up the sash. The resulting ScrolledForm becomes the page's control.
		masterDetailsBlock.createContent(mform);
		setControl(mform.getForm());
	}
	
	
	
		
	protected IDetailsPage createDetailsSection(){
		return new PreviewTaskDetailsPage();
	}
	
	private IFormContext createFormContext(final IManagedForm mform){
		IFormContext context = new IFormContext(){

			public IManagedForm getForm() {
				return mform;
			}

			public Shell getShell() {
				// The shell is looked up on each call through the wizard's container, so it is
				// only available once the page belongs to a wizard that has a container.
				return getWizard().getContainer().getShell();
			}

			public IWorkbenchPage getWorkbenchPage() {

				// The active page is read from the workbench at every call rather than cached.
				return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage();
			}

		};
		return context;
	}

	private TreeMasterDetailsBlock createMasterDetailBlock(final IFormContext context){
		TreeMasterDetailsBlock block = new TreeMasterDetailsBlock(){
			protected void createToolBarActions(IManagedForm managedForm) {
				// The toolbar hook is used only to set the sash orientation and weights. It relies
				// on the block's sashForm field having been created by this point.
				initSash(sashForm);
			}
			
			@Override
			protected TreeSection createTreeSection(IManagedForm managedForm, Composite parent){
				// The qualified this reaches the page's own createTreeSection. Without it the call
				// would resolve to this overriding method and recurse.
				return AbstractCicTreeDetailsWizardPage.this.createTreeSection(context, parent);
		}
			
			@Override
			protected void registerPages(DetailsPart detailsPart){
				detailsPart.setPageProvider(createPageProvider());
			}
			
		};
		return block;
	}
	
	
	private IDetailsPageProvider createPageProvider(){
		// The details page is created once, when registerPages runs, and that same instance is
		// returned for every key.
		final IDetailsPage detailsPage = createDetailsSection();
		return new IDetailsPageProvider(){
			public IDetailsPage getPage(Object key) {
				return detailsPage;
			}
			
			public Object getPageKey(Object object) {
				// Every object maps to one key, the details page's class name, so the details part
				// always shows that single page whatever is selected.
				return detailsPage.getClass().getName();
			}
		};
	}
	

	/**
	 * Child class should override this to provide tree section UI
	 * 
	 * @param context
	 * @param parent
	 */
	protected TreeSection createTreeSection(IFormContext context, Composite parent){
		// The default is null, so a page that does not override this has no tree section.
		return null;
	}
	
	protected int getDefaultOrientation() {
		return SWT.VERTICAL;
	}
	
	protected int[] getWeights() {
		// The weights 70 and 30 give the first sash child 70% of the space and the second 30%. The
		// array length must match the sash's child count.
		return new int[] { 70, 30 };
	}
	
	private void initSash(SashForm sashForm) {
		sashForm.setOrientation(getDefaultOrientation());
		// The orientation is applied before the weights.
		sashForm.setWeights(getWeights());
	}
	/*
	 * @see AbstractCicWizardPage#setFocus()
	 */
	protected void setFocus() {
		// does nothing
	}

}
