/*
 * Adds, below the content of the superclass page, a list of the installed features of a selected
 * installed offering. createContents appends a form text to the inherited container.
 * selectionChanged hides that list unless the first selected element is a ProfileOffering, and
 * rebuilds it from the agent's visible installed features.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.ProfileOffering;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CommonUIUtils;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class ViewInstalledOfferingsDetailPage extends PreviewTaskDetailsPage {

	/**
	 * Form text that holds the feature list; it is hidden whenever there is nothing to show.
	 */
	private FormText installedFeatures;

	public void createContents(Composite parent) {
		super.createContents(parent);
		// Override the left margin on the parent
		Layout layout = parent.getLayout();
		// The parent's left margin is widened to 8 only when it uses a TableWrapLayout.
		if (layout != null && layout instanceof TableWrapLayout) {
			((TableWrapLayout)layout).leftMargin = 8;
		}
		
		FormToolkit toolkit = getManagedForm().getToolkit();
		// The container field is inherited and must exist when super.createContents returns; the
		// form text tracks focus.
		installedFeatures = toolkit.createFormText(container, true);
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP);
		installedFeatures.setLayoutData(td);
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
		Object object = ((StructuredSelection) selection).getFirstElement();
		// The identity check means that reselecting the same object skips both the superclass
		// update and the rebuild of the feature list.
		if (object == lastSelectedObject) {
			return;
		}
		super.selectionChanged(part, selection);

		if (object instanceof ProfileOffering) {
			Profile profile = ((ProfileOffering) object).getProfile();
			IOffering offering = ((ProfileOffering) object).getOffering();
			// A ProfileOffering without an offering leaves the feature list as it was.
			if (offering != null) {
				showInstalledFeatures(profile, offering);
			}
		} else {
			installedFeatures.setVisible(false);
		}
	}

	/**
	 * Asks the agent for the visible installed features of the offering in the profile, then
	 * renders them as form markup with a heading paragraph and one list item for each feature.
	 */
	private void showInstalledFeatures(Profile profile, IOffering offering) {
		Agent agent = AgentUI.getDefault().getAgent();
		Collection<IFeature> visibleFeatures = AgentUtil.getVisibleInstalledFeatures(agent, profile, offering);
		// An empty collection hides the control rather than showing a heading with no items.
		if (visibleFeatures.isEmpty()) {
			installedFeatures.setVisible(false);
			return;
		}
		StringBuffer installedFeatureList = new StringBuffer("<form>"); //$NON-NLS-1$
		installedFeatureList.append("<p>"); //$NON-NLS-1$
		installedFeatureList.append(Messages.ConfirmationPage_optionalFeatures);
		installedFeatureList.append("</p>"); //$NON-NLS-1$
		// For example, two features where the second has a null base label produce the heading
		// paragraph and a single list item.
		for (Iterator<?> iter = visibleFeatures.iterator(); iter.hasNext();) {
			IFeature feature = (IFeature)iter.next();
			String featureLabel = SharedUIUtils.getFeatureBaseLabel(feature);
			if (featureLabel != null) {
				installedFeatureList.append("<li>"); //$NON-NLS-1$
				// The label is escaped so that characters in it are not read as form markup when
				// the text is parsed.
				installedFeatureList.append(CommonUIUtils.escapeSpecialChars(featureLabel));
				installedFeatureList.append("</li>"); //$NON-NLS-1$
			}
		}	
		installedFeatureList.append("</form>"); //$NON-NLS-1$
		
		installedFeatures.setVisible(true);
		installedFeatures.setText(installedFeatureList.toString(), true, false);
		// A new layout is needed because the visibility and height of the control may have
		// changed.
		installedFeatures.getParent().layout();
	}

}
