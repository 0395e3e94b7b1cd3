/*
 * Builds the markup shown in a profile's details pane, listing what is installed in that profile.
 * Offerings are sorted and listed, each followed by its own fixes, which are sorted by name and
 * version and indented. Fixes not reached through any offering are then listed flat at the end.
 * Labels are escaped before insertion, and null or empty labels are skipped.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.views.PreviewTaskDetailsPage;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.internal.CommonUIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides custom details page support for profile details.
 */
public class ProfileDetailsPage extends PreviewTaskDetailsPage {

    @Override
    protected String getInstalledOfferingDescription(Profile profile) {
        Agent agent = AgentUI.getDefault().getAgent();
        IOffering[] offerings = agent.getInstalledOfferings(profile);
        IFix[] fixes = agent.getInstalledFixes(profile);
        
        // A mutable copy of every installed fix; fixes shown under an offering are removed, so
        // only unattached ones remain for the final block.
        List fixList = new ArrayList(Arrays.asList(fixes));
        
        // When nothing is installed the result is an empty string rather than a header with no
        // items.
        if (offerings.length == 0 && fixes.length == 0) {
            return ""; //$NON-NLS-1$
        }

        StringBuffer installedOfferingsList = new StringBuffer("<p><b>"); //$NON-NLS-1$
        installedOfferingsList.append(Messages.ProfileDetailsPage_InstalledPkgs);
        installedOfferingsList.append("</b></p>"); //$NON-NLS-1$

        // Sorts the array in place, so the loop below runs in display order.
        SortUtil.sortOfferings(offerings);

        for (IOffering offering : offerings) {
        String offeringLabel = getObjectLabel(offering);
        if (offeringLabel!=null && offeringLabel.length()>0) {
            installedOfferingsList.append("<li>"); //$NON-NLS-1$
            installedOfferingsList.append(CommonUIUtils.escapeSpecialChars(offeringLabel));
            installedOfferingsList.append("</li>"); //$NON-NLS-1$
        }
        // Each fix is removed from fixList even when its label is empty, so it never reappears in
        // the trailing block.
        IFix[] fixesForOffering = agent.getInstalledFixes(profile, offering);
            if (fixesForOffering != null && fixesForOffering.length > 0) {
                SortUtil.sortByNameAndVersion(fixesForOffering);
                for (IFix fix : fixesForOffering) {
                    String fixLabel = getObjectLabel(fix);
                    if (fixLabel != null && fixLabel.length() > 0) {
                        // Indents a fix under its offering. For example, offering A with fix F1
                        // gives <li>A</li><li bindent="20">F1</li>.
                        installedOfferingsList.append("<li bindent=\"20\">"); //$NON-NLS-1$
                        installedOfferingsList.append(CommonUIUtils.escapeSpecialChars(fixLabel));
                        installedOfferingsList.append("</li>"); //$NON-NLS-1$
                    }
                    //remove fixes that are associated with a package
                    fixList.remove(fix);
                }
            }
        }
        //append remaining fixes that aren't tied to a package
        if (!fixList.isEmpty()) {
            // Unattached fixes keep the order returned by getInstalledFixes; they are not sorted.
            for (int i=0; i<fixList.size(); i++) {
                IFix fix = (IFix)fixList.get(i);
                String fixLabel = getObjectLabel(fix);
                if (fixLabel!=null && fixLabel.length() > 0) {
                    installedOfferingsList.append("<li>"); //$NON-NLS-1$
                    installedOfferingsList.append(CommonUIUtils.escapeSpecialChars(fixLabel));
                    installedOfferingsList.append("</li>"); //$NON-NLS-1$
                }
                
            }
        }

        return installedOfferingsList.toString();
    }

}
