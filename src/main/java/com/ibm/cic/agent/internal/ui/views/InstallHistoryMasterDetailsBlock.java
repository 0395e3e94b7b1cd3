package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.internal.ui.parts.TreeMasterDetailsBlock;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;

public class InstallHistoryMasterDetailsBlock extends TreeMasterDetailsBlock {
	
	private InstallHistorySection installHistorySection;
	private final IFormContext context;
	
	/**
	 * Creates a new instance of the block.
	 */
	public InstallHistoryMasterDetailsBlock(IFormContext context) {
		this.context = context;
	}

	/**
	 * Creates the install history section
	 * 
	 * @param managedForm
	 *            an IManagedForm
	 * @param parent
	 *            a Composite
	 * @return a TreeSection
	 */
	protected TreeSection createTreeSection(IManagedForm managedForm,
			Composite parent) {
		// This must run before setInput, updateViewerFilter or dispose, since those use
		// installHistorySection without a null check.
		installHistorySection = new InstallHistorySection(context, parent);
		return installHistorySection;
	}

	/**
	 * Register the pages
	 * @param detailsPart the details part
	 */
	protected void registerPages(DetailsPart detailsPart) {
		// A single page instance serves every selected object. The page key is the page itself.
		final InstallHistoryDetailsPage page = new InstallHistoryDetailsPage();
		detailsPart.setPageProvider(new IDetailsPageProvider() {
			public Object getPageKey(Object object) {
				return page;
			}

			public IDetailsPage getPage(Object key) {
				return page;
			}
		});
	}

	public void setInput(List vec)
	{
		installHistorySection.setInput(vec);		
	}

	/**
	 * @param filterString
	 */
	public void updateViewerFilter(String filterString) {
		installHistorySection.updateViewerFilter(filterString);
	}

	public void dispose() {
		this.installHistorySection.dispose();
	}
}
