package com.ibm.cic.common.ui.services;

import com.ibm.cic.common.ui.internal.Messages;

import java.io.File;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The desktop services the user interface needs from its platform: clipboard, styled text,
 * file and folder choosers, starting programs and the browser, the About dialog, window titles
 * and restarting. This is the plain desktop implementation.
 */
public class UiServices {

	private static final UiServices INSTANCE = new UiServices();

	protected UiServices() {
	}

	public static UiServices getInstance() {
		return INSTANCE;
	}

	/**
	 * @return false: the program runs as a desktop application, not behind a web front end
	 */
	public boolean isWebPlatformActive() {
		return false;
	}

	/**
	 * @return the system clipboard; the caller disposes it
	 */
	public IClipboard createClipboard(Display display) {
		return new DesktopClipboard(new Clipboard(display));
	}

	/**
	 * @return a styled text widget with the given SWT style, read-only looks aside
	 */
	public IStyledText createStyledText(Composite parent, int style) {
		return new DesktopStyledText(new StyledText(parent, style));
	}

	/**
	 * Gives the first characters of the text a font style.
	 * 
	 * @param text a widget made by createStyledText
	 * @param fontStyle SWT.BOLD, SWT.ITALIC or SWT.NORMAL
	 * @param length how many characters, from the start, get the style
	 */
	public void setStyleRange(IStyledText text, int fontStyle, int length) {
		if (text instanceof DesktopStyledText) {
			StyledText widget = ((DesktopStyledText) text).widget;
			int end = Math.min(length, widget.getCharCount());
			if (end > 0) {
				widget.setStyleRange(new StyleRange(0, end, null, null, fontStyle));
			}
		}
	}

	/**
	 * @return a chooser for a folder
	 */
	public IBaseDialogService getDirectoryDialog(Shell shell) {
		return new DirectoryChooser(shell);
	}

	/**
	 * @return a chooser for a file to open or to write
	 */
	public IBaseDialogService getFileDialog(Shell shell) {
		return new FileChooser(shell);
	}

	/**
	 * Opens a file or address with the program the system associates with it.
	 * 
	 * @return false when no program could be started
	 */
	public boolean launchProgram(String fileOrUrl) {
		if (fileOrUrl == null || fileOrUrl.length() == 0) {
			return false;
		}
		return Program.launch(fileOrUrl);
	}

	/**
	 * Opens the file with the program registered for the extension.
	 * 
	 * @param extension the extension, as "*.xml", ".xml" or "xml"
	 * @param path the file
	 * @return false when no program is registered or it could not be started
	 */
	public boolean findAndExecuteProgram(String extension, String path) {
		String ext = extension;
		if (ext.startsWith("*")) { //$NON-NLS-1$
			ext = ext.substring(1);
		}
		if (!ext.startsWith(".")) { //$NON-NLS-1$
			ext = "." + ext; //$NON-NLS-1$
		}
		Program program = Program.findProgram(ext);
		return program != null && program.execute(path);
	}

