/*
 * Builds a wizard page whose body is a scrolled managed form, split by a sash into a tree section
 * and a details area. createControl wraps the form in a context and hands it to an anonymous
 * master/details block, which builds the content. While building, the block calls back here for
 * the tree section, the sash setup and the details page provider. Subclasses must supply the tree
 * section and may override the details page, the orientation and the weights.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.parts.TreeMasterDetailsBlock;
import com.ibm.cic.agent.internal.ui.views.PreviewTaskDetailsPage;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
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

public abstract class AbstractTreeDetailsWizardPage extends AbstractAgentUIWizardPage {

	public AbstractTreeDetailsWizardPage(FormToolkit toolkit, String title, String description, AgentUIWizard wizard) {
		super(toolkit, title, description, wizard);
	}
	
	public AbstractTreeDetailsWizardPage(String name, FormToolkit toolkit, String title, String description, AgentUIWizard wizard) {
		super(name, toolkit, title, description, wizard);
	}

	@Override
	public void createControl(Composite parent) {
		// The plugin's shared toolkit is fetched twice: once to back the managed form and once to
		// create the scrolled form inside the given parent.
		final IManagedForm managedForm = new ManagedForm(CicCommonUiPlugin.getDefault().getFormToolkit(), CicCommonUiPlugin.getDefault().getFormToolkit().createScrolledForm(parent));
		final IFormContext formContext = createFormContext(managedForm);
		final MasterDetailsBlock masterBlock = createMasterDetailBlock(formContext);
		masterBlock.createContent(managedForm);
		
		// The scrolled form, not the parent, becomes the control the wizard shows for this page.
		setControl(managedForm.getForm());
	}

	protected IDetailsPage createDetailsSection() {
		return new PreviewTaskDetailsPage();
	}

	private IFormContext createFormContext(final IManagedForm managedForm) {
		// The shell comes from the wizard's container, while the workbench page is looked up from
		// the active window on each call.
		return new IFormContext() {
			
			public IWorkbenchPage getWorkbenchPage() {
				return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			}
			
			public Shell getShell() {
				return getWizard().getContainer().getShell();
			}
			
			public IManagedForm getForm() {
				return managedForm;
			}
		};
	}
	
	private TreeMasterDetailsBlock createMasterDetailBlock(final IFormContext context) {
		return new TreeMasterDetailsBlock() {

			@Override
			protected void createToolBarActions(IManagedForm managedForm) {
				// This toolbar hook is used only to configure the sash, so orientation and weights
				// are applied when the block reaches its toolbar step.
				initSash(sashForm);
			}
			
			@Override
			protected TreeSection createTreeSection(IManagedForm managedForm, Composite parent) {
				return AbstractTreeDetailsWizardPage.this.createTreeSection(context, parent);
			}
			
			@Override
			protected void registerPages(DetailsPart details) {
				details.setPageProvider(createPageProvider());
			}
		};
	}	

	private IDetailsPageProvider createPageProvider() {
		// The details page is created once per provider. Every selected object gets the same key,
		// its class name, and every key returns that page, so all tree selections share one
		// details page.
		final IDetailsPage detailsSection = this.createDetailsSection();
		
		return new IDetailsPageProvider() {
			
			public IDetailsPage getPage(Object key) {
				return detailsSection;
			}
			
			public Object getPageKey(Object object) {
				return detailsSection.getClass().getName();
			}
		};
	}
	
	
	protected abstract TreeSection createTreeSection(final IFormContext context, Composite parent);

	
	//*** Master/details form - related functions ***
	protected int getDefaultOrientation() {
		return SWT.VERTICAL;
	}	
	
	protected int[] getWeights() {
		// These are relative sizes for the two sash children in order, 70 for the tree and 30 for
		// the details; SWT requires one weight per child.
		return new int[]{70, 30};
	}

	private void initSash(SashForm sashForm) {
		sashForm.setOrientation(getDefaultOrientation());
		sashForm.setWeights(getWeights());
	}	
}
