/*
 * Unwraps preview-tree nodes to the offering or fix they stand for and then lets
 * PreviewTaskDetailsPage build the label or description. Fix and version nodes resolve through
 * their job's getOfferingOrFix, while package and only-fixes nodes resolve through getOffering.
 * Any other object is passed through unchanged.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.utils.FixNode;
import com.ibm.cic.agent.internal.ui.utils.OnlyFixesNode;
import com.ibm.cic.agent.internal.ui.utils.PackageNode;
import com.ibm.cic.agent.internal.ui.utils.VersionNode;
import com.ibm.cic.agent.internal.ui.views.PreviewTaskDetailsPage;
import com.ibm.cic.common.core.model.IOffering;

public class OfferingOrFixInRepDetailPage 
	extends PreviewTaskDetailsPage {
	
	@Override
	protected String getObjectDescription(Object object) {
		
		// The description is produced from the underlying offering or fix, so a node and the
		// object it wraps show the same text.
		if (object instanceof FixNode) {
			FixNode fixNode = (FixNode) object;
			AbstractJob job = fixNode.getJob();
			String desc = super.getObjectDescription(job.getOfferingOrFix());
			return desc;
		} else if (object instanceof VersionNode) {
			VersionNode versionNode = (VersionNode) object;
			AbstractJob job = versionNode.getJob();
			String desc = super.getObjectDescription(job.getOfferingOrFix());
			return desc;
		} else if (object instanceof PackageNode) {
			PackageNode packageNode = (PackageNode)object;
			IOffering offering = packageNode.getOffering();
			String desc = super.getObjectDescription(offering);
			return desc;
		} else if (object instanceof OnlyFixesNode) {
			IOffering offering = ((OnlyFixesNode)object).getOffering();
			String desc = super.getObjectDescription(offering);
			return desc;
		}
		
		return super.getObjectDescription(object);		
	}
	
	@Override
	protected String getObjectLabel(Object object) {
		// Labels follow the same unwrapping as descriptions, so the title and body of the detail
		// page always describe the same object.
		if (object instanceof FixNode) {
			AbstractJob job = ((FixNode) object).getJob();
			return super.getObjectLabel(job.getOfferingOrFix());
		} else if (object instanceof VersionNode) {
			AbstractJob job = ((VersionNode) object).getJob();
			return super.getObjectLabel(job.getOfferingOrFix());
		} else if (object instanceof PackageNode) {
			IOffering offering = ((PackageNode)object).getOffering();
			return super.getObjectLabel(offering);
		} else if (object instanceof OnlyFixesNode) {
			IOffering offering = ((OnlyFixesNode)object).getOffering();
			return super.getObjectLabel(offering);
		}
		return super.getObjectLabel(object);
	}

}
