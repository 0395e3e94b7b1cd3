/*
 * Lets the license wizard finish while no wizard has been constructed, provided its first primary
 * page is a LicensesByPackagePage that has invoked an external tool; in every other case it defers
 * to PrimaryWizard.canFinish.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

public class LicensePrimaryWizard extends PrimaryWizard
{

	public LicensePrimaryWizard( String defaultTitle, String finishButtonLabel )
	{
		super( defaultTitle, finishButtonLabel );
	}

	public boolean canFinish()
	{
		IWizard constructedWizard = getConstructedWizard();
		if ( constructedWizard == null )
		{
			IWizardPage[] pages = getPrimaryPages();
			if ( pages != null && pages.length > 0 )
			{
				IWizardPage page = pages[0];
				if ( page instanceof LicensesByPackagePage )
				{
					if ( ( (LicensesByPackagePage) page ).isExternalToolInvoked() )
					{
						return true;
					}
				}

			}
		}

		return super.canFinish();

	}

}
