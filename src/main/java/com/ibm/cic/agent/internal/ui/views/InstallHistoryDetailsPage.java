/*
 * Details page for one install-history activity: its start and end times, activity, profile id,
 * status, and a markup list of offerings with their visible features. createContents must run
 * before selectionChanged, because it creates the widgets that selectionChanged fills. The part
 * passed to selectionChanged must be an IPreviewTaskProvider. Its table label provider supplies
 * four of the fields from columns 0 to 3, and the part is kept for getProvider.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.agent.internal.core.history.IFeatureInfo;
import com.ibm.cic.agent.internal.core.history.IOfferingInfo;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.ui.internal.CommonUIUtils;

import java.util.Iterator;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.osgi.framework.Version;

public class InstallHistoryDetailsPage extends AbstractFormPart implements IDetailsPage {

	// controls
	private Label startTimeLabel;
	private Label endTimeLabel;
	private Text startTimeText;
	private Text endTimeText;
	private Label activityLabel;
	private Text activityText;
	
	private Label profileIdLabel;
	private Text profileIdText;
	private Label statusLabel;
	private Text statusText;
	private Label offeringsLabel;
	private FormText offeringsText;
	private IPreviewTaskProvider currentProvider;

	public void createContents(Composite parent) {
		//	set layout
		TableWrapLayout layout = new TableWrapLayout();
		FormToolkit toolkit = getManagedForm().getToolkit();
		
		// The outer layout stacks sections 20 pixels apart; the inner container below uses two
		// columns, so each label sits beside the value widget created right after it.
		layout.bottomMargin = 0;
		layout.leftMargin = 10;
		layout.rightMargin = 5;
		layout.topMargin = 0;
		layout.horizontalSpacing=0;
		layout.verticalSpacing=20;
		parent.setLayout(layout);
		toolkit.setBorderStyle(SWT.NULL);
		
		Section section = toolkit.createSection(parent, 512);
		section.setLayoutData(new TableWrapData(256));
		section.marginHeight = 5;
		section.marginWidth = 5;	
		section.setText(Messages.DetailsPage_title);
		Composite container = toolkit.createComposite(section);
		section.setClient(container);
		
		layout = new TableWrapLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		// The forms title color is set on every caption label so captions stand apart from their
		// values.
		Color titleColor = toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE");		
		this.startTimeLabel = toolkit.createLabel(container,
			com.ibm.cic.agent.internal.ui.Messages.InstallationHistoryDetailsView_startTime, SWT.NONE);		
		this.startTimeLabel.setForeground(titleColor);
		// Values use read-only text widgets, so they can be selected but not edited.
		this.startTimeText = toolkit.createText(container, null,
			SWT.READ_ONLY);
		this.endTimeLabel = toolkit.createLabel(container,
				com.ibm.cic.agent.internal.ui.Messages.InstallationHistoryDetailsView_endTime, SWT.NONE);		
		this.endTimeLabel.setForeground(titleColor);
		this.endTimeText = toolkit.createText(container, null,
			SWT.READ_ONLY);
		this.activityLabel = toolkit.createLabel(container,
				com.ibm.cic.agent.internal.ui.Messages.InstallationHistoryDetailsView_activity, SWT.NONE);		
		this.activityLabel.setForeground(titleColor);
		this.activityText = toolkit.createText(container, null,
			SWT.READ_ONLY);
		this.profileIdLabel = toolkit.createLabel(container,
				com.ibm.cic.agent.internal.ui.Messages.InstallLocationDetailsPage_installLocationNameLabel, SWT.NONE);
		this.profileIdLabel.setForeground(titleColor);
		this.profileIdText = toolkit.createText(container, null,
			SWT.READ_ONLY);
		this.statusLabel=toolkit.createLabel(container,
				com.ibm.cic.agent.internal.ui.Messages.InstallationHistoryDetailsView_status, SWT.NONE);
		this.statusLabel.setForeground(titleColor);
		this.statusText = toolkit.createText(container, null,
			SWT.READ_ONLY);
		this.offeringsLabel=toolkit.createLabel(container,
				com.ibm.cic.agent.internal.ui.Messages.InstallationHistoryDetailsView_offerings, SWT.NONE);
		this.offeringsLabel.setForeground(titleColor);
		// Form text rather than plain text, so the markup built by constructOfferingList renders
		// as bullets.
		this.offeringsText  =toolkit.createFormText(container, false);
	}

	/**
	 * Set selection to this page
	 * 
	 * @param selection
	 */
	public void setSelection(IStructuredSelection selection) {
	}
	
	/**
	 * Shows the details of the selected activity
	 * 
	 * @param selection
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
		// The selection is cast to StructuredSelection, so any other selection type throws
		// ClassCastException; only the first element is shown.
		Object object = ((StructuredSelection)selection).getFirstElement();
		currentProvider = (IPreviewTaskProvider) part; 
		IBaseLabelProvider btlp = currentProvider.getLabelProvider();
		ITableLabelProvider lp = null;
		if (btlp instanceof ITableLabelProvider)
			lp = (ITableLabelProvider) btlp; 
		// Without a table label provider or an activity selection the method returns early, and
		// the widgets keep whatever they showed before.
		if(lp == null)
			return;
		IActivity activity=null;
		if(object instanceof IActivity)
			activity = (IActivity)object;
		if (activity == null)
			return;
		this.startTimeText.setText(lp.getColumnText(activity, 0));
		// End time comes straight from the activity, while the other fields use the provider's
		// column text, so they are formatted the same way as that provider's columns.
		this.endTimeText.setText(activity.getEndTime());
		this.activityText.setText(lp.getColumnText(activity,1));
		this.profileIdText.setText(lp.getColumnText(activity,2));
		this.statusText.setText(lp.getColumnText(activity,3));
		String offeringsList = constructOfferingList(activity);
		// Tag parsing is on so the markup renders, and URL expansion is off.
		this.offeringsText.setText(offeringsList, true, false);
	}

	/**
	 * Builds a FormText form with one bullet per offering, holding its escaped name and localized
	 * version, then an indented bullet for each visible feature. For example, an offering A with
	 * localized version 1.0 and internal version 1.0.0 gives a bullet of A, 1.0 and the bound
	 * internal-version message when the preference is on, followed by its feature bullets.
	 */
	private String constructOfferingList(IActivity activity) {
		StringBuffer return_value=new StringBuffer();
		return_value.append("<form>");
		Iterator it=activity.getAllOfferings();
		while(it.hasNext()){
			IOfferingInfo offeringInfo=(IOfferingInfo)it.next();
			return_value.append("<li>");
			// Escaping keeps characters such as < or & in names from being read as markup.
			return_value.append(CommonUIUtils.escapeSpecialChars(offeringInfo.getOfferingName()));
			return_value.append("  ");
			return_value.append(CommonUIUtils.escapeSpecialChars(offeringInfo.getLocalizedVersion()));
			return_value.append("  ");
			Version offeringVersion=offeringInfo.getOfferingVersion();
			if(offeringVersion!=null){
				String offeringVersionStr=offeringVersion.toString();
				// The preference is read again for each offering that has a version.
				boolean showInternalVersion=AgentUI.getDefault().getAgentPreferenceStore().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());
				// The internal version is added only when its text differs from the localized
				// version and the preference is on.
				if(!offeringVersionStr.equals(offeringInfo.getLocalizedVersion()) && showInternalVersion){
					return_value.append(NLS.bind(com.ibm.cic.agent.internal.ui.Messages.InstallHistoryDetailsPage_internalVersion, offeringInfo.getOfferingVersion()));
				}
			}
			return_value.append("</li>");
			Iterator itFeatures= offeringInfo.getFeatures();
			while(itFeatures.hasNext()){
				IFeatureInfo featureInfo = (IFeatureInfo) itFeatures.next();
				// Hidden features are left out of the list.
				if(featureInfo.isVisible()){
					return_value.append("<li bindent=\"20\">");
					return_value.append(CommonUIUtils.escapeSpecialChars(featureInfo.getFeatureName()));
					return_value.append("</li>");
				}
			}
		}
		return_value.append("</form>");
		return return_value.toString();
	}
	
	/**
	 * Returns the provider from the latest selectionChanged call, even one that returned early, or
	 * null before the first call.
	 */
	protected IPreviewTaskProvider getProvider(){
		return currentProvider;
	}
}
