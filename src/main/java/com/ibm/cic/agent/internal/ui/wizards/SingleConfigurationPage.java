/*
 * Hosts custom configuration panels in one wizard page: a tree of panel nodes on the left, a
 * draggable sash, and on the right a stack of panel controls in which only the selected panel is
 * the top control. A tree selection, whether from the mouse, the arrow keys or the Next and Back
 * buttons, reaches the post-selection listener, which calls showPanel to create the panel control
 * if needed, hide the others and refresh title, message, buttons and help. setVisible re-evaluates
 * skip info through the CustomPanelManager singleton, re-initializes panels when the product
 * profiles change, and rebuilds the tree when the skip info changed. getNextPage and
 * getPreviousPage step between panels inside this page and only leave it when no further valid
 * panel node exists.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.CustomPanelJobPair;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.custompanel.GeneratedSWTCustomPanel;
import com.ibm.cic.agent.internal.ui.utils.ConfigurationCustomPanelNode;
import com.ibm.cic.agent.internal.ui.utils.ConfigurationOfferingNode;
import com.ibm.cic.agent.internal.ui.utils.ConfigurationPanelTreeViewer;
import com.ibm.cic.agent.internal.ui.utils.CustomPanelContentProvider;
import com.ibm.cic.agent.internal.ui.utils.CustomPanelLabelProvider;
import com.ibm.cic.agent.internal.ui.utils.CustomPanelManager;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SingleConfigurationPage extends AbstractAgentUIWizardPage {
	/**
	 * Built in createTreeControl; its selection drives which panel is shown.
	 */
	private ConfigurationPanelTreeViewer treeViewer;
	private Composite panelContainer;
	/**
	 * StackLayout of the panel container; showPanel makes the chosen panel's control its
	 * topControl.
	 */
	private StackLayout stackLayout;
	/**
	 * May be null or empty; every loop over it checks for that first.
	 */
	private final CustomPanelJobPair[] panelJobs;
	/**
	 * Node whose panel is on top; null before the first showPanel and cleared again in setVisible
	 * so the listener will re-show a panel.
	 */
	private ConfigurationCustomPanelNode currentPanel;
	/**
	 * Node shown before currentPanel, kept so update can refresh its tree label after a switch.
	 */
	private ConfigurationCustomPanelNode oldPanel;
	
	private Label panelTitle;
	private Label panelDescription;
	/**
	 * Static, so every instance of the page starts with the width last set by a sash drop; 210
	 * pixels until the sash is first moved.
	 */
	private static int lastTreeWidth = 210;
	/**
	 * Last element handled by the post-selection listener; a repeat of it is ignored, and
	 * setVisible clears it to force the next selection through.
	 */
	private Object lastSelection = null;
	/**
	 * Cached result of shouldSkip; while true, navigation and completion checks go straight to the
	 * base wizard page behaviour.
	 */
	private boolean skipped = false;
	/**
	 * Raised only while getNextPage or getPreviousPage select a node, since they have already
	 * validated the panel being left.
	 */
	private boolean skipCurrentPanelValidation = false;
	
	/**
	 * Product profiles seen on the last setVisible; profileChanged compares each new list against
	 * it and then replaces it.
	 */
	private Set productProfileSet = new HashSet();
	private final AgentUILabelProvider agentLabelProvider;

	/**
	 * Connects to the shared label provider; dispose disconnects with the same page as key.
	 */
	public SingleConfigurationPage(FormToolkit toolkit, String title,
			String description, AgentUIWizard wizard, CustomPanelJobPair[] panelJobs) {
		super(toolkit, title, description, wizard);
		this.panelJobs = panelJobs;
		this.agentLabelProvider = AgentUI.getDefault().getLabelProvider();
		this.agentLabelProvider.connect(this);
	}

	/**
	 * Lays out a four-column bordered container holding tree, sash, vertical separator and page
	 * area, then creates a control for each panel that has none yet. createPageControl must run
	 * before the loop because it assigns panelContainer, the parent of every panel control.
	 */
	public void createControl(Composite parent) {
		Composite composite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 5;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setBackground(DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		Composite container = toolkit.createComposite(composite,
				SWT.BORDER);
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 4;
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		containerLayout.verticalSpacing = 0;
		containerLayout.horizontalSpacing = 0;
		container.setLayout(containerLayout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 300;
		container.setLayoutData(data);

		Control treeControl = createTreeControl(container);

		createSash(container, treeControl);

		// separator
		Label versep = new Label(container, SWT.VERTICAL | SWT.SEPARATOR);
		GridData verGd = new GridData(GridData.FILL_VERTICAL);
		versep.setLayoutData(verGd);
		versep.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

		createPageControl(container);
		
		// A panel that fails to build its control is reported and the loop goes on with the rest;
		// showPanel tries again later for any panel still without a control.
		if (panelJobs != null && panelJobs.length > 0)
		{
			for (CustomPanelJobPair panelJob : panelJobs)
			{
				CustomPanel panel = (CustomPanel) panelJob.getPanel();
				if (panel.getControl() != null)
					continue;
				
				try {
					panel.createControl(this.panelContainer);
				} catch (RuntimeStatusException e) {
					AgentUI.reportStatus(e.getStatus(), true);
				} catch (Exception e) {
					IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJob, e);
					AgentUI.reportStatus(status, true);
				}
			}
		}
		// Hands the jobs to the manager singleton, which later supplies the panel nodes, the tree
		// root and the next/previous valid node lookups.
		CustomPanelManager.getInstance().setCustomPanelJobs(panelJobs);
		setControl(composite);
	}
	
	/**
	 * Selects the first panel node from the manager. Expects a non-empty list, since get(0) throws
	 * IndexOutOfBoundsException on an empty one.
	 */
	private void setDefaultSelection()
	{
		List panelNodes = CustomPanelManager.getInstance().getPanelNodes();
		treeViewer.setSelection(new StructuredSelection((ConfigurationCustomPanelNode)panelNodes.get(0)));
	}

	/**
	 * The width hint of the control passed as rightControl, which here is the tree container,
	 * follows the sash when it is dropped; that control's layout data must be a GridData.
	 */
	protected Sash createSash(final Composite composite,
			final Control rightControl) {
		final Sash sash = new Sash(composite, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		sash.setBackground(DisplayKeeper.INSTANCE.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Drag events are ignored, so the layout changes only once when the sash is
				// released.
				if (e.detail == SWT.DRAG) {
					return;
				}
				// Example: sash at x = 210, dropped at x = 250, shift is 40, so a hint of 210
				// becomes 250 and is also stored as lastTreeWidth.
				int shift = e.x - sash.getBounds().x;
				GridData data = (GridData) rightControl.getLayoutData();
				int newWidthHint = data.widthHint + shift;
				// A result under 20 pixels is refused and the layout is left as it was.
				if (newWidthHint < 20) {
					return;
				}
				data.widthHint = newWidthHint;
				setLastTreeWidth(newWidthHint);
				composite.layout(true);
				
			}
		});
		return sash;
	}

	/**
	 * The tree container's GridData width hint starts at the static last width; createSash later
	 * adjusts this same GridData.
	 */
	private Control createTreeControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		container.setLayout(layout);

		GridData gd = new GridData();
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.widthHint = getLastTreeWidth();
		container.setLayoutData(gd);

		treeViewer = new ConfigurationPanelTreeViewer(container, SWT.SINGLE);

		GridData data = new GridData();
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		treeViewer.getTree().setLayoutData(data);

		// Listeners are installed before the label and content providers are set, so they are in
		// place before any input arrives.
		addListeners(treeViewer);

		treeViewer.setLabelProvider(new CustomPanelLabelProvider(treeViewer));
		treeViewer.setContentProvider(new CustomPanelContentProvider());

		return container;
	}

	/**
	 * Replaces every KeyDown listener the tree already has with one handler for plain up and down
	 * arrows, then adds the post-selection listener that switches panels.
	 */
	private void addListeners(final TreeViewer viewer) {
		
		final Tree cpNodeTree = viewer.getTree();
		//disable the tree original unbindedKey operation
		Listener[] treeListeners = cpNodeTree.getListeners(SWT.KeyDown);
		if (treeListeners != null)
		{
			for (Listener treeListener : treeListeners)
			{
				cpNodeTree.removeListener(SWT.KeyDown, treeListener);
			}
		}
		cpNodeTree.addListener(SWT.KeyDown, new Listener() {
		            @Override
		            public void handleEvent(Event e) {
						if(e.type != SWT.KeyDown) return;
											
						// A stateMask of NONE limits this to arrows pressed without modifier keys.
						if(e.keyCode == SWT.ARROW_DOWN && e.stateMask == SWT.NONE){
							TreeItem previousSelection = null;
							TreeItem[] selections = cpNodeTree.getSelection();
							if(selections != null && selections.length > 0)
								previousSelection = selections[0];
							
							final TreeItem finalPreviousSelection = previousSelection;
							
							// Deferred so it reads the tree selection after the key has been
							// processed. If the selection is still on the item that was selected
							// before the key, it moves to the next valid panel node from the
							// manager instead.
							DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable(){
								public void run(){
									TreeItem[] selection = cpNodeTree.getSelection();
									if(selection != null && selection.length > 0){
										// Both conditions are needed: a moved selection means the
										// tree handled the key itself, and with no current panel
										// there is no node to step from.
										if(currentPanel != null && finalPreviousSelection == selection[0]){
											ConfigurationCustomPanelNode nextNode = CustomPanelManager.getInstance().getNextValidPanelNode(currentPanel);
											if(nextNode != null){
												treeViewer.setSelection(new StructuredSelection(nextNode));
											}
										}
										
									}
									
								}
								});
							
						}else if(e.keyCode == SWT.ARROW_UP && e.stateMask == SWT.NONE){
							
							TreeItem previousSelection = null;
							TreeItem[] selections = cpNodeTree.getSelection();
							if(selections != null && selections.length > 0)
								previousSelection = selections[0];
							final TreeItem finalPreviousSelection = previousSelection;
							
							DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable(){
							public void run(){
								TreeItem[] selection = cpNodeTree.getSelection();
								if(selection != null && selection.length > 0){
									if(currentPanel != null && finalPreviousSelection == selection[0]){
										// Mirror of the down-arrow case, asking the manager for
										// the previous valid panel node.
										ConfigurationCustomPanelNode previousNode = CustomPanelManager.getInstance().getPreviousValidPanelNode(currentPanel);
										if(previousNode != null){
											treeViewer.setSelection(new StructuredSelection(previousNode));
										}
									}
									
								}
								
							}
							});							
						}
					}
		        });
		
		viewer
				.addPostSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						ISelection selection = event.getSelection();
						if (selection instanceof StructuredSelection) {
							StructuredSelection sel = (StructuredSelection) selection;
							if (!sel.isEmpty()) {
								Object selectedElement = sel.getFirstElement();
								// Null elements and a repeat of the last handled element end here,
								// so re-selecting the same node neither validates nor re-shows
								// anything.
								if (selectedElement == null || selectedElement.equals(lastSelection))
									return;
								
								//validate the last panel when navigate from panel through tree node
								if (currentPanel != null && !skipCurrentPanelValidation)
								{
									// Validates the panel being left when the user moves away
									// through the tree; only generated panels take part, and the
									// result does not stop the switch.
									CustomPanel currentCustomPanel = currentPanel.getPanel();
									if (currentCustomPanel instanceof GeneratedSWTCustomPanel)
									{
										GeneratedSWTCustomPanel generatedPanel = ((GeneratedSWTCustomPanel)currentCustomPanel);
										generatedPanel.validateCustomPanel(true, false);
									}
								}
									
								
								// Recorded before the type check, so selecting a non-panel node
								// also counts as the last selection.
								lastSelection = selectedElement;
								if (selectedElement instanceof ConfigurationCustomPanelNode) {

									treeViewer
											.setLastSelection((ConfigurationCustomPanelNode)selectedElement);
									ConfigurationCustomPanelNode node = (ConfigurationCustomPanelNode) selectedElement;

									showPanel(node);
									// Marks the node visited and refreshes only its own label in
									// the tree.
									node.setVisited(true);
									treeViewer.update(node, null);

								}

							}

						}

					}
				});

	}

	/**
	 * Returns false for a null node, a node without a panel, or a panel whose control cannot be
	 * created; otherwise makes the node current and returns true. The container is set on the
	 * panel before the control is created.
	 */
	private boolean showPanel(final ConfigurationCustomPanelNode node) {
		if (node == null || node.getPanel() == null)
			return false;

		final CustomPanel panel = node.getPanel();
		final ConfigurationOfferingNode parentNode = node.getParent();
		
		final AgentJob job = parentNode.getJob();
		panel.setContainer(this);
		if (panel.getControl() == null) {
			// An array holds the failure flag because the anonymous ISafeRunnable can only change
			// a final variable's contents; handleException sets it after reporting the status.
			final boolean[] failed = new boolean[1];
			SafeRunnable.run(new ISafeRunnable() {
				/* (non-Javadoc)
				 * @see org.eclipse.core.runtime.ISafeRunnable#handleException(java.lang.Throwable)
				 */
				public void handleException(Throwable e) {
					failed[0] = true;
					IStatus status;
					if (e instanceof RuntimeStatusException) {
						RuntimeStatusException cie = (RuntimeStatusException) e;
						status = cie.getStatus();
					} else {
						status = SharedUIUtils.generateCustomPanelExceptionStatus(job, panel, e);
					}
					AgentUI.reportStatus(status, true);
				}

				/* (non-Javadoc)
				 * @see org.eclipse.core.runtime.ISafeRunnable#run()
				 */
				public void run() {
					panel.createControl(panelContainer);					
				}
			});
			if (failed[0])
				return false;
			
			Assert.isNotNull(panel.getControl());
		}

		// currentPanel is only changed after the control exists, so a failed creation leaves the
		// previously shown panel current.
		oldPanel = currentPanel;
		currentPanel = node;
		
		//compute the preferred size of the newly selected panel
		Point contentSize = node.getPanel().getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

		// From the second shown panel onward, the new control is sized to the container's client
		// area; the first panel is sized by the layout alone.
		if (oldPanel != null){
			
			Rectangle rect = panelContainer.getClientArea();
			Point containerSize = new Point(rect.width, rect.height);

			currentPanel.getPanel().getControl().setSize(containerSize);
		}
		
		
		//reset the minimal control size for the new panel
		Composite parentComp = panelContainer.getParent();
		// The panel's preferred size becomes the scrolled composite's minimum size, so scrollbars
		// appear only when the viewport is smaller than the panel.
		if (parentComp instanceof ScrolledComposite)
		{
			ScrolledComposite scrolled = (ScrolledComposite)parentComp;
			scrolled.setMinSize(contentSize);
		}
			
			
		// Every node other than the current one is hidden; each exception is reported on its own
		// so one failing panel does not stop the others from being hidden.
		List panelNodes = CustomPanelManager.getInstance().getPanelNodes();
		if (panelNodes != null && !panelNodes.isEmpty())
		{
			for (int i = 0; i < panelNodes.size() ; ++i)
			{
				ConfigurationCustomPanelNode pNode = (ConfigurationCustomPanelNode)panelNodes.get(i);
				if (pNode != currentPanel)
				{
					try{
						pNode.getPanel().setVisible(false);
					}catch(Exception e){
						ConfigurationOfferingNode offNode = pNode.getParent();
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(offNode.getJob(), pNode.getPanel(), e);
						AgentUI.reportStatus(status, true);
					}		
				}
			}
		}
		
		try{
			currentPanel.getPanel().setVisible(true);
		}catch(Exception e){
			ConfigurationOfferingNode offNode = currentPanel.getParent();
			IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(offNode.getJob(), currentPanel.getPanel(), e);
			AgentUI.reportStatus(status, true);
		}
				
		// StackLayout shows only topControl, so this line decides which panel is visible.
		stackLayout.topControl = currentPanel.getPanel().getControl();
		
		// Lays out the container and up to two ancestors, the scrolled composite and its outer
		// composite, so both pick up the new size.
		panelContainer.layout();
		Composite parent = panelContainer.getParent();
		if (parent != null)
		{
			parent.layout();
			parent = parent.getParent();
			if (parent != null)
				parent.layout();
		}
		
		// Runs only after a successful switch, so title and messages always describe the node now
		// on top.
		update();
		return true;

	}

	/**
	 * Refreshes the previous node's tree label, then title, message, buttons and help in that
	 * order.
	 */
	protected void update() {
		if (oldPanel != null) {
			treeViewer.update(oldPanel, null);
		}
		updateTitle();
		updateMessage();
		updateButtons();
		updateHelp();
	}

	/**
	 * Binds the help context of the current panel, or the page default, to the shell, and notifies
	 * an AbstractCicWizardView container that its current page changed.
	 */
	private void updateHelp() {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				panelContainer.getShell(), getHelpRef());
		IWizardContainer c = getAgentWizard().getContainer();
		if (c instanceof AbstractCicWizardView) {
			AbstractCicWizardView acwv = (AbstractCicWizardView) c;
			acwv.fireCurrentPageChanged();
		}
	}

	/**
	 * The title starts as the offering node's text. A node with a job wraps it in the panel title
	 * message; without a job, and when the manager shows profile nodes, a node with a profile gets
	 * the common-configuration message with the profile id. The description label shows the node
	 * id.
	 */
	private void updateTitle() {
		if (currentPanel == null)
			return;

		ConfigurationOfferingNode offeringNode = currentPanel.getParent();
		String title = offeringNode.toString();
		if (offeringNode.getJob() != null) {
			title = NLS.bind(Messages.SingleConfigurationPage_panelTitle,
				title);
		}
		else if (CustomPanelManager.getInstance().displayProfileNode())
		{
			Profile profile = offeringNode.getProfile();
			if (profile != null)
			{
				String profileId = profile.getProfileId();
				title = NLS.bind(Messages.SingleConfigurationPage_commonConfigForProfile, profileId);
			}
		}
		String nodeId = currentPanel.getNodeId();
		panelTitle.setText(title);
		panelDescription.setText(nodeId);
		// Redraws and lays out the title composite and its parent so the wrapped labels take their
		// new height.
		Composite titleComp = panelTitle.getParent();
		if (titleComp != null)
		{
			titleComp.redraw();
			titleComp.layout();
			titleComp = titleComp.getParent();
			if (titleComp != null)
				titleComp.layout();
		}
	}
	
	/**
	 * Generated panels report through status objects; any other panel goes through its plain
	 * message getters, each guarded on its own.
	 */
	private void updateMessage() {
		if (currentPanel == null)
			return;

		CustomPanel customPanel = currentPanel.getPanel();
		
		if (customPanel instanceof GeneratedSWTCustomPanel) {
			GeneratedSWTCustomPanel generatedCustomPanel = (GeneratedSWTCustomPanel)customPanel;
			IStatus errorStatus = generatedCustomPanel.getErrorStatus();
			IStatus msgStatus = generatedCustomPanel.getMessageStatus();
			setMessageWithStatus(msgStatus);
			setErrorMessageWithStatus(errorStatus);
			// With neither status present, the page falls back to its own description so no stale
			// panel text remains.
			if (errorStatus == null && msgStatus == null){
				setMessage(this.getDescription());
			}
		} else {
			// A failing getter is reported and treated as returning null, which falls back to the
			// page description; a failing type getter falls back to NONE.
			String panelMessage = null;
			try {
				panelMessage = customPanel.getMessage();
			} catch (Exception e) {
				ConfigurationOfferingNode offNode = currentPanel.getParent();
				IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(offNode.getJob(), customPanel, e);
				AgentUI.reportStatus(status, true);
				panelMessage = null;
			}
			
			int panelMessageType = IMessageProvider.NONE;
			try {
				panelMessageType = customPanel.getMessageType();
			} catch (Exception e) {
				ConfigurationOfferingNode offNode = currentPanel.getParent();
				IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(offNode.getJob(), customPanel, e);
				AgentUI.reportStatus(status, true);
				panelMessageType = IMessageProvider.NONE;
			}
			
			if (panelMessage == null) {
				setMessage(getDescription());
			} else
				setMessage(panelMessage, panelMessageType);

			String errorMsg = null;
			try {
				errorMsg = customPanel.getErrorMessage();
			} catch (Exception e) {
				ConfigurationOfferingNode offNode = currentPanel.getParent();
				IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(offNode.getJob(), customPanel, e);
				AgentUI.reportStatus(status, true);
				errorMsg = null;
			}
			setErrorMessage(errorMsg);
		}

	}

	/**
	 * Builds the right-hand side: a title area with a bold panel title and a node id label, a
	 * horizontal separator, then the scrolled panel container stored in panelContainer.
	 */
	private Control createPageControl(Composite parent) {
		Composite pageAreaComposite = toolkit.createComposite(parent, SWT.NONE);
		GridData pageData = new GridData(GridData.FILL_BOTH);

		pageAreaComposite.setLayoutData(pageData);

		GridLayout pageLayout = new GridLayout(1, true);
		pageLayout.marginHeight = 0;
		pageLayout.marginWidth = 0;
		pageLayout.verticalSpacing = 0;
		pageAreaComposite.setLayout(pageLayout);

		Composite titleComp = toolkit.createComposite(pageAreaComposite,
				SWT.NONE);
		titleComp.setLayout(new GridLayout());
		titleComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The bold font is created here and not owned by the label, so the dispose listener on the
		// title composite releases it.
		final Font boldFont = CommonUIUtils.createBoldFont(DisplayKeeper.INSTANCE.getDisplay(), titleComp.getFont());
		
		panelTitle = toolkit.createLabel(titleComp, "", SWT.WRAP); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		panelTitle.setLayoutData(data);
		panelTitle.setFont(boldFont);
		titleComp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (boldFont != null && !boldFont.isDisposed())
					boldFont.dispose();
			}
		});

		panelDescription = toolkit.createLabel(titleComp, "", SWT.WRAP); //$NON-NLS-1$
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		panelDescription.setLayoutData(data);

		Label sepLabel = toolkit.createSeparator(pageAreaComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		sepLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		panelContainer = createPageContainer(pageAreaComposite);

		return pageAreaComposite;
	}

	/**
	 * Nests outer composite, ScrolledComposite and the panel composite that uses the StackLayout,
	 * and returns the panel composite.
	 */
	protected Composite createPageContainer(Composite parent) {
		Composite outer = toolkit.createComposite(parent, SWT.NONE);
		GridData outerData = new GridData(GridData.FILL_BOTH);
		outerData.horizontalIndent = 7;
		outer.setLayout(new GridLayout());
		outer.setLayoutData(outerData);
		ScrolledComposite scrolled = new ScrolledComposite(outer,
				SWT.H_SCROLL | SWT.V_SCROLL);
		// Expanding both ways makes the content fill the viewport until showPanel's minimum size
		// is larger than it.
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		GridData scrolledData = new GridData(GridData.FILL_BOTH);
		scrolled.setLayoutData(scrolledData);
		final Composite result = toolkit.createComposite(scrolled, SWT.NONE);
		GridData resultData = new GridData(GridData.FILL_BOTH);
		this.stackLayout = new StackLayout();
		result.setLayout(stackLayout);
		result.setLayoutData(resultData);
		scrolled.setContent(result);
		return result;
	}
	
	/**
	 * True when there are no jobs or every panel asks to be skipped; stops at the first panel that
	 * does not. A panel whose shouldSkip throws is reported and counted as not skipped, so the
	 * page is shown. The answer is cached in skipped.
	 */
	public boolean shouldSkip() {
		if (panelJobs == null || panelJobs.length == 0){
			skipped = true;
			return skipped;
		}
		
		for (int i = 0 ; i < panelJobs.length ; ++i)
		{
			try{
				if (!panelJobs[i].getPanel().shouldSkip())
				{
					skipped = false;
					return skipped;
				}
			}catch(Exception e){
				IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJobs[i], e);
				AgentUI.reportStatus(status, true);
				skipped = false;
				return skipped;		
			}						
		}
		
		//at last, return true
		skipped = true;
		return skipped;
	}
	
	/**
	 * Handles Next inside the page. A generated panel that fails validation keeps the wizard on
	 * this page; otherwise the next valid panel node is selected and this page is returned. Only
	 * when no next node exists does the wizard move to the following page.
	 */
	public IWizardPage getNextPage()
	{
		if (skipped)
			return super.getNextPage();
		if (currentPanel != null)
		{
			//validate current panel
			boolean goNext = true;
			CustomPanel currentCustomPanel = (CustomPanel)currentPanel.getPanel();
			if (currentCustomPanel instanceof GeneratedSWTCustomPanel)
			{
				GeneratedSWTCustomPanel generatedPanel = 
					(GeneratedSWTCustomPanel)currentCustomPanel;
				goNext = generatedPanel.validateCustomPanel(false, true);
			}
			
			if (!goNext)//validate failed
				return this;
			else
			{
				ConfigurationCustomPanelNode nextNode = CustomPanelManager.getInstance().getNextValidPanelNode(currentPanel);
				if (nextNode != null)
				{
					// The listener would otherwise validate the same panel a second time; the flag
					// is cleared right after so later tree clicks validate again.
					this.skipCurrentPanelValidation = true;
					treeViewer.setSelection(new StructuredSelection(nextNode));
					this.skipCurrentPanelValidation = false;
					return this;
				}
			}
		}
		return super.getNextPage();
	}
	
	/**
	 * Mirrors getNextPage for Back, moving to the previous valid panel node before leaving the
	 * page.
	 */
	public IWizardPage getPreviousPage()
	{
		if (skipped)
			return super.getPreviousPage();
		if (currentPanel != null)
		{
			//validate current panel
			boolean goPrevious = true;
			CustomPanel currentCustomPanel = currentPanel.getPanel();
			if (currentCustomPanel instanceof GeneratedSWTCustomPanel)
			{
				GeneratedSWTCustomPanel generatedPanel = 
					(GeneratedSWTCustomPanel)currentCustomPanel;
				goPrevious = generatedPanel.validateCustomPanel(true, true);
			}
			
			if (!goPrevious)//validate failed
				return this;
			else
			{
				ConfigurationCustomPanelNode previousNode = CustomPanelManager.getInstance().getPreviousValidPanelNode(currentPanel);
				if (previousNode != null)
				{
					this.skipCurrentPanelValidation = true;
					treeViewer.setSelection(new StructuredSelection(previousNode));
					this.skipCurrentPanelValidation = false;
					return this;
				}
			}
		}
		return super.getPreviousPage();
	}
	

	/**
	 * Back is always enabled, since it can step to an earlier panel or the previous page.
	 */
	public boolean canFlipToPreviousPage(){
		return true;
	}
	
	/**
	 * Next follows isPanelComplete, not isPageComplete.
	 */
	public boolean canFlipToNextPage(){
		return isPanelComplete();
	}
	
	/**
	 * The current panel must be complete. If a next valid node exists, that is enough; at the last
	 * node every panel node must be complete. An exception counts as incomplete, and no current
	 * panel counts as complete.
	 */
	private boolean isPanelComplete()
	{
		if (skipped)
			return true;
		if (currentPanel != null)
		{
			try{
				if (!currentPanel.getPanel().isPageComplete())
					return false;
				else{
					ConfigurationCustomPanelNode nextNode = CustomPanelManager.getInstance().getNextValidPanelNode(currentPanel);
					if (nextNode != null)
						return true;
					else
						return isAllPanelComplete();
					
				}
			}catch(Exception e){
				ConfigurationOfferingNode offNode = currentPanel.getParent();
				IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(offNode.getJob(), currentPanel.getPanel(), e);
				AgentUI.reportStatus(status, true);
				return false;
			}
		}
		return true;		
	}
	
	/**
	 * Complete only when every job's non-skipped panel reports completion; the first incomplete
	 * panel or any exception returns false.
	 */
	public boolean isPageComplete()
	{
		List<CustomPanelJobPair> nonSkippedPanels = getAllNonSkippedPanels();
		for (CustomPanelJobPair nonSkippedPanel: nonSkippedPanels){
			CustomPanel panel = (CustomPanel) nonSkippedPanel.getPanel();
			try{
				if(!panel.isPageComplete())
					return false;
			}catch(Exception e){
				IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(nonSkippedPanel, e);
				AgentUI.reportStatus(status, true);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Panels whose shouldSkip throws are reported and left out of the result; null or empty jobs
	 * give an empty list.
	 */
	private List getAllNonSkippedPanels()
	{
		List return_result = new ArrayList();
		if (panelJobs == null || panelJobs.length <= 0)
			return return_result;

		for (int i = 0 ; i < panelJobs.length ; ++i)
		{
			try{
				if (!panelJobs[i].getPanel().shouldSkip())
					return_result.add(panelJobs[i]);
			}catch(Exception e){
				IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJobs[i], e);
				AgentUI.reportStatus(status, true);
			}			
		}
		
		return return_result;
	}
	
	/**
	 * Checks the manager's panel nodes rather than the job array; a null or empty node list counts
	 * as complete.
	 */
	private boolean isAllPanelComplete()
	{
		List panelNodes = CustomPanelManager.getInstance().getPanelNodes();
		if (panelNodes != null && !panelNodes.isEmpty())
		{
			for (int i = 0 ; i < panelNodes.size() ; ++i)
			{
				ConfigurationCustomPanelNode node = (ConfigurationCustomPanelNode)panelNodes.get(i);
				try{
					boolean isThisPanelComplete = node.getPanel().isPageComplete();
					if (!isThisPanelComplete)
						return false;
				}catch(Exception e){
					ConfigurationOfferingNode offNode = node.getParent();
					IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(offNode.getJob(), node.getPanel(), e);
					AgentUI.reportStatus(status, true);
					return false;
				}				
			}
		}
		
		return true;
	}

	/**
	 * Calls setInitialData on every non-null panel the manager does not mark as skipped; each
	 * failure is reported and the loop goes on.
	 */
	private void initializeAllNonSkippedCustomPanels()
	{
		if (panelJobs == null || panelJobs.length == 0)
			return;
		for(int i = 0 ; i < panelJobs.length ; ++i)
		{
			CustomPanel panel = (CustomPanel) panelJobs[i].getPanel();
			if (panel == null)
				continue;
			if (!CustomPanelManager.getInstance().isPanelSkipped(panelJobs[i]))
			{
				try {
					panel.setInitialData();
				} catch (RuntimeStatusException e) {
					AgentUI.reportStatus(e.getStatus(), true);
				} catch(Exception e) {
					IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJobs[i], e);
					AgentUI.reportStatus(status, true);
				}					
			}
		}

	}
	
	/**
	 * initialize the just-unskipped custom panels
	 */
	private void initializeSkipStatusChangedPanels()
	{
		if (this.panelJobs == null || this.panelJobs.length == 0)
			return;
		for (CustomPanelJobPair panelJob : this.panelJobs){
			CustomPanel panel = (CustomPanel) panelJob.getPanel();
			boolean isSkippedNow = CustomPanelManager.getInstance().isPanelSkipped(panelJob);
			if (panel != null && !isSkippedNow)
			{
				// Only panels skipped on the previous evaluation and not skipped now get
				// setInitialData, so panels that were already showing keep their data.
				Boolean previousSkipped = CustomPanelManager.getInstance().getPreviousSkipInfo(panelJob);
				if (previousSkipped)
				{
					try {
						panel.setInitialData();
					} catch (RuntimeStatusException e) {
						AgentUI.reportStatus(e.getStatus(), true);
					} catch(Exception e) {
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJob, e);
						AgentUI.reportStatus(status, true);
					}
				}	
			}
		}
		
	}
	
	/**
	 * Reports whether the product profiles differ from the last call and stores the new set.
	 * Example: old {A, B}, new {B, C}: sizes match, removing the new set leaves {A}, so changed.
	 * Old {A, B}, new {B, A} leaves nothing, so unchanged. Any size difference counts as changed.
	 */
	private boolean profileChanged(List productProfileList){
		boolean profileChanged = false;
		Set newProfiles = new HashSet(productProfileList);
		
		if(productProfileSet.size() == newProfiles.size()){
			productProfileSet.removeAll(newProfiles);
			if(productProfileSet.size() == 0){
				profileChanged = false;
			}else{
				profileChanged = true;
			}
			productProfileSet = newProfiles;
		}
		else{
			productProfileSet = newProfiles;
			profileChanged = true;
		}
		
		return profileChanged;
		
	}
	
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			boolean skipInfoChanged = false;
			
			//pass the relevant profile for validation purpose
			if (getAgentWizard().getWizardType().equals(WizardType.INSTALL) && !getAgentWizard().isMultipleProfileInstall()){
				// A single-profile install passes its first product profile to the re-evaluation;
				// other cases re-evaluate without a profile. This runs before initialization
				// because both init methods read the skip info it produces.
				skipInfoChanged = CustomPanelManager.getInstance().reEvaluatePanelSkipInfo(
													(Profile)this.getProductProfileList().get(0));
			}else{
				skipInfoChanged =  CustomPanelManager.getInstance().reEvaluatePanelSkipInfo();
			}
			List productProfileList = this.getProductProfileList();
			
			//invoke custom panel setInitialData
			if(profileChanged(productProfileList)){
				// When the profiles changed, the user data in the new profiles is checked and
				// every non-skipped panel is re-initialized.
				AgentInput.getInstance().checkUserDataInProfile(productProfileList);
			
				initializeAllNonSkippedCustomPanels();
			}else{
				// Same profiles: only panels that have just been unskipped are initialized.
				initializeSkipStatusChangedPanels();
			}

			
			//generate the tree structure
			if (skipInfoChanged)
			{
				// Changed skip info rebuilds the tree from the manager, expands it and selects the
				// first panel node; lastSelection and currentPanel are cleared so that selection
				// is handled as new and without validation.
				CustomPanelManager.getInstance().generateTreeStructure();
				treeViewer.setInput(CustomPanelManager.getInstance().getTreeRoot());
				treeViewer.expandAll();
				this.lastSelection = null;
				currentPanel = null;
				setDefaultSelection();
			}else if (currentPanel != null)
			{
				// Clearing lastSelection and currentPanel before re-selecting the same node makes
				// the listener run showPanel again without validating, which refreshes title,
				// message and buttons.
				this.lastSelection = null;
				StructuredSelection currentSelection = new StructuredSelection(currentPanel);
				currentPanel = null;
				treeViewer.setSelection(currentSelection);
			}
		}
		
		// The base class is told last, after the tree and panel state are ready.
		super.setVisible(visible);
	}
	
	/**
	 * Tells the wizard that Next and Back can move between panels inside this page.
	 */
	public boolean hasInternalNavigation() {
		return true;
	}

	/**
	 * Shared across instances; createTreeControl reads it and the sash writes it.
	 */
	public static int getLastTreeWidth() {
		return lastTreeWidth;
	}

	public static void setLastTreeWidth(int lastTreeWidth) {
		SingleConfigurationPage.lastTreeWidth = lastTreeWidth;
	}
	
	/**
	 * Returns the current panel's control, or null when no panel has been shown.
	 */
	public Control getCurrentPanelControl()
	{
		if (currentPanel != null)
			return currentPanel.getPanel().getControl();
		return null;
	}
	
	public void updateButtons()
	{
		super.updateButtons();
	}

	/**
	 * Disconnects the label provider, disposes each panel not yet disposed with its own error
	 * report, then resets the manager singleton before the base dispose.
	 */
	public void dispose() {
		
		this.agentLabelProvider.disconnect(this);

		if (panelJobs != null && panelJobs.length > 0)
		{
			for (CustomPanelJobPair panelJob : panelJobs)
			{
				CustomPanel panel = (CustomPanel) panelJob.getPanel();
				try {
					if (!panel.isDisposed())
						panel.dispose();
				} catch (Exception e) {
					IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(panelJob, e);
					AgentUI.reportStatus(status, true);
				}
				
			}
		}
		
		CustomPanelManager.getInstance().reset();
		super.dispose();
	}
	
	
	/**
	 * Uses the current panel's help reference; with no panel, a null reference or an exception
	 * from the panel, the base page's reference is used.
	 */
	public String getHelpRef() {
		String helpRef = null;
		if (currentPanel != null){
			CustomPanel cp = currentPanel.getPanel();
			if (cp != null){
				try {
					helpRef = cp.getHelpRef();
				} catch(Exception e) {
					helpRef = null;
					ConfigurationOfferingNode offNode = currentPanel.getParent();
					if (offNode != null){
						IStatus status = SharedUIUtils.generateCustomPanelExceptionStatus(offNode.getJob(), cp, e);
						AgentUI.reportStatus(status, true);
					}

				}
			}
		}
		if (helpRef == null){
			helpRef = super.getHelpRef();
		}
		
		return helpRef;	
	}


}
