/*
 * Starts incomplete and becomes complete only while its check box is checked. The label text
 * depends on whether the initialization data adapts to a non-empty array of agent jobs. Finishing
 * does no work.
 */
package com.example.bundle;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.ui.extensions.AbstractAgentWizardPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The page the example bundle adds to the Install wizard of com.example.server, and the one page of
 * its import wizard: Next is allowed once the box is checked.
 */
public class ExampleWizardPage extends AbstractAgentWizardPage {

	public ExampleWizardPage() {
		super("com.example.bundle.page"); //$NON-NLS-1$
		setTitle("Example notes");
		setDescription("A page that the example bundle adds to the wizard.");
		// Keeps Next disabled until the user checks the box.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		// No initialization data, or a null result from the adapter, leaves jobs null, which picks
		// the import-wizard text just as an empty array does.
		IAgentJob[] jobs = getInitializationData() == null ? null : getInitializationData().getAdapter(IAgentJob[].class);
		Label label = new Label(composite, SWT.WRAP);
		// With two jobs, for example, the label reads "This page was added for the 2 package(s)
		// the example bundle is bound to."
		label.setText(jobs == null || jobs.length == 0 ? "This page belongs to the example import wizard."
				: "This page was added for the " + jobs.length + " package(s) the example bundle is bound to.");
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		final Button read = new Button(composite, SWT.CHECK);
		read.setText("I have read the example notes");
		read.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Follows the box both ways, so unchecking it makes the page incomplete again.
				setPageComplete(read.getSelection());
			}
		});
		setControl(composite);
	}

	public IStatus performFinish(IProgressMonitor monitor) {
		// The page has nothing to apply and always reports OK.
		return Status.OK_STATUS;
	}
}
