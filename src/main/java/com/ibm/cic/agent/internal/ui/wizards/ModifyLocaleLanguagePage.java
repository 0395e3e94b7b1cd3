/*
 * Lets the user pick locale languages for the profile being modified, starting from the languages
 * the profile already stores. Choices are written as a code string into the wizard's per-profile
 * map, and the page is skipped when only English is offered.
 */
package com.ibm.cic.agent.internal.ui.wizards;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Page for allowing user to select locale languages for the profile being modified.
 */
public class ModifyLocaleLanguagePage extends LocaleLanguagePage {

    public ModifyLocaleLanguagePage(FormToolkit toolkit, AgentUIWizard wizard) {
        super(toolkit, wizard);
    }

    protected Set<String> getDefaultSelections() {
        // With no product profile the default is an empty set; otherwise the codes stored under
        // the same key that the completion page compares are converted to a set.
        Profile profile = wizard.getProductProfile();
        Set<String> return_result = new HashSet<String>();
        if (profile != null) {
            String value = profile.getData("cic.selector.nl"); //$NON-NLS-1$
            return_result = ProfileLanguageUtils.convertCodeStringToSet(value);
        }
        return return_result;
    }

    protected void setLocaleLanguageSet(Set localeSet) {
        // The chosen set is stored as one code string keyed by the wizard's product profile,
        // replacing any earlier entry for that profile.
        String value = ProfileLanguageUtils.convertCodeSetToString(localeSet);
        Map profileLocaleLangMap = wizard.getProfileLocaleLanguagesMap();
        Profile profile = wizard.getProductProfile();
        profileLocaleLangMap.put(profile, value);
    }

    public boolean shouldSkip() {
        if (hasOnlyEnglishLocale()) {
            return true;
        }
        return false;
    }

}
