package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.AgentUIUtils;
import com.ibm.cic.agent.internal.ui.utils.FixNode;
import com.ibm.cic.agent.internal.ui.utils.PackageNode;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.ui.parts.IFormContext;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Fixes under an update.
 * 
 */
public class UpdateFixSection extends AvailableFixSection {

	private final UpdateFixPage wizardPage;

	/**
	 * @param context
	 * @param parent
	 * @param wizardPage
	 */
	public UpdateFixSection(IFormContext context, Composite parent,
			UpdateFixPage wizardPage) {
		super(context, parent, wizardPage,
				new String[] { Messages.AvailableUpdateSection_selectRecommendedBtn });
		this.wizardPage = wizardPage;
	}

	
	/**
	 * After the base tree is built, each fix job is added under every installed offering of the
	 * first selected profile that has no scheduled update and to which the fix applies. A fix can
	 * appear under several offerings.
	 */
	protected void buildVersionTree(List offeringJobs, List fixJobs)
	{
		super.buildVersionTree(offeringJobs, fixJobs);
		if (fixJobs != null && !fixJobs.isEmpty())
		{
			// go through all of the installed offerings, and find out the ones that already have an offering job 
			// if an installed offering does not have an already scheduled update, then we should find fixes based on this offering
			// For each fixJob that should go under the an offering, check if each fix is applicable for that offering
			Profile profile = ((PrimaryUpdateWizard) wizardPage.getPrimaryWizard()).getSelectedProfiles()[0];
			IOffering[] installedOfferings = Agent.getInstance().getInstalledOfferings(profile);
			
			
			for (int i = 0; i < fixJobs.size(); i++)
			{
				AbstractJob job = (AbstractJob) fixJobs.get(i);
				IFix fix = job.getFix();
				
				for (IOffering installedOffering:installedOfferings)
				{
					// avoid matching the offering that have been set to be updated
					if (!AgentUIUtils.offeringBeUpdated(installedOffering, offeringJobs))
					{
						// if the fix is applicable for this offering, add it as a child to the offering
						if (FixUtil.isFixApplicable(fix, installedOffering))
						{
							// Roots are keyed by offering. A root of any other node type is left
							// alone, and the fix is not added under it.
							Object parentObject = roots.get(installedOffering);
							if (parentObject == null || parentObject instanceof PackageNode)
							{
								PackageNode parent = (PackageNode) parentObject;
								// the parent might not have an offering node yet
								if (parent == null)
								{
									parent = new PackageNode(installedOffering, null);
									roots.put(installedOffering, parent);
								}
								
								FixNode fixNode = new FixNode(job, parent);
								parent.getChildren().add(fixNode);
								// handle the recommendedness of this fix on this installed offering
								if (fixNode.canBeInstalled() && fixNode.isRecommended())
								{
									recommendedNodes.add(fixNode);
								}
							}
						}
					}
				}
			}
		}
	}
	

}
