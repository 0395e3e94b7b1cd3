/*
 * Completion page of the license import wizard. It states whether the import succeeded, was
 * cancelled or failed, and shows the imported key's package, vendor and kind in a bordered
 * LicenseDetailsPanel. The panel is built in createDetailControl and is filled from the first
 * selected job each time the page becomes visible.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.Messages;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LicenseImportCompletionPage extends CompletionPage
{
	private Label installedPkgLabel;
	private LicenseDetailsPanel details;
	private Composite detailComp;

	public LicenseImportCompletionPage(FormToolkit toolkit, AgentUIWizard wizard, IStatus success)
	{
		super(toolkit, Messages.LicenseImportCompletionPage_title, "", wizard, success); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.internal.ui.wizards.CompletionPage#createDetailControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Composite createDetailControl(Composite container)
	{
		Composite installedLicenseComp = new Composite(container, SWT.NONE);
		installedLicenseComp.setLayout(new GridLayout());
		installedLicenseComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));

		installedPkgLabel = new Label(installedLicenseComp, SWT.NONE);

		detailComp = new Composite(installedLicenseComp, SWT.BORDER);
		GridLayout gridLayout = new GridLayout();
		detailComp.setLayout(gridLayout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The preferred width of the bordered details box is set to 400 pixels, so the wrapping
		// package label wraps within that width.
		data.widthHint = 400;
		detailComp.setLayoutData(data);

		details = new LicenseDetailsPanel(toolkit);
		details.createControl(detailComp);

		return container;
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			showResultText();
			showInstallDetails();

			reflowFor(resultText);
			reflowFor(detailComp);
			reflowFor(getControl());
		}

		super.setVisible(visible);
	}

	private void showResultText()
	{
		// OK shows the success text, a result of 2 shows the cancel text, and anything else shows
		// the failure text.
		if (result == IStatus.OK)
		{
			resultText.setText(Messages.LicenseImportCompletionPage_result_success);
		}
		else if (result == 2)
		{
			resultText.setText(Messages.LicenseImportCompletionPage_result_cancel);
		}
		else
		{
			resultText.setText(Messages.LicenseImportCompletionPage_result_fail);
		}
	}

	private void showInstallDetails()
	{
		// Only the first selected job is shown, so at least one selected job is expected; its
		// details appear whether or not the import succeeded.
		List jobs = getSelectedJobs();
		if (result == IStatus.OK)
			installedPkgLabel.setText(Messages.LicenseImportCompletionPage_importedLicense);
		else
			installedPkgLabel.setText(Messages.LicenseImportCompletionPage_importFailed);
		details.setInput((AbstractJob) jobs.get(0));
	}
}
