package com.ibm.cic.agent.internal.ui.factories;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.wizards.AgentUIWizard;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIAction;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Factory for loading the set of import wizard extensions.
 * 
 */
public final class ImportWizardFactory {

	/** Import Wizard Extension Point */
	private static final String TAG_IMPORT_WIZARD_EXTENSION = "importWizards"; //$NON-NLS-1$
	/** tag element ID */
	private static final String TAG_IMPORT_WIZARD = "importWizard"; //$NON-NLS-1$
	/** tag attribute ID - ID attribute */
	private static final String TAG_ACTION_ID = "id"; //$NON-NLS-1$
	/** tag attribute ID - text label attribute */
	private static final String TAG_ACTION_LABEL = "label"; //$NON-NLS-1$
	/** tag attribute ID - image attribute */
	private static final String TAG_ACTION_IMAGE = "image"; //$NON-NLS-1$
	/** tag attribute ID - disable image attribute */
	private static final String TAG_ACTION_DISABLE_IMAGE = "disableImage"; //$NON-NLS-1$
	/** tag attribute ID - tool tip attribute */
	private static final String TAG_ACTION_TOOLTIP = "tooltip"; //$NON-NLS-1$
	/** tag attribute ID - action class attribute */
	private static final String TAG_ACTION_CLASS = "actionClass"; //$NON-NLS-1$
	/** tag element ID - starting panel link description */
	private static final String TAG_LINK = "startLink"; //$NON-NLS-1$
	/** starting panel link tag attribute - text label */
	private static final String TAG_LINK_LABEL = "label"; //$NON-NLS-1$
	/** starting panel link tag attribute - image */
	private static final String TAG_LINK_IMAGE = "image"; //$NON-NLS-1$
	/** starting panel link tag attribute - hover image */
	private static final String TAG_LINK_HOVER_IMAGE = "hoverImage"; //$NON-NLS-1$
	/**
	 * Name of the extension identifier referenced when creating a starting
	 * panel link.
	 */
	private static final String TAG_IMPORT_WIZARD_ID = "importWizardId"; //$NON-NLS-1$

	/** the list of action extensions */
	private ImportWizardExtension[] actionExtensions;
	/** singleton. */
	private static ImportWizardFactory instance = new ImportWizardFactory();

	/**
	 * get the singleton instance
	 * 
	 * @return the singleton instance
	 */
	public static ImportWizardFactory getInstance() {
		return instance;
	}

	/**
	 * Create the set of action extensions.
	 * 
	 * @return the set of action extensions.
	 */
	public ImportWizardExtension[] createImportWizards() {

		// The result is built once and cached on the singleton, including an empty result.
		// Extensions that reach the registry later are not seen by later calls.
		if (actionExtensions == null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint point = registry.getExtensionPoint("com.ibm.cic.agent.ui", TAG_IMPORT_WIZARD_EXTENSION); //$NON-NLS-1$
			IExtension[] extensions = point.getExtensions();
			// An empty array is returned here and below, never null, so callers can test length
			// directly.
			if (extensions == null || extensions.length == 0) {
				actionExtensions = new ImportWizardExtension[0];
				return actionExtensions;
			}

			// Keyed by the id attribute. A later definition with the same id replaces the earlier
			// one.
			Map actionMap = new HashMap();

			/* load the action definitions first */
			for (IExtension extension : extensions) {
				parseActionDefinitions(extension, actionMap);
			}
			// Links are parsed only after the definitions of every extension are loaded. This lets
			// a link name a wizard that another extension contributes.
			if (!actionMap.isEmpty()) {
				/*
				 * load the optional binding to a definition to see if it should
				 * be included on the starting page.
				 */
				for (IExtension extension : extensions) {
					parseLinkDefinitions(extension, actionMap);
				}

			}

			if (!actionMap.isEmpty()) {
				Collection actions = actionMap.values();
				actionExtensions = (ImportWizardExtension[]) actions.toArray(new ImportWizardExtension[actions.size()]);
			}
			else {
				actionExtensions = new ImportWizardExtension[0];
			}
		}

		return actionExtensions;
	}

