/*
 * Runs the prerequisite validation for the selected jobs and shows the outcome as a wizard page: a
 * plain success message when nothing is reported, or a tree of offerings and fixes with their
 * failing features and feature groups beside a details pane. setFocus and shouldSkip fill the
 * cached offeringFeatureStatusList through validateFeatures only while it is null, and the Refresh
 * button always recomputes it. resetLayout then swaps the stacked success or error composite and
 * sets page completion. Selecting a tree node calls showDetails, which asks getDetails for the
 * text and records the status that the "show details" hyperlink opens in a dialog. createControl
 * must run before setFocus or resetLayout, since both use the widgets it builds.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.ui.utils.FeatureGroupStatus;
import com.ibm.cic.agent.internal.ui.utils.FeatureStatus;
import com.ibm.cic.agent.internal.ui.utils.OfferingFeatureStatus;
import com.ibm.cic.agent.core.sharedUI.PrerequisiteCheckerUtils;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;
import com.ibm.cic.common.ui.internal.FormTextUtil;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.services.IClipboard;
import com.ibm.cic.common.ui.services.UiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ConditionalInstallPage extends AbstractAgentUIWizardPage {
	/**
	 * Its elements are OfferingFeatureStatus objects (hasError casts them). An empty list means
	 * validation reported nothing, so the success pane is shown and the page can be skipped.
	 */
	private List offeringFeatureStatusList = null; // null means it need to validates
	/**
	 * Set only by shouldSkip. While true, isPageComplete answers true whatever setPageComplete
	 * last recorded.
	 */
	private boolean isSkipped = false; // is this page should be skipped
	/**
	 * resetLayout picks its topControl and then lays out the parent so the change becomes visible.
	 */
	private StackLayout viewerLayout; // switch between successComp and errorComp
	private Composite successComp; // contains the success message
	private Composite errorComp; // contains the error Tree and details
	private TreeViewer viewer; // display the failed offerings/fixes/features/featureGroups

	private FormText detailsDesc; // display the details of an offering/fix/feature/featureGroup
	private ScrolledComposite detailsComp; // enclose detailsDesc and set a min size for it

	private IClipboard clipboard;
	/**
	 * Shared between getDetails, calculateDetailMsgStatus and the hyperlink listener. getDetails
	 * clears it on every call, including calls made by the Ctrl+C copy, so it always follows the
	 * most recent getDetails call.
	 */
	private IStatus selectedDisplayStatus; // the selected status to display in a dialog
	/**
	 * Used as the href of the anchor built by addShowDetails. linkActivated compares each href
	 * with it to decide between opening the status dialog and opening a URL.
	 */
	private final static String showDetailsActionID = "showdetails_id";

	/**
	 * Uses the shared title message as both the page id and the page title.
	 */
	public ConditionalInstallPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(Messages.ConditionalInstallPage_title, toolkit, Messages.ConditionalInstallPage_title,
				com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_des, wizard);
	}

	/**
	 * The given title becomes the page id; the displayed title and description come from the
	 * messages.
	 */
	public ConditionalInstallPage(FormToolkit toolkit, AgentUIWizard wizard, String title) {
		super(title, toolkit, Messages.ConditionalInstallPage_title,
				com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_des, wizard);
	}

	/**
	 * Passes id, title and description through unchanged.
	 */
	public ConditionalInstallPage(String id, FormToolkit toolkit, String title, String description, AgentUIWizard wizard) {
		super(id, toolkit, title, description, wizard);
	}

	/**
	 * @see com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIWizardPage#dispose()
	 */
	public void dispose() {
		// The clipboard exists only after a Ctrl+C in the tree. It is nulled so that a second
		// dispose call does nothing.
		if (clipboard != null) {
			clipboard.dispose();
			clipboard = null;
		}

		super.dispose();
	}

	/**
	 * prime the selection for first level of errors
	 */
	private void primeSelection() {
		// Only the first top-level item is examined. It relies on resetLayout having run expandAll
		// first, so that the child TreeItems exist when item.getItemCount is read.
		Tree msgTree = viewer.getTree();
		if (msgTree.getItemCount() > 0) {
			Object selection = null;
			TreeItem item = msgTree.getItem(0);
			Object data = item.getData();
			if (data instanceof OfferingFeatureStatus) {
				IStatus status = ((OfferingFeatureStatus) data).getOfferingOrFixStatus();
				if (status != null) { // the first offering has error
					selection = data;
				} else { // the first offering is ok. search for its children
					int childrenCount = item.getItemCount();
					if (childrenCount > 0) { // if the first offering has at lease one child, then select the first child
						TreeItem firstChildItem = item.getItem(0);
						selection = firstChildItem.getData();
					}
				}
			}

			// setSelection fires the selection listener, which fills the details pane. When the
			// first offering has no status of its own and no children, nothing is selected and the
			// pane keeps its previous text.
			if (selection != null) {
				viewer.setSelection(new StructuredSelection(selection));
			}
		}
	}

	/**
	 * create the error layout
	 * @param parent
	 */
	private void createErrorSection(FormToolkit toolKit, Composite parent) {
		// Builds the left/right split: the status tree on the left and the scrollable details text
		// on the right, sized 35 to 65 at the end of this method.
		SashForm sashForm = new SashForm(parent, SWT.NONE);
		toolKit.adapt(sashForm, false, false);
		GridLayout formLayout = new GridLayout();
		formLayout.marginWidth = 0;
		formLayout.marginHeight = 0;
		sashForm.setLayout(formLayout);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		sashForm.setOrientation(SWT.HORIZONTAL);

		// the tree
		Composite treeComposite = toolKit.createComposite(sashForm);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		treeComposite.setLayout(layout);
		treeComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// SWT.SINGLE limits the tree to at most one selected item, so the Ctrl+C copy handles one
		// element at a time.
		viewer = new TreeViewer(treeComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		getToolkit().adapt(viewer.getControl(), true, true);

		viewer.setContentProvider(new FeatureStatusContentProvider());
		viewer.setLabelProvider(new FeatureStatusLabelProvider());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// The height hint is five rows of the tree's own item height.
		gridData.heightHint = viewer.getTree().getItemHeight() * 5;
		gridData.widthHint = 200;
		final CtrlcKeyListener ctrlcListener = new CtrlcKeyListener(); 
		viewer.getTree().addKeyListener(ctrlcListener);
		viewer.getTree().setLayoutData(gridData);
		// The single column is what ITableLabelProvider fills as column 0, and resetLayout packs
		// getColumn(0), which needs this column to exist.
		new TreeColumn(viewer.getTree(), SWT.FLAT);
		// Null input yields no elements, because getElements only accepts a List, so the tree
		// stays empty until resetLayout supplies the status list.
		viewer.setInput(null);
		// Every non-empty selection rebuilds the details pane. Empty selections are ignored, so
		// the pane keeps the last element's text.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					StructuredSelection structuredSelection = (StructuredSelection) selection;
					if (!structuredSelection.isEmpty()) {
						Object selectedElement = structuredSelection.getFirstElement();
						showDetails(selectedElement);
					}
				}
			}
		});

		// the warning detail message and a link to browser
		detailsComp = new ScrolledComposite(sashForm, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		getToolkit().adapt(detailsComp);
		GridData compData = new GridData(GridData.FILL_BOTH);
		compData.widthHint = 300;
		detailsComp.setLayoutData(compData);
		final Composite linkContainer = getToolkit().createComposite(detailsComp, SWT.NONE);
		GridLayout linkContainerLayout = new GridLayout();
		linkContainerLayout.verticalSpacing = 0;
		linkContainerLayout.horizontalSpacing = 0;
		linkContainer.setLayout(linkContainerLayout);
		detailsComp.setContent(linkContainer);
		// Keeps the wrapped text as wide as the visible area minus the vertical scroll bar, so
		// only vertical scrolling is needed. For example, a 300-pixel client area with a 17-pixel
		// bar computes the content at 283 pixels wide. A non-positive width falls back to
		// SWT.DEFAULT, the preferred width.
		detailsComp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle rec = detailsComp.getClientArea();
				// leave room for the vertical scroll bar
				int width = rec.width;
				ScrollBar vBar = detailsComp.getVerticalBar();
				if (vBar != null) {
					int scrollBarWidth = vBar.getSize().x;
					width -= scrollBarWidth;
				}

				Point point = linkContainer.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT);
				linkContainer.setSize(point);
				linkContainer.layout();
			}
		});
		// Its markup is supplied by showDetails. WRAP together with the width computed above lets
		// long messages break into lines.
		detailsDesc = new FormText(linkContainer, SWT.WRAP);
		GridData detailsData = new GridData(GridData.FILL_BOTH);
		detailsData.widthHint = 300;
		detailsDesc.setLayoutData(detailsData);
		detailsDesc.setHyperlinkSettings(getToolkit().getHyperlinkGroup());
		detailsDesc.setParagraphsSeparated(true);
		detailsDesc.setWhitespaceNormalized(true);
		// The show-details href opens a dialog on the most recently recorded status, and does
		// nothing if none is recorded. Any other href is treated as a URL and handed to
		// AgentUI.showURL.
		detailsDesc.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				String href = e.getHref().toString();
				if (showDetailsActionID.contentEquals(href)) {
					if (selectedDisplayStatus != null) {
						WrapDetailUIDErrorDialog dlg = new WrapDetailUIDErrorDialog(detailsDesc.getShell(), CommonUIUtils
								.getDialogTitleBasedOnStatus(selectedDisplayStatus), null, selectedDisplayStatus, 14, true);
						dlg.open();
					}
				} else {
					AgentUI.getDefault().showURL(href);
				}
			}
		});
		final FormTextCtrlCkeyListener formTextctrlcListener = new FormTextCtrlCkeyListener();
		detailsDesc.addKeyListener(formTextctrlcListener);
		sashForm.setWeights(new int[] { 35, 65 });
	}

	/**
	 * Refresh the validation
	 */
	private void refreshPressed() {
		// Unlike setFocus and shouldSkip, this always re-runs validation, replacing any cached
		// list.
		offeringFeatureStatusList = validateFeatures();
		resetLayout();
	}

	/**
	 * Reset the layout reflect the specified offeringFeatureStatusList 
	 */
	private void resetLayout() {
		// Needs a non-null list; validateFeatures always returns one. An empty list shows the
		// success pane and completes the page. Otherwise the error pane is shown and the page
		// completes only if hasError finds no ERROR or CANCEL.
		if (offeringFeatureStatusList.isEmpty()) {
			viewerLayout.topControl = successComp;
			successComp.getParent().layout();
			setDescription(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_des2);
			setPageComplete(true);
		} else {
			boolean hasError = hasError(offeringFeatureStatusList);
			viewerLayout.topControl = errorComp;
			// The order matters: input is set, then everything is expanded so child items exist,
			// then the column is packed to fit the widest visible label, and the layout is
			// refreshed before primeSelection picks a node.
			viewer.setInput(offeringFeatureStatusList);
			viewer.expandAll();
			viewer.getTree().getColumn(0).pack();
			errorComp.getParent().layout();
			primeSelection();

			// A single reported offering uses the same description as the success case; several
			// use the plural one.
			if (offeringFeatureStatusList.size() == 1) {
				setDescription(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_des2);
			} else {
				setDescription(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_des);
			}
			// For example, one offering whose only child feature carries a WARNING gives hasError
			// false, so the user may continue past the warning.
			setPageComplete(!hasError);
		}
	}

	/**
	 * Appends a newline and an anchor whose href is showDetailsActionID and whose text is the
	 * "show detail" message, so the hyperlink listener can open the full status.
	 */
	private String addShowDetails(String displayMsg) {
		StringBuffer returnString = new StringBuffer(displayMsg);
		returnString.append(LogUtil.NEWLINE);
		returnString.append("<a href=\"" + showDetailsActionID + "\"> " + //$NON-NLS-1$
				com.ibm.cic.common.ui.internal.Messages.ConditionalPage_showDetail + "</a>"); //$NON-NLS-1$
		return returnString.toString();
	}

	/**
	 * Returns the blank-line-separated text unless the status carries a UID according to
	 * CommonSharedUIUtils.hasUID. In that case it returns the single-newline text followed by the
	 * show-details link. A CicMultiStatus with an empty message is wrapped in a new ERROR or
	 * WARNING multi-status whose message is the blank-line text, so the dialog has a heading. For
	 * any other severity, selectedDisplayStatus keeps the value the caller set.
	 */
	private String calculateDetailMsgStatus(IStatus status, String doubleNewLineMsg, String singleNewLineMsg) {
		String resultMsg = doubleNewLineMsg;
		if (CommonSharedUIUtils.hasUID(status, true)) {
			resultMsg = addShowDetails(singleNewLineMsg);
			if (status instanceof CicMultiStatus) {
				CicMultiStatus multiStatus = (CicMultiStatus) status;
				String statusMsg = multiStatus.getMessage();
				//if no message set in muli status
				if (statusMsg == null || statusMsg.length() == 0) {
					if (StatusUtil.isErrorOrCancel(status)) {
						CicMultiStatus mStatus = Statuses.ERROR.getMultiStatus(doubleNewLineMsg, new Object[0]);
						mStatus.addAll(multiStatus);
						selectedDisplayStatus = mStatus;
					} else if (status.getSeverity() == IStatus.WARNING) {
						CicMultiStatus mStatus = Statuses.WARNING.getMultiStatus(doubleNewLineMsg, new Object[0]);
						mStatus.addAll(multiStatus);
						selectedDisplayStatus = mStatus;
					}
				}
			}
		}

		return resultMsg;
	}

	/**
	 * Get the details information of a prerequisite check element
	 * @param element an object of an OfferingFeatureStatus, FeatureStatus, FeatureGroupStatus 
	 * which has a failed prerequisite check result 
	 * @param copyBuffer a string buffer with a complete copy contents
	 * @return a string with shorter information about the status which is to display in {@link ConditionalInstallPage}
	 */
	private String getDetails(Object element, StringBuffer copyBuffer) {
		// Unknown element types return the empty string and leave copyBuffer untouched. copyBuffer
		// receives the plain text without the link, which the Ctrl+C handler copies.
		String detailMsg = "";
		selectedDisplayStatus = null;
		if (element instanceof OfferingFeatureStatus) {
			OfferingFeatureStatus ofStatus = (OfferingFeatureStatus) element;
			IStatus status = ofStatus.getOfferingOrFixStatus();
			// An offering with a null or OK status is listed only because of its children.
			// errorMsg1 is used when some child has an error, and errorMsg2 otherwise.
			if (status == null || status.isOK()) {
				// if offering or fix status is null or OK, it means there is something wrong with features or feature groups.
				boolean hasErrorFeatureOrGroup = ofStatus.offeringContainErrorFeatureOrGroup();
				if (hasErrorFeatureOrGroup) {
					detailMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_errorMsg1, ofStatus
							.getOfferingOrFix().getName());
				} else {
					detailMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_errorMsg2, ofStatus
							.getOfferingOrFix().getName());
				}
				copyBuffer.append(detailMsg);
			} else {
				selectedDisplayStatus = status;
				// The failure messages are joined with blank lines and trimmed. If the result is
				// empty, a generic message based on severity is used instead.
				detailMsg = MultiStatusUtil.getFailureMessage(status, LogUtil.NEWLINE + LogUtil.NEWLINE).trim();
				if (detailMsg.length() > 0) {
					copyBuffer.append(detailMsg);
					// The single-newline rendering is used when calculateDetailMsgStatus appends
					// the show-details link.
					String singleNewLineMsg = MultiStatusUtil.getFailureMessage(status, LogUtil.NEWLINE).trim();
					detailMsg = calculateDetailMsgStatus(status, detailMsg, singleNewLineMsg);
				} else {
					// if detailed error message is empty, give more specific error message of an offering status.
					if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
						detailMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_errorMsg1, ofStatus
								.getOfferingOrFix().getName());
					} else if (status.matches(IStatus.WARNING | IStatus.INFO)) {
						detailMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_errorMsg2, ofStatus
								.getOfferingOrFix().getName());
					}
					copyBuffer.append(detailMsg);
				}
			}
		} else if (element instanceof FeatureStatus || element instanceof FeatureGroupStatus) {
			String featureOrGroupName = null;
			if (element instanceof FeatureStatus) {
				featureOrGroupName = ((FeatureStatus) element).getFeatureLabel();
			} else {
				featureOrGroupName = ((FeatureGroupStatus) element).getFeatureGroupLabel();
			}

			IStatus status = null;
			if (element instanceof FeatureStatus) {
				status = ((FeatureStatus) element).getStatus();
			} else {
				status = ((FeatureGroupStatus) element).getStatus();
			}
			selectedDisplayStatus = status;
			detailMsg = MultiStatusUtil.getFailureMessage(status, LogUtil.NEWLINE + LogUtil.NEWLINE).trim();
			if (detailMsg.length() > 0) {
				copyBuffer.append(detailMsg);
				String singleNewLineMsg = MultiStatusUtil.getFailureMessage(status, LogUtil.NEWLINE).trim();
				detailMsg = calculateDetailMsgStatus(status, detailMsg, singleNewLineMsg);
			} else {
				// if detail error message is empty, give more specific error message of a feature/feature group status.
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					detailMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_errorMsg1, featureOrGroupName);
				} else if (status.matches(IStatus.WARNING | IStatus.INFO)) {
					detailMsg = NLS.bind(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_errorMsg2, featureOrGroupName);
				}
				copyBuffer.append(detailMsg);
			}
		}
		return detailMsg;
	}

	/**
	 * Show the detail information of an selected element
	 */
	private void showDetails(Object element) {
		// Newlines become <br/> and "&&" collapses to "&" before the text is wrapped in form and
		// paragraph tags. If that markup fails to parse, the exception is logged and the text is
		// shown without tag parsing.
		String detailMsg = getDetails(element, new StringBuffer()).replaceAll("\n", "<br/>").replaceAll("&&", "&");
		try {
			detailsDesc.setText("<form><p>" + FormTextUtil.escapeHTMLString(detailMsg).toString() + "</p></form>", true, true); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IllegalArgumentException e) {
			Agent.getLogger().note(e);
			detailsDesc.setText(detailMsg, false, true);
		}
		Composite parent = detailsDesc.getParent();
		if (parent != null) {
			Rectangle rec = detailsComp.getClientArea();
			// do not set if client area not exist
			if (rec.height == 0 && rec.width == 0 && rec.x == 0 && rec.y == 0) {
				return;
			}

			// leave room for the vertical scroll bar
			int width = rec.width;
			ScrollBar vBar = detailsComp.getVerticalBar();
			if (vBar != null) {
				int scrollBarWidth = vBar.getSize().x;
				width -= scrollBarWidth;
			}
			// Uses the same width calculation as the resize listener in createErrorSection, so the
			// text re-wraps for its new content.
			Point minSize = parent.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT);
			parent.setSize(minSize);
			parent.layout();
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Builds a section holding a stack of the error and success composites, with a Refresh
		// button below the stack that is visible in both states.
		Composite container = getToolkit().createComposite(parent);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Section errorMsgSection = getToolkit().createSection(container, 512);
		errorMsgSection.setText(com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_error);
		Composite msgComposite = getToolkit().createComposite(errorMsgSection);
		GridLayout msgLayout = new GridLayout();
		msgLayout.marginHeight = 0;
		msgLayout.marginWidth = 0;
		msgComposite.setLayout(msgLayout);
		msgComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		errorMsgSection.setClient(msgComposite);
		errorMsgSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//composite to contains switchable composite (success and failure message)
		Composite layoutComp = getToolkit().createComposite(msgComposite);
		viewerLayout = new StackLayout();
		viewerLayout.marginWidth = 0;
		viewerLayout.marginHeight = 0;
		layoutComp.setLayout(viewerLayout);
		layoutComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//error layout
		errorComp = getToolkit().createComposite(layoutComp, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		errorComp.setLayout(gridLayout);
		errorComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Neither stacked composite is the StackLayout's topControl until resetLayout runs, so the
		// stack shows nothing before the first setFocus.
		createErrorSection(getToolkit(), errorComp);
		
		//success layout
		successComp = getToolkit().createComposite(layoutComp, SWT.BORDER);
		successComp.setLayout(new GridLayout());
		successComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label validationSuccessLabel = getToolkit().createLabel(successComp,
				com.ibm.cic.agent.core.sharedUI.Messages.ConditionalInstallPage_validationSuccess, SWT.WRAP);
		validationSuccessLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		//the refresh button
		Button successRefreshButton = getToolkit().createButton(msgComposite,
				com.ibm.cic.agent.internal.ui.Messages.ConditionalInstallPage_refreshButton, SWT.PUSH);
		successRefreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
		successRefreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshPressed();
			}
		});
		setControl(container);
		// resetLayout, called from setFocus, sets the real completion state once the validation
		// result is known.
		setPageComplete(false); // normally this is false. Will be corrected in the setFocus() method
	}

	/**
	 * @see com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIWizardPage#setFocus
	 */
	protected void setFocus() {
		// Reuses the result computed by shouldSkip if that ran first, but rebuilds the layout on
		// every focus. Focus goes to the tree even when the success pane is on top.
		if (offeringFeatureStatusList == null) {
			offeringFeatureStatusList = validateFeatures();
		}
		resetLayout();
		viewer.getTree().setFocus();
	}

	/**
	 * if the offeringFeatureStatus list has error status, return true
	 */
	private boolean hasError(List featureStatus) {
		// Stops at the first offering whose own status is ERROR or CANCEL or that contains an
		// erroneous feature or group. Warnings and info alone return false, and so does an empty
		// list.
		for (Iterator it = featureStatus.iterator(); it.hasNext();) {
			OfferingFeatureStatus offeringFeatureStatus = (OfferingFeatureStatus) it.next();
			IStatus offeringOrFixStatus = offeringFeatureStatus.getOfferingOrFixStatus();
			if (offeringOrFixStatus != null && offeringOrFixStatus.matches(IStatus.ERROR | IStatus.CANCEL)) {
				return true;
			}
			boolean hasErrorFeatureOrGroup = offeringFeatureStatus.offeringContainErrorFeatureOrGroup();
			if (hasErrorFeatureOrGroup) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @see com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIWizardPage#shouldSkip()
	 */
	public boolean shouldSkip() {
		// Validation runs at most once here. A later setFocus reuses the result unless Refresh
		// replaces it.
		if (offeringFeatureStatusList == null) {
			offeringFeatureStatusList = validateFeatures();
		}

		boolean shouldSkip = offeringFeatureStatusList.isEmpty();
		isSkipped = shouldSkip;
		return shouldSkip;
	}

	/**
	 * @see com.ibm.cic.agent.internal.ui.wizards.AbstractAgentUIWizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		// A page that shouldSkip chose to skip counts as complete, so wizard navigation can pass
		// over it.
		if (isSkipped) {
			return true;
		} else {
			return super.isPageComplete();
		}
	}

	/**
	 * Marks the page complete first, so moving to the returned page is allowed.
	 */
	public IWizardPage skipToNextPage() {
		setPageComplete(true);
		return getNextPage();
	}

	/**
	 * Runs the prerequisite check under runWithSocketMonitor with a progress monitor and gathers
	 * the results into a final list that the anonymous runnable can fill. Its flags are the
	 * display-internal-version preference and whether this is an install wizard that is not a
	 * multiple-profile install. Exceptions are reported without being rethrown, and the list
	 * returned holds whatever was added before the failure, possibly nothing.
	 */
	public List validateFeatures() {
		final List statusList = new ArrayList();
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					statusList.addAll(PrerequisiteCheckerUtils.validateFeatures(monitor, getSelectedJobs(), AgentUI
							.getDefault().getAgentPreferenceStore().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION
							.key()), getAgentWizard().getWizardType().equals(WizardType.INSTALL)
							&& !getAgentWizard().isMultipleProfileInstall()));
				}
			});
		} catch (InvocationTargetException e) {
			AgentUI.reportException(e, false);
		} catch (InterruptedException e) {
			AgentUI.reportException(e, false);
		}

		return statusList;
	}

	/**
	 * Top-level nodes come from the List input. Only OfferingFeatureStatus nodes have children, so
	 * the tree is at most two levels deep.
	 */
	private static class FeatureStatusContentProvider implements ITreeContentProvider {
		public void dispose() {
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof OfferingFeatureStatus) {
				List result = new ArrayList();
				OfferingFeatureStatus offeringFeatureStatus = (OfferingFeatureStatus) parentElement;
				// Features come before feature groups, so primeSelection's "first child" is the
				// first feature when there is one.
				result.addAll(offeringFeatureStatus.getFeatureStatusList());
				result.addAll(offeringFeatureStatus.getFeatureGroupStatusList());
				return result.toArray();
			}
			return null;
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List) {
				return ((List) inputElement).toArray();
			}
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof OfferingFeatureStatus) {
				OfferingFeatureStatus offeringFeatureStatus = (OfferingFeatureStatus) element;
				List featureStatusList = offeringFeatureStatus.getFeatureStatusList();
				if (featureStatusList != null && !featureStatusList.isEmpty()) {
					return true;
				}
				List featureGroupStatusList = offeringFeatureStatus.getFeatureGroupStatusList();
				if (featureGroupStatusList != null && !featureGroupStatusList.isEmpty()) {
					return true;
				}
			}
			return false;
		}

		public void inputChanged(Viewer theViewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Borrows the shared AgentUILabelProvider for images. It connects in the constructor and
	 * disconnects in dispose, which the viewer calls when its control is disposed.
	 */
	private static class FeatureStatusLabelProvider implements ITableLabelProvider {
		private final AgentUILabelProvider agentUILabelProvider;

		FeatureStatusLabelProvider() {
			agentUILabelProvider = AgentUI.getDefault().getLabelProvider();
			agentUILabelProvider.connect(this);
		}

		public void addListener(ILabelProviderListener listener) {
			// don't care
		}

		public void dispose() {
			agentUILabelProvider.disconnect(this);
		}

		/**
		 * Severity decides the icon first: ERROR or CANCEL, then WARNING, then INFO. Otherwise the
		 * type's own icon is used. For an offering or fix with a null or OK status, this falls
		 * through to the offering's image or the fix icon.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof FeatureStatus) {
					IStatus status = ((FeatureStatus) element).getStatus();
					if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
						return agentUILabelProvider.get(CommonImages.LOG_ERROR);
					} else if (status.matches(IStatus.WARNING)) {
						return agentUILabelProvider.get(CommonImages.LOG_WARNING);
					} else if (status.matches(IStatus.INFO)) {
						return agentUILabelProvider.get(CommonImages.LOG_INFO);
					} else {
						return agentUILabelProvider.get(CommonImages.DESC_FEATURE_OBJ);
					}
				} else if (element instanceof FeatureGroupStatus) {
					IStatus status = ((FeatureGroupStatus) element).getStatus();
					if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
						return agentUILabelProvider.get(CommonImages.LOG_ERROR);
					} else if (status.matches(IStatus.WARNING)) {
						return agentUILabelProvider.get(CommonImages.LOG_WARNING);
					} else if (status.matches(IStatus.INFO)) {
						return agentUILabelProvider.get(CommonImages.LOG_INFO);
					} else {
						return agentUILabelProvider.get(CommonImages.DESC_FEATUREGROUP_OBJ);
					}
				} else if (element instanceof OfferingFeatureStatus) {
					OfferingFeatureStatus ofStatus = (OfferingFeatureStatus) element;
					IStatus status = ofStatus.getOfferingOrFixStatus();
					if (status != null) {
						if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
							return agentUILabelProvider.get(CommonImages.LOG_ERROR);
						} else if (status.matches(IStatus.WARNING)) {
							return agentUILabelProvider.get(CommonImages.LOG_WARNING);
						} else if (status.matches(IStatus.INFO)) {
							return agentUILabelProvider.get(CommonImages.LOG_INFO);
						}
					}
					// Anything that is not an IOffering is shown with the fix icon.
					IOfferingOrFix offeringOrFix = ((OfferingFeatureStatus) element).getOfferingOrFix();
					if (offeringOrFix instanceof IOffering) {
						return agentUILabelProvider.getOfferingImage((IOffering) offeringOrFix);
					} else {
						return agentUILabelProvider.get(CommonImages.DESC_FIX_OBJ);
					}
				}
			}
			return null;
		}

		/**
		 * Only column 0 exists, so every other index returns null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (element instanceof OfferingFeatureStatus) {
					OfferingFeatureStatus offeringFeatureStatus = (OfferingFeatureStatus) element;
					IOfferingOrFix offeringOrFix = offeringFeatureStatus.getOfferingOrFix();
					return AgentUIUtils.getOfferingOrFixLabel(offeringOrFix);
				} else if (element instanceof FeatureStatus) {
					return ((FeatureStatus) element).getFeatureLabel();
				} else if (element instanceof FeatureGroupStatus) {
					return ((FeatureGroupStatus) element).getFeatureGroupLabel();
				}
			}
			return null;
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			// don't care
		}
	}

	/**
	 * Character 0x03 is what Ctrl+C produces. Each press disposes the previous clipboard and
	 * creates a new one, then copies the plain copyBuffer text for each selected item. Because it
	 * calls getDetails, it also resets selectedDisplayStatus to the copied element's status.
	 */
	private class CtrlcKeyListener extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			if (e.character == 0x003) {//Ctrl+C
				if (clipboard != null) {
					clipboard.dispose();
				}
				clipboard = UiServices.getInstance().createClipboard(DisplayKeeper.INSTANCE.getDisplay());
				if (clipboard != null) {
					Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
					TreeItem[] selectedItems = viewer.getTree().getSelection();
					String[] copyText = new String[selectedItems.length];
					for (int i = 0; i < selectedItems.length; i++) {
						StringBuffer copyTextBuffer = new StringBuffer();
						getDetails(selectedItems[i].getData(), copyTextBuffer);
						copyText[i] = copyTextBuffer.toString();
					}
					clipboard.setContents(copyText, types);
				}
			}
		}
	}

	/**
	 * Copies whatever text is currently selected in the details pane, not the whole message.
	 */
	private class FormTextCtrlCkeyListener extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			if (e.character == 0x003) {//Ctrl+C
				detailsDesc.copy();
			}
		}
	}
}
