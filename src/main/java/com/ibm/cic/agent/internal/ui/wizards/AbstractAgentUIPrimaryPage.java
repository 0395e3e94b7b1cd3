package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.parts.TreeMasterDetailsBlock;
import com.ibm.cic.agent.internal.ui.views.PreviewTaskDetailsPage;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import java.util.Map;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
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

/**
 * Child classes of this need to override the abstract functions.
 * 
 * {@link AbstractAgentUIPrimaryPage#createInnerWizard()}
 * 
 * {@link AbstractAgentUIPrimaryPage#createTreeSection(IFormContext, Composite)}
 * 
 */
public abstract class AbstractAgentUIPrimaryPage extends
		WizardConstructionPage {

	protected Object[] selections;

	private Map offeringOrFixLicenseTypeMap;

	/**
	 * @param title
	 * @param message
	 * @param wizard
	 */
	public AbstractAgentUIPrimaryPage(String title, String message,
			PrimaryWizard wizard) {
		super(title, title, message, null, wizard);
	}

	/**
	 * Next is enabled only when at least one selection exists; a null or empty array keeps it
	 * disabled.
	 */
	public boolean canFlipToNextPage() {
		if (selections != null && selections.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Creates a wizard
	 * 
	 * @see WizardConstructionPage#createConstructedWizard()
	 */
	protected IWizard createConstructedWizard() {
		// Input and license map are applied before init and addPages, so pages built there can
		// read them.
		AgentUIWizard wizard = createInnerWizard();

		wizard.setInput(getSelectionsForInnerWizard());
		wizard.setOfferingOrFixLicenseTypeMap(offeringOrFixLicenseTypeMap);
		IWizardContainer container = getContainer();
		// The toolkit comes from the container only when it is a WizardView; otherwise init is not
		// called.
		if (container instanceof WizardView) {
			wizard.init(((WizardView) container).getToolkit());
		}
		// set the container before adding pages
		wizard.setContainer(container);
		wizard.addPages();
		return wizard;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// create a form part
		FormToolkit toolkit = CicCommonUiPlugin.getDefault().getFormToolkit();
		// The managed form wraps this scrolled form, and its form becomes the page control.
		ScrolledForm scrolledForm = toolkit.createScrolledForm(parent);
		IManagedForm mform = new ManagedForm(toolkit, scrolledForm);
		IFormContext context = createFormContext(mform);

		MasterDetailsBlock masterDetailsBlock = createMasterDetailBlock(context);
		masterDetailsBlock.createContent(mform);
		setControl(mform.getForm());
	}

	protected IDetailsPage createDetailsSection() {
		return new PreviewTaskDetailsPage();
	}

	private IFormContext createFormContext(final IManagedForm mform) {
		IFormContext context = new IFormContext() {

			public IManagedForm getForm() {
				return mform;
			}

			public Shell getShell() {
				// Resolved at call time through the wizard's container, so the page must already
				// belong to a wizard when this is asked.
				return getWizard().getContainer().getShell();
			}

			// The active page is looked up on each call, not captured when the context is made.
			public IWorkbenchPage getWorkbenchPage() {
				return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage();
			}
		};
		return context;
	}

	/**
	 * Child class should create the inner wizard which follows as the next page
	 */
	abstract protected AgentUIWizard createInnerWizard();

	private TreeMasterDetailsBlock createMasterDetailBlock(
			final IFormContext context) {
		TreeMasterDetailsBlock block = new TreeMasterDetailsBlock() {
			// Used as the hook to lay out the sash after the block has created it.
			protected void createToolBarActions(IManagedForm managedForm) {
				initSash(sashForm);
			}

			@Override
			protected TreeSection createTreeSection(IManagedForm managedForm,
					Composite parent) {
				return AbstractAgentUIPrimaryPage.this.createTreeSection(
						context, parent);
			}

			@Override
			protected void registerPages(DetailsPart detailsPart) {
				detailsPart.setPageProvider(createPageProvider());
			}

		};
		return block;
	}

	private IDetailsPageProvider createPageProvider() {
		final IDetailsPage detailsPage = createDetailsSection();
		// Every object maps to one key, the page's class name, so the details part always shows
		// this single page instance.
		return new IDetailsPageProvider() {
			public IDetailsPage getPage(Object key) {
				return detailsPage;
			}

			public Object getPageKey(Object object) {
				return detailsPage.getClass().getName();
			}
		};
	}

	/**
	 * Child should return the UI section for this primary wizard page
	 * 
	 * @param context
	 * @param parent
	 */
	abstract protected TreeSection createTreeSection(IFormContext context,
			Composite parent);

	protected int getDefaultOrientation() {
		return SWT.VERTICAL;
	}

	/**
	 * Returns the selected agent jobs in this page
	 */
	protected Object[] getSelections() {
		return this.selections;
	}

	protected int[] getWeights() {
		// Tree gets 70% and details 30%; the array needs one weight per sash child, here two.
		return new int[] { 70, 30 };
	}

	private void initSash(SashForm sashForm) {
		sashForm.setOrientation(getDefaultOrientation());
		sashForm.setWeights(getWeights());
	}

	/**
	 * Hook for setting the input for the tree view section; does nothing by
	 * default.
	 * 
	 * @param elements
	 */
	protected void setInput(Object[] elements) {
	}

	protected void setSelection(Object[] selections) {
		// Compared by reference: a new array with equal contents still discards the constructed
		// wizard.
		if (this.selections != selections) {
			this.selections = selections;

			// reset the inner wizard; it will be created upon demand
			setConstructedWizard(null);
		}
	}

	public void setOfferingOrFixLicenseTypeMap(Map fixIdLicenseTypeMap) {
		this.offeringOrFixLicenseTypeMap = fixIdLicenseTypeMap;
	}

	/**
	 * Gets the selected objects that should be passed to an inner wizard. This
	 * default implementation returns the selections from this wizard.
	 */
	protected Object[] getSelectionsForInnerWizard() {
		return selections;
	}

}
