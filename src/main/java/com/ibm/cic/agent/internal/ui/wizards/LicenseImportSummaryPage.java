/*
 * Read-only summary page of the license import wizard, showing a bold heading above a
 * LicenseDetailsPanel for the wizard's first job. The panel is filled once when the control is
 * created and again every time the page is shown, so it follows the wizard's job list as it stands
 * at that moment.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.licenses.Messages;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LicenseImportSummaryPage extends AbstractAgentUIWizardPage
{

	private LicenseDetailsPanel details;
	private Font boldFont;

	public LicenseImportSummaryPage(FormToolkit toolkit, AgentUIWizard wizard)
	{
		super(Messages.LicenseImportSummaryPage_title, toolkit, Messages.LicenseImportSummaryPage_title, com.ibm.cic.agent.internal.ui.Messages.LicenseImportSummaryPage_header, wizard);

		super.setHelpRef("com.ibm.cic.agent.ui.LicenseImportSummaryPage"); //$NON-NLS-1$
	}

	public void createControl(Composite parent)
	{
		Composite container = toolkit.createComposite(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		container.setLayout(layout);

		createDetailTitle(container);

		details = new LicenseDetailsPanel(getToolkit());
		details.createControl(container);

		setInputFromJobs();

		setControl(container);
	}

	/**
	 * An empty job list leaves the panel as it was instead of clearing it.
	 */
	private void setInputFromJobs()
	{
		List jobs = getAgentWizard().getJobs();
		if (jobs.size() > 0)
		{
			AbstractJob job = (AbstractJob) jobs.get(0);
			details.setInput(job);
		}
	}

	private void createDetailTitle(Composite parent)
	{
		Composite inner = toolkit.createComposite(parent);
		GridData innerData = new GridData(GridData.FILL_HORIZONTAL);
		inner.setLayoutData(innerData);
		GridLayout innerLayout = new GridLayout();
		innerLayout.marginWidth = 0;
		inner.setLayout(innerLayout);
		Label detailsLabel = toolkit.createLabel(inner, com.ibm.cic.agent.internal.ui.Messages.LicenseImportSummaryPage_packages);
		detailsLabel.setFont(getBoldFont());
	}

	/**
	 * The page is always complete, so it never holds the wizard back.
	 */
	public boolean isPageComplete()
	{
		return true;
	}

	private Font getBoldFont()
	{
		// The bold font is looked up once and cached; JFace's font registry derives it from the
		// name of the default font's first font data entry.
		if (boldFont == null)
		{
			FontData[] fontdata = JFaceResources.getDefaultFont().getFontData();
			boldFont = JFaceResources.getFontRegistry().getBold(fontdata[0].getName());
		}
		return boldFont;
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Refilling after the base call makes the panel reflect the current job list on every
		// show.
		setInputFromJobs();
	}

	public boolean isReadOnlyPage()
	{
		return true;
	}
}
