/*
 * Supplies the text, images, fonts and colours for a table of update nodes: profile, package,
 * version, fix and fixes-only nodes. Column 0 shows each node's icon and name, column 1 shows a
 * recommended-update icon, and column 2 shows the vendor name. Recommended version, fix and
 * fixes-only rows are drawn in bold. In column 0, profile and package rows, and version or fix
 * rows that cannot be installed, use a dimmed colour. The constructor connects to the shared agent
 * label provider and creates that colour, and dispose must run to disconnect and release it.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.CICImages;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUIUtils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class BaseJobNodeLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {
	/**
	 * Shared agent label provider taken from AgentUI; it is connected in the constructor and must
	 * be disconnected in dispose.
	 */
	protected AgentUILabelProvider agentLabelProvider;
	/**
	 * Created in the constructor and owned by this provider; dispose releases it, so it must not
	 * be used afterwards.
	 */
	protected Color disabledColor;
	/**
	 * Filled lazily on the first recommended row and reused after that; it comes from the JFace
	 * font registry, and dispose does not release it.
	 */
	private Font boldFont;
	


	/**
	 * The display is used only to create the disabled colour.
	 */
	public BaseJobNodeLabelProvider(Display display) {
		agentLabelProvider = AgentUI.getDefault().getLabelProvider();
		agentLabelProvider.connect(this);
		disabledColor = CommonUIUtils.createDisabledColor(display);
	}

	@Override
	public void dispose() {
		agentLabelProvider.disconnect(this);
		// The colour is released here because this provider created it.
		disabledColor.dispose();
		super.dispose();
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Column 0 uses the node's own icon. Column 1 shows the recommended marker only for version,
	 * fix and fixes-only nodes whose isRecommended is true. Every other case gets no image.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0)
			return getImage(element);
		if (columnIndex == 1) {
			if (element instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) element;
				if (versionNode.isRecommended())
					return agentLabelProvider.get(CICImages.UPDATE_RECOMMENDED);
			} else if (element instanceof FixNode) {
				FixNode node = (FixNode) element;
				if (node.isRecommended())
					return agentLabelProvider.get(CICImages.UPDATE_RECOMMENDED);
			} else if(element instanceof OnlyFixesNode){
				OnlyFixesNode node = (OnlyFixesNode)element;
				if(node.isRecommended()) {
					return agentLabelProvider.get(CICImages.UPDATE_RECOMMENDED);
				}
			}
		} 
		return null;
	}

	/**
	 * Column 2 reads the "vendor.name" property from the version node's offering or the fix node's
	 * fix, with an empty default. Fixes-only nodes, all other nodes and all other columns give an
	 * empty string.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0)
			return getText(element);
		if (columnIndex == 2) {
			if (element instanceof VersionNode) {
				IOffering offering = ((VersionNode) element).getJob().getOffering();
				return offering.getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (element instanceof FixNode) {
				IFix fix = ((FixNode) element).getJob().getFix();
				return fix.getProperties().getProperty("vendor.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * The column index is ignored, so a recommended row is bold in every column.
	 */
	public Font getFont(Object element, int columnIndex) {
		if (element instanceof VersionNode || element instanceof FixNode || element instanceof OnlyFixesNode) {
			boolean isRecommended = false;
			if (element instanceof VersionNode) {
				VersionNode node = (VersionNode) element;
				isRecommended = node.isRecommended();
			} else if (element instanceof FixNode) {
				FixNode node = (FixNode) element;
				isRecommended = node.isRecommended();
			} else if(element instanceof OnlyFixesNode){
				OnlyFixesNode node = (OnlyFixesNode) element;
				isRecommended = node.isRecommended();
			}
			
			
			if (isRecommended) {
				if (boldFont==null) {
					// The bold font is derived from the name of the default font's first FontData
					// entry and cached in boldFont.
					FontData data[] = JFaceResources.getDefaultFont().getFontData();
					boldFont = JFaceResources.getFontRegistry().getBold(data[0].getName());			
				}
				return boldFont;
			}
		}
		return JFaceResources.getDefaultFont();
	}

	/**
	 * Only column 0 is ever dimmed; a null result leaves the viewer's default colour.
	 */
	public Color getForeground(Object element, int columnIndex) {
		if (columnIndex == 0) {
			if (element instanceof ProfileNode || element instanceof PackageNode)
				return disabledColor;
			if (element instanceof VersionNode) {
				VersionNode versionNode = (VersionNode) element;
				if (!versionNode.canBeInstalled())
					return disabledColor;
			} else if (element instanceof FixNode) {
				FixNode fixNode = (FixNode) element;
				if (!fixNode.canBeInstalled())
					return disabledColor;
			}
	
		}
		return null;
	}

	public Image getImage(Object element) {
		if (element instanceof VersionNode) {
			return agentLabelProvider.get(CommonImages.DESC_UPDATE_OBJ);
		} else if (element instanceof PackageNode) {
			IOffering offering = ((PackageNode) element).getOffering();
			return agentLabelProvider.getOfferingImage(offering);
		} else if (element instanceof ProfileNode) {
			return agentLabelProvider.get(CommonImages.DESC_PROFILE_OBJ);
		} else if (element instanceof FixNode) {
			return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
		} else if(element instanceof OnlyFixesNode){
			return agentLabelProvider.get(CommonImages.DESC_FIX_OBJ);
		}
		return null;
	}

	/**
	 * A fix named "X" with displayable version "1.0" gives "X 1.0". A package node gives its name,
	 * version and the installed suffix, separated by spaces. Version and fixes-only nodes bind
	 * their version into a message.
	 */
	public String getText(Object element) {
		if (element instanceof FixNode) {
			FixNode fixNode = (FixNode) element;
			IFix fix = fixNode.getJob().getFix();
			String name = fix.getName();
			String version = AgentUIUtils.getDisplayableVersion(fix);
			return name + " " + version; //$NON-NLS-1$
		} else if (element instanceof VersionNode) {
			VersionNode vNode = (VersionNode) element;
			String version = AgentUIUtils.getDisplayableVersion(vNode.getJob().getOffering());
			return NLS.bind(Messages.AvailableUpdateSection_version, version);
		} else if (element instanceof PackageNode) {
			IOffering installedOffering = ((PackageNode) element).getOffering();
			String label = installedOffering.getName() + " " + //$NON-NLS-1$ 
					AgentUIUtils.getDisplayableVersion(installedOffering) + " " + //$NON-NLS-1$ 
					Messages.AvailableUpdateSection_installed; 
			return label;
		} else if (element instanceof ProfileNode) {
			return ((ProfileNode) element).getProfile().getProfileId();
		} else if(element instanceof OnlyFixesNode){
			String version = AgentUIUtils.getDisplayableVersion(((OnlyFixesNode)element).getOffering());
			return NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.AvailableUpdateSection_onlyFixesVersion, version);
		} 
		// Any other element falls back to LabelProvider.getText, which uses the element's
		// toString.
		return super.getText(element);
	}
	

}
