/*
 * Labels and colours update result rows in table columns. Column 0 shows the element's image and
 * text, column 1 shows the install location of an element adaptable to Profile, and installed
 * offering nodes are drawn in a disabled colour. Installed offerings are labelled with name,
 * displayable version and an installed suffix; other text comes from SummaryFeatureLabelProvider.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CommonUIUtils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class UpdateResultLabelProvider extends SummaryFeatureLabelProvider
		implements ITableColorProvider {
	/**
	 * Created from the display in the constructor and disposed in dispose, so this provider owns
	 * it.
	 */
	private final Color disabledColor;

	public UpdateResultLabelProvider(Display display) {
		disabledColor = CommonUIUtils.createDisabledColor(display);
	}

	@Override
	public void dispose() {
		disabledColor.dispose();
		super.dispose();
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return getImage(element);
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return getText(element);
		}
		if (columnIndex == 1) {
			// Any element not adaptable to Profile, or without a profile, gets an empty string.
			if (element instanceof IAdaptable) {
				Profile profile = (Profile) ((IAdaptable) element)
						.getAdapter(Profile.class);
				if (profile != null) {
					// TextProcessor.process prepares the path for display in bidirectional text.
					return TextProcessor.process(profile.getInstallLocation());
				}
			}
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		if (columnIndex == 0) {
			if (element instanceof OfferingTreeNode) {
				if (((OfferingTreeNode) element).isInstalled()) {
					return disabledColor;
				}
			}
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof OfferingTreeNode) {
			OfferingTreeNode offeringNode = (OfferingTreeNode) element;
			IOffering offering = offeringNode.getOffering();
			if (offeringNode.isInstalled()) {
				String label = offering.getName()
						+ " " + AgentUIUtils.getDisplayableVersion(offering) //$NON-NLS-1$
						+ " " + Messages.AvailableUpdateSection_installed; //$NON-NLS-1$
				return label;
			} else {
				// A node that is not installed is labelled from its offering rather than from the
				// node itself.
				return super.getText(offering);
			}
		}
		if (element instanceof FixNode) {
			// A fix node is labelled from its job.
			return super.getText(((FixNode) element).getJob());
		}			
		return super.getText(element);
	}

}
