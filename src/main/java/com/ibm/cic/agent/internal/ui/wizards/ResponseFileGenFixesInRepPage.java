package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.ui.parts.IFormContext;
import com.ibm.cic.common.ui.parts.TreeSection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** 
 * Page for response file generation that displays fixes selection.
 */
public class ResponseFileGenFixesInRepPage extends AbstractCicTreeDetailsWizardPage implements IFixesInRepPage
{
    /** List of jobs representing the fixes in the install repositories. */
    private List<AbstractJob>                fixJobList = new ArrayList<AbstractJob>();
    /** List containing the last <b>offering</b> fix jobs selected */
    private final List                  previousSelectedOfferingFixJobs  = new ArrayList();
    /** List containing the last <b>fix</b> jobs selected */
    private final List                  previousSelectedFixJobs  = new ArrayList();

    /**
     * Set by setRebuildFixTree and cleared the next time the page is shown.
     */
    private boolean                    rebuildTreeViewer;
    
    /** True if the wizard should not include fixes */
    private boolean shouldSkip = false;
    
    protected ResponseFileGenFixesInRepSection fixSection;
    protected OfferingOrFixInRepDetailPage fixDetailPage;
    
    private final ResponseFileGenAvailablePkgWizard wizard;

    /**
     * Creates the fixes selection page.
     */
    public ResponseFileGenFixesInRepPage(FormToolkit ft, String title, String desc, ResponseFileGenAvailablePkgWizard wizard)
    {
        super(title, ft, desc);
        this.wizard = wizard;
    }
    
    /**
     * Generate the Fixes Selection page tree section.
     */
    @Override
	protected TreeSection createTreeSection(IFormContext context, Composite parent)
    {
        fixSection = new ResponseFileGenFixesInRepSection(context, parent, this);
        return fixSection;       
    }   

    /**
     * Generate the Fixes Selection details section.
     */
    @Override
	protected IDetailsPage createDetailsSection()
    {
        fixDetailPage = new OfferingOrFixInRepDetailPage();
        return fixDetailPage;
    }
   
    @Override
	public void refreshDetailPage()
    {
        if (fixDetailPage != null)
        {
            fixDetailPage.refreshDetails();
        }    
    }    
      
    /**
     * Returns the fix jobs.
     */
    public List getFixJobs()
    {
        return fixJobList;
    }

    /**
     * Set a jobs input.
     */
    public void setFixJobs(List inputJobs)
    {
    	// Keeps the caller's list. The remembered offering and fix selections are cleared so they
    	// start fresh for the new list.
    	fixJobList = inputJobs;
        
        if (previousSelectedOfferingFixJobs != null)
            previousSelectedOfferingFixJobs.clear();
            
        if (previousSelectedFixJobs != null)
            previousSelectedFixJobs.clear();         
    }
    
    public List getSelectedOfferingJobs()
    {
        return wizard.getSelectedOfferingJobs();
    }  
    
    @Override
	public boolean isPageComplete() {
    	// When fixes are skipped, this page never blocks the wizard.
    	if( shouldSkip ) return true;
		List<AbstractJob> offerings = wizard.getSelectedOfferingJobs();
		// Complete once at least one offering or one fix is selected. Both lists are read from the
		// wizard.
		if (offerings.isEmpty() && wizard.getSelectedFixJobs().isEmpty())
			return false;
		else
			return true;
	}
    
    @Override
	public void setVisible(boolean visible) {
        super.setVisible(visible);
        
        // Rebuilds only when the page is shown and a rebuild was requested. The flag is cleared,
        // so it happens once per request.
        if (visible && rebuildTreeViewer)
        {
            fixSection.resetTreeViewer(false);        
            rebuildTreeViewer = false;
        }
    }    
    
    public void setSelection()
    {
        // Copies the checked jobs of the current fix list into the wizard, then refreshes the
        // buttons so isPageComplete is evaluated again.
        wizard.setFixSelections(AgentUIUtils.getSelectedJobs(fixJobList));
        wizard.getContainer().updateButtons();
    }

    /**
     * Sets whether the fix tree is rebuilt the next time the page is shown.
     * 
     * @param refresh
     */
    public void setRebuildFixTree(boolean refresh)
    {
        rebuildTreeViewer = refresh;
    }
    
    public boolean shouldSkip() {
    	return shouldSkip;
    }
    
    public void setShouldSkip(boolean value) {
    	shouldSkip = value;
    }

    public boolean isShowAllChecked() {
    	// fixSection is null until createTreeSection has run.
    	return fixSection.isShowAllChecked();
    }

	@Override
	public boolean isMultipleProfileInstall()
	{
		// Response file generation uses no profile: this is never a multi-profile install and
		// there is no primary wizard.
		return false;
	}

	@Override
	public PrimaryBaseWizard getPrimaryWizard()
	{
		return null;
	}

	@Override
	public OfferingOrFixInRepDetailPage getDetailPage()
	{
		return fixDetailPage;
	}

	@Override
	public AbstractJob createJob(IFix fix, Profile profile)
	{
		// The profile is not used. The new job starts unselected.
		return wizard.createJob(fix);
	}

}
