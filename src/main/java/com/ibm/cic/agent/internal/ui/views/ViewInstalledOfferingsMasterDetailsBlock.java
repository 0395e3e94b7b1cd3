/*
 * Builds a master-details block with a tree section of installed offerings and one shared details
 * page for every selection.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.internal.ui.parts.TreeMasterDetailsBlock;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;

public class ViewInstalledOfferingsMasterDetailsBlock extends TreeMasterDetailsBlock {
	
	/**
	 * Created in createTreeSection and kept only as a field.
	 */
	private ViewInstalledOfferingsSection installedOfferingSection;
	private final IFormContext context;
	
	
	public ViewInstalledOfferingsMasterDetailsBlock(IFormContext context) {
		this.context = context;
	}
	
	@Override
	protected TreeSection createTreeSection(IManagedForm managedForm, Composite parent) {
		installedOfferingSection = new ViewInstalledOfferingsSection(context, parent);
		return installedOfferingSection;
	}

	protected void registerPages(DetailsPart part) {
		final ViewInstalledOfferingsDetailPage page = new ViewInstalledOfferingsDetailPage();
		part.setPageProvider(new IDetailsPageProvider() {
			public Object getPageKey(Object object) {
				// Here "this" is the anonymous provider, so every object maps to the same key and
				// the single page built above serves each selection.
				return this.getClass().getName();
			}

			public IDetailsPage getPage(Object key) {
				return page;
			}
		});
	}
}
