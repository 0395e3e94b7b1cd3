package com.ibm.cic.common.ui.internal;

import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Small helpers shared by the views, pages and label providers.
 */
public final class CommonUIUtils {

	/** Languages written from right to left. */
	private static final String[] BIDI_LANGUAGES = { "ar", "fa", "he", "iw", "ur", "yi" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private CommonUIUtils() {
	}

	/**
	 * @return the width in pixels of the text in the control's font, plus the given number of
	 *         average character widths as margin
	 */
	public static int calculateStringWidth(Control control, String text, int extraChars) {
		GC gc = new GC(control);
		try {
			gc.setFont(control.getFont());
			int width = text == null ? 0 : gc.textExtent(text).x;
			int charWidth = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
			return width + extraChars * charWidth;
		} finally {
			gc.dispose();
		}
	}

	/**
	 * @return a new bold variant of the font; the caller owns it and must dispose it
	 */
	public static Font createBoldFont(Display display, Font font) {
		FontData[] data = font.getFontData();
		for (int i = 0; i < data.length; i++) {
			data[i].setStyle(data[i].getStyle() | SWT.BOLD);
		}
		return new Font(display, data);
	}

	/**
	 * @return a new grey colour for items that cannot be chosen, halfway between the list
	 *         foreground and background; the caller owns it and must dispose it
	 */
	public static Color createDisabledColor(Display display) {
		RGB fg = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB();
		RGB bg = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		return new Color(display, (fg.red + bg.red) / 2, (fg.green + bg.green) / 2, (fg.blue + bg.blue) / 2);
	}

	/**
	 * Escapes the characters that have a meaning in form-text markup, so that the text shows as
	 * it is inside a FormText.
	 * 
	 * @return the escaped text, or null for null
	 */
	public static String escapeSpecialChars(String value) {
		if (value == null) {
			return null;
		}
		return FormTextUtil.escape(value, false);
	}

	/**
	 * @return "Error", "Warning" or "Information" after the status severity
	 */
	public static String getDialogTitleBasedOnStatus(IStatus status) {
		if (status != null) {
			if (status.matches(IStatus.ERROR)) {
				return Messages.CommonUIUtils_titleError;
			}
			if (status.matches(IStatus.WARNING)) {
				return Messages.CommonUIUtils_titleWarning;
			}
		}
		return Messages.CommonUIUtils_titleInformation;
	}

	/**
	 * @return true when the default locale's language is written from right to left
	 */
	public static boolean runningBiDiLocale() {
		String language = Locale.getDefault().getLanguage();
		for (int i = 0; i < BIDI_LANGUAGES.length; i++) {
			if (BIDI_LANGUAGES[i].equals(language)) {
				return true;
			}
		}
		return false;
	}
}
