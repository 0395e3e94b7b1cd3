/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The jobs selected on the install page, with the licence type each selected offering or fix uses;
 * working out the licence types is not done yet.
 */
package com.ibm.cic.agent.core.console.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;

public class SelectedLicensesState {

	private final InstalledOfferingsState installedOfferings;
	private final List jobs;

	public SelectedLicensesState(InstalledOfferingsState installedOfferings, List jobs) {
		this.installedOfferings = installedOfferings;
		this.jobs = jobs != null ? new ArrayList(jobs) : new ArrayList();
	}

	/** The selected jobs, in order. */
	public AbstractJob[] getSelectedJobs() {
		List<AbstractJob> selected = new ArrayList<AbstractJob>();
		for (Object o : jobs) {
			AbstractJob job = (AbstractJob) o;
			if (job.isSelected()) {
				selected.add(job);
			}
		}
		return selected.toArray(new AbstractJob[selected.size()]);
	}

	/** The licence type of each selected offering or fix. */
	public Map getOfferingOrFixLicenseTypeMap() {
		throw new UnsupportedOperationException("SelectedLicensesState.getOfferingOrFixLicenseTypeMap"); //-NLS-1$
	}
}
