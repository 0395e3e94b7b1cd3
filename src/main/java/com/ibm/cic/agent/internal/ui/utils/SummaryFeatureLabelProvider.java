/*
 * Supplies images and text for summary trees and tables that mix jobs, feature selection nodes,
 * feature model objects, offerings and adaptable profile wrappers. getImage and getText test types
 * in a fixed order, so an element matching several types gets the first matching branch; one
 * matching none gets a null image and empty text. The constructor connects to the shared agent
 * label provider and dispose disconnects it, so each instance needs disposing. The column methods
 * fill only column 0.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.wizards.AbstractJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.wizards.FeatureSelectionPage;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.ui.internal.CommonImages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SummaryFeatureLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Obtained from AgentUI; connect in the constructor and disconnect in dispose pair this
	 * instance with it.
	 */
	protected AgentUILabelProvider agentLabelProvider = AgentUI.getDefault().getLabelProvider();

	public SummaryFeatureLabelProvider() {
		agentLabelProvider.connect(this);
	}

	public Image getImage(Object element) {
		// A job shows its offering's image when it holds an offering. Any other content, such as a
		// fix, gets the fix image.
		if (element instanceof AbstractJob) {
			IOfferingOrFix offeringOrFix = ((AbstractJob) element).getOfferingOrFix();
			if (offeringOrFix instanceof IOffering) {
				return agentLabelProvider.getOfferingImage((IOffering) offeringOrFix);
			}
			return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
		} else if (element instanceof FeatureSelectionPage.FeatureGroupNode || element instanceof IFeatureGroup) {
			return agentLabelProvider.get(CommonImages.DESC_FEATUREGROUP_OBJ);
		} else if (element instanceof FeatureSelectionPage.FeatureNode || element instanceof IFeature) {
			return agentLabelProvider.get(CommonImages.DESC_FEATURE_OBJ);
		} else if (element instanceof IOffering) {
			return agentLabelProvider.getOfferingImage((IOffering) element);
		} else if (element instanceof IAdaptable) {
			// Adaptable elements are tried as Profile, then IOffering, then IFix, and the first
			// non-null adapter picks the image.
			Profile profile = (Profile) ((IAdaptable) element).getAdapter(Profile.class);
			if (profile != null) {
				return agentLabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
			}
			IOffering offering = (IOffering) ((IAdaptable) element).getAdapter(IOffering.class);
			if (offering != null) {
				return agentLabelProvider.getOfferingImage(offering);
			}
			IFix fix = (IFix) ((IAdaptable) element).getAdapter(IFix.class);
			if (fix != null) {
				return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
			}
		}

		return null;
	}

	public String getText(Object element) {
		if (element instanceof AbstractJob) {
			AbstractJob job = (AbstractJob) element;
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			return OfferingUtil.getOfferingOrFixLabel(offeringOrFix);
		} else if (element instanceof FeatureSelectionPage.FeatureGroupNode) {
			// A feature group with an empty label borrows its parent's text by recursing into
			// getText. An empty label with no parent gives an empty string. Example: an unnamed
			// group whose parent is a job shows that job's offering or fix label.
			String featureGroupName = SharedUIUtils.getFeatureBaseLabel(((FeatureSelectionPage.FeatureGroupNode) element)
					.getFeatureGroup());
			if (featureGroupName.length() > 0) {
				return featureGroupName;
			}

			Object parent = ((FeatureSelectionPage.FeatureGroupNode) element).getParent();
			if (parent == null) {
				return ""; //$NON-NLS-1$
			}

			return getText(parent);
		} else if (element instanceof FeatureSelectionPage.FeatureNode) {
			return SharedUIUtils.getFeatureBaseLabel(((FeatureSelectionPage.FeatureNode) element).getFeature());
		} else if (element instanceof IFeatureGroup) {
			return SharedUIUtils.getFeatureBaseLabel((IFeatureGroup) element);
		} else if (element instanceof IFeature) {
			return SharedUIUtils.getFeatureBaseLabel((IFeature) element);
		} else if (element instanceof IOffering) {
			return OfferingUtil.getOfferingOrFixLabel((IOffering) element);
		} else if (element instanceof IAdaptable) {
			// Only the Profile adapter is tried for text. Adaptables that resolve to an offering
			// or fix get an image from getImage but empty text here.
			Profile profile = (Profile) ((IAdaptable) element).getAdapter(Profile.class);
			if (profile != null) {
				return profile.getProfileId();
			}
		}
		return ""; //$NON-NLS-1$
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return getImage(element);
		}
		return null;
	}

	/**
	 * Columns other than 0 return null here, while ProfileJobFeatureLabelProvider returns an empty
	 * string for unhandled columns.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return getText(element);
		}
		return null;
	}

	/**
	 * Listener registration is ignored, so listeners added here never receive label change events
	 * from this class.
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Undoes the connect made in the constructor before the superclass cleanup runs.
	 */
	@Override
	public void dispose() {
		agentLabelProvider.disconnect(this);
		super.dispose();
	}

}
