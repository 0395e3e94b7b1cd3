/*
 * Builds a start view of image-and-text links in three columns: install, update and modify on the
 * left, an empty middle column, and on the right optional licence and import links followed by
 * rollback and uninstall. The constructor registers listeners for finished install and uninstall
 * jobs and, when import wizards exist, for enable-import events. Each listener queues
 * refreshRightComposite on the UI thread, which disposes the right column's children and rebuilds
 * them. createImagesAndText must run before a refresh can do anything, because it sets
 * rightComposite, smallFont and colorBlue, which the rebuild reuses. dispose removes the listeners
 * and disconnects the label provider.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.internal.core.notify.EnableImportEventListener;
import com.ibm.cic.agent.internal.core.notify.EnableImportEventManager;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.actions.InstallAction;
import com.ibm.cic.agent.internal.ui.actions.LicenseManagementAction;
import com.ibm.cic.agent.internal.ui.actions.ModifyAction;
import com.ibm.cic.agent.internal.ui.actions.RollbackAction;
import com.ibm.cic.agent.internal.ui.actions.UninstallAction;
import com.ibm.cic.agent.internal.ui.actions.UpdateAction;
import com.ibm.cic.agent.internal.ui.factories.ImportWizardFactory;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIAction;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.views.AbstractQSView;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.EventObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class NewAgentQSView extends AbstractQSView {

	/**
	 * Right column whose children are replaced on each refresh; it is null until
	 * createImagesAndText runs, and a refresh does nothing while it is null or disposed.
	 */
	private Composite rightComposite = null;
	/**
	 * Three-quarter-height copy of the view font, created in createImagesAndText and disposed
	 * together with that method's parent composite.
	 */
	private Font smallFont = null;
	private Color colorBlue;
	private AgentUILabelProvider labelProvider;
	private IAgentEventManager eventManager;
	private IAgentEventManager.AgentJobListener listener;
	/**
	 * Stays null when no import wizards exist at construction; dispose passes it to
	 * removeEnableImportListener either way.
	 */
	private EnableImportEventListener enableImportListener;
	
	//system property that turns off the background image
	private static final String NotDisplayBGImage ="cic.NotDisplayBGImage"; //$NON-NLS-1$
	
	public NewAgentQSView() {
		super();
		setHelpRef("com.ibm.cic.agent.ui.NewAgentQSView"); //$NON-NLS-1$
		
		//register a listener with the agent that gets invoked after an install or uninstall job,
		//and refresh the right side composite.
		listener = new IAgentEventManager.AgentJobListener(){
			// SWT widgets may only be changed on the display's thread, so the rebuild is queued
			// with asyncExec; the event's contents are not used.
			public void afterInstallOfferingOrFix(
					final IAgentEventManager.AgentJobEvent agentJobEvent) {
				Display ui = DisplayKeeper.INSTANCE.getDisplay();
				ui.asyncExec(new Runnable(){
					public void run() {
						refreshRightComposite();
					}
				});
    		};

			public void afterUninstallOfferingOrFix(
					final IAgentEventManager.AgentJobEvent agentJobEvent) {
				Display ui = DisplayKeeper.INSTANCE.getDisplay();
				ui.asyncExec(new Runnable(){
					public void run() {
						refreshRightComposite();
					}
				});
			};

			// The before hooks do nothing and return null; only the after hooks trigger a refresh.
			public final IStatus beforeInstallOfferingOrFix(
					final IAgentEventManager.AgentJobEvent event) {
				return null;
			}

			public final IStatus beforeUninstallOfferingOrFix(
					final IAgentEventManager.AgentJobEvent event) {
				return null;
			}
		};
		// One listener object is registered for both install and uninstall events, and dispose
		// removes that same object from both.
		eventManager = AgentUI.getDefault().getAgent().getEventManager();
		eventManager.addInstallOfferingOrFixListener(listener);
		eventManager.addUninstallOfferingOrFixListener(listener);
		
		
		// register a listener for the enable import event 
		if (ImportWizardFactory.getInstance().hasImportWizards()) {
			EnableImportEventManager.getInstance().addEnableImportListener(
				enableImportListener = new EnableImportEventListener() {

					public void handleEnableImportEvent(EventObject anEvent) {
						// Skips queuing a rebuild while the workbench is shutting down.
						if (PlatformUI.getWorkbench().isClosing()) {
							return;
						}
						Display ui = DisplayKeeper.INSTANCE.getDisplay();
						ui.asyncExec(new Runnable() {
							public void run() {
								refreshRightComposite();
							}
						});
					}
	
				}
			);
		}

	}

	/**
	 * Rebuilds the right column in place: it disposes every child, recreates the children with
	 * createRightComposite, moves the background fixer's listeners to the new children, and lays
	 * out each child's ancestor chain so that an enclosing ScrolledForm recomputes its scrolled
	 * size.
	 */
	private void refreshRightComposite() {
		if (rightComposite == null || rightComposite.isDisposed()) {
			return;
		}
		Control[] oldChildren = rightComposite.getChildren();
		// The fixer's listeners are released from the old controls before those controls are
		// disposed.
		if (backgroundFixer != null) backgroundFixer.releaseListener(oldChildren);
		
		for (Control element : oldChildren) {
			element.dispose();
		}
		createRightComposite();
		
		Control[] children = rightComposite.getChildren();
		if (backgroundFixer != null) backgroundFixer.hookListener(children);
		
		Color background = rightComposite.getBackground();
		for (Control element : children) {
			// New children take the column's background only when a background fixer exists.
			if (backgroundFixer != null) element.setBackground(background);
			
			//Note: if a parent is a ScrolledForm, a reflow is needed.
			//Get the parent and layout() each time up the chain until you
			//reach the form parent and reflow it.
			Composite parent = element.getParent();
			// Calls layout on each ancestor going upward, then stops after reflowing the first
			// ScrolledForm it reaches, or at the top of the widget tree.
			while (parent != null){
				parent.layout();
				parent = parent.getParent();
				if(parent instanceof ScrolledForm){
					((ScrolledForm)parent).reflow(true);
					break;
				}		
			}
		}
	}
	
	/**
	 * Fills the right column from top to bottom: a filling spacer label, the optional licence and
	 * import links, rollback and uninstall, then a padding composite. numElements starts at 2 for
	 * the two fixed links and counts each optional link. With 2 links the padding is 5 pixels and
	 * the spacing 10; with 3 links the padding is 13 and the spacing 5; with 4 links the padding
	 * is 13 and the spacing 0.
	 */
	private void createRightComposite() {
		int numElements = 2;
		
		Label seperator = new Label(rightComposite, SWT.NONE);
		seperator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The licence link is added only when AgentUIUtils.containUseIMManageLicenseOffering
		// returns true.
		if (AgentUIUtils.containUseIMManageLicenseOffering()) {
			createImageAndText(rightComposite, CICImages.QS_LICENSES, CICImages.QS_LICENSES_HOVER, Messages.AgentQSView_Licenses, smallFont, new LicenseManagementAction(getSite().getWorkbenchWindow()), colorBlue);
			++numElements;
		}
		
		//see if import is enabled
		if (CicPreferenceManager.getInstance().getBoolean(
				ICicPreferenceConstants.IMPORT_ENABLED.key())) {
			// check to see if any import wizards are registered
			ImportWizardFactory.ImportWizardExtension[] importWizardExts = ImportWizardFactory
					.getInstance().createImportWizards();
			// Only the first import wizard is considered, and only if it asks to be on the start
			// page; if its action is null, no link is added and nothing is counted.
			if ((importWizardExts.length > 0) && importWizardExts[0].getAddToStartPage()) {
				AbstractAgentUIAction action = importWizardExts[0].getImportWizard();
				if (action != null) { 
					action.setWorkbenchWindow(getSite().getWorkbenchWindow());
					createImageAndText(
							rightComposite, 
							importWizardExts[0].getLinkImage(), 
							importWizardExts[0].getLinkHoverImage(), 
							importWizardExts[0].getLinkLabel(), 
							smallFont, 
							action, 
							colorBlue);
					++numElements;
				}
			}
		}

		createImageAndText(rightComposite, CICImages.QS_ROLLBACK, CICImages.QS_ROLLBACK_HOVER, Messages.AgentQSView_Rollback, smallFont, new RollbackAction(getSite().getWorkbenchWindow()), colorBlue);		
		createImageAndText(rightComposite, CICImages.QS_UNINSTALL, CICImages.QS_UNINSTALL_HOVER, Messages.AgentQSView_Uninstall, smallFont, new UninstallAction(getSite().getWorkbenchWindow()), colorBlue);
				
		
		//create a composite to add a margin space under the last item
		Composite fudgePadding = new Composite(rightComposite, SWT.NONE);
		GridData data = new GridData(SWT.BEGINNING, SWT.END, true, false);
		if (numElements == 2) {
			data.heightHint = 5;
		} else {
			data.heightHint = 13;
		}
		fudgePadding.setLayoutData(data);

		// The cast depends on createComposite having given rightComposite a GridLayout.
		GridLayout layout = (GridLayout) rightComposite.getLayout();
		if (numElements == 2) {
			layout.verticalSpacing = 10;
		} else if (numElements == 3) {
			layout.verticalSpacing = 5;
		} else {
			layout.verticalSpacing = 0;
		}
	}

	/**
	 * Builds the three-column frame, creates the colour and small font that every link uses, ties
	 * their disposal to the parent composite, fills the left column, and finally builds the right
	 * column.
	 */
	protected void createImagesAndText(Composite parent) {
		Composite newParent = createComposite(parent, 3);
		Composite leftComposite = createComposite(newParent, 1);
		createComposite(newParent, 1); //middle column
		rightComposite = createComposite(newParent, 1);

		colorBlue = new Color(DisplayKeeper.INSTANCE.getDisplay(), 37, 81, 148);

		Font nicefont = getFont();
		FontData[] fontData = nicefont.getFontData();
		// Only the first FontData is scaled; for example, a 12-point font becomes (int)(12 * .75)
		// = 9 points.
		fontData[0].setHeight((int) (fontData[0].getHeight() * .75));
		smallFont = new Font(DisplayKeeper.INSTANCE.getDisplay(), fontData);
		// The final copy lets the dispose listener free this exact font object.
		final Font smallNiceFont = smallFont;

		parent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				if (colorBlue != null && !colorBlue.isDisposed()) {
					colorBlue.dispose();
				}
				smallNiceFont.dispose();
			}
			
		});
		
		// On the web platform the left links use the small font and show no description text.
		if (UiServices.getInstance().isWebPlatformActive()) {
	
			createImageAndText(leftComposite, CICImages.QS_INSTALL, CICImages.QS_INSTALL_HOVER, 
					Messages.AgentQSView_Install, 
					smallFont, 
					new InstallAction(getSite().getWorkbenchWindow()), colorBlue);

			createImageAndText(leftComposite, CICImages.QS_CHECKUPDATE, CICImages.QS_CHECKUPDATE_HOVER, 
					Messages.AgentQSView_Update, 
					smallFont, 
					new UpdateAction(getSite().getWorkbenchWindow()), colorBlue);

			createImageAndText(leftComposite, CICImages.QS_MANAGE, CICImages.QS_MANAGE_HOVER, 
					Messages.AgentQSView_Manage, 
					smallFont, 
					new ModifyAction(getSite().getWorkbenchWindow()), colorBlue);
						
		} else {			
			//always use the descriptions outside the web platform
			createImageAndText(leftComposite, 
							   CICImages.QS_INSTALL,
							   CICImages.QS_INSTALL_HOVER, 
							   Messages.AgentQSView_Install, 
							   new InstallAction(getSite().getWorkbenchWindow()),
							   colorBlue,
							   Messages.AgentQSView_Install_description,
							   leftComposite.getForeground());
			createImageAndText(leftComposite, 
							   CICImages.QS_CHECKUPDATE, 
							   CICImages.QS_CHECKUPDATE_HOVER,
							   Messages.AgentQSView_Update, 
							   new UpdateAction(getSite().getWorkbenchWindow()), 
							   colorBlue,
							   Messages.AgentQSView_Update_description,
							   leftComposite.getForeground());
			createImageAndText(leftComposite, 
							   CICImages.QS_MANAGE, 
							   CICImages.QS_MANAGE_HOVER,
							   Messages.AgentQSView_Manage, 
							   new ModifyAction(getSite().getWorkbenchWindow()), 
							   colorBlue,
							   Messages.AgentQSView_Modify_description,
							   leftComposite.getForeground());			
		}
				
		// Runs last, because the right-column links need smallFont and colorBlue, which are set
		// above.
		createRightComposite();
	}

	/**
	 * Creates a child composite with a grid of the given column count, no margins and no vertical
	 * spacing, set to fill and grow in both directions inside its parent's grid.
	 */
	private Composite createComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.numColumns = columns;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return composite;
	}

	/**
	 * Returns null, meaning no background image, when the display is in high contrast or when the
	 * system property equals "true" in any letter case. A BiDi locale gets the superclass image;
	 * otherwise the welcome background is used.
	 */
	protected ImageDescriptor getBackgroundImageDescriptor() {
		// no background image in high contrast mode
		if (DisplayKeeper.INSTANCE.getDisplay().getHighContrast())
			return null;
		String notDisplayBGImage = System.getProperty(NotDisplayBGImage);
		if (notDisplayBGImage != null && Boolean.TRUE.toString().equalsIgnoreCase(notDisplayBGImage)) {
			return null;
		}
		if (CommonUIUtils.runningBiDiLocale())
			return super.getBackgroundImageDescriptor();
		return CICImages.WELCOME_BACKGROUND;
	}
	
	protected ImageDescriptor getBackgroundLowerRightImageDescriptor() {
		return null;
	}
	
	protected ImageDescriptor getProductTitleImage() {
		return CICImages.WELCOME_IM_TITLE;
	}
	
	/**
	 * The label provider is fetched and connected on first use only, so dispose disconnects it
	 * only if this method has run.
	 */
	protected AbstractCICLabelProvider getImageCache() {
		if (labelProvider == null) {
			labelProvider = AgentUI.getDefault().getLabelProvider();
			AgentUI.getDefault().getLabelProvider().connect(this);
		}
		return labelProvider;
	}

	protected void logException(Exception x) {
		AgentUI.reportException(x);
	}
	
	/**
	 * Removes the listener objects that the constructor added, then lets the superclass dispose
	 * the view.
	 */
	public void dispose() {
		if (labelProvider != null) {
			labelProvider.disconnect(this);
		}
		eventManager.removeInstallOfferingOrFixListener(listener);
		eventManager.removeUninstallOfferingOrFixListener(listener);
		EnableImportEventManager.getInstance().removeEnableImportListener(enableImportListener);
		
		super.dispose();
	}
}