	/**
	 * Opens the address in the external web browser.
	 */
	public void openUrlInBrowser(URL url) throws PartInitException {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
		} else if (!Program.launch(url.toExternalForm())) {
			throw new PartInitException(NLS.bind(Messages.UiServices_cannotOpenUrl, url.toExternalForm()));
		}
	}

	/**
	 * Draws the form borders of the text and tree controls in the composite.
	 */
	public void paintBordersFor(FormToolkit toolkit, Composite composite) {
		toolkit.paintBordersFor(composite);
	}

	public void setWorkbenchWindowTitle(Shell shell, String title) {
		shell.setText(title != null ? title : ""); //$NON-NLS-1$
	}

	/**
	 * Closes the workbench and asks for the program to be started again.
	 */
	public void restartWorkbench() {
		PlatformUI.getWorkbench().restart();
	}

	/**
	 * @return the About dialog, to be filled and then opened with run()
	 */
	public AboutDialog getAboutDialog(Shell shell) {
		return new AboutDialog(shell);
	}

	/**
	 * The About dialog: product name, versions, architecture and, on request, the plug-ins
	 * that make up the program. Each setter returns the dialog itself.
	 */
	public static class AboutDialog {

		private final Shell shell;
		private String internalVersion;
		private String externalVersion;
		private String architecture;
		private String fullProductName;
		private boolean showFeatures = true;

		AboutDialog(Shell shell) {
			this.shell = shell;
		}

		public AboutDialog internalVersion(String version) {
			this.internalVersion = version;
			return this;
		}

		public AboutDialog externalVersion(String version) {
			this.externalVersion = version;
			return this;
		}

		/** The architecture text, or null on platforms with a single architecture. */
		public AboutDialog architecture(String text) {
			this.architecture = text;
			return this;
		}

		public AboutDialog fullProductName(String name) {
			this.fullProductName = name;
			return this;
		}

		/** Whether the plug-ins that make up the program are listed. */
		public AboutDialog showFeatures(boolean show) {
			this.showFeatures = show;
			return this;
		}

		/**
		 * Opens the dialog and waits until it is closed.
		 */
		public void run() {
			new Dialog(shell) {
				@Override
				protected void configureShell(Shell newShell) {
					super.configureShell(newShell);
					newShell.setText(NLS.bind(Messages.AboutDialog_title, fullProductName != null ? fullProductName : "")); //$NON-NLS-1$
				}

				@Override
				protected boolean isResizable() {
					return showFeatures;
				}

				@Override
				protected Control createDialogArea(Composite parent) {
					Composite area = (Composite) super.createDialogArea(parent);
					if (fullProductName != null) {
						new Label(area, SWT.NONE).setText(fullProductName);
					}
					if (externalVersion != null) {
						new Label(area, SWT.NONE).setText(NLS.bind(Messages.AboutDialog_version, externalVersion));
					}
					if (internalVersion != null) {
						new Label(area, SWT.NONE).setText(NLS.bind(Messages.AboutDialog_internalVersion, internalVersion));
					}
					if (architecture != null) {
						new Label(area, SWT.NONE).setText(NLS.bind(Messages.AboutDialog_architecture, architecture));
					}
					if (showFeatures) {
						new Label(area, SWT.NONE).setText(Messages.AboutDialog_plugins);
						List list = new List(area, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
						GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
						gd.heightHint = convertHeightInCharsToPixels(12);
						gd.widthHint = convertWidthInCharsToPixels(60);
						list.setLayoutData(gd);
						Bundle self = FrameworkUtil.getBundle(UiServices.class);
						BundleContext context = self != null ? self.getBundleContext() : null;
						if (context != null) {
							Bundle[] bundles = context.getBundles();
							for (int i = 0; i < bundles.length; i++) {
								list.add(bundles[i].getSymbolicName() + " " + bundles[i].getVersion()); //$NON-NLS-1$
							}
						}
					}
					return area;
				}

				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
				}
			}.open();
		}
	}

	private static final class DesktopClipboard implements IClipboard {

		private final Clipboard clipboard;

		DesktopClipboard(Clipboard clipboard) {
			this.clipboard = clipboard;
		}

		public void setContents(Object[] data, Transfer[] dataTypes) {
			clipboard.setContents(data, dataTypes);
		}

		public void dispose() {
			clipboard.dispose();
		}
	}

	private static final class DesktopStyledText implements IStyledText {

		final StyledText widget;

		DesktopStyledText(StyledText widget) {
			this.widget = widget;
		}

		public void setText(String text) {
			widget.setText(text != null ? text : ""); //$NON-NLS-1$
		}

		public String getText() {
			return widget.getText();
		}

		public void setEditable(boolean editable) {
			widget.setEditable(editable);
		}

		public void setLayoutData(Object layoutData) {
			widget.setLayoutData(layoutData);
		}
	}

	private static final class DirectoryChooser implements IBaseDialogService {

		private final DirectoryDialog dialog;

		DirectoryChooser(Shell shell) {
			dialog = new DirectoryDialog(shell);
		}

		public IBaseDialogService title(String title) {
			if (title != null) {
				dialog.setText(title);
			}
			return this;
		}

		public IBaseDialogService message(String message) {
			if (message != null) {
				dialog.setMessage(message);
			}
			return this;
		}

		public IBaseDialogService filterPath(String path) {
			dialog.setFilterPath(path);
			return this;
		}

		public IBaseDialogService filterExtensions(String[] extensions) {
			return this;
		}

		public String run() {
			return dialog.open();
		}
	}

	private static final class FileChooser implements IBaseDialogService {

		private final FileDialog dialog;

		/**
		 * The callers both pick existing files and name new ones (exported logs, response
		 * files, archives), so the chooser is made in save mode, which allows both; it does not
		 * ask about overwriting, which the callers handle.
		 */
		FileChooser(Shell shell) {
			dialog = new FileDialog(shell, SWT.SAVE);
			dialog.setOverwrite(false);
		}

		public IBaseDialogService title(String title) {
			if (title != null) {
				dialog.setText(title);
			}
			return this;
		}

		/** A file dialog shows no message; the title says what is asked for. */
		public IBaseDialogService message(String message) {
			return this;
		}

		/**
		 * A path naming a file starts the chooser in that file's folder with the file selected.
		 */
		public IBaseDialogService filterPath(String path) {
			if (path == null || path.length() == 0) {
				return this;
			}
			File file = new File(path);
			if (file.isDirectory()) {
				dialog.setFilterPath(path);
			} else {
				File parent = file.getParentFile();
				if (parent != null) {
					dialog.setFilterPath(parent.getPath());
				}
				dialog.setFileName(file.getName());
			}
			return this;
		}

		public IBaseDialogService filterExtensions(String[] extensions) {
			dialog.setFilterExtensions(extensions);
			return this;
		}

		public String run() {
			return dialog.open();
		}
	}
}
