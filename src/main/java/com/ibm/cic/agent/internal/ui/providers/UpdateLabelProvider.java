/*
 * Labels rows of a multi-column tree or table of update, fix and rollback jobs. Column 0 shows a
 * versioned name and a type icon, column 1 shows the offering name with the profile id as
 * fallback, and column 2 shows the profile id. Icons come from a shared common label provider,
 * which each instance connects to when it is constructed and disconnects from in dispose.
 */
package com.ibm.cic.agent.internal.ui.providers;

import com.ibm.cic.agent.internal.ui.wizards.InstallFixJob;
import com.ibm.cic.agent.internal.ui.wizards.RollbackJob;
import com.ibm.cic.agent.internal.ui.wizards.UpdateOfferingJob;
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

public class UpdateLabelProvider extends LabelProvider implements
        ITableLabelProvider {
    protected CommonUILabelProvider commonProvider;
    
    public UpdateLabelProvider(){
        super();
        // Obtains the plugin-wide shared provider and registers this instance as a client, paired
        // with the disconnect in dispose.
        commonProvider = CicCommonUiPlugin.getDefault().getLabelProvider();
        commonProvider.connect(this);
    }

    public void dispose() {
        commonProvider.disconnect(this);
    }

    public String getColumnText(Object element, int columnIndex) {
        // Column 0 reuses the tree label from getText; any column past 2 falls through every check
        // to the empty string.
        if (columnIndex == 0)
            return getText(element);
        if(element instanceof UpdateOfferingJob){
            UpdateOfferingJob updateJob = (UpdateOfferingJob) element;
            // Column 1 names the updated offering, not the offering whose version getText shows;
            // when it is absent, the profile id stands in.
            IOffering offering = updateJob.getUpdatedOffering();
            switch (columnIndex) {
            case 1:
                if (offering != null) {
                    return offering.getName();
                }else{
                    return updateJob.getProfile().getProfileId();
                }
            case 2:
                return updateJob.getProfile().getProfileId();
            }
        }
        if(element instanceof InstallFixJob){
            InstallFixJob installFixJob = (InstallFixJob) element;
            IOffering offering = installFixJob.getUpdatedOffering();
            switch (columnIndex) {
            case 1:
                if (offering != null) {
                    return offering.getName();
                }else{
                    return installFixJob.getProfile().getProfileId();
                }
            case 2:
                return installFixJob.getProfile().getProfileId();
            }
        }
        if (element instanceof RollbackJob) {
            RollbackJob job = (RollbackJob)element;
            IOffering offering = job.getOffering();
            switch (columnIndex) {
            case 1:
                // With no offering, case 1 falls through to case 2, so column 1 shows the profile
                // id just as it does for the other job types.
                if (offering != null) {
                    return offering.getName();
                }
                //NO BREAK
            case 2:
                return job.getProfile().getProfileId();
            }
        }
        return "";
    }
    public String getText(Object element) {
        if(element instanceof UpdateOfferingJob){
            // Update and rollback jobs are shown as the offering's displayable version inserted
            // into the shared version message template.
            IOffering offering = ((UpdateOfferingJob) element).getOffering();
            String version = AgentUIUtils.getDisplayableVersion(offering);
            return NLS.bind(Messages.AvailableUpdateSection_version, version);
        }else if(element instanceof InstallFixJob){
            IFix fix = ((InstallFixJob) element).getFix();
            String fixName = fix.getName();
            String version = AgentUIUtils.getDisplayableVersion(fix);
            // A fix is shown as its name, a space and its version; for example, a fix named Fix1
            // with displayable version 1.0 yields Fix1 1.0.
            StringBuffer sb = new StringBuffer();
            sb.append(fixName);
            sb.append(' ');
            sb.append(version);
            return sb.toString();
        }else if(element instanceof IFix){
            // A bare IFix element is labelled exactly like an InstallFixJob.
            IFix fix = (IFix) element;
            String fixName = fix.getName();
            String version = AgentUIUtils.getDisplayableVersion(fix);
            StringBuffer sb = new StringBuffer();
            sb.append(fixName);
            sb.append(' ');
            sb.append(version);
            return sb.toString();
        } else if (element instanceof RollbackJob) {
            IOffering offering = ((RollbackJob)element).getOffering();
            String version = AgentUIUtils.getDisplayableVersion(offering);
            return NLS.bind(Messages.AvailableUpdateSection_version, version);
        }
        // Other elements use the LabelProvider default, which is the element's toString, or an
        // empty string for null.
        return super.getText(element);
    }
    
    public Image getImage(Object element) {
        // Each job type maps to its own icon from the shared provider; fixes and fix jobs share
        // one icon.
        if (element instanceof UpdateOfferingJob) {
            return commonProvider.get(CommonImages.DESC_UPDATE_OBJ);
        }else if (element instanceof InstallFixJob || element instanceof IFix) {
            return commonProvider.get(CommonImages.DESC_FIX_OBJ);
        }else if (element instanceof RollbackJob) {
            return commonProvider.get(CommonImages.DESC_ROLLBACK_OBJ);
        }
        // The LabelProvider default returns null, so unknown elements get no icon.
        return super.getImage(element);
    }
    public Image getColumnImage(Object element, int columnIndex) {
        if(columnIndex == 0)
            return getImage(element);
        else
            return null;
    }
}
