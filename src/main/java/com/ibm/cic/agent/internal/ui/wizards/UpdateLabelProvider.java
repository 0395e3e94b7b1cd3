/*
 * Labels rows whose elements are UpdateOfferingJob, InstallFixJob or IFix. Column 0 takes its text
 * and image from getText and getImage, while columns 1 and 2 are filled per job type by
 * getColumnText. Images come from the shared common label provider, which is connected in the
 * constructor and disconnected in dispose.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.CommonImages;
import com.ibm.cic.common.ui.internal.CommonUILabelProvider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class UpdateLabelProvider extends LabelProvider implements ITableLabelProvider {

	private CommonUILabelProvider commonProvider = CicCommonUiPlugin.getDefault().getLabelProvider();

	public UpdateLabelProvider() {
		commonProvider.connect(this);
	}

	public void dispose() {
		commonProvider.disconnect(this);
	}


	public String getColumnText(Object element, int index) {
		
		if (index == 0) {
			return getText(element);
		} 
		
		
		// For an update job, column 1 shows the name of the updated offering, or the profile id
		// when there is none. Column 2 shows the profile id, and other indices reach the final
		// empty string.
		if (element instanceof UpdateOfferingJob) {
			UpdateOfferingJob updateJob = (UpdateOfferingJob) element;
			IOffering offering = updateJob.getUpdatedOffering();
			switch (index) {
				//case for the Name column
				case 1: {
					//If there is an updated offering, render the offering's name. 
					if (offering != null) {
						return offering.getName();
					}
					return updateJob.getProfile().getProfileId();
				}
				//case for the parent column
				case 2: {
					//Parent column is always the profile id
					return updateJob.getProfile().getProfileId();
				}
				
	}		
				
}
		if (element instanceof InstallFixJob) {
			InstallFixJob installFixJob = (InstallFixJob) element;
			IOffering offering = installFixJob.getUpdatedOffering();
			// Column 1 with a null updated offering has no return and falls through to case 2, so
			// it shows the profile id. Any index above 2 gives an empty string.
			switch (index) {
			
			case 1 :
				if (offering != null) {
					return offering.getName();
				}

				
		     case 2 :
		    	 return installFixJob.getProfile().getProfileId();
		     
		      default :
		    	  return "";
		}
		}
		

			return "";
	}

	public String getText(Object element) {
		if (element instanceof UpdateOfferingJob) {
			IOffering offering = ((UpdateOfferingJob) element).getOffering();
			String displayVersion = AgentUIUtils.getDisplayableVersion(offering);
			String internalVersion = offering.getVersion().toString();
			if (displayVersion.equals(internalVersion)) {
					return NLS.bind(Messages.AvailableUpdateSection_version, displayVersion);
			} else {
				return NLS.bind(Messages.AvailableUpdateSection_versionInternalVersion, displayVersion, internalVersion);
			}
			
		} else if (element instanceof InstallFixJob) {
			IFix fix = ((InstallFixJob) element).getFix();
			String name = fix.getName();
			String version = AgentUIUtils.getDisplayableVersion(fix);
			return NLS.bind(Messages.AvailableUpdateSection_fix, name, version);
		} else if (element instanceof IFix) {
			IFix fix = (IFix) element;
			String name = fix.getName();
			String version = AgentUIUtils.getDisplayableVersion(fix);
			return NLS.bind(Messages.AvailableUpdateSection_fix, name, version);
		}
		return super.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof UpdateOfferingJob) {
			return commonProvider.get(CommonImages.DESC_UPDATE_OBJ);
		} else if (element instanceof InstallFixJob || element instanceof IFix) {
			return commonProvider.get(CommonImages.DESC_FIX_OBJ);
		}
		return super.getImage(element);
	}


	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return getImage(element);
		}		
		return null;
	}
}
