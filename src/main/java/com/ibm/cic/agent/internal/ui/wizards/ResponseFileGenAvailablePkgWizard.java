/*
 * Holds state shared by the repository, offering and fix pages, then writes a response file from
 * it. The pages push their choices in through setSelectedRepositories, setOfferingSelections,
 * setFixSelections, setAllOfferings and setAllFixes. doGen builds the generator from the selected
 * repositories and adds every selected offering and then every selected fix as an identity and
 * version pair before writing the file. Change flags tell the pages whether the repositories or
 * the full fix list differ from the previous call.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.ResponseFileFromRepositories;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.CICImages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/** 
 * Wizard for generating a response file from the packages available in repositories.
 */
public class ResponseFileGenAvailablePkgWizard extends ResponseFileGenWizard
{
    /**
     * Replaced by the caller's collection in setSelectedRepositories, not copied into.
     */
    private Collection<IRepository> repositories   = new ArrayList<IRepository>(1);
    private final List<AbstractJob> selectedOfferingJobs = new ArrayList<AbstractJob>();
    private final List<AbstractJob> selectedFixJobs = new ArrayList<AbstractJob>();

    private List allOfferings=new ArrayList(1);
    private List allFixes=new ArrayList(1);

    private boolean fixChanged;

    public ResponseFileGenAvailablePkgWizard()
    {
        super(CICImages.WIZ_INSTALL);
    }
    
    /**
     * Pages are added in order: repositories, offerings, fixes.
     */
    @Override
	protected void addContentPages() {
    	
    	// Repository page
        ResponseFileGenRepositoryPage repositorySelectionPage = new ResponseFileGenRepositoryPage(toolkit,
                Messages.importPermanentOffering_repositoryPage,
                Messages.ResponseFileGenerator_RepPage_Des, this);
        addPage(repositorySelectionPage);
        
        // Offerings page
        ResponseFileGenOfferingsInRepPage offeringsInRepPage=new ResponseFileGenOfferingsInRepPage(toolkit, Messages.InstallSummaryPage_featureTableTitle, Messages.ResponseFileGenerator_PkgPage_Des, this);
        addPage(offeringsInRepPage);
        
        // Fixes page
        ResponseFileGenFixesInRepPage fixesInRepPage=new ResponseFileGenFixesInRepPage(toolkit, Messages.AvailableFixSection_fixCol, Messages.ResponseFileGenerator_FixPage_Des, this);
        addPage(fixesInRepPage);

    }
    
    @Override
    protected void doGen(String xmlFile) throws CoreException 
    {
        // Offering jobs are added before fix jobs; both kinds go through the same addPackage call.
        ResponseFileFromRepositories xmlGen = new ResponseFileFromRepositories(repositories);
        
        for (AbstractJob job : selectedOfferingJobs)
        {
            IOfferingOrFix installable = job.getOfferingOrFix();
            xmlGen.addPackage(installable.getIdentity(), installable.getVersion());
        }
        
        for (AbstractJob job : selectedFixJobs)
        {
            IOfferingOrFix installable = job.getOfferingOrFix();
            xmlGen.addPackage(installable.getIdentity(), installable.getVersion());
        }
        
        xmlGen.generate(new File(xmlFile));
    }
    
    public boolean setSelectedRepositories(Collection<IRepository> newReps)
    {
        // The comparison is element-wise and order-sensitive, so [r1, r2] against [r2, r1] counts
        // as a change.
        boolean repChanged = !Arrays.deepEquals(repositories.toArray(), newReps.toArray());
        repositories = newReps;
        return repChanged;
    }
    
    void setOfferingSelections(List selection)
    {
        // The list is cleared and refilled in place, so lists returned earlier by
        // getSelectedOfferingJobs see the new content.
        selectedOfferingJobs.clear();
        selectedOfferingJobs.addAll(selection);
    }
    
    List<AbstractJob> getSelectedOfferingJobs()
    {
        return selectedOfferingJobs;
    }

    void setFixSelections(List selection)
    {
        selectedFixJobs.clear();
        selectedFixJobs.addAll(selection);
    }
    
    List<AbstractJob> getSelectedFixJobs()
    {
        return selectedFixJobs;
    }
    
    protected AbstractJob createJob(IOfferingOrFix offeringOrFix)
    {
        InstallJob job = new InstallJob(offeringOrFix);
        // New jobs start unselected.
        job.setSelected(false);
        return job;
    }

    public void setAllOfferings(List offeringList)
    {
    	allOfferings=offeringList;
    }
    
    public void setAllFixes(List fixesList)
    {
    	// Compared with the previous list before it is replaced, and recomputed on every call;
    	// setAllOfferings keeps no such flag.
    	fixChanged = !Arrays.deepEquals(allFixes.toArray(), fixesList.toArray());
    	allFixes=fixesList;
    }
    
    public List getAllOfferings()
    {
    	return allOfferings;
    }
    
    public List getAllFixes()
    {
    	return allFixes;
    }
    
    public boolean getFixChanged()
    {
    	return fixChanged;
    }
}
