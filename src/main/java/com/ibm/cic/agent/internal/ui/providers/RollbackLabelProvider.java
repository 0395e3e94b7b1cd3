/*
 * Supplies the column texts and images for rollback jobs shown in a table. Column 0 shows the
 * offering's displayable version with the rollback icon, column 1 the offering name and column 2
 * the profile id. The constructor connects to the shared agent label provider, which supplies the
 * images, and dispose disconnects from it, so each instance must be disposed to end that
 * connection.
 */
package com.ibm.cic.agent.internal.ui.providers;

import com.ibm.cic.agent.internal.ui.wizards.RollbackJob;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUILabelProvider;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CommonImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider for rollback jobs.
 */
public class RollbackLabelProvider extends LabelProvider implements
                ITableLabelProvider {
    protected AgentUILabelProvider agentLabelProvider;

    public RollbackLabelProvider() {
        agentLabelProvider = AgentUI.getDefault().getLabelProvider();
        // The connection is tied to this instance and is only ended by dispose.
        agentLabelProvider.connect(this);
    }

    @Override
    public void dispose() {
        agentLabelProvider.disconnect(this);
    }
    
    public String getColumnText(Object element, int columnIndex) {

        if (columnIndex == 0) {
            return getText(element);
        }

        if (element instanceof RollbackJob) {
            RollbackJob job = (RollbackJob) element;
            IOffering offering = job.getOffering();
            switch (columnIndex) {
                case 1:
                    if (offering != null)
                        return offering.getName();
                    // without an offering, column 1 falls through to the profile id
                case 2:
                    return job.getProfile().getProfileId();
            }
        }
        // Elements that are not rollback jobs, and columns past 2, get an empty string rather than
        // null.
        return ""; //$NON-NLS-1$
    }

    @Override
    public String getText(Object element) {

        if (element instanceof RollbackJob) {
            IOffering offering = ((RollbackJob) element).getOffering();
            // The offering is passed on even when it is null; the version text is placed into the
            // localized version message.
            String version = AgentUIUtils.getDisplayableVersion(offering);
            return NLS.bind(Messages.AvailableUpdateSection_version, version);
        }

        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        
        if (element instanceof RollbackJob) {
            return agentLabelProvider.get(CommonImages.DESC_ROLLBACK_OBJ);
        }

        return super.getImage(element);
    }

    public Image getColumnImage(Object element, int columnIndex) {

        // Only column 0 carries an icon; every other column returns null.
        if (columnIndex == 0) {
            return getImage(element);
        }

        return null;
    }
}
