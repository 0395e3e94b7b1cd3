/*
 * Runs offering and fix dependency checks for agent jobs and turns the results into statuses for
 * the UI. The two map-returning methods run their checks in a progress runnable on the common UI
 * plugin and split the monitor evenly, one slice per profile. They record one status per profile,
 * turning a CoreException into an ERROR status and flattening a non-OK status through
 * processDependencyStatus. The override variants point every job at a given profile through
 * SetRestoreJobProfileHelper and put the original profiles back in a finally block, so the jobs
 * are unchanged after the check even if it throws. Preliminary checks use the fake-profile flags
 * and final checks use the shared UI final flags.
 */
package com.ibm.cic.agent.internal.ui.utils;

import com.ibm.cic.agent.core.AgentDependencyCheckerUtil;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.sharedUI.SharedUIDependenciesCheckUtils;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AgentUIDependenciesCheckUtils {

    /**
     * Preliminary checks below pass these flags, while final checks pass
     * SharedUIDependenciesCheckUtils.UI_CHECK_FLAGS_FINAL.
     */
    public static final AgentDependencyCheckerUtil.DependencyCheckerFlags UI_CHECK_FLAGS_PRELIMINARY = AgentDependencyCheckerUtil.FLAGS_FAKE_PROFILE;
    
    /**
     * Checks the same selected jobs against each given profile in turn and returns a map from
     * Profile to status. With 3 profiles the monitor is split into 3 slices. A profile whose check
     * yields null gets no entry. If the runnable fails, the exception is reported and whatever was
     * collected so far is returned.
     */
    public static Map checkDependencies(final List selectedJobs, final List profiles) {
        
        // Declared final so the anonymous runnable can fill it, and it is returned once the
        // runnable has finished.
        final Map returnResult = new HashMap();
        
        try {
            
            CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    
                    SplitProgressMonitor sm = new SplitProgressMonitor(monitor, profiles.size());
                    
                    // One array is reused for every profile, which works only because each check
                    // restores the jobs' own profiles afterwards.
                    AgentJob[] selectedJobArray = (AgentJob[]) selectedJobs.toArray(new AgentJob[selectedJobs.size()]);
                    
                    for (int i = 0; i < profiles.size(); i++) {
                        Profile profile = (Profile) profiles.get(i);
                        IStatus dependencyStatus = Status.OK_STATUS;
                        try {
                            // Calls the private overload, which points every job at this profile
                            // for the duration of the check.
                            dependencyStatus = checkDependenciesProfilePrepareUnprepareFinal(selectedJobArray, profile, sm.next());
                        } catch (CoreException e) {
                            dependencyStatus = new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", //$NON-NLS-1$
                                    Messages.AvailableOfferingPage_dependencyException, e);
                        }
                        if (dependencyStatus == null)
                            continue;
                        // A failing status has one layer of single-child multi-status removed,
                        // while OK statuses are stored as they are.
                        if (!dependencyStatus.isOK())
                            returnResult.put(profile, processDependencyStatus(dependencyStatus, false));
                        else
                            returnResult.put(profile, dependencyStatus);
                        
                    }
                }
            });
        } catch (InvocationTargetException e) {
            AgentUI.reportException(e);
        }
        catch (InterruptedException e) {
            AgentUI.reportException(e);
        }
        
        return returnResult;
    }
    
    /**
     * Returns OK for null or empty input. When the first job has a profile, uninstall fix jobs are
     * added to the array before the final-flag check runs. A CoreException comes back as an ERROR
     * status instead of being thrown.
     */
    public static IStatus checkDependenciesFinalProfile(AgentJob[] profileJobs,IProgressMonitor monitor) {
        if (profileJobs == null || profileJobs.length == 0)
            return Status.OK_STATUS;
        IStatus returnStatus = null;
        try {
            IProfile installProfile = profileJobs[0].getProfile();
            if (installProfile != null)
                profileJobs = AgentUtil.addUninstallFixJobs(profileJobs, false);
            
            returnStatus = AgentDependencyCheckerUtil.checkOfferingFixDependenciesProfile(SharedUIDependenciesCheckUtils.UI_CHECK_FLAGS_FINAL,profileJobs, monitor);
        } catch (CoreException e) {
            returnStatus = new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", //$NON-NLS-1$
                    Messages.AvailableOfferingPage_dependencyException, e);
        }
        
        return returnStatus;
    }
    
    /**
     * Checks the dependencies of the selected jobs for the peer prepare install,
     * one check per profile the jobs belong to.
     * @param selectedJobs
     */
    public static Map checkDependenciesPeerInstall(final List selectedJobs) {
    
    // Keyed by Profile and filled from inside the runnable below.
    final Map returnResult = new HashMap();
    
    try {
        
        CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
            
            public void run(IProgressMonitor monitor) {
                                
                // Unlike checkDependencies, each job keeps its own profile; the jobs are grouped
                // by profile and each group becomes one check.
                Collection profileJobsList = AgentUtil.groupByProfile(AgentJob
                        .toArray(selectedJobs), false);
                SplitProgressMonitor sm = new SplitProgressMonitor(monitor, profileJobsList.size());

                Iterator it = profileJobsList.iterator();
                while (it.hasNext()) {
                    AgentJob[] profileJobs = (AgentJob[]) it.next();
                    // The first job of each group gives the profile used as the map key.
                    Profile profile = (Profile) profileJobs[0].getProfile();
                    
                    IStatus dependencyStatus = Status.OK_STATUS;

                    try {
                        dependencyStatus = AgentDependencyCheckerUtil
                                .checkOfferingFixDependenciesProfilePrepareUnprepare(
                                        SharedUIDependenciesCheckUtils.UI_CHECK_FLAGS_FINAL,
                                        (AgentJob[]) profileJobs, sm.next());
                    } catch (CoreException e) {
                        dependencyStatus = new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", //$NON-NLS-1$
                                Messages.AvailableOfferingPage_dependencyException, e);
                    }
                    // The remaining steps match checkDependencies: null means no entry, and a
                    // failing status is flattened one level.
                    if (dependencyStatus == null)
                        continue;
                    if (!dependencyStatus.isOK())
                        returnResult.put(profile, processDependencyStatus(dependencyStatus,
                                false));
                    else
                        returnResult.put(profile, dependencyStatus);
                }
            }
        });
    } catch (InvocationTargetException e) {
        AgentUI.reportException(e);
    } catch (InterruptedException e) {
        AgentUI.reportException(e);
    }
    
    return returnResult;
    }
  
    /**
     * Same shape as the final-profile check, but no uninstall fix jobs are added and the
     * preliminary flags are used.
     */
    public static IStatus checkDependenciesPreliminaryProfile(AgentJob[] jobs,IProgressMonitor monitor) {
        if (jobs == null || jobs.length == 0)
            return Status.OK_STATUS;

        IStatus returnStatus = null;
        try {
            returnStatus = AgentDependencyCheckerUtil.checkOfferingFixDependenciesProfile(
                    UI_CHECK_FLAGS_PRELIMINARY, jobs, monitor);
        } catch (CoreException e) {
            returnStatus = new Status(IStatus.ERROR, "com.ibm.cic.agent.ui", Messages.AvailableOfferingPage_dependencyException, e); //$NON-NLS-1$
        }
        return returnStatus;
    } 
    
    /**
     * Checks with whatever profile each job already has and lets a CoreException reach the caller.
     */
    public static IStatus checkDependenciesProfilePrepareUnprepareFinal(AgentJob[] profileJobs,IProgressMonitor monitor) throws CoreException {
        return
            AgentDependencyCheckerUtil
            .checkOfferingFixDependenciesProfilePrepareUnprepare(
                    SharedUIDependenciesCheckUtils.UI_CHECK_FLAGS_FINAL,
                    profileJobs, monitor);
    }
    
    /**
     * The helper's constructor repoints the jobs before the check, and the finally block restores
     * them whether the check returns or throws.
     */
    private static IStatus checkDependenciesProfilePrepareUnprepareFinal(AgentJob[] profileJobs,Profile overrideProfile,IProgressMonitor monitor) throws CoreException {
        SetRestoreJobProfileHelper setRestoreJobsProfile = new SetRestoreJobProfileHelper(overrideProfile, profileJobs);
        try {
            return
                AgentDependencyCheckerUtil
                .checkOfferingFixDependenciesProfilePrepareUnprepare(
                        SharedUIDependenciesCheckUtils.UI_CHECK_FLAGS_FINAL,
                        profileJobs, monitor);
        }
        finally {
            setRestoreJobsProfile.restore();
        }
    }
    
    /**
     * Preliminary counterpart of the private override check: it uses the same set, check and
     * restore order but different flags.
     */
    public static IStatus checkDependenciesProfilePrepareUnpreparePreliminary(AgentJob[] profileJobs, Profile overrideProfile, IProgressMonitor monitor) throws CoreException {
        
        SetRestoreJobProfileHelper setRestoreJobsProfile = new SetRestoreJobProfileHelper(overrideProfile, profileJobs);
        try {
            return AgentDependencyCheckerUtil
                    .checkOfferingFixDependenciesProfilePrepareUnprepare(UI_CHECK_FLAGS_PRELIMINARY,
                            profileJobs, monitor);
        } finally {
            setRestoreJobsProfile.restore();
        }
    } 
    
    /**
     * A helper for setting and restoring a profile reference to an array of AgentJob objects. 
     */
    public static class SetRestoreJobProfileHelper {
        /**
         * Holds two-element arrays of job and original profile, in the order the jobs were given.
         */
        private ArrayList remember;
        public SetRestoreJobProfileHelper(Profile profile, AgentJob[] jobs) {
            // A null job array leaves this list empty, so restore then does nothing.
            remember = new ArrayList(jobs != null ? jobs.length : 0);
            if (jobs == null)
                return;
            for (AgentJob agentJob : jobs) {
                // The original profile must be saved before setProfile overwrites it; otherwise
                // restore could not put it back.
                remember.add(new Object[] { agentJob, agentJob.getProfile() });
                agentJob.setProfile(profile);
            }
        }
        
        /**
         * Puts each saved original profile back on its job; callers invoke it from a finally block
         * after the check.
         */
        public void restore() {
            Iterator iterator = remember.iterator();
            while (iterator.hasNext()) {
                Object[] entry = (Object[]) iterator.next();
                AgentJob agentJob = (AgentJob) entry[0];
                Profile profile = (Profile) entry[1];
                agentJob.setProfile(profile);
            }
        }
        
    }
    
    /**
     * Strips single-child multi-status wrappers. Statuses that are not multi-statuses, or
     * multi-statuses with zero or several children, come back unchanged. With twoLevel false, a
     * wrapper holding one child C returns C. With twoLevel true, C's own single child G is
     * returned when C is a multi-status with exactly one child. If C is a multi-status with zero
     * or several children, the top-level status is returned, not C.
     */
    public static IStatus processDependencyStatus(IStatus dependencyStatus, boolean twoLevel) { 
        if (!dependencyStatus.isMultiStatus())
            return dependencyStatus;
        IStatus[] childrenStatus = dependencyStatus.getChildren();
        if (childrenStatus == null || childrenStatus.length != 1)
            return dependencyStatus;
        IStatus childStatus = childrenStatus[0];
        if (!twoLevel)
            return childStatus;
        if (!childStatus.isMultiStatus())
            return childStatus;
        IStatus[] children = childStatus.getChildren();
        if (children == null || children.length != 1)
            return dependencyStatus;
        return children[0];
    }
    
}
