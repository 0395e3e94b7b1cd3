/*
 * Builds a master/details form whose master side is a tree section supplied by subclasses and
 * whose details side shows one preview task page. The superclass builds the master part, registers
 * the details pages and adds the toolbar actions, and only then is the tree's selection primed.
 * The toolbar offers two radio actions that switch the sash between a horizontal and a vertical
 * layout. Subclasses choose the starting layout by overriding getDefaultOrientation.
 */
package com.ibm.cic.agent.internal.ui.parts;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.views.PreviewTaskDetailsPage;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.parts.TreeSection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public abstract class TreeMasterDetailsBlock extends MasterDetailsBlock {
	
	private TreeSection treeSection;
	
	protected abstract TreeSection createTreeSection(IManagedForm form, Composite parent);
	
	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
		treeSection = createTreeSection(managedForm, parent);
		managedForm.addPart(treeSection);
		treeSection.getSection().marginWidth = 0;
		treeSection.getSection().marginHeight = 0;
	}
	
	public void createContent(IManagedForm managedForm) {
		super.createContent(managedForm);
		// Priming runs only after super.createContent, so the details part and its page provider
		// already exist when the first selection is fired.
		treeSection.primeSelection();
	}

	protected void createToolBarActions(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();

		Action haction = new Action("hor", IAction.AS_RADIO_BUTTON) { //$NON-NLS-1$
			public void run() {
				sashForm.setOrientation(SWT.HORIZONTAL);
				// reflow(true) recomputes the scrolled form's layout, so the new orientation shows
				// at once.
				form.reflow(true);
			}
		};
		
		// The same value sets both radio buttons and the sash itself, so the checked button
		// matches the layout. With the default VERTICAL, vaction starts checked and haction
		// unchecked.
		final int defaultOrientation = getDefaultOrientation();
		
		haction.setChecked(defaultOrientation == SWT.HORIZONTAL);
		haction.setToolTipText(Messages.CatalogPage_action_horizontal);
		haction.setImageDescriptor(CICImages.DESC_HOR_LCL);
		Action vaction = new Action("ver", IAction.AS_RADIO_BUTTON) { //$NON-NLS-1$
			public void run() {
				sashForm.setOrientation(SWT.VERTICAL);
				form.reflow(true);
			}
		};
		
		vaction.setChecked(defaultOrientation == SWT.VERTICAL);
		vaction.setToolTipText(Messages.CatalogPage_action_vertical);
		vaction.setImageDescriptor(CICImages.DESC_VER_LCL);
		
		form.getToolBarManager().add(haction);
		form.getToolBarManager().add(vaction);
		
		sashForm.setOrientation(defaultOrientation);
		// With weights 60 and 40, the first child (the master tree) gets 60 percent of the width
		// or height, depending on orientation.
		sashForm.setWeights(new int[] {60, 40});
		
	}
	
	protected int getDefaultOrientation() {
		return SWT.VERTICAL;
	}

	protected void registerPages(DetailsPart detailsPart) {
		final PreviewTaskDetailsPage page = new PreviewTaskDetailsPage();
		detailsPart.setPageProvider(new IDetailsPageProvider() {
			public Object getPageKey(Object object) {
				// The key is the provider's own class name, which is the same for every object, so
				// every selection maps to the single page created above.
				return getClass().getName();
			}
			public IDetailsPage getPage(Object key) {
				return page;
			}
		});
	}
	
}
