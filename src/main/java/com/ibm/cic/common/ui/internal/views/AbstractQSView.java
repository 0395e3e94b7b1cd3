package com.ibm.cic.common.ui.internal.views;

import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;

/**
 * A start page: a form with an optional background image, a product title image at the top, an
 * optional image at the lower right, and in between the links the subclass creates in
 * {@link #createImagesAndText(Composite)}, usually with
 * {@link #createImageAndText(Composite, ImageDescriptor, ImageDescriptor, String, Font, IAction, Color)}.
 * A link is an image and a text; pointing at it swaps in its hover image, and clicking it runs its
 * action.
 */
public abstract class AbstractQSView extends ViewPart {

	/**
	 * Keeps the background image right behind controls on a background image: each hooked
	 * control is redrawn, with its children, whenever it moves or changes size. Exists only while
	 * the view has a background image.
	 */
	protected class BackgroundFixer implements Listener {

		public void handleEvent(Event event) {
			if (event.widget instanceof Control) {
				Control control = (Control) event.widget;
				if (!control.isDisposed()) {
					control.redraw();
				}
			}
		}

		/**
		 * Hooks the controls and all their descendants.
		 */
		public void hookListener(Control[] controls) {
			for (Control control : controls) {
				if (control.isDisposed()) {
					continue;
				}
				control.addListener(SWT.Resize, this);
				control.addListener(SWT.Move, this);
				if (control instanceof Composite) {
					hookListener(((Composite) control).getChildren());
				}
			}
		}

		/**
		 * Unhooks the controls and all their descendants.
		 */
		public void releaseListener(Control[] controls) {
			for (Control control : controls) {
				if (control.isDisposed()) {
					continue;
				}
				control.removeListener(SWT.Resize, this);
				control.removeListener(SWT.Move, this);
				if (control instanceof Composite) {
					releaseListener(((Composite) control).getChildren());
				}
			}
		}
	}

	/** Non-null while the view shows a background image. */
	protected BackgroundFixer backgroundFixer;

	private FormToolkit toolkit;
	private ScrolledForm form;
	private String helpRef;

	public AbstractQSView() {
		super();
	}

	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		Composite body = form.getBody();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 20;
		layout.marginHeight = 20;
		body.setLayout(layout);

		Image background = getImage(getBackgroundImageDescriptor());
		if (background != null) {
			body.setBackgroundImage(background);
			body.setBackgroundMode(SWT.INHERIT_FORCE);
			backgroundFixer = new BackgroundFixer();
		}

		Image titleImage = getImage(getProductTitleImage());
		if (titleImage != null) {
			Label title = toolkit.createLabel(body, null);
			title.setImage(titleImage);
			title.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		}

		Composite presentation = toolkit.createComposite(body);
		GridLayout presentationLayout = new GridLayout();
		presentationLayout.marginWidth = 0;
		presentationLayout.marginHeight = 0;
		presentation.setLayout(presentationLayout);
		presentation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createImagesAndText(presentation);

		Image lowerRight = getImage(getBackgroundLowerRightImageDescriptor());
		if (lowerRight != null) {
			Label corner = toolkit.createLabel(body, null);
			corner.setImage(lowerRight);
			corner.setLayoutData(new GridData(SWT.END, SWT.END, true, false));
		}

