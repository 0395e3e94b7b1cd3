/*
 * Shows the details of one selected log entry in a form section. createContents builds a
 * two-column grid of title labels and read-only value controls once; selectionChanged then refills
 * them from the first selected element. The date and severity come from the selecting part's table
 * label provider, the message is turned into form text and may become a link, and the stack trace
 * is formatted into a wrapped text box. A link click hands its href to the system editor.
 */
package com.ibm.cic.agent.internal.ui.views;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.ui.dialogs.OpenLogDialog;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.logging.parser.EntryRecord;
import com.ibm.cic.common.logging.parser.MessageRecord;
import com.ibm.cic.common.ui.internal.FormTextUtil;

import java.io.File;
import java.net.MalformedURLException;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This page creates the UI for the details of a single log entry. It uses the label provider of the
 * selecting part to build the column values.
 */
public class LogDetailsPage extends AbstractFormPart implements IDetailsPage {
	private Label dateLabel;
	private Text dateText;
	private Label severityLabel;
	private Label severityImage;
	private Label severityText;
	private Label msgLabel;
	private FormText msgText;
	private Label exceptionLabel;
	private Text exceptionText;
	/**
	 * Supplies the log file whose parent directory is used to resolve relative hrefs from message
	 * records.
	 */
	private final LogSection logSection;
	/**
	 * The part that sent the latest selection; it is stored on every selectionChanged call, even
	 * when the page then returns without updating, and getProvider hands it out.
	 */
	private IPreviewTaskProvider currentProvider;

	public LogDetailsPage(LogSection logSection) {
		super();
		this.logSection = logSection;
	}

