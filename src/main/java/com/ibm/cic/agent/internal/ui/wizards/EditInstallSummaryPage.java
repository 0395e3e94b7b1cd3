/*
 * A summary page that adds an environment section beside the space summary and lists the profile's
 * languages and any existing Eclipse IDE and JVM locations. The controls are built once in
 * createEnvSpaceSummaryControl. Each time the page becomes visible, showEnvironment picks a
 * profile and showEnvironmentForProfile refills the three read-only texts. The texts must exist
 * before setVisible(true) runs, because the refresh writes to them.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.InstallAgentUtils;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.icu.util.StringTokenizer;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class EditInstallSummaryPage extends SummaryPage {
	
	private Text languageText;
	private Text eclipseIDE;
	private Text eclipseJVM;

	public EditInstallSummaryPage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(toolkit, wizard);
	}


	public EditInstallSummaryPage(FormToolkit toolkit, AgentUIWizard wizard, String description) {
		super(toolkit, wizard, description);
	}
	
	
	@Override
	protected void createEnvSpaceSummaryControl(Composite container) {
		
		// Two equal-width columns with zero margins put the environment section and the space
		// summary side by side.
		Composite comp = getToolkit().createComposite(container);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		

		createEnvironmentControl(comp);		
		createSpaceSummaryControl(comp);
	}
	
	protected void createEnvironmentControl(Composite container) {
		
		Section environmentSection = getToolkit().createSection(container, 512);
		
		environmentSection.setText(Messages.SummaryPage_environmentTitle);
		
		Composite environmentComposite = getToolkit().createComposite(environmentSection);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		environmentComposite.setLayout(layout);
		environmentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		environmentSection.setClient(environmentComposite);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		environmentSection.setLayoutData(gridData);

		// The toolkit's border style is shared, so it is switched to none only while the three
		// borderless texts are created and then restored for later widgets.
		int orignalBorderStyle = getToolkit().getBorderStyle();
		getToolkit().setBorderStyle(SWT.NONE);
		
		languageText = getToolkit().createText(environmentComposite, "", SWT.MULTI | SWT.WRAP | SWT.READ_ONLY); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		languageText.setLayoutData(data);
		
		eclipseIDE = getToolkit().createText(environmentComposite, "", SWT.MULTI | SWT.WRAP | SWT.READ_ONLY); //$NON-NLS-1$
		eclipseIDE.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		eclipseJVM = getToolkit().createText(environmentComposite, "", SWT.MULTI | SWT.WRAP | SWT.READ_ONLY); //$NON-NLS-1$
		eclipseJVM.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		getToolkit().setBorderStyle(orignalBorderStyle);
	}
	
	
	/**
	 * Nothing is shown when there are no profiles. If the selection holds only the agent job, the
	 * first profile is used; otherwise the wizard's product profile is used.
	 */
	protected void showEnvironment() {	
		List profiles = getProfiles();
		if (profiles.size() > 0) {
			Profile profile = null;
			if (InstallAgentUtils.onlyAgentJob(getSelectedJobs())){
				profile = (Profile)profiles.get(0);
			}else
				profile = getAgentWizard().getProductProfile();
			showEnvironmentForProfile(profile);
		}
	}
	
	protected void showEnvironmentForProfile(Profile profile) {
		// Languages chosen in the wizard for this profile take precedence over the comma-separated
		// list stored in the profile's data.
		String languages = (String) getProfileLocalLanguagesMap().get(profile); 
		if (languages == null)
			languages = profile.getData("cic.selector.nl"); //$NON-NLS-1$
		
		if (languages != null) {
			// A TreeSet sorts the labels and removes duplicates, so two codes that resolve to the
			// same label show once. Labels B, A, B are joined as "A, B".
			SortedSet languageSet = new TreeSet();
			StringTokenizer tokenizer = new StringTokenizer(languages, ","); //$NON-NLS-1$
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				// The label lookup uses the raw token; trimming only happens on the fallback path,
				// so a token with surrounding spaces misses the map and is named through Locale
				// instead. Blank tokens and locales without a display language are dropped.
				String langLabel = (String) ProfileLanguageUtils.getLocaleCodeLabelMap().get(token);

				if (langLabel != null) {
					languageSet.add(langLabel);
				} else {
					token = token.trim();
					if (token.length() > 0) {
						Locale locale = new Locale(token);
						String localeName = locale.getDisplayLanguage();
						if (localeName != null && localeName.trim().length() > 0)
							languageSet.add(localeName);
					}
				}
			}

			StringBuffer displayableLangName = new StringBuffer();

			for (Iterator iterator = languageSet.iterator(); iterator.hasNext();) {
				String label = (String) iterator.next();

				if (displayableLangName.length() > 0) {
					displayableLangName.append(", "); //$NON-NLS-1$
				}

				displayableLangName.append(label);

			}
			languageText.setText(displayableLangName.toString());
		} else {
			languageText.setText(""); //$NON-NLS-1$
		}
		languageText.redraw();
		
		// The IDE and JVM lines apply only to a profile that reuses an existing Eclipse. Any other
		// profile clears both, so values from a previously shown profile do not linger.
		if (profile.isExistingEclipseProfile()) {
			
			String eclipseIDELocation = profile.getEclipseLocation();
			// Each Eclipse field shows its location only when recorded and non-empty, else it is cleared.
			if (eclipseIDELocation != null && eclipseIDELocation.length() > 0){				
				String location = Messages.SummaryPage_eclipseIDELabel + " " + eclipseIDELocation; //$NON-NLS-1$
				eclipseIDE.setText(location);
			} else {
				eclipseIDE.setText(""); //$NON-NLS-1$
			}
			
			String eclipseJVMLocation = profile.getData("existing.jre.for.eclipse.ide.java.home"); //$NON-NLS-1$
			if (eclipseJVMLocation != null && eclipseJVMLocation.length() > 0){
				String jvm = Messages.SummaryPage_eclipseJVMLabel + " " + eclipseJVMLocation; //$NON-NLS-1$
				eclipseJVM.setText(jvm);
			} else {
				eclipseJVM.setText(""); //$NON-NLS-1$
			}
				
		} else {
			eclipseIDE.setText(""); //$NON-NLS-1$
			eclipseJVM.setText(""); //$NON-NLS-1$
		}
		
		eclipseIDE.redraw();
		eclipseJVM.redraw();
		
		// The layout is reflowed after the text changes because the multi-line, wrapping language
		// text can change height.
		reflowFor(languageText);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// The environment is refreshed before the base class shows the page, so its text is
		// current when the page appears.
		if (visible) showEnvironment();
		
		super.setVisible(visible);
	}
	
}
