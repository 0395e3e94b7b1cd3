package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.internal.ui.parts.TreeMasterDetailsBlock;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Creates the containing section and form part for the master details block containing the details and the master
 * table. The {@link LogDetailsPage} is created by this class, the {@link LogSection} is created by this class.
 */
public class LogMasterDetailsBlock extends TreeMasterDetailsBlock {
	private LogSection logSection;
	private final IFormContext context;
	private File logFile;

	public LogMasterDetailsBlock(IFormContext context, File logFile) {
		this.context = context;
		this.logFile = logFile;
	}

	@Override
	protected TreeSection createTreeSection(IManagedForm managedForm, Composite parent) {

		// Kept so that saveState, setInput, dispose and the details page can reach it. It is null
		// until this method runs.
		logSection = new LogSection(context, parent, logFile);

		return logSection;
	}

	public void saveState() {
		logSection.saveState();
	}

	protected void createToolBarActions(IManagedForm managedForm) {
		sashForm.setOrientation(getDefaultOrientation());
		// The two sash children are split 60:40.
		sashForm.setWeights(new int[] { 60, 40 });
	}

	protected void registerPages(DetailsPart part) {
		// One page instance serves every selection. Every selected object maps to one shared key,
		// so the page's controls are built only once.
		final LogDetailsPage page = new LogDetailsPage(logSection);
		part.setPageProvider(new IDetailsPageProvider() {
			public Object getPageKey(Object object) {
				return LogDetailsPage.class;
			}

			public IDetailsPage getPage(Object key) {
				return page;
			}
		});
	}

	/**
	 * Updates both the stored file and the live section, so the section must already have been
	 * created.
	 */
	public void setInput(File agentLogFile) {
		this.logFile = agentLogFile;
		logSection.setInput(logFile);
	}

	public void dispose() {
		logSection.dispose();
	}
}
