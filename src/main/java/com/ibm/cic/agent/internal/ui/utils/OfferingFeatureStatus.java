/*
 * Bundles an offering or fix with its overall multi-status and its per-feature and
 * per-feature-group status lists, and reports whether any feature or group status is an error or
 * cancel. That answer is worked out on the first call and cached, so later changes to either list
 * are not seen.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class OfferingFeatureStatus {
	private IOfferingOrFix offeringOrFix;
	private CicMultiStatus offeringOrFixStatus;
	private List featureStatusList;
	private List featureGroupStatusList;
	/**
	 * Null means not yet worked out; once set to TRUE or FALSE it is never reset.
	 */
	private Boolean featureOrGroupHasError = null;

	public OfferingFeatureStatus(IOfferingOrFix offeringOrFix, CicMultiStatus offeringOrFixStatus, List featureStatusList, List featureGroupStatusList) {
		this.offeringOrFix = offeringOrFix;
		this.offeringOrFixStatus = offeringOrFixStatus;
		this.featureStatusList = featureStatusList;
		this.featureGroupStatusList = featureGroupStatusList;
	}

	public List getFeatureStatusList() {
		return featureStatusList;
	}

	public List getFeatureGroupStatusList() {
		return featureGroupStatusList;
	}

	public IOfferingOrFix getOfferingOrFix() {
		return offeringOrFix;
	}

	public CicMultiStatus getOfferingOrFixStatus() {
		return offeringOrFixStatus;
	}

	public boolean offeringContainErrorFeatureOrGroup() {
		if (featureOrGroupHasError != null) {
			return featureOrGroupHasError.booleanValue();
		} else {
			// Feature statuses are checked before group statuses, and the first error or cancel
			// returns true at once. Null statuses are skipped, but both lists must be non-null.
			for (int i = 0; i < featureStatusList.size(); i++) {
				FeatureStatus featureStatus = (FeatureStatus) featureStatusList.get(i);
				IStatus status = featureStatus.getStatus();
				if (status != null && StatusUtil.isErrorOrCancel(status)) {
					featureOrGroupHasError = Boolean.TRUE;
					return true;
				}
			}
			for (int i = 0; i < featureGroupStatusList.size(); i++) {
				FeatureGroupStatus featureGroupStatus = (FeatureGroupStatus) featureGroupStatusList.get(i);
				IStatus status = featureGroupStatus.getStatus();
				if (status != null && StatusUtil.isErrorOrCancel(status)) {
					featureOrGroupHasError = Boolean.TRUE;
					return true;
				}
			}
			featureOrGroupHasError = Boolean.FALSE;
			return false;
		}
	}

}
