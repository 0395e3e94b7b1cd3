/*
 * Lets the user choose which locale languages to install for the shadow profiles (package groups)
 * touched by the selected product jobs, and records the choice in the wizard's
 * profile-to-languages map. From the selected offerings it derives the common languages (supported
 * by every offering), the non-common ones (supported by only some) and the required ones. It then
 * builds one check button per button label, in two sections. Defaults are applied on focus when
 * the selected product profile list has changed. Every button change re-runs validation, which
 * sets the flag that isPageComplete reads.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.ui.licenses.Messages;
import com.ibm.cic.agent.internal.ui.utils.LocaleLanguageUtils;
import com.ibm.cic.common.core.definitions.LanguageCode;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.wizards.CustomMessageWizardPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class LocaleLanguagePage extends AbstractCicWizardPage{
	
	/**
	 * Source of the selected jobs, the product profile lists and the profile-to-languages map that
	 * this page writes into.
	 */
	protected AgentUIWizard wizard; 
	
	/**
	 * Identifies this page's warning so that later validations can replace it, or clear it by
	 * passing a null status.
	 */
	private final CustomMessageWizardPage.WarningId localeLangWarningId = new CustomMessageWizardPage.WarningId();
	
	// all locale language codes installation manager supports
	private final String[] languageCodes ;
	// key is language code, value is language button label
	private final Map<String, String> codeButtonLabelMap ;
	// key is language code, value is language label
	private final Map<String , String> codeLabelMap ;
	// key is language button label, value is locale language codes
	protected Map<String , Set<String>> buttonLabelCodeMap ;
	
	/**
	 * Holds the common-language buttons first, then the non-common ones starting at index
	 * commonLangButtonLabels.length; checkLangConsistency depends on this order.
	 */
	protected Button[] languageCheckBtns ;
	
	/**
	 * Set by createButtonLabels to the first known code that matches Platform.getNL(), or left
	 * null when none matches; its button is placed first in its section, and it is a default only
	 * when it is common.
	 */
	private String platformLocaleCode;	
	private String[] commonLangButtonLabels;
	private String[] nonCommonLangButtonLabels;
	
	// locale languages needed for selected offerings
	private final Set commonLanguages = new HashSet(); // set of locale codes
	/**
	 * Not final because checkAvailableLocaleLanguages replaces it with the union of all offering
	 * languages minus the common ones.
	 */
	private Set nonCommonLanguages = new HashSet();
	private final Set requiredLanguages = new HashSet(); // set of required locale codes

	/**
	 * Cached so that validation triggered by a button click can reuse the last applicability
	 * result without recomputing it; starts as OK.
	 */
	private IStatus previousApplicabilityCheckStatus;
	
	/**
	 * Rebuilt by populateShadowProfileList; setLocaleLanguageSet writes only to the profiles in
	 * this list.
	 */
	private List<Profile> shadowProfileList;
	/**
	 * Union of the codes behind the checked buttons, updated one label at a time by
	 * updateLanguageSelection.
	 */
	private final Set<String> selectedLocaleLanguageCode = new HashSet<String>();
	
	private  List<Profile> lastSelectedProfileList = null ; // remember last selected profile list, used to detect a changed profile selection
	/**
	 * Written only by validateLocaleLanguages; isPageComplete needs it to be true unless the page
	 * is skipped.
	 */
	private boolean validLangSelection = false;
	
	private Button selectAllButton;
	private Button clearAllButton;
	private Section nonCommonLangSection;
	

	
	/**
	 * Loads the static language tables once. One button label can map to several locale codes,
	 * which is why buttonLabelCodeMap holds sets.
	 */
	public LocaleLanguagePage(FormToolkit toolkit, AgentUIWizard wizard) {
		super(
			Messages.InstallWizard_featuresTitle, 
			toolkit, 
			Messages.InstallWizard_featuresTitle, 
			com.ibm.cic.agent.core.sharedUI.Messages.EnvironmentPage_des);			 
		this.wizard = wizard;
		languageCodes = ProfileLanguageUtils.getLocaleLanguageCodes();
		codeButtonLabelMap = LocaleLanguageUtils.getLocaleCodeButtonLabelMap();
		codeLabelMap = ProfileLanguageUtils.getLocaleCodeLabelMap();
		buttonLabelCodeMap = LocaleLanguageUtils.getButtonLabelLocaleCodeMap();
		previousApplicabilityCheckStatus = Status.OK_STATUS;
	}

	/**
	 * The language sets are computed before any widget is built because createLanguageControl
	 * sizes and fills its sections from them; the description appears only for a multi-profile
	 * install that has shadow profiles.
	 */
	public void createControl(Composite parent) {		
		checkAvailableLocaleLanguages();
		Composite container = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 10;
		layout.marginWidth = 0;
		container.setLayout(layout);
		
		if (wizard.isMultipleProfileInstall()){
			populateShadowProfileList();
			if (!shadowProfileList.isEmpty()){
				createDescriptionControl(container);
			}			
		}		
		
		createLanguageControl(container);
		
    	setControl(container);	
	}
	
	/**
	 * Joins the profile ids with ", " and then cuts the trailing separator, so ids A and B give
	 * "A, B, " and then "A, B". The caller invokes it only when shadowProfileList is non-empty; an
	 * empty list would make the substring end index -2.
	 */
	private void createDescriptionControl(Composite parent){
		Composite container = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout();    
		layout.marginTop = 10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		StringBuffer pkgGroupLabels = new StringBuffer();
		for (Profile profile : shadowProfileList){
			pkgGroupLabels.append(profile.getProfileId());
			pkgGroupLabels.append(", ");			
		}		
		final int CONSTANT_LENGTH_1 = ", ".length();
		String profileLabels = pkgGroupLabels.substring(0, pkgGroupLabels.length()-CONSTANT_LENGTH_1);
		Label descriptionLabel = getToolkit().createLabel(container, NLS.bind(com.ibm.cic.agent.internal.ui.Messages.MultipleProfileLocaleLangDes_2, profileLabels), SWT.WRAP);
		descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
	}
	
	/**
	 * Collects candidate profiles from the product profile list in single-profile mode, or from
	 * the keys of the profile-to-jobs map otherwise, and keeps only the shadow ones. The HashSet
	 * removes duplicates, so the resulting list order is not defined.
	 */
	private void populateShadowProfileList(){
		shadowProfileList = new ArrayList<Profile>();
		final Set<Profile> profiles = new HashSet<Profile>();
		
		if (!wizard.isMultipleProfileInstall()){
			List<Profile> selectedProductProfiles = wizard.getProductProfileList();
			if (!(selectedProductProfiles == null || selectedProductProfiles.isEmpty())){
				profiles.addAll(selectedProductProfiles);
			}
		}else{
			final Set<Profile> productProfiles = wizard.getProfileProductJobsMap().keySet();  
			profiles.addAll(productProfiles);
		}
				
		for (Profile profile : profiles){
			if (profile.isShadow())
				shadowProfileList.add(profile);
		}
	}
	
	private void checkAvailableLocaleLanguages(){
		
		// Runs its body only once in practice: the body always adds English to commonLanguages, so
		// the guard is false on every later call. Example: offering A supports {en, de, fr} and B
		// supports {en, de, ja}, giving common {en, de} and non-common {fr, ja}.
		if (commonLanguages.isEmpty() && nonCommonLanguages.isEmpty()){
			List selectedProductJobs = AgentUtil.getSelectedProductAgentJobs(wizard.getSelectedJobs());
			Set allOfferingLanguages = new HashSet();
			for (int i=0; i<selectedProductJobs.size(); i++){
				AbstractJob job = (AbstractJob)selectedProductJobs.get(i);
				
				IOffering offering = job.getOffering();
				// Jobs without an offering contribute no languages and do not narrow the common
				// set.
				if (offering == null) continue;
				Set pkgLanguages = OfferingProperty.getSupportedLocales(offering);
				// select only local languages needed for current selected offerings
				Set<String> supportedLangs = ProfileLanguageUtils.getLocaleLanguageCodeSet();
				// Restricts the offering's locales to the codes this page knows, so unknown codes
				// never produce buttons.
				supportedLangs.retainAll(pkgLanguages);			
				
				// in common Language checking, should get these languages which is supported by all selected package.
				// So, copy all supported Languages to commonLangs array.
				// Then compare each other-package languages with current locale languages, delete those which are not supported by other-package languages
				allOfferingLanguages.addAll(supportedLangs);
				
				// The first contributing offering seeds the common set, and each later one narrows
				// it by intersection.
				if (commonLanguages.isEmpty()){
					commonLanguages.addAll(supportedLangs);
				}else{
					commonLanguages.retainAll(supportedLangs);			
				}		
				
				// Required locales are collected as a union across all offerings, unlike the
				// common set.
				requiredLanguages.addAll(OfferingProperty.getRequiredLocales(offering));
			}			
			
			// English is always a common and required language
			commonLanguages.add(LanguageCode.ENGLISH.getId());
			requiredLanguages.add(LanguageCode.ENGLISH.getId());
			
			// Removing the common set, which now includes English, leaves only the languages
			// supported by some offerings but not all.
			allOfferingLanguages.removeAll(commonLanguages);
			nonCommonLanguages = allOfferingLanguages;
		}
		
	}
	
	private void createLanguageControl(Composite container){
		
		createButtonLabels();
		
		if (!wizard.isMultipleProfileInstall()){
			// Spacer that takes the place of the description, which only multi-profile installs
			// show.
			new Label(container, SWT.NONE);
		}
		
		// Without non-common languages there is one section with the plain language title and no
		// second section.
		boolean hasNonCommonLangs = true;
		if (nonCommonLangButtonLabels == null || nonCommonLangButtonLabels.length <= 0)
			hasNonCommonLangs = false;
		
		// common language section 
		Section commonLangSection = getToolkit().createSection(container, 512);
		if (hasNonCommonLangs)
			commonLangSection.setText(com.ibm.cic.agent.core.sharedUI.Messages.EnvironmentPage_commonLanguage);
		else
			commonLangSection.setText(com.ibm.cic.agent.core.sharedUI.Messages.EnvironmentPage_language);
		commonLangSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		Composite commonLangComp = getToolkit().createComposite(commonLangSection, SWT.BORDER);		
		commonLangSection.setClient(commonLangComp);

		GridLayout layout = new GridLayout();
		layout.numColumns = 5;
		commonLangComp.setLayout(layout);
		GridData gridData = new GridData( SWT.FILL, SWT.BEGINNING, false , false);
		commonLangComp.setLayoutData(gridData);
		
		int buttonSize = commonLangButtonLabels.length;
		if (hasNonCommonLangs)
			buttonSize += nonCommonLangButtonLabels.length;
		// Sized for both sections so that each label gets exactly one slot in the ordering that
		// checkLangConsistency indexes.
		languageCheckBtns = new Button[buttonSize];
		
		// create common languages check buttons
		
		for (int i = 0; i < commonLangButtonLabels.length; i++) {
			languageCheckBtns[i] = createCheckButton(commonLangComp, commonLangButtonLabels[i]);		
		}
		
		//create non-common languages check buttons
		if (hasNonCommonLangs){
			new Label(container, SWT.NONE);			
			nonCommonLangSection = getToolkit().createSection(container, 514);
			nonCommonLangSection.setText(com.ibm.cic.agent.core.sharedUI.Messages.EnvironmentPage_nonCommonLanguage);
			nonCommonLangSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			Composite nonCommonLangComp = getToolkit().createComposite(nonCommonLangSection, SWT.BORDER);		
			nonCommonLangSection.setClient(nonCommonLangComp);
			
			layout = new GridLayout();
			layout.numColumns = 5;
			nonCommonLangComp.setLayout(layout);
			gridData = new GridData( SWT.FILL, SWT.BEGINNING, false , false);
			nonCommonLangComp.setLayoutData(gridData);
		
			int commonLangSize = commonLangButtonLabels.length;
			for (int i=0; i<nonCommonLangButtonLabels.length; i++){
				// Offset by the common count so that the non-common buttons follow the common ones
				// in the shared array.
				languageCheckBtns[i+commonLangSize] = createCheckButton(nonCommonLangComp, nonCommonLangButtonLabels[i]);
			}
		}
		
		Composite buttonContainer = getToolkit().createComposite(container);
    	GridLayout buttonCompLayout = new GridLayout();
    	buttonCompLayout.numColumns = 2;
    	buttonContainer.setLayout(buttonCompLayout);
    	GridData buttonCompData = new GridData(SWT.END,SWT.BEGINNING, false, false);	
    	buttonContainer.setLayoutData(buttonCompData);
    	
    	//add Select all and clear all button
    	selectAllButton = getToolkit().createButton(buttonContainer, com.ibm.cic.agent.internal.ui.Messages.EnvironmentPage_SelectAllButton, SWT.PUSH);
    	// Select all and Clear all affect only enabled buttons; see checkAllButtons.
    	selectAllButton.addSelectionListener(new SelectionAdapter(){
    		public void widgetSelected(SelectionEvent e) {
    			checkAllButtons(true);
    		}    		
    	});
    	
    	clearAllButton = getToolkit().createButton(buttonContainer, com.ibm.cic.agent.internal.ui.Messages.EnvironmentPage_ClearAllButton, SWT.PUSH);
    	clearAllButton.addSelectionListener(new SelectionAdapter(){
    		public void widgetSelected(SelectionEvent e) {
    			checkAllButtons(false);
    		}  		
    	});
	}

	/**
	 * Expands the collapsed non-common section so the user can see the boxes change. Disabled
	 * buttons, which are the checked required languages, keep their state.
	 */
	private void checkAllButtons(boolean check){
		
		if (nonCommonLangSection != null && !nonCommonLangSection.isExpanded()) nonCommonLangSection.setExpanded(true);
		
		for (Button languageCheckBtn : languageCheckBtns){
    		//avoid setSelection() in same state to give event
    		if (languageCheckBtn.isEnabled()){
	    		// Buttons already in the target state are skipped, so codes are added or removed
	    		// only for real changes. The explicit updateLanguageSelection call keeps the code
	    		// set in step with each programmatic change.
	    		if (languageCheckBtn.getSelection() != check){
	    			languageCheckBtn.setSelection(check);
	    			updateLanguageSelection(languageCheckBtn.getText(), check);
	    		}
    		}
    	}
    	// Passes false, so the cached applicability status is reused and only the language checks
    	// run again.
    	validateLocaleLanguages(false);
	}
	
	private Button createCheckButton(Composite parent, String label){
		Button button= getToolkit().createButton(parent, label, SWT.CHECK);
		button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Each click updates the code set and the shadow profiles at once, then revalidates
		// without recomputing applicability.
		button.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				Button selectedBtn = (Button)e.getSource();
				updateLanguageSelection(selectedBtn.getText(), selectedBtn.getSelection());
				validateLocaleLanguages(false);
			}			
		});
		return button;
	}
	
	private void createButtonLabels(){
		
		// The first pass finds a known code that starts with the platform locale; the second finds
		// one that the platform locale starts with. For example, a platform locale "de_CH" would
		// match a code "de" in the second pass.
		String currentNL = Platform.getNL();
		
		for (String languageCode : languageCodes){			
			if (languageCode .startsWith(currentNL)) {				 
				 platformLocaleCode = languageCode;
				 break;
			}
		}
		if (platformLocaleCode == null) {
			for (String languageCode : languageCodes){
				if (currentNL.startsWith(languageCode)) {
					platformLocaleCode = languageCode;
					break;
				}
			}
		}

		List commonLangButtonList = new ArrayList();
		List nonCommonLangButtonList = new ArrayList();

		// The platform language's label goes first in its own section; it gets no button if it is
		// in neither set.
		if (platformLocaleCode != null){
			String label = codeButtonLabelMap.get(platformLocaleCode);
			if (commonLanguages.contains(platformLocaleCode)){
				commonLangButtonList.add(label);
			}else if (nonCommonLanguages.contains(platformLocaleCode)){
				nonCommonLangButtonList.add(label);
			}
		}
		
		for (String code : languageCodes){
			String label = codeButtonLabelMap.get(code);
			// The contains checks stop duplicates when several codes share one label, and also
			// stop the platform label from being added twice.
			if (commonLanguages.contains(code) && !commonLangButtonList.contains(label)){
				commonLangButtonList.add(label);
			}else if (nonCommonLanguages.contains(code) && !nonCommonLangButtonList.contains(label)){
				nonCommonLangButtonList.add(label);
			}
		}
		commonLangButtonLabels = (String[])commonLangButtonList.toArray(new String[commonLangButtonList.size()]);
		nonCommonLangButtonLabels = (String[])nonCommonLangButtonList.toArray(new String[nonCommonLangButtonList.size()]);
	}
	
	/**
	 * Labels that are not in the map are ignored. Unchecking a label removes every code behind it.
	 * The whole resulting set is then pushed to the shadow profiles.
	 */
	private void updateLanguageSelection(String label, boolean add){
		
		final Set<String> codes = buttonLabelCodeMap.get(label);
		if (codes == null) return;	
		
		for (String code : codes){
			if (add)
				selectedLocaleLanguageCode.add(code);
			else{
				selectedLocaleLanguageCode.remove(code);				
			}
		}
		setLocaleLanguageSet(selectedLocaleLanguageCode);
	}

	/**
	 * Every shadow profile receives the same code string; profiles that are not in
	 * shadowProfileList are left unchanged in the map.
	 */
	protected void setLocaleLanguageSet(Set localeSet){
		String value = ProfileLanguageUtils.convertCodeSetToString(localeSet);
		final Map profileLocaleLangMap = wizard.getProfileLocaleLanguagesMap();                   
		for (Profile profile : shadowProfileList){                            
			profileLocaleLangMap.put(profile,value);
		}
	}
	
	/**
	 * Equal only when neither list is null, the sizes match and every element of the first list is
	 * in the second; order is ignored, so [A, B] and [B, A] are equal.
	 */
	private boolean twoListEqual(List<Profile> list1, List<Profile> list2){
		if (list1 == null || list2 == null) return false;
		if (list1.size() != list2.size()) return false;
		
		Set<Profile> set1 = new HashSet<Profile>(list1);
		Set<Profile> set2 = new HashSet <Profile> (list2);
		set1.removeAll(set2);
		if (set1.isEmpty()) return true;
		
		return false;
	}

	// get the default language selections: English + platform language (if common) + required languages (for selected offerings)
	protected Set<String> getDefaultSelections(){
		Set<String> result = new HashSet<String>();
		result.add(LanguageCode.ENGLISH.getId());
				
		if (platformLocaleCode != null && commonLanguages.contains(platformLocaleCode)){
			result.add(platformLocaleCode);
    	}
		if (requiredLanguages != null && !requiredLanguages.isEmpty()){
			result.addAll(requiredLanguages);
    	}
		// languages a new package group already has (e.g. from a response file)
		for (Profile profile : shadowProfileList){
			result.addAll(ProfileLanguageUtils.convertCodeStringToSet(profile.getData(Profile.DATA_NL)));
		}
		
		return result;
	}
	
	/**
	 * A button is checked if any of its codes is a default, and also disabled if any of its codes
	 * is required, so required languages cannot be unchecked. The defaults are added to the
	 * selected set, which the caller has already cleared.
	 */
	private void selectDefaultSelections(Set<String> defaultSelections){
		
    	
    	for (Button languageCheckBtn : languageCheckBtns){ 
    		Set<String> codes = buttonLabelCodeMap.get(languageCheckBtn.getText());
    		if (codes == null || codes.size() <= 0) continue;
    		
    		boolean selected = false;
    		for (String code : codes){
    			if (defaultSelections.contains(code)){
    				selected = true;
    				break;
    			}
    		}
    		
    		boolean required = false;
    		for (String code : codes){
    			if (requiredLanguages.contains(code)){
    				required = true;
    				break;
    			}
    		}
    		
    		if (selected) {
    			languageCheckBtn.setSelection(true);
    			if (required)
    				languageCheckBtn.setEnabled(false);
    			else
    				languageCheckBtn.setEnabled(true);
    		}else{
    			languageCheckBtn.setSelection(false);
    			languageCheckBtn.setEnabled(true);
    		}
			
    	}
    	selectedLocaleLanguageCode.addAll(defaultSelections);
	}
	/**
	 * Called on focus. When the selected product profiles have changed, it discards earlier
	 * choices, reapplies the defaults and writes them to the shadow profiles. It always
	 * revalidates with a fresh applicability check.
	 */
	private void displayLocaleLanguages(){
		
		List profiles = wizard.getProfiles();
		if (profiles.isEmpty()) return;
		
		boolean profileChanged = false;
		List<Profile> selectedProductProfileList = wizard.getProductProfileList();
		// A different list object counts as a change even if its contents are equal; the same
		// object counts as a change only when it is null.
		if (selectedProductProfileList != lastSelectedProfileList)
			profileChanged = true;
		else
			profileChanged = !twoListEqual(selectedProductProfileList, lastSelectedProfileList);
		lastSelectedProfileList = selectedProductProfileList;
		
		if (profileChanged){
			// Entries from a previous profile selection are removed before the defaults are
			// written for the current shadow profiles.
			wizard.getProfileLocaleLanguagesMap().clear();	
			selectedLocaleLanguageCode.clear();
			populateShadowProfileList();
			Set<String> defaultSelections = getDefaultSelections();
			selectDefaultSelections(defaultSelections);	
			
			setLocaleLanguageSet(defaultSelections);
			
			// When every language is required, all buttons are disabled, so Select all and Clear
			// all are disabled too because they would have no effect.
			if (allButtonsDisabled()){
				selectAllButton.setEnabled(false);
				clearAllButton.setEnabled(false);
			}else{
				selectAllButton.setEnabled(true);
				clearAllButton.setEnabled(true);
			}
		}	
		
		validateLocaleLanguages(true);
	}
	
	
		
	private boolean allButtonsDisabled(){
		for (Button languageCheckBtn : languageCheckBtns){
			if (languageCheckBtn.isEnabled())
				return false;
		}
		return true;
	}
	
	protected void setFocus() {
		displayLocaleLanguages();
	}

	/**
	 * A skipped page counts as complete. Otherwise the page needs its control to exist and the
	 * last validation to have succeeded.
	 */
	public boolean isPageComplete() {		
		if (!super.isPageComplete())
			return false;
		
		if (shouldSkip())
			return true;
		
		if (this.getControl() == null || !validLangSelection){
    		return false;
    	}
		
		return true;
	}
	
	/**
	 * Applicability is recomputed only when the argument is true, which happens on focus; clicks
	 * reuse the cached status. An applicability error takes precedence over language checks.
	 * Warnings from both checks are merged into one multi-status, a single warning is shown alone,
	 * and the warning is cleared when neither check warns.
	 */
	private void validateLocaleLanguages(boolean checkApplicability){

		IStatus applicabilityCheckStatus = previousApplicabilityCheckStatus;

		if (checkApplicability){
			List selectedProductJobs = AgentUtil.getSelectedProductAgentJobs(wizard.getSelectedJobs());
			// With no selected product jobs, the previous status is kept; the first job decides
			// whether the install form or the other form of the applicability check is used.
			if (selectedProductJobs.size() > 0){
				final AgentJob job = (AgentJob)selectedProductJobs.get(0);
				if (job.isInstall()){
					applicabilityCheckStatus = AgentUtil.getOfferingsApplicability(selectedProductJobs);
				}else{
					applicabilityCheckStatus = AgentUtil.getOfferingsApplicability(selectedProductJobs, AgentJob.toArray(selectedProductJobs));
				}
			}				
			previousApplicabilityCheckStatus = applicabilityCheckStatus;
		}
			
			
		if (applicabilityCheckStatus.getSeverity() == IStatus.ERROR){
			setErrorMessageWithStatus(applicabilityCheckStatus);
			validLangSelection = false;
		}else{
			IStatus langConsistencyStatus = checkLangConsistency();
			if (langConsistencyStatus.getSeverity() == IStatus.ERROR){
				setErrorMessageWithStatus(langConsistencyStatus);
				validLangSelection = false;
			}else{
				setErrorMessage(null);
				validLangSelection = true;
				if (langConsistencyStatus.getSeverity() == IStatus.WARNING && applicabilityCheckStatus.getSeverity() == IStatus.WARNING){
					CicMultiStatus resultStatus = Statuses.ST.createMultiStatus(com.ibm.cic.common.core.utils.Messages.MultipleWarnings);
					resultStatus.add(langConsistencyStatus);
					resultStatus.add(applicabilityCheckStatus);					
					setWarningMessageWithStatus(localeLangWarningId, resultStatus);
				}else if (applicabilityCheckStatus.getSeverity() == IStatus.WARNING){
					setWarningMessageWithStatus(localeLangWarningId,applicabilityCheckStatus);
				}else if (langConsistencyStatus.getSeverity() == IStatus.WARNING){
					setWarningMessageWithStatus(localeLangWarningId,langConsistencyStatus);
				}else
					setWarningMessageWithStatus(localeLangWarningId,null);
			}
		}
		// Refreshes the wizard buttons so that the new validLangSelection value is read through
		// isPageComplete.
		getWizard().getContainer().updateButtons();
	}
		

	/**
	 * Walks only the non-common buttons, using the common-count offset, and collects the display
	 * label of the first code of each checked button, skipping duplicates. Selecting non-common
	 * languages gives a WARNING; otherwise the result is OK.
	 */
	private IStatus checkLangConsistency(){
				
		List selectedNonSupportedLangLabels = new ArrayList(); 
		
		if (nonCommonLangButtonLabels != null && nonCommonLangButtonLabels.length > 0){			
			int commonLangBtnSize = commonLangButtonLabels.length;
			for (int i= 0; i<nonCommonLangButtonLabels.length; i++){	
				Button button = languageCheckBtns[i+commonLangBtnSize];
				if (button.getSelection() ){	
					Set<String> codes = buttonLabelCodeMap.get(button.getText());
					if (codes == null || codes.size() <= 0) continue;				
					String label = codeLabelMap.get(codes.iterator().next());
					if (!selectedNonSupportedLangLabels.contains(label)){
						selectedNonSupportedLangLabels.add(label);
					}										
				}
					
			}
		}
		
		if (!selectedNonSupportedLangLabels.isEmpty()){
			StringBuffer nonSupportedLangs = new StringBuffer((String)selectedNonSupportedLangLabels.get(0));
					
			String msg = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.EnvironmentPage_nonSupportedLangMsg, nonSupportedLangs);
				
			// With one label the singular message is used; with more, the labels are joined as "X,
			// Y" and the plural message replaces it.
			if (selectedNonSupportedLangLabels.size() > 1){
				for (int i=1; i<selectedNonSupportedLangLabels.size(); i++){
					nonSupportedLangs.append(", ");
					nonSupportedLangs.append((String)selectedNonSupportedLangLabels.get(i));
				}
				msg = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.EnvironmentPage_nonSupportedLangsMsg, nonSupportedLangs.toString());
			}								
			
			return new Status(IStatus.WARNING, "com.ibm.cic.agent.ui",msg);			
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Skips the page when there are no product profiles, no shadow profiles, or only English to
	 * offer. This call has side effects: it rebuilds shadowProfileList and, in the English-only
	 * case, writes English to the map.
	 */
	public boolean shouldSkip(){	
		List<Profile> selectedProductProfiles = wizard.getProductProfileList();
		if (selectedProductProfiles == null || selectedProductProfiles.isEmpty()){
			// if selectedProductProfiles is empty, means this page is not allowed to enter
			return true;
		}else{
			populateShadowProfileList();
			if (shadowProfileList.isEmpty()){
				return true;
			}else{
				return hasOnlyEnglishLocale();
			}
		}		
	}
	
	/**
	 * Computes the language sets if that has not happened yet. When their union is exactly
	 * {English}, the selection is reset to English alone and written to the shadow profiles before
	 * returning true.
	 */
	protected boolean hasOnlyEnglishLocale()
	{	
		checkAvailableLocaleLanguages();
	
		Set superSet = new HashSet(commonLanguages);	
		superSet.addAll(nonCommonLanguages);	
		
		if (superSet.size() == 1 && superSet.contains(LanguageCode.ENGLISH.getId()))
		{
			selectedLocaleLanguageCode.clear();
			selectedLocaleLanguageCode.add(LanguageCode.ENGLISH.getId());
			setLocaleLanguageSet(selectedLocaleLanguageCode);
			return true;
		}	 
		
		return false;
	}

}
