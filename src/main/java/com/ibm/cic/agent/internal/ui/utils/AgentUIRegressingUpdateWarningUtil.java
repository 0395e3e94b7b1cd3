/*
 * Builds regressing-update warnings for agent jobs, leaving the comparison itself to the core
 * AgentRegressingUpdateWarningUtil. The single-profile methods widen the job list with recommended
 * fixes from the agent, with fix jobs from the caller, or with uninstall fix jobs for the install
 * profile. They then pass the list to checkRegressingUpdateWarning, which sets the UI detail
 * message. The multi-profile method groups the jobs by profile, merges each profile's warning
 * children into one multi-status and separates the profiles with blank warning entries. The
 * display-internal-version preference is read on each call that builds a warning.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentRegressingUpdateWarningUtil;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.internal.ui.wizards.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class AgentUIRegressingUpdateWarningUtil {

    /**
     * Uninstall fix jobs are added only when the first job has a profile. The result is cast to
     * CicMultiStatus, and its message is replaced whatever its severity.
     */
    public static IStatus checkRegressingUpdateWarning(AgentJob[] profileJobs) {
        if (profileJobs == null || profileJobs.length == 0)
            return Status.OK_STATUS;
        IProfile installProfile = profileJobs[0].getProfile();
        if (installProfile != null)
            profileJobs = AgentUtil.addUninstallFixJobs(profileJobs, false);
        boolean showInternalVersion = AgentUI.getDefault().getAgentPreferenceStore().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());
        CicMultiStatus warning = (CicMultiStatus) AgentRegressingUpdateWarningUtil.checkRegressingUpdateWarning(Agent.getInstance(),profileJobs, false, showInternalVersion);
        warning.setMessage(Messages.RegressingUpdateWarning_viewDetailMsgNoLink);
        return warning;
    }
    
    /**
     * Each job is followed by one InstallJob per recommended fix, all targeting the first job's
     * profile. For example, 2 jobs with 3 fixes each become 8 jobs. A job without an offering is
     * kept but adds no fixes.
     */
    public static IStatus checkRegressingUpdateWarningWithRecommendedFixes(AgentJob[] profileJobs, IProgressMonitor monitor) {
        if (profileJobs == null || profileJobs.length == 0)
            return Status.OK_STATUS;
        Profile installProfile = profileJobs[0].getProfile();
        
        // The monitor is sized at one unit per job, but only jobs with an offering report work.
        SubProgressMonitor sm = new SubProgressMonitor(monitor, profileJobs.length);
        List newJobs = new ArrayList();
        CicMultiStatus status = Statuses.ST.createMultiStatus();
        for (AgentJob job : profileJobs) {
            newJobs.add(job);
            IOffering offering = job.getOffering();
            if (offering == null) {
                continue;
            }
            List<IFix> recommendedFixes = Agent.getInstance().getRecommendedFixes(offering, status, sm);
            for (IFix fix : recommendedFixes) {
                newJobs.add(new InstallJob(installProfile, fix));
            }
            sm.worked(1);
        }
        sm.done();
        
        return checkRegressingUpdateWarning(AgentJob.toArray(newJobs));
    }
    
    public static IStatus checkRegressingUpdateWarningWithFixes(AgentJob[] profileJobs, List fixJobs) {
        if (profileJobs == null || profileJobs.length == 0)
            return Status.OK_STATUS;
        List newJobs = new ArrayList();
        for (AgentJob profileJob : profileJobs) {
            newJobs.add(profileJob);
        }
        // The fix jobs are appended after the profile jobs, and fixJobs must not be null.
        newJobs.addAll(fixJobs);
        return checkRegressingUpdateWarning(AgentJob.toArray(newJobs));
    }
    
    public static IStatus checkRegressingUpdateWarningForMultiProfilesJobs(AgentJob[] allJobs) { 
        if (allJobs == null || allJobs.length == 0)
            return Status.OK_STATUS;
        boolean showInternalVersion = AgentUI.getDefault().getAgentPreferenceStore().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key());
        // Each group is a job array for one profile, and the first job of each group supplies that
        // profile.
        Collection profileJobsList = AgentUtil.groupByProfile(allJobs, true);
        CicMultiStatus regressingUpdateWarning = Statuses.ST.createMultiStatus();

        for (Iterator i = profileJobsList.iterator(); i.hasNext(); ) {
            AgentJob[] profileJobs = (AgentJob[]) i.next();
            IProfile installProfile = profileJobs[0].getProfile();
            
            if (installProfile != null)
                profileJobs = AgentUtil.addUninstallFixJobs(profileJobs, false);
            
            CicMultiStatus warning = (CicMultiStatus) AgentRegressingUpdateWarningUtil.checkRegressingUpdateWarning(
                            Agent.getInstance(), profileJobs, true, showInternalVersion);

            // Only groups whose result matches WARNING add their children to the combined status.
            if (warning.matches(IStatus.WARNING)) {
                for (IStatus element : warning.getChildren()) {
                    regressingUpdateWarning.add(element);
                }

                // A blank WARNING entry separates this profile's warnings from those that follow,
                // and it is added only when another group remains.
                if (i.hasNext()) {
                    regressingUpdateWarning.add(new Status(IStatus.WARNING,
                            Agent.PI_AGENT, "")); //$NON-NLS-1$
                }
            }
        }

        // The detail message is set only when some warning was collected; otherwise the
        // multi-status is returned without it.
        if (regressingUpdateWarning.matches(IStatus.WARNING)) {
            regressingUpdateWarning.setMessage(Messages.RegressingUpdateWarning_viewDetailMsgNoLink);
        }
        return regressingUpdateWarning;
    }
    
}
