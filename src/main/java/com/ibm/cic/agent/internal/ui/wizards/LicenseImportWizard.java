/*
 * Runs the license import wizard for one profile offering feature. addPages builds the pages in a
 * fixed order: the import page, an Eclipse-style license page, the base wizard's pages, then a
 * summary page. On finish, performTask keeps only the wizard's PEK jobs, queues an uninstall for
 * each PEK that is already installed, then uninstalls and installs through the agent. When
 * licenseKitRepoGroup holds repositories, it replaces the agent's external group for the duration
 * of the task, and the previous group is restored in a finally block.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.utils.ProfileOfferingFeature;
import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.ui.CICImages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class LicenseImportWizard extends AgentUIWizard
{

    private final ProfileOfferingFeature profileOfferingFeature;
	private final IOffering initPekOffering;
    /**
     * Group to contain licence repositories for the wizard
     */
    private final RepositoryGroup licenseKitRepoGroup;
    

    public LicenseImportWizard(ProfileOfferingFeature pof, IOffering pekOffering)
    {
    	super(null, null, CICImages.WIZ_LICENSES); 
    	profileOfferingFeature = pof;
		initPekOffering = pekOffering;
        licenseKitRepoGroup = new RepositoryGroup("LicenseImportWizard"); //$NON-NLS-1$
    }
    
	public IRepositoryGroup getLicenseRepositoryGroup() {
	    return this.licenseKitRepoGroup;
	}
    
    public boolean isHelpAvailable()
    { 
    	return true;
    }

    public CompletionPage createCompletionPage( IStatus succeeded )
    {
        return new LicenseImportCompletionPage( toolkit, this, succeeded );
    }
    
    protected String getRestartMessage()
    {
        return null;
    }
    
    public void setInput(Object[] items)
    {
    }

    @Override
    public void addPages()
    {
        IOffering offering = profileOfferingFeature.getProfileOffering()
				.getOffering();
        addPage(new LicenseImportPage(toolkit, this, offering, profileOfferingFeature.getFeatureOrGroup(), initPekOffering));
	 	// The page starts with an empty license array and is marked incomplete, so it does not
	 	// count as finished until something updates it.
	 	EclipseStyleLicensePage eclipseStyleLicensePage = new EclipseStyleLicensePage(
				toolkit, this, new LicenseFactory.License[0]);
		eclipseStyleLicensePage.setPageComplete(false);
		eclipseStyleLicensePage.setHelpRef("com.ibm.cic.agent.ui.EclipseStyleLicensePage");  //$NON-NLS-1$

		addPage(eclipseStyleLicensePage);
        // The base wizard's pages sit between the license pages and the summary, which keeps the
        // summary page last.
        super.addPages();
        addPage(new LicenseImportSummaryPage(toolkit, this));
    }
    
    protected WizardType getWizardType()    
    {        
    	return WizardType.LICENSE_MANAGEMENT;
    }    
    
    
    
	protected AbstractJob createJob(Profile profile, IOfferingOrFix offering)
	{
		return null;
	}

	
	protected AbstractJob createJob( IOfferingOrFix offeringOrFix, Map offeringFixProfileMap ) {
		return null;
	}

    protected IStatus performTask( IProgressMonitor monitor ) 
    { 
		// get agent, license profile and license jobs
		Agent agent = AgentUI.getDefault().getAgent();
		Profile licprofile = Profile.getLicenseProfile( agent );
		AgentJob[] installjobs = getJobsArray();
		// divide into install jobs and uninstall jobs if offering is pek
		List/*<AgentJob>*/ installjobList = new ArrayList();
		List/*<AgentJob>*/ uninstalljobList = new ArrayList();
		// Jobs with no offering, and jobs whose offering is not a PEK, are dropped. For example,
		// jobs for an ordinary offering and for a PEK yield one install job, for the PEK only.
		for ( AgentJob installjob : installjobs ) {
 			IOffering offering = installjob.getOffering();
			if ( offering == null ) {
				continue;
			}
			if ( LicenseUtils.isPEKOffering( offering ) ) {
				installjobList.add( installjob );
			} else {
				continue;
			}
			// check if PEK is installed, create a uninstall job if it is.
			if ( AgentUtil.isPekInstalled( offering ) ) {
				// to remove pek we have to resolve pek offering first
				IStatus status = RepositoryUtils.resolve( offering, new NullProgressMonitor() );
				// A resolve error or cancel returns before anything is uninstalled or installed,
				// so a half-removed PEK never happens at this stage.
				if( StatusUtil.isErrorOrCancel( status ) ) {
					return status;
				}
				uninstalljobList.add( new UninstallJob( licprofile, offering ) );	
			}
		}
        
        Agent.SetRestoreExternalAgentGroup agentGroupSetAndRestore = null;
        // With an empty group, the agent keeps whatever external group it already has.
        boolean useWizardGroup = !getLicenseRepositoryGroup().getRepositories().isEmpty();
        if( useWizardGroup ){
            // set the external agent group with my group, save the previous group
            agentGroupSetAndRestore = new Agent.SetRestoreExternalAgentGroup( agent, getLicenseRepositoryGroup() );
        }
        try {
    		IStatus status = null;
    		// first uninstall what needs uninstalling
    		if ( uninstalljobList.size() > 0 ) {
    			status = agent.uninstall((AgentJob[])uninstalljobList.toArray(new AgentJob[uninstalljobList.size()]), false, monitor);
    			// An uninstall failure returns before the install and before the group is cleared,
    			// so the group's repositories stay in place.
    			if( StatusUtil.isErrorOrCancel( status ) ) {
    				return status;
    			}
    		}
    		// make sure we have a license profile.
    		Profile.getLicenseProfile(agent);
    		// now install the offering
    		status = agent.install((AgentJob[])installjobList.toArray(new AgentJob[installjobList.size()]),monitor);
    		// The group is cleared whatever status the install returns, so a later run starts with
    		// no leftover repositories.
    		this.licenseKitRepoGroup.removeAllRepositories(); 
    		return status;
    	} finally {
            // This runs on early returns and exceptions as well, so the agent never keeps the
            // wizard's group after the task.
            if( agentGroupSetAndRestore != null ){
                // we set group, restore group
                agentGroupSetAndRestore.restorePreviousAgentGroup();
            }
        }
    } 
}