	/**
	 * Must run before selectionChanged, because that method writes into the controls created here.
	 */
	public void createContents(Composite parent) {
		TableWrapLayout layout = new TableWrapLayout();
		FormToolkit toolkit = getManagedForm().getToolkit();
		layout.bottomMargin = 0;
		layout.leftMargin = 2;
		layout.rightMargin = 5;
		layout.topMargin = 8;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 20;
		parent.setLayout(layout);
		toolkit.setBorderStyle(SWT.NULL);
		Section section = toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		section.marginHeight = 0;
		section.marginWidth = 5;
		section.setText(Messages.DetailsPage_title);

		// Create the container
		Composite container = toolkit.createComposite(section);
		section.setClient(container);
		layout = new TableWrapLayout();
		// Controls fill the cells left to right, so each title label is followed by its value in
		// the same row; adding or reordering a control shifts every pair after it.
		layout.numColumns = 2;
		container.setLayout(layout);
		TableWrapData wrapData = new TableWrapData(TableWrapData.FILL_GRAB);
		container.setLayoutData(wrapData);

		// Four label text pairs
		Color titleColor = toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"); //$NON-NLS-1$
		dateLabel = toolkit.createLabel(container, com.ibm.cic.agent.internal.ui.Messages.LogViewDetails_dateLabel, SWT.NONE);

		// Set color
		dateLabel.setForeground(titleColor);

		// Read-only text for the date
		dateText = toolkit.createText(container, null, SWT.READ_ONLY);

		severityLabel = toolkit.createLabel(container, com.ibm.cic.agent.internal.ui.Messages.LogViewDetails_severityLabel, SWT.NONE);
		severityLabel.setForeground(titleColor);

		// Cannot set layout data to the same object - need to make
		// another
		// wrap data object
		Composite group = toolkit.createComposite(container);
		TableWrapLayout groupLayout = new TableWrapLayout();
		groupLayout.numColumns = 2;
		groupLayout.leftMargin = 0;
		groupLayout.rightMargin = 0;
		groupLayout.topMargin = 0;
		groupLayout.bottomMargin = 0;
		group.setLayout(groupLayout);
		TableWrapData groupWrapData = new TableWrapData();
		groupWrapData.grabHorizontal = true;
		group.setLayoutData(groupWrapData);
		severityImage = toolkit.createLabel(group, null, SWT.NONE);
		severityText = toolkit.createLabel(group, "", SWT.NONE); //$NON-NLS-1$

		msgLabel = toolkit.createLabel(container, com.ibm.cic.agent.internal.ui.Messages.LogViewDetails_msgLabel, SWT.NONE);
		msgLabel.setForeground(titleColor);

		msgText = toolkit.createFormText(container, false);

		// Required since the hyperlinks need to span under the last split,
		// otherwise they wont be clickable
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		msgText.setLayoutData(td);

		// The href passed here is the one written into the anchor by selectionChanged, which may
		// already be a file URL.
		IHyperlinkListener urlAction = new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				OpenLogDialog.openSystemEditor(msgText.getShell(), e.getHref().toString());
			}
		};

		msgText.setHyperlinkSettings(toolkit.getHyperlinkGroup());
		msgText.addHyperlinkListener(urlAction);

		exceptionLabel = toolkit.createLabel(container, com.ibm.cic.agent.internal.ui.Messages.LogViewDetails_exceptionLabel, SWT.NONE);
		exceptionLabel.setForeground(titleColor);

		// Multi-line and wrapping so long stack traces stay readable inside the page width.
		exceptionText = toolkit.createText(container, null, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		td = new TableWrapData(TableWrapData.FILL_GRAB);
		exceptionText.setLayoutData(td);
	}

	/**
	 * Left empty; the content is updated through selectionChanged instead.
	 */
	public void setSelection(IStructuredSelection selection) {
	}

	public void selectionChanged(IFormPart part, ISelection selection) {
		// The casts require a StructuredSelection and a part that implements IPreviewTaskProvider;
		// anything else throws ClassCastException.
		Object object = ((StructuredSelection) selection).getFirstElement();
		currentProvider = (IPreviewTaskProvider) part;
		IBaseLabelProvider baseLabelProvider = currentProvider.getLabelProvider();
		ITableLabelProvider tableLabelProvider = null;
		if (baseLabelProvider instanceof ITableLabelProvider) {
			tableLabelProvider = (ITableLabelProvider) baseLabelProvider;
		} else {
			// With a label provider that is not table-based, the page keeps showing the previous
			// entry's values.
			return;
		}

		EntryRecord entry = null;

		// Any other first element, including null from an empty selection, leaves every field
		// unchanged.
		if (object instanceof EntryRecord) {
			entry = (EntryRecord) object;

			// Column 3 of the selecting table gives the date text, column 0 the severity image and
			// column 4 the severity text.
			dateText.setText(tableLabelProvider.getColumnText(entry, 3));
			severityImage.setImage(tableLabelProvider.getColumnImage(entry,
					0));
			severityText.setText(tableLabelProvider.getColumnText(entry, 4));

			String message = SharedUIUtils.constructLogDescription(entry);
			String href = null;

			MessageRecord messageRecord = entry.getMessageRecord();
			if (messageRecord != null) {
				href = messageRecord.getHref();
			}

			/*
			 * The message may contain HTML already. Show the following
			 * possibilities:
			 * 1. if the message does not contain an anchor already, but the message record contains an href, linkify it.
			 * 2. if the message does contain an anchor, escape it and display it as form text.
			 * 3. otherwise show the plain message.
			 */
			StringBuffer buf = new StringBuffer();
			boolean textContainsHtml = false;
			// For example, href "x.html" and the message "Install failed" with no anchor become
			// "<form><p><a href="x.html">Install failed</a></p></form>".
			if (href != null && !StatusUtil.hasAnchor(message)) { // point 1
				textContainsHtml = true;
				buf.append("<form><p>"); //$NON-NLS-1$
				// The href is resolved against the log file's directory; only when that file
				// exists is it replaced by its file URL, otherwise it is kept as given.
				File resolvedFile = new File(logSection.getInput().getParentFile(), href);
				if (resolvedFile.exists()) {
					try {
						href = resolvedFile.toURI().toURL().toString();
					} catch (MalformedURLException e) {
						/* use href as it was originally calculated */
					}
				}
				buf.append("<a href=\""); //$NON-NLS-1$
				buf.append(href);
				buf.append("\">"); //$NON-NLS-1$
				buf.append(message);
				buf.append("</a>"); //$NON-NLS-1$
				buf.append("</p></form>"); //$NON-NLS-1$
			} else if (StatusUtil.hasAnchor(message)) { // point 2
				textContainsHtml = true;
				buf.append("<form><p>"); //$NON-NLS-1$
				// The message goes through FormTextUtil.escapeHTMLString before being wrapped in
				// form tags, and the result is then parsed as markup.
				buf.append(FormTextUtil.escapeHTMLString(message));
				buf.append("</p></form>"); //$NON-NLS-1$
			} else {
				// Plain text, so textContainsHtml stays false and no tags are parsed.
				buf.append(message); // point 3
			}

			try {
				// The second argument turns tag parsing on only in the first two cases; URL
				// expansion is off.
				msgText.setText(buf.toString(), textContainsHtml, false);
			} catch (IllegalArgumentException e) {
				// If the markup is rejected, the page falls back to the plain message with the
				// href appended in brackets, as in "Install failed[x.html]", and turns on URL
				// expansion only when there is an href.
				msgText.setText(message + (href == null ? "" : ("[" + href + "]")), false, href != null); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// The thrown record of the entry is formatted into the read-only text box under the
			// message.
			String formattedStackTrace = SharedUIUtils.formatStackTrace(entry
					.getThrownRecord());
			exceptionText.setText(formattedStackTrace);
		}
	}

	/**
	 * Returns null until the first selectionChanged call.
	 */
	protected IPreviewTaskProvider getProvider() {
		return currentProvider;
	}
}
