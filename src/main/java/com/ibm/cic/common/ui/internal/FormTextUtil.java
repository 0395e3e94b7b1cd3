package com.ibm.cic.common.ui.internal;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Helpers for text shown in a FormText: recognising form markup, escaping plain text, and
 * putting an error or warning paragraph with its icon in front of a description.
 */
public final class FormTextUtil {

	/** Image keys used in the markup; connect(FormText) registers the images under them. */
	public static final String IMG_ERROR = "cic_formtext_error"; //$NON-NLS-1$
	public static final String IMG_WARNING = "cic_formtext_warning"; //$NON-NLS-1$

	private static final String FORM_START = "<form>"; //$NON-NLS-1$
	private static final String FORM_END = "</form>"; //$NON-NLS-1$

	/** An entity already written in the text: &amp;amp; &amp;#60; &amp;#x3c; and the like. */
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);"); //$NON-NLS-1$

	private FormTextUtil() {
	}

	/**
	 * Registers the error and warning images that the markup of toFormTextError and
	 * toFormTextWarning names. Must be called on the user-interface thread.
	 */
	public static void connect(FormText formText) {
		formText.setImage(IMG_ERROR, JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
		formText.setImage(IMG_WARNING, JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and the quotes; entities already in the text are kept as they
	 * are, so text escaped once is not escaped twice.
	 */
	public static String escapeHTMLString(String text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		return escape(text, true);
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and the quotes of a text that is not null.
	 * 
	 * @param keepEntities true to keep an &amp; that starts an entity already written in the text
	 */
	static String escape(String text, boolean keepEntities) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				if (keepEntities && ENTITY.matcher(text).region(i, text.length()).lookingAt()) {
					sb.append(c);
				} else {
					sb.append("&amp;"); //$NON-NLS-1$
				}
				break;
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				sb.append("&apos;"); //$NON-NLS-1$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @return true when the text is form markup, that is, it starts with &lt;form&gt;
	 */
	public static boolean isFormText(String text) {
		return text != null && text.trim().startsWith(FORM_START);
	}

	/**
	 * Puts the markup right after the opening &lt;form&gt; of the description. A description
	 * that is not form markup is escaped and wrapped first.
	 */
	public static String prependFormText(String formText, String markup) {
		if (!isFormText(formText)) {
			formText = toFormText("<p>" + escapeHTMLString(formText) + "</p>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int start = formText.indexOf(FORM_START) + FORM_START.length();
		return formText.substring(0, start) + markup + formText.substring(start);
	}

	/**
	 * @param body form markup without the form element, for example a few &lt;li&gt; entries
	 * @return the body wrapped in &lt;form&gt;...&lt;/form&gt;
	 */
	public static String toFormText(String body) {
		return FORM_START + (body == null ? "" : body) + FORM_END; //$NON-NLS-1$
	}

	/**
	 * @return a paragraph with the error icon and the message; entities already in the message
	 *         are kept
	 */
	public static String toFormTextError(String message) {
		return toFormTextError(message, true, null);
	}

	/**
	 * @param message the message text
	 * @param escape false when the message is already escaped markup
	 * @param trailingMarkup markup put after the message, such as a link, or null
	 * @return a paragraph with the error icon, the message and the trailing markup
	 */
	public static String toFormTextError(String message, boolean escape, String trailingMarkup) {
		return paragraph(IMG_ERROR, message, escape, trailingMarkup);
	}

	/**
	 * @return a paragraph with the warning icon and the message
	 */
	public static String toFormTextWarning(String message) {
		return paragraph(IMG_WARNING, message, true, null);
	}

	private static String paragraph(String imageKey, String message, boolean escape, String trailingMarkup) {
		StringBuilder sb = new StringBuilder();
		sb.append("<p><img href=\"").append(imageKey).append("\"/> "); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(escape ? escapeHTMLString(message) : (message == null ? "" : message)); //$NON-NLS-1$
		if (trailingMarkup != null && trailingMarkup.length() > 0) {
			sb.append(' ').append(trailingMarkup);
		}
		sb.append("</p>"); //$NON-NLS-1$
		return sb.toString();
	}
}
