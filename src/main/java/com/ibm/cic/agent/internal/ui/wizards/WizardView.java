/*
 * Shows the agent's current wizard as a view. The wizard is fetched from AgentUI on first use and
 * initialized with the view's toolkit, and a banner is chosen for contrast and text direction. On
 * hard close in input mode 1, the workbench is closed or awaited. In other modes, the current
 * wizard and user-data parsers are reset before the superclass closes the view.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.userdata.parser.CommonUserDataExtParser;
import com.ibm.cic.agent.core.userdata.parser.OfferingUserDataExtParser;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WizardView extends AbstractCicWizardView {
	static public final String WIZ_IMG_ERROR = "dialog_title_error_image";

	private AbstractCicWizard wizard;

	@Override
	protected AbstractCicWizard getWizard() {
		// Only the first call fetches the wizard; later calls return the cached one until
		// hardClose clears it.
		if (wizard == null) {
			wizard = AgentUI.getDefault().getCurrentWizard();
			if (wizard instanceof IAgentUIWizard) {
				((IAgentUIWizard) wizard).init(getToolkit());
			}

			if (DisplayKeeper.INSTANCE.getDisplay().getHighContrast()) {
				this.setTitleBarBackgroundImageDescriptor(null);
			} else if (CommonUIUtils.runningBiDiLocale()) {
				setTitleBarBackgroundImageDescriptor(CommonImages.WIZARD_BANNER_BIDI);
			} else {
				setTitleBarBackgroundImageDescriptor(CICImages.WIZ_BANNER);
			}
		}
		return wizard;
	}

	@Override
	protected FormToolkit getToolkit() {
		return super.getToolkit();
	}

	@Override
	protected boolean hardClose(boolean cancel, boolean closeFromWorkbench) {
		// In mode 1 the view returns early, without clearing the current wizard or resetting the
		// parsers.
		if (AgentInput.getInstance().getMode() == 1) {
			preCloseCleanup(cancel);
			if (!closeFromWorkbench) {
				return PlatformUI.getWorkbench().close();
			} else {
				waitForJobDone();
				return true;
			}
		}
		// Both references are cleared so the next getWizard call fetches a fresh wizard.
		AgentUI.getDefault().setCurrentWizard(null);
		wizard = null;
		OfferingUserDataExtParser.getInstance().reset();
		CommonUserDataExtParser.getInstance().reset();
		return super.hardClose(cancel, closeFromWorkbench);
	}

}
