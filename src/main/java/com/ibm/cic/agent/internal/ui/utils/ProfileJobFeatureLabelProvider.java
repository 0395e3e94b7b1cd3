/*
 * Table labels where column 0 reuses the summary provider's text, and column 1 shows a
 * ProfileJobNode's install location passed through TextProcessor. All other cases get an empty
 * string.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Profile;

import org.eclipse.osgi.util.TextProcessor;

public class ProfileJobFeatureLabelProvider extends SummaryFeatureLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return super.getColumnText(element, columnIndex);
		} else if (columnIndex == 1 && element instanceof ProfileJobNode) {
			Profile profile = ((ProfileJobNode) element).getProfile();
			return TextProcessor.process(profile.getInstallLocation());
		}
		return ""; //$NON-NLS-1$
	}

}
