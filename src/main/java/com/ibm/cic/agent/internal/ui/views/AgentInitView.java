/*
 * Welcome view that picks its background image by display mode and uses the agent's shared label
 * provider as its image cache. The provider is connected on first use and disconnected in dispose
 * only if it was ever obtained.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.views.AbstractQSView;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AgentInitView extends AbstractQSView {

	private AgentUILabelProvider labelProvider;
	
	protected void createImagesAndText(Composite presentationComposite) {
		//no images
	}

	protected ImageDescriptor getBackgroundImageDescriptor() {
		Display display = DisplayKeeper.INSTANCE.getDisplay();
		// High-contrast displays get no background image, and BiDi locales fall back to the
		// inherited image instead of the welcome background.
		if (display.getHighContrast()){
			return null;
		}
		if(CommonUIUtils.runningBiDiLocale()){
			return super.getBackgroundImageDescriptor();
		}		
		return CICImages.WELCOME_BACKGROUND;
	}
	
	protected ImageDescriptor getProductTitleImage(){
		return CICImages.WELCOME_IM_TITLE;
	}
	
	protected AbstractCICLabelProvider getImageCache() {
		if (labelProvider == null) {
			labelProvider = AgentUI.getDefault().getLabelProvider();
			// Registers this view as a user of the shared provider, matched by the disconnect call
			// in dispose.
			AgentUI.getDefault().getLabelProvider().connect(this);
		}
		return labelProvider;
	}

	protected void logException(Exception x) {
		AgentUI.reportException(x);
	}

	public void dispose() {
		if(labelProvider != null)
			labelProvider.disconnect(this);
		super.dispose();
	}
}
