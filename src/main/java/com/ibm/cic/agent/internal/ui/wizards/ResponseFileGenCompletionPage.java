/*
 * Final wizard page that shows the outcome of response file generation. It displays a success or
 * failure icon and message; on success the message holds a link that opens the response file with
 * its associated program. A second link opens the default log file in a dialog. The page holds a
 * connection to the shared label provider from construction until dispose, and stays incomplete
 * until it receives focus.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.dialogs.ViewLogDialog;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.services.UiServices;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * generate response file wizard page that is shown when the operation completes
 */
public class ResponseFileGenCompletionPage extends AbstractCicWizardPage {
	private final String responseFileName;
	private FormText resultText;
	private FormText viewLogText;
	private final IStatus result;
	private final AgentUILabelProvider labelProvider;

	public ResponseFileGenCompletionPage(FormToolkit ft, String title,
			String description, IStatus result, String responseFileName) {
		super(title, ft, description);

		this.responseFileName = responseFileName; //response file name
		this.result = result;

		labelProvider = AgentUI.getDefault().getLabelProvider();
		// This connect is balanced by the disconnect in dispose.
		labelProvider.connect(this);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = getToolkit().createComposite(parent);

		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		container.setLayout(gl);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Composite resultComp = getToolkit().createComposite(container);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginHeight = 0;
		resultComp.setLayout(gridLayout);
		// The result row is centered horizontally, with a 20 pixel top indent.
		GridData data = new GridData(SWT.CENTER, GridData.BEGINNING, true, false);
		data.verticalIndent = 20;
		resultComp.setLayoutData(data);

		Label resultImage = getToolkit().createLabel(resultComp, "", SWT.NONE); //$NON-NLS-1$
		// Error and cancel both count as failure; the same test chooses the message below.
		if (StatusUtil.isErrorOrCancel(result)) {
			resultImage.setImage(labelProvider.get(CICImages.FAIL));
		} else {
			resultImage.setImage(labelProvider.get(CICImages.SUCCESS));
		}

		resultText = getToolkit().createFormText(resultComp, false);
		String resultMsg = Messages.ResponseFileGenerator_CompletionPage_Result_Failure;
		if (!StatusUtil.isErrorOrCancel(result)) {
			// Escape markup characters so the file name is shown as plain text
			String linkText = responseFileName == null ? null : responseFileName.replace("&", "&amp;") //$NON-NLS-1$ //$NON-NLS-2$
					.replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			StringBuffer successLink = new StringBuffer();
			// The href is empty. The listener always opens responseFileName, whatever the link
			// target is. With escaping, a name such as a<b.xml is displayed as a&lt;b.xml.
			successLink.append("<a href=\"\">").append(linkText).append("</a>"); //$NON-NLS-1$ //$NON-NLS-2$
			// NLS.bind inserts the escaped link into the success message's placeholder.
			resultMsg = NLS
					.bind(Messages.ResponseFileGenerator_CompletionPage_Result_Success, successLink
							.toString());
		}

		StringBuffer resultMsgBuf = new StringBuffer();
		resultMsgBuf.append("<form><p>"); //$NON-NLS-1$
		resultMsgBuf.append(resultMsg);
		resultMsgBuf.append("</p></form>"); //$NON-NLS-1$

		// Tags are parsed but plain URLs are not turned into links; parsed FormText needs the
		// enclosing form and p tags.
		resultText.setText(resultMsgBuf.toString(), true, false);

		IHyperlinkListener openXMLAction = new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Opens responseFileName directly, regardless of the link's href.
				UiServices.getInstance().launchProgram(responseFileName);
			}
		};
		resultText.setHyperlinkSettings(getToolkit().getHyperlinkGroup());
		resultText.addHyperlinkListener(openXMLAction);

		viewLogText = getToolkit().createFormText(resultComp, false);
		IHyperlinkListener url = new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// The default log file is shown in a dialog parented to the active workbench
				// window's shell.
				File logFile = LogManager.getDefaultLogFile();
				ViewLogDialog dlg = new ViewLogDialog(window.getShell(), logFile);
				dlg.open();
			}
		};

		viewLogText.setHyperlinkSettings(getToolkit().getHyperlinkGroup());
		viewLogText.addHyperlinkListener(url);

		StringBuffer buf = new StringBuffer();
		buf.append("<form><p>"); //$NON-NLS-1$
		String viewLogLink = "<a href=\"\">" + Messages.CompletionPage_viewLog + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$             
		buf.append(viewLogLink);
		buf.append("</p></form>"); //$NON-NLS-1$

		viewLogText.setText(buf.toString(), true, false);

		setControl(container);
		// The page stays incomplete until setFocus marks it complete.
		setPageComplete(false);
	}

	@Override
	protected void setFocus() {
		setPageComplete(true);
		// Reflows the layout so the link texts size correctly once the page is shown.
		AgentUIUtils.reflowForControl(viewLogText);
	}

	@Override
	public void dispose() {
		// Releases the label provider connection made in the constructor before the superclass
		// disposes the page.
		labelProvider.disconnect(this);
		super.dispose();
	}
}
