/*
 * Stand-in for the install engine, which is not part of this project: only the members the agent UI calls.
 * The jobs selected on the install page, with the licence type each selected offering uses.
 */
package com.ibm.cic.agent.core.console.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;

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

	/**
	 * The licence type ("PERMANENT", "TERM" or "FLOATING") of each selected offering that declares
	 * exactly one licence kind (LicenseUtils.getUnlocalizedLicenseKindsArray); the licence page
	 * shows that type's agreements. Offerings with no kind or several kinds, and fixes, have no
	 * entry: all their agreements are shown.
	 */
	public Map getOfferingOrFixLicenseTypeMap() {
		Map<IOffering, String> map = new HashMap<IOffering, String>();
		for (AbstractJob job : getSelectedJobs()) {
			IOffering offering = job.getOffering();
			if (offering == null)
				continue;
			String[] kinds = LicenseUtils.getUnlocalizedLicenseKindsArray(offering);
			if (kinds.length != 1)
				continue;
			String type = "perm".equals(kinds[0]) ? "PERMANENT" //$NON-NLS-1$ //$NON-NLS-2$
					: "term".equals(kinds[0]) ? "TERM" //$NON-NLS-1$ //$NON-NLS-2$
					: "floating".equals(kinds[0]) ? "FLOATING" : null; //$NON-NLS-1$ //$NON-NLS-2$
			if (type != null)
				map.put(offering, type);
		}
		return map;
	}
}
