package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.ProfileOffering;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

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

/**
 *
 * View Installed Offerings page to show additional installed features under the detail section.
 */
public class InstalledOfferingsDetailPage extends PreviewTaskDetailsPage {
	
	private FormText installedFeatures;
	
	/**
	 * The feature list is added after the superclass content, so it sits below that content.
	 */
	@Override
	public void createContents(Composite parent) {
		super.createContents(parent);
		
		Layout layout = parent.getLayout();
		// Indent the additional text field on the left
		if (layout != null && layout instanceof TableWrapLayout) {
			((TableWrapLayout)layout).leftMargin = 8;
		}
		
		// Add an additional text field under the super class's text field
		FormToolkit toolkit = getManagedForm().getToolkit();
		installedFeatures = toolkit.createFormText(container, true);
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.TOP);
		installedFeatures.setLayoutData(td);
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		
		// Only a StructuredSelection is accepted. An empty one gives a null first element, which
		// is not a ProfileOffering, so no feature list is built.
		Object object = ((StructuredSelection)selection).getFirstElement();
		// Objects are compared by reference. Selecting the same object again skips both the
		// superclass update and the rebuild, so the shown text stays.
		if (object == lastSelectedObject) {
			return;
		}
		
		// Don't clear the additional text field if the object is selected again.
		super.selectionChanged(part, selection);
		installedFeatures.setText("", false, false); //$NON-NLS-1$
		
		// Get the profile and the offering object, if they exist, show the
		// installed optional features in them.
		if (object instanceof ProfileOffering){
			
			Profile profile = ((ProfileOffering) object).getProfile();
			IOffering offering = ((ProfileOffering) object).getOffering();

			if (offering != null) {
				showInstalledFeatures(profile, offering);
			}
		}
	}
	
	/**
	 * Writes the visible installed features of one offering into the extra FormText.
	 */
	private void showInstalledFeatures(Profile profile, IOffering offering){
		Agent agent = AgentUI.getDefault().getAgent();
		
		// Get a collection of the visible installed features in the profile and offering.
		Collection<IFeature> visibleFeatures = AgentUtil.getVisibleInstalledFeatures(agent, 
				profile, offering);
		// Nothing is built or displayed when the offering has no visible installed features.
		if (visibleFeatures.isEmpty()){
			return;
		}
		
		// Build the html text to show all the installed optional features in the offering.
		StringBuffer installedFeatureList = new StringBuffer("<form>"); //$NON-NLS-1$
		installedFeatureList.append("<p>"); //$NON-NLS-1$
		installedFeatureList.append(Messages.ConfirmationPage_optionalFeatures);
		installedFeatureList.append("</p>"); //$NON-NLS-1$
		for (Iterator it = visibleFeatures.iterator(); it.hasNext();) {
			IFeature feature = (IFeature) it.next();
			String featureLabel = SharedUIUtils.getFeatureBaseLabel(feature);
			// Features with no base label are left out of the list.
			if (featureLabel != null) {
				installedFeatureList.append("<li>"); //$NON-NLS-1$
				// Escaped so that characters such as < or & in a label are not read as markup.
				installedFeatureList.append(AgentUIUtils.escapeSpecialChars(featureLabel));
				installedFeatureList.append("</li>"); //$NON-NLS-1$
			}
		}
		installedFeatureList.append("</form>"); //$NON-NLS-1$
		
		// Display the built html text
		installedFeatures.setText(installedFeatureList.toString(), true, false);
		
		// refresh the page.
		installedFeatures.getParent().layout();
	}
}
