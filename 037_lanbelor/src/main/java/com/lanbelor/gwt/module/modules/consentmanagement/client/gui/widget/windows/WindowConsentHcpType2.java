/*
 * A consent window variant that builds one ConsentHcpPanel, adds it to the window body and
 * forwards the window's operations to it. Language changes and the HCP-agreement flag go to the
 * base window first and then to the panel. Reset, loading state, consent panel, provider list,
 * list refresh and patient go only to the panel, with no call to super. The panel is set in the
 * constructor, so every forwarding method relies on that having run.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcppanel.ConsentHcpPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.ConsentPanel;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public class WindowConsentHcpType2 extends WindowConsentHcpBase {
    protected ConsentHcpPanel consentHcpPanel;
    
    /**
     * Defaults to hiding the provider logo.
     */
    public WindowConsentHcpType2() {
        this(false);
    }

    public WindowConsentHcpType2(boolean showHcpLogo) {
        super(showHcpLogo);

        // The same logo flag reaches both the base window and the panel. The panel is added to the
        // body only after the base constructor returns.
        this.consentHcpPanel = new ConsentHcpPanel(showHcpLogo);
        this.getBody().add(this.consentHcpPanel);
    }
    
    public ConsentHcpPanel getConsentHcpPanel() {
        return this.consentHcpPanel;
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        
        this.consentHcpPanel.onLanguageChange(languageEvent);
    }

    @Override
    public void resetWidgets() {
        this.consentHcpPanel.resetWidgets();
    }
    
    @Override
    public void setIsLoading(boolean isLoading) {
        this.consentHcpPanel.setIsLoading(isLoading);
    }

    @Override
    public void setConsentPanel(ConsentPanel consentPanel) {
        this.consentHcpPanel.setConsentPanel(consentPanel);
    }

    @Override
    public void setAvailableHealthCareProviders(List<HealthCareProvider> healthCareProviders) {
        this.consentHcpPanel.setAvailableHealthCareProviders(healthCareProviders);
    }
    
    /**
     * Maps the window's list refresh onto the panel's filtered-list update.
     */
    @Override
    public void updateHcpList() {
        this.consentHcpPanel.updateFilteredList();
    }

    @Override
    public void setPatient(EhrPatientClientDto patient) {
        this.consentHcpPanel.setPatient(patient);
    }
    
    @Override
    public void setRequiresHcpAgreement(boolean requiresHcpAgreement) {
        super.setRequiresHcpAgreement(requiresHcpAgreement);
        
        this.consentHcpPanel.setRequiresHcpAgreement(requiresHcpAgreement);
    }
}