	public boolean hasImportWizards() {
		ImportWizardExtension[] importWizards = createImportWizards();
		if(importWizards.length> 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the wizard of the first cached extension. It returns null when there are none or
	 * when that action could not be created. The array order follows the map's values, not
	 * registry order, so with several wizards the choice does not follow contribution order.
	 */
	public AgentUIWizard getWizard() {
		AgentUIWizard ret = null;
		ImportWizardExtension[] importWizards = createImportWizards();
		if(importWizards.length > 0) {
			AbstractAgentUIAction importAction = importWizards[0].getImportWizard();
			if(importAction != null) {
				ret = importAction.getWizard();
			}
		}
		return ret;
	}
	/**
	 * Find all of the action definitions.
	 * 
	 * @param extension
	 *            An extension from the extension descriptor
	 * @param actionMap
	 *            the map to add all of the new action elements to
	 */
	private void parseActionDefinitions(IExtension extension, Map actionMap) {
		IConfigurationElement[] elements = extension.getConfigurationElements();
		if (elements != null && elements.length > 0) {
			for (IConfigurationElement element : elements) {
				String elementName = element.getName();
				if (elementName.equals(TAG_IMPORT_WIZARD)) {

					// get the identifier and skip if there is none
					String id = element.getAttribute(TAG_ACTION_ID);
					// Ids that are empty or only whitespace are skipped. A kept id is stored
					// untrimmed, so link references must match it exactly.
					if (id == null || id.trim().length() == 0) {
						continue;
					}

					/* create our extension and get the action id */
					ImportWizardExtension actionExtension = new ImportWizardExtension(element, id);

					/* get the action label/text */
					String label = element.getAttribute(TAG_ACTION_LABEL);
					if (label != null) {
						actionExtension.setActionLabel(label);
					}

					/* get the action image */
					String imagePath = element.getAttribute(TAG_ACTION_IMAGE);
					if (imagePath != null) {
						// Image paths are resolved against the contributing bundle, not against
						// this one.
						ImageDescriptor imageDes = getImageDescriptor(element.getContributor().getName(), imagePath);
						if (imageDes != null) {
							actionExtension.setActionImage(imageDes);
						}
					}

					/* get the action disable image */
					String disableImagePath = element.getAttribute(TAG_ACTION_DISABLE_IMAGE);
					if (disableImagePath != null) {
						ImageDescriptor diableImageDes = getImageDescriptor(element.getContributor().getName(), disableImagePath);
						if (diableImageDes != null) {
							actionExtension.setActionDisableImage(diableImageDes);
						}
					}

					/* get the tooltip */
					String tooltip = element.getAttribute(TAG_ACTION_TOOLTIP);
					if (tooltip != null) {
						actionExtension.setActionTooltip(tooltip);
					}

					/* put it into the map */
					actionMap.put(id, actionExtension);
				}
			}
		}
	}

	/**
	 * Marks an already parsed wizard for the starting page and copies the link label and images
	 * onto it. A link whose id matches no wizard is ignored. When several links name one wizard, a
	 * later link overwrites only the attributes it supplies.
	 */
	private void parseLinkDefinitions(IExtension extension, Map actionMap) {
		IConfigurationElement[] elements = extension.getConfigurationElements();
		if (elements != null && elements.length > 0) {
			for (IConfigurationElement element : elements) {
				String elementName = element.getName();
				if (elementName.equals(TAG_LINK)) {
					/* first see if we have an identifier */
					String id = element.getAttribute(TAG_IMPORT_WIZARD_ID);
					if (id == null || id.trim().length() == 0) {
						continue;
					}

					ImportWizardExtension actionExtension = (ImportWizardExtension) actionMap.get(id);
					if (actionExtension != null) {
						actionExtension.setAddToStartPage(true);

						/* get the link label */
						String linkLabel = element.getAttribute(TAG_LINK_LABEL);
						if (linkLabel != null) {
							actionExtension.setLinkLabel(linkLabel);
						}

						/* get the image */
						String linkImagePath = element.getAttribute(TAG_LINK_IMAGE);
						if (linkImagePath != null) {
							ImageDescriptor imageDes = getImageDescriptor(element.getContributor().getName(), linkImagePath);
							if (imageDes != null) {
								actionExtension.setLinkImage(imageDes);
							}
						}

						/* and the hover image */
						String hoverLinkImagePath = element.getAttribute(TAG_LINK_HOVER_IMAGE);
						if (hoverLinkImagePath != null) {
							ImageDescriptor hoverImageDes = getImageDescriptor(element.getContributor().getName(), hoverLinkImagePath);
							if (hoverImageDes != null) {
								actionExtension.setLinkHoverImage(hoverImageDes);
							}
						}
					}
				}
			}
		}
	}

	/*
	 * Create an image descriptor, or null if the image path is missing or the
	 * bundle could not be found.
	 */
	private ImageDescriptor getImageDescriptor(String namespace, String imagePath) {
		ImageDescriptor image = null;
		if (imagePath != null) {
			// A null result means no bundle of that name is installed, and the method then returns
			// null.
			Bundle bundle = Platform.getBundle(namespace);
			if (bundle != null) {
				// The $nl$ segment lets FileLocator use a locale-specific copy of the file before
				// it falls back to the plain path.
				String path = new StringBuilder("$nl$/").append(imagePath).toString(); //$NON-NLS-1$
				URL url = FileLocator.find(bundle, new Path(path), null);
				image = ImageDescriptor.createFromURL(url);
			}
		}
		return image;
	}

	/**
	 * Class for handling action extensions.
	 * 
	 */
	public static class ImportWizardExtension {
		/** the configuration element that describes the action extension */
		private final IConfigurationElement element;
		/** the created action */
		private AbstractAgentUIAction action;

		/** The unique identifier */
		private final String actionId;
		/** The text label. */
		private String actionLabel;
		/** The image to be used for the action label */
		private ImageDescriptor actionImage;
		/** The image to be used for the disabled action label */
		private ImageDescriptor actionDisableImage;
		/** the tool tip */
		private String actionTooltip;
		/**
		 * The text to be used for the starting page link, may be missing or not
		 * used otherwise.
		 */
		private String linkLabel;
		/** The optional image (only for the link on the starting page). */
		private ImageDescriptor linkImage;
		/** The optional image used when the link is hovered over. */
		private ImageDescriptor linkHoverImage;
		/** The flag for determining if it should go to the starting page. */
		private boolean addToStartPage = false;

		/**
		 * Constructor
		 * 
		 * @param element
		 *            the configuration element that described the extension
		 * @param id
		 *            The identifier.
		 */
		public ImportWizardExtension(IConfigurationElement element, String id) {
			super();
			this.element = element;
			this.actionId = id;

		}

		/**
		 * Get the action instance, creating it on first use.
		 * 
		 * @return The action instance.
		 */
		public AbstractAgentUIAction getImportWizard() {
			// The action is created on the first call and then reused. While creation keeps
			// failing the field stays null, so each later call tries again and reports again.
			if (this.action == null) {
				this.action = createAction();
			}
			return this.action;
		}

		/**
		 * Create the action.
		 * 
		 * @return The action or null if there was a problem.
		 */
		private AbstractAgentUIAction createAction() {
			Object obj = null;
			try {
				// Instantiates the class named by the actionClass attribute of the wizard element.
				obj = this.element.createExecutableExtension(TAG_ACTION_CLASS);
				// An object of any other type is reported and dropped, so callers only ever get an
				// AbstractAgentUIAction or null.
				if (!(obj instanceof AbstractAgentUIAction)) {
					AgentUI.reportException(new CoreException(new Status(IStatus.ERROR, this.element.getNamespaceIdentifier(), 0,
							"class specified by panel element must be an instance of AbstractAgentUIAction", null)), false); //$NON-NLS-1$
					obj = null;
				}
			} catch (Exception e) {
				AgentUI.reportException(e, false);
				obj = null;

			}
			// obj is null on every failure path, and the cast passes null through.
			AbstractAgentUIAction agentUIAction = ((AbstractAgentUIAction) obj);
			return agentUIAction;
		}

		/**
		 * Get the action identifier
		 * 
		 * @return The identifier.
		 */
		public String getActionId() {
			return this.actionId;
		}

		/**
		 * Get the label text.
		 * 
		 * @return The label text.
		 */
		public String getActionLabel() {
			return this.actionLabel;
		}

		/**
		 * Get the action image to be used with the label.
		 * 
		 * @return The action image or null if there isn't one.
		 */
		public ImageDescriptor getActionImage() {
			return this.actionImage;
		}

		public void setActionImage(ImageDescriptor actionImage) {
			this.actionImage = actionImage;
		}

		public ImageDescriptor getActionDisableImage() {
			return actionDisableImage;
		}

		public void setActionDisableImage(ImageDescriptor actionDisableImage) {
			this.actionDisableImage = actionDisableImage;
		}

		public String getActionTooltip() {
			return actionTooltip;
		}

		public void setActionTooltip(String actionTooltip) {
			this.actionTooltip = actionTooltip;
		}

		public String getLinkLabel() {
			return linkLabel;
		}

		public void setLinkLabel(String linkLabel) {
			this.linkLabel = linkLabel;
		}

		public ImageDescriptor getLinkImage() {
			return linkImage;
		}

		public void setLinkImage(ImageDescriptor linkImage) {
			this.linkImage = linkImage;
		}

		public ImageDescriptor getLinkHoverImage() {
			return linkHoverImage;
		}

		public void setLinkHoverImage(ImageDescriptor linkHoverImage) {
			this.linkHoverImage = linkHoverImage;
		}

		public boolean getAddToStartPage() {
			return addToStartPage;
		}

		public void setAddToStartPage(boolean addToStartPage) {
			this.addToStartPage = addToStartPage;
		}

		public void setActionLabel(String actionLabel) {
			this.actionLabel = actionLabel;
		}

	}

}
