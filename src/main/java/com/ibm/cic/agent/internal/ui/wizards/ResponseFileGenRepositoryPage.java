/*
 * Lets the user choose the repositories a response file is generated from, and loads what those
 * repositories offer before the wizard moves on. createControl hands four shared collections
 * (locations, properties, open flags, statuses) to an AgentRepositoryTable, fills them from saved
 * preferences, and then lets a new-format response file input replace the location list. The page
 * counts as complete while at least one location is flagged open, and it rechecks this on each
 * "OpenOrCloseRepository" event from the table. getNextPage runs a progress runnable that adds the
 * table's repositories to the default RepositoryGroup and passes the selection to the wizard. If
 * the selection changed, the runnable fetches the offerings and fixes into the wizard, and the
 * next offerings page is then given that input or skipped.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.parts.AgentRepositoryTable;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings({ "rawtypes" })
public class ResponseFileGenRepositoryPage extends AbstractCicWizardPage implements IPropertyChangeListener {
	// Keeps the owning wizard, which getNextPage uses to store and read back the selected
	// repositories, offerings and fixes.
	public ResponseFileGenRepositoryPage(FormToolkit toolkit, String pageTitle, String pageDes,
			ResponseFileGenAvailablePkgWizard wizard) {
		super(pageTitle, toolkit, pageDes);
		this.wizard = wizard;
	}

	private final ResponseFileGenAvailablePkgWizard wizard;
	// Default widths for the table's repository and status columns, passed to the
	// AgentRepositoryTable constructor.
	private static final int RepTableDefaultColWidth_Rep = 450;
	private static final int RepTableDefaultColWidth_Status = 80;
	// These four collections are passed by reference to the table in createControl, so the table
	// and this page work on the same instances; updateCompletionStatus reads locationOpen.
	private final List<String> repLocations = new ArrayList<String>();
	private final Map<String, List> locationProperties = new HashMap<String, List>();
	private final Map<String, Boolean> locationOpen = new HashMap<String, Boolean>();
	private final Map<String, IStatus> locationStatus = new HashMap<String, IStatus>();
	private AgentRepositoryTable repositoryTable;
	private final CicPreferenceManager prefMan = CicPreferenceManager.getInstance();

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = getToolkit().createComposite(parent);

		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		container.setLayout(gl);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		repositoryTable = new AgentRepositoryTable(repLocations, locationProperties, locationOpen, locationStatus,
				RepTableDefaultColWidth_Rep, RepTableDefaultColWidth_Status);
		// Loading runs before the input check, so a response file that names repositories replaces
		// the locations and open flags loaded here.
		repositoryTable.loadRepositorySettings(AgentUI.getDefault().getPreferenceStore(), prefMan, false);
		// the repositories an input (a response file) names are the ones of this run
		IInput input = AgentInput.getInstance().getInput();
		// The override happens only for new-format input with a non-empty repository list; only
		// locations and open flags are reset, while property and status entries stay as loaded.
		if (input != null && input.isNewFormat() && !input.getResponse().getRepositories().isEmpty()) {
			repLocations.clear();
			locationOpen.clear();
			for (String location : input.getResponse().getRepositories()) {
				repLocations.add(location);
				// Each repository from the input starts open, so the completion check at the end
				// of this method passes whenever the input lists at least one.
				locationOpen.put(location, Boolean.TRUE);
			}
		}
		// The control is created only after the collections hold their final content, so the table
		// shows the input's repositories.
		repositoryTable.createControl(container, true, false, getToolkit(), 1);
		repositoryTable.addPropertyChangeListener(this);

		setControl(container);

		// Sets the initial state; with no open location, Next stays disabled until the user opens
		// one.
		updateCompletionStatus();
	}

	/*(non-Javadoc)
	 * @see com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage#setFocus()
	 */
	protected void setFocus() {

	}

	/*(non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent propertyChange) {
		// Other table properties are ignored; only opening or closing a repository can change
		// completeness.
		if (propertyChange.getProperty().equals("OpenOrCloseRepository")) //$NON-NLS-1$
			updateCompletionStatus();
	}

	// Scans the open flags and stops at the first TRUE, so an empty map or one with only FALSE
	// values leaves the page incomplete.
	private void updateCompletionStatus() {
		boolean pageComplete = false;
		//	If any of the repositories are open then the page is complete otherwise not
		Iterator iterator = locationOpen.values().iterator();
		while (iterator.hasNext()) {
			Boolean open = (Boolean) iterator.next();
			if (open) {
				//if any are open then the page is complete
				pageComplete = true;
				break;
			}
		}
		setPageComplete(pageComplete);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		// Next is enabled exactly when at least one repository is open.
		return isPageComplete();
	}

	public IWizardPage getNextPage() {
		// A one-element array lets the anonymous runnable pass the "changed" result back to this
		// method.
		final boolean[] repChanged = new boolean[1];
		try {
			// A failure inside the runnable arrives as InvocationTargetException or
			// InterruptedException. It is reported, and the method then goes on with whatever
			// offerings and fixes the wizard already holds.
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					//The connected repositories from the table will be added to repository group
					SubProgressMonitor connectedRepMon = new SubProgressMonitor(monitor, 1);
					repositoryTable.addRepositoriesToGroup(connectedRepMon);

					//See if the selected repositories will change by the changed from the table
					//If yes then get detail information about all the offerings which are in the selected repositories
					//include the updates and fixes
					repChanged[0] = wizard.setSelectedRepositories(RepositoryGroup.getDefault().getRepositories());
					// Offerings and fixes are refetched only when the selection changed, so going
					// Back and then Next without edits reuses the earlier results.
					if (repChanged[0]) {
						SubProgressMonitor getOfferingMon = new SubProgressMonitor(monitor, 1);
						List offerings = UpdateOfferingUtils.getAllOfferingsAndTheirUpdates(true,
								RepositoryGroup.getDefault(), true, getOfferingMon);
						wizard.setAllOfferings(offerings);

						SubProgressMonitor getFixMon = new SubProgressMonitor(monitor, 1);
						List fixes = RepositoryGroup.getDefault().getAllFixes(getFixMon);
						wizard.setAllFixes(fixes);

					}
				}

			});
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e);
		} catch (InterruptedException e) {
			AgentUI.reportException(e);
		}

		// Refreshes the viewer so it shows the state left by adding the repositories to the group.
		repositoryTable.getRepositoriesViewer().refresh();

		List allOfferings = wizard.getAllOfferings();
		List allFixes = wizard.getAllFixes();

		IWizardPage nextPage = wizard.getNextPage(this);
		// When the repositories are unchanged, the offerings page keeps the input and skip flag it
		// was given before.
		if (nextPage instanceof ResponseFileGenOfferingsInRepPage && repChanged[0]) {
			ResponseFileGenOfferingsInRepPage offeringPage = (ResponseFileGenOfferingsInRepPage) nextPage;
			// With only fixes available, for example 0 offerings and 3 fixes, the offerings page
			// is skipped and the page after it is returned. With 0 offerings and 0 fixes the page
			// is still shown, with an empty array.
			if (allOfferings.isEmpty() && !allFixes.isEmpty()) {
				offeringPage.setShouldSkip(true);
				offeringPage.setInput(null);
				nextPage = offeringPage.getNextPage();
			} else {
				offeringPage.setShouldSkip(false);
				offeringPage.setInput(allOfferings.toArray());
			}
		}
		return nextPage;
	}

}