		if (backgroundFixer != null) {
			backgroundFixer.hookListener(body.getChildren());
		}
		if (helpRef != null && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(form, helpRef);
		}
		form.reflow(true);
	}

	/**
	 * Creates the view's links in the presentation composite, which has a one-column GridLayout.
	 */
	protected abstract void createImagesAndText(Composite presentationComposite);

	/**
	 * @return the image drawn behind the whole view, or null for none
	 */
	protected ImageDescriptor getBackgroundImageDescriptor() {
		return null;
	}

	/**
	 * @return the image drawn at the lower right of the view, or null for none
	 */
	protected ImageDescriptor getBackgroundLowerRightImageDescriptor() {
		return null;
	}

	/**
	 * @return the product title image shown at the top of the view, or null for none
	 */
	protected ImageDescriptor getProductTitleImage() {
		return null;
	}

	/**
	 * @return the cache that makes and owns the view's images
	 */
	protected abstract AbstractCICLabelProvider getImageCache();

	/**
	 * Reports an exception thrown by a link's action.
	 */
	protected abstract void logException(Exception x);

	/**
	 * @return the font links are based on
	 */
	protected Font getFont() {
		return JFaceResources.getHeaderFont();
	}

	/**
	 * @param helpRef the help context id of the view, applied when its controls are created
	 */
	protected void setHelpRef(String helpRef) {
		this.helpRef = helpRef;
		if (form != null && !form.isDisposed() && helpRef != null && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(form, helpRef);
		}
	}

	/**
	 * Creates a link: the image and the text, which run the action when clicked.
	 * 
	 * @param parent the parent, with a GridLayout
	 * @param image the link image
	 * @param hoverImage the image shown while the pointer is over the link, or null
	 * @param text the link text
	 * @param font the font of the text, or null
	 * @param action the action run by the link
	 * @param linkColor the color of the text, or null
	 * @return the composite holding the link
	 */
	protected Composite createImageAndText(Composite parent, ImageDescriptor image, ImageDescriptor hoverImage,
			String text, Font font, IAction action, Color linkColor) {
		return createLink(parent, image, hoverImage, text, font, action, linkColor, null, null);
	}

	/**
	 * Creates a link with a description under its text.
	 * 
	 * @param parent the parent, with a GridLayout
	 * @param image the link image
	 * @param hoverImage the image shown while the pointer is over the link, or null
	 * @param text the link text
	 * @param action the action run by the link
	 * @param linkColor the color of the text, or null
	 * @param description the description shown under the text
	 * @param descriptionColor the color of the description, or null
	 * @return the composite holding the link
	 */
	protected Composite createImageAndText(Composite parent, ImageDescriptor image, ImageDescriptor hoverImage,
			String text, IAction action, Color linkColor, String description, Color descriptionColor) {
		return createLink(parent, image, hoverImage, text, null, action, linkColor, description, descriptionColor);
	}

	private Composite createLink(Composite parent, ImageDescriptor image, ImageDescriptor hoverImage, String text,
			Font font, final IAction action, Color linkColor, String description, Color descriptionColor) {
		Composite link = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 4;
		link.setLayout(layout);
		link.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		final Image normal = getImage(image);
		final Image hover = hoverImage != null ? getImage(hoverImage) : normal;
		final Label imageLabel = new Label(link, SWT.NONE);
		imageLabel.setImage(normal);
		imageLabel.setCursor(link.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, description != null ? 2 : 1));

		final Hyperlink textLink = new Hyperlink(link, SWT.WRAP);
		textLink.setText(text == null ? "" : text); //$NON-NLS-1$
		textLink.setUnderlined(false);
		if (font != null) {
			textLink.setFont(font);
		}
		if (linkColor != null) {
			textLink.setForeground(linkColor);
		}
		textLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		if (description != null) {
			Label descriptionLabel = new Label(link, SWT.WRAP);
			descriptionLabel.setText(description);
			if (descriptionColor != null) {
				descriptionLabel.setForeground(descriptionColor);
			}
			GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			data.widthHint = 250;
			descriptionLabel.setLayoutData(data);
		}

		Listener hoverListener = new Listener() {
			public void handleEvent(Event event) {
				if (imageLabel.isDisposed()) {
					return;
				}
				boolean inside = event.type == SWT.MouseEnter;
				imageLabel.setImage(inside ? hover : normal);
				if (!textLink.isDisposed()) {
					textLink.setUnderlined(inside);
				}
			}
		};
		imageLabel.addListener(SWT.MouseEnter, hoverListener);
		imageLabel.addListener(SWT.MouseExit, hoverListener);
		textLink.addListener(SWT.MouseEnter, hoverListener);
		textLink.addListener(SWT.MouseExit, hoverListener);

		imageLabel.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				if (event.button == 1) {
					runAction(action);
				}
			}
		});
		textLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				runAction(action);
			}
		});
		return link;
	}

	private void runAction(IAction action) {
		if (action == null || !action.isEnabled()) {
			return;
		}
		try {
			action.run();
		} catch (Exception e) {
			logException(e);
		}
	}

	private Image getImage(ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		AbstractCICLabelProvider cache = getImageCache();
		return cache != null ? cache.get(descriptor) : null;
	}

	public void setFocus() {
		if (form != null && !form.isDisposed()) {
			form.setFocus();
		}
	}

	public void dispose() {
		backgroundFixer = null;
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		super.dispose();
	}
}
