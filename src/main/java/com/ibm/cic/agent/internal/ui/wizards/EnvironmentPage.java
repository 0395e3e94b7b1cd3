/*
 * Wizard page for choosing which locale languages to install into the first selected profile,
 * shown as a grid of check boxes. Each time the page becomes visible for a different first
 * profile, the boxes are reset. English is checked and locked, a language is enabled only if every
 * selected offering supports one of its non-English codes, languages already in the profile are
 * checked and locked, and the platform language is pre-checked. Every check toggles that label's
 * codes in the wizard's profile-to-language map, stored as a code string. The page is skipped
 * unless the profile is a shadow profile whose offerings share a non-English language.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.Messages;
import com.ibm.cic.agent.internal.ui.utils.LocaleLanguageUtils;
import com.ibm.cic.agent.ui.extensions.AbstractAgentUIWizard;
import com.ibm.cic.common.core.definitions.ProfileLanguageCode;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class EnvironmentPage extends AbstractCicWizardPage {
	
	protected Profile profile;

	protected AbstractAgentUIWizard wizard;
	
	/**
	 * Codes from LocaleLanguageUtils; several codes can share one label, so the two maps translate
	 * code to label and label to an array of codes.
	 */
	private String[] languageCodes;
	private Map codeLabelMap;
	protected Map labelCodeMap;
	protected Button[] languageCheckBtns;
	/**
	 * First language code that matches Platform.getNL(); stays null when nothing matches.
	 */
	private String platformLocaleCode;
	
	private String[] buttonLabels; 
		
	/**
	 * Compared by reference in displayLocaleLanguages so that selections are reset only when the
	 * first profile differs from the last visit.
	 */
	private Profile lastSelectedProfile = null;
	
	public EnvironmentPage(FormToolkit toolkit, AbstractAgentUIWizard wizard) {
		super(Messages.InstallWizard_featuresTitle, toolkit, Messages.InstallWizard_featuresTitle, Messages.EnvironmentPage_des);
		this.wizard = wizard;
		languageCodes = LocaleLanguageUtils.getLocaleLanguageCodes();
		codeLabelMap = LocaleLanguageUtils.getLocaleCodeButtonLabelMap();
		labelCodeMap = LocaleLanguageUtils.getButtonLabelLocaleCodeMap();
	
	}

	@Override
	public void createControl(Composite parent) {
		
		Composite container = getToolkit().createComposite(parent);

		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		
		createLanguageControl(container);
	
		setControl(container);
	}
	
	/**
	 * Builds the deduplicated check box labels, with the platform language's label first and the
	 * rest in languageCodes order.
	 */
	private void createButtonLabels(){
		String currentNL = Platform.getNL();
		
		for (int i = 0; i < languageCodes.length; i++){
			// First pass looks for a code that extends the platform NL; only if none does, the
			// second pass looks for a code that the NL extends, so a longer NL still maps to its
			// base language code.
			if (languageCodes[i].startsWith(currentNL)){
				platformLocaleCode = languageCodes[i];
				break;
			}
		}
		if (platformLocaleCode == null){
			for (int i = 0; i < languageCodes.length; i++){
				if (currentNL.startsWith(languageCodes[i])){
					platformLocaleCode = languageCodes[i];
					break;
				}
			}
		}
		
		List buttonList = new ArrayList();
		Set tempSet = new HashSet();
		// Putting the platform label at index 0 is what selectPlatformLanguageByDefault relies on
		// when it inspects only the first button.
		if (platformLocaleCode != null) {			
			String label = (String)codeLabelMap.get(platformLocaleCode);
			buttonList.add(label);
			tempSet.add(label);
		}
		
		for (int i = 0; i < languageCodes.length; i++){
			String label = (String)codeLabelMap.get(languageCodes[i]);
			if (!tempSet.contains(label)) {
				buttonList.add(label);
				tempSet.add(label);
			}
		}
		buttonLabels = (String[]) buttonList.toArray(new String[buttonList.size()]);
	}

	/**
	 * Creates a section holding a title label and a bordered five-column grid with one check box
	 * per entry of buttonLabels, in the same order.
	 */
	private void createLanguageControl(Composite container) {
		createButtonLabels();
		Font font = container.getFont();
		Section languageSection = getToolkit().createSection(container, Section.SHORT_TITLE_BAR);
		languageSection.setText(Messages.EnvironmentPage_language);
		Composite languageComposite = getToolkit().createComposite(languageSection);
		languageSection.setClient(languageComposite);
		languageComposite.setLayout(new GridLayout());
		languageSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));	
		Label languageLabel = getToolkit().createLabel(languageComposite, Messages.EnvironmentPage_languageTitle);
		languageLabel.setFont(font);
		
		Composite group = getToolkit().createComposite(languageComposite, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.numColumns = 5;
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			
		// Create one check box per language label
		languageCheckBtns = new Button[buttonLabels.length];
		
		for (int i = 0; i < buttonLabels.length; i++) {
			
			// The button text is the label, which later serves as the key into labelCodeMap.
			languageCheckBtns[i] = getToolkit().createButton(group, buttonLabels[i], SWT.CHECK);
			languageCheckBtns[i].setFont(font);
			languageCheckBtns[i].setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

			// Register listener on check boxes
			languageCheckBtns[i].addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					Button selectedBtn = (Button) e.getSource();
					updateLanguageSelection(selectedBtn.getText(), selectedBtn.getSelection());
				}

			});
		}
	}
	
	/**
	 * Sets the profile field from the wizard's first profile if it is still null, then parses the
	 * profile's "cic.selector.nl" data; returns an empty set when there is no profile.
	 */
	protected Set getProfileLocaleLanguageSet() {
		// If there are multiple profiles selected, the first one's locales are returned.
		if (profile == null) {
			List profiles = this.wizard.getProfiles();
			if (!profiles.isEmpty()) {
				profile = (Profile) profiles.get(0);
			}
		}
		Set return_result = new HashSet();
		if (profile != null) {
			String value = profile.getData("cic.selector.nl"); //$NON-NLS-1$
			return_result = ProfileLanguageCode.convertCodeStringToSet(value);
		}
		return return_result;
	}
	
	/**
	 * Reads the pending language codes for the current profile from the wizard's shared map.
	 */
	private Set getChangedProfileLocaleLangSet() {
		String value = (String) wizard.getProfileLocaleLanguagesMap().get(profile);
		
		return ProfileLanguageCode.convertCodeStringToSet(value);
	}
	
	/**
	 * Serializes the set and replaces whatever value the profile had in the shared map.
	 */
	private void setLocaleLanguageSet(Set localeSet){
		String value = ProfileLanguageCode.convertCodeSetToString(localeSet);
		Map profileLocaleLangMap = wizard.getProfileLocaleLanguagesMap();
		profileLocaleLangMap.put(profile, value);
	}
	/**
	 * Read-modify-write on the shared map; an unknown label leaves the map unchanged, but the
	 * wizard buttons are still refreshed so completeness is re-evaluated.
	 */
	protected void updateLanguageSelection(String btnLabel, boolean add) {
		// Add or remove the label's codes in the profile locale map, then refresh the wizard buttons
				
		Set currentLocaleSet = getChangedProfileLocaleLangSet();
		
		String[] codes = (String[])labelCodeMap.get(btnLabel);
		
		if (codes != null) {
			for (int i = 0; i < codes.length; i++) {
				if (add)
					currentLocaleSet.add(codes[i]);
				else
					currentLocaleSet.remove(codes[i]);
			}			
			setLocaleLanguageSet(currentLocaleSet);
		}
		
		this.wizard.getContainer().updateButtons();
	}
	
	protected void selectPlatformLanguageByDefault() {
    	// English is skipped because the reset already checks it.
    	if (platformLocaleCode != null && !platformLocaleCode.equals("en")) { //$NON-NLS-1$
    		// Selects only when the first button carries the platform label and was enabled,
    		// meaning all offerings support that language.
    		if (languageCheckBtns[0].isEnabled() && languageCheckBtns[0].getText().equals(codeLabelMap.get(platformLocaleCode))) {
    			languageCheckBtns[0].setSelection(true);
    			updateLanguageSelection((String)codeLabelMap.get(platformLocaleCode), true);
    		}
    	}
	}
			
	/**
	 * Refreshes the check boxes for the wizard's current first profile; nothing happens when there
	 * are no profiles.
	 */
	private void displayLocaleLanguages() {
		List profiles = this.wizard.getProfiles();
		if(profiles.isEmpty()){
			return;
		}
		profile = (Profile) profiles.get(0);
		// If current profile has changed, we will reset default language selection and enabled state.
		// if not, we will not reset about language selection.
		boolean resetLocaleLangs = false;
		if(profile != lastSelectedProfile) {
			resetLocaleLangs = true;
			lastSelectedProfile = profile;
		}
		// Read before any reset, and used only when the profile is unchanged to restore the
		// earlier selections.
		Set willInstalledLangs = getChangedProfileLocaleLangSet();

		if (resetLocaleLangs) {
			// Resets every box to disabled, with only the English box checked.
			for (int i = 0; i < languageCheckBtns.length; i++) {
				if (languageCheckBtns[i].getText().equals(codeLabelMap.get("en"))) //$NON-NLS-1$
					languageCheckBtns[i].setSelection(true);
				else
					languageCheckBtns[i].setSelection(false);			
				languageCheckBtns[i].setEnabled(false);			
			}			
			// A null result means there are no selected offerings; the map is then left untouched
			// and the method falls through.
			Set localeLangs = getCommonLocaleLangs();
			if (localeLangs != null) {
				// Clears the map entry so codes chosen for an earlier profile are not carried
				// over.
				setLocaleLanguageSet(new HashSet());
				// by default buttonLabels and button are one-to-one match
				for (int i = 0; i < languageCheckBtns.length; i++) {
					String label = (String)languageCheckBtns[i].getText();
					String[] codes = (String[])labelCodeMap.get(label);
					
					for (int j = 0; j < codes.length; j++) {
						if (localeLangs.contains(codes[j])) {
							if(!codes[j].equals("en")){
								// Enables a language as soon as any of its non-English codes is
								// supported by every offering.
								languageCheckBtns[i].setEnabled(true);
								break;
							}
						}
					}
				}
				Set installedLangs;
				installedLangs = getProfileLocaleLanguageSet();
							
				// Runs after the enabling loop because it shrinks localeLangs in place to the
				// codes already installed.
				handleOfferingLocaleAndProfileLocale(localeLangs, installedLangs);							
				// Select by default the java -nl languageCode
				selectPlatformLanguageByDefault();		
				// Adds English to the map explicitly, because setSelection on the English box does
				// not fire the selection listener.
				updateLanguageSelection(
						(String) codeLabelMap.get("en"), true); //$NON-NLS-1$
				return;
			}
		} else {
			selectSavedSelectedLocaleLangs(willInstalledLangs);
		}
	}

	// a common lang is a common language among offerings
	protected Set getCommonLocaleLangs() {
		Set return_value = null;
		List offerings = this.wizard.getSelectedOfferings();
		for (int i = 0; i < offerings.size(); i++) {
			IOffering offering = (IOffering) offerings.get(i);
			if (return_value == null) {
				return_value = OfferingProperty.getSupportedLocales(offering);
			} else {
				// Narrows the set taken from the first offering in place.
				return_value.retainAll(OfferingProperty.getSupportedLocales(offering));
			}
		}
		return return_value;
	}

	public void setVisible(boolean visible) {
		
		if(visible) {			
			// Refreshes the boxes before the superclass shows the page, so the user never sees
			// stale selections.
			displayLocaleLanguages();
		} 
	
		super.setVisible(visible);
	}	

	/**
	 * Locks and checks every language that is both offered and already in the profile, and records
	 * it in the map; offeringLocale is modified by the intersection.
	 */
	protected void handleOfferingLocaleAndProfileLocale(
			Set offeringLocale, Set profileLocale) {
		offeringLocale.retainAll(profileLocale);
		if (!offeringLocale.isEmpty()) {
			for (int i = 0; i < languageCheckBtns.length; i++) {
				String label = (String)languageCheckBtns[i].getText();
				String[] codes = (String[])labelCodeMap.get(label);
				
				for (int j = 0; j < codes.length; j++) {
					if (offeringLocale.contains(codes[j])) {
						languageCheckBtns[i].setEnabled(false);
						languageCheckBtns[i].setSelection(true);
						updateLanguageSelection(label,true);	
						break;
					}				
				}
			}
		}
	}
	
	/**
	 * Only checks boxes whose codes are in the saved set and never unchecks any; the other boxes
	 * keep their state from the previous visit.
	 */
	protected void selectSavedSelectedLocaleLangs(Set localeLangs) {
    	if (!localeLangs.isEmpty()) {
			// by default buttonLabels and button are one-to-one match
			for (int i = 0; i < languageCheckBtns.length; i++) {
				String label = (String)languageCheckBtns[i].getText();
				String[] codes = (String[])labelCodeMap.get(label);
				
				for (int j = 0; j < codes.length; j++) {
					if (localeLangs.contains(codes[j])) {
						languageCheckBtns[i].setSelection(true);
						break;
					}
				}
			}
		}
    }
	
	/**
	 * A skipped page counts as complete without validation; otherwise the controls must exist and
	 * pass validation.
	 */
	public boolean isPageComplete() {	
		if(!super.isPageComplete()){
			return false;
		}
		if(shouldSkip()){
			return true;
		}
		if (getControl() != null && isEnvironmentPageValid()) {
			return true;
		}
		return false;
	}		
	
	/**
	 * Sets the page error message as a side effect: the first failing check wins, and the message
	 * is cleared on success.
	 */
	private boolean isEnvironmentPageValid() {
		boolean hasCheckedLanguage = false;
		for (int i = 0; i < languageCheckBtns.length; i++) {
			if (languageCheckBtns[i].getSelection()) {
				hasCheckedLanguage = true;
				break;
			}
		}
		if (!hasCheckedLanguage) {
			setErrorMessage(Messages.EnvironmentPage_error);
			return false;
		}
		
    	// Even with a language checked, the selected jobs must be applicable.
    	IStatus status = AgentUtil.getOfferingsApplicability(wizard.getSelectedJobs());	
    	if(!status.isOK()){
    		setErrorMessage(status.getMessage());
    		return false;
    	}
		
    	setErrorMessage(null);
		return true;
	}

	protected void setFocus() {
		
	}
	
	protected List getProfiles(){
		return wizard.getProfiles();
	}
	
	/**
	 * Always the wizard's first profile, independent of the profile field.
	 */
	protected Profile getProfile(){		
		return (Profile) getProfiles().get(0);
	}
	
	/**
	 * A shadow profile is recognized only by the presence of this data key.
	 */
	protected boolean isShadowProfile() {
		if (getProfile().getData("InstallLocationPage.temp.profile.name") != null) { //This is shadow profile //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Skipped for any non-shadow profile, and for shadow profiles when no language other than
	 * English is shared.
	 */
	public boolean shouldSkip() {		
    	if( !isShadowProfile() ){
    		return true;
    	}
    	return hasOnlyEnglishLocale();
    }
	
	/**
	 * True when the offerings share no language, or only "en". In the "en" case it also sets the
	 * profile field and makes sure "en" is in the map, so English is still recorded when the page
	 * is skipped.
	 */
	protected boolean hasOnlyEnglishLocale(){
		Set commonLangs = getCommonLocaleLangs();
		if (commonLangs == null || commonLangs.isEmpty()) {
			return true;
		}
		if (commonLangs.size() == 1 && commonLangs.contains("en")) { //$NON-NLS-1$
			List profiles = this.wizard.getProfiles();
			if (!profiles.isEmpty()) {
				profile = (Profile) profiles.get(0);
				Set changedLangSet = getChangedProfileLocaleLangSet();
				if (!changedLangSet.contains("en")) {
					changedLangSet.add("en");
					setLocaleLanguageSet(changedLangSet);
				}
			}
			return true;
		}
		return false;
	}
}
