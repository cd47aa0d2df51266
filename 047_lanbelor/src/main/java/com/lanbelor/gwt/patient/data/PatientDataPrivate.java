/*
 * Shows and edits a patient's nationality, citizenship and marital status through three value-set
 * combo boxes that the constructor creates itself before UiBinder binds them, then gives each box
 * its own mandatory-selection validator. The validators build their messages from the stored
 * language event, so onLanguageChange must have run before a message is requested.
 * onLanguageChange also sets the header text, the box labels and the language of the listed codes.
 * setPatient clears the boxes and selects the patient's codes, populatePatient copies the selected
 * codes back into a patient DTO, and enable and readOnly switch all three boxes together.
 */
package com.lanbelor.gwt.patient.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;

import java.util.List;

/**
 * The composite class for the displaying private data.
 *
 */
public class PatientDataPrivate extends Composite implements LanguageListener {

    /**
     * UiBinder interface for this composite.
     */
    interface PatientDataPrivateUiBinder extends UiBinder<IsWidget, PatientDataPrivate> {
    }
    
    /** UI binder for this page. */
    protected static PatientDataPrivateUiBinder uiBinder = GWT.create(PatientDataPrivateUiBinder.class);

    /** Resources of this composite. */
    protected PatientDataResource resources;

    /** The language event used in this screen. */
    protected LanguageEvent language;

    /** The list box for the nationality. */
    @UiField(provided = true)
    protected SpiritValueSetMaterialComboBox listBoxNationality;
    
    /** The list box for the citizenship. */
    @UiField(provided = true)
    protected SpiritValueSetMaterialComboBox listBoxCitizenship;

    /** The list box for the marital status. */
    @UiField(provided = true)
    protected SpiritValueSetMaterialComboBox listBoxMaritalStatus;

    /** The collapsible header. */
    @UiField
    protected SpiritMaterialCollapsibleHeader collapsibleHeader;

    /**
     * Instantiates a new patient data private.
     */
    public PatientDataPrivate() {
        // Creates the resource bundle through deferred binding and delegates, so both constructors
        // take the same setup path.
        this((PatientDataResource) GWT.create(PatientDataResource.class));
    }
    
    /**
     * Instantiates a new patient data private.
     *
     * @param resources the resources
     */
    public PatientDataPrivate(PatientDataResource resources) {

        // Initialize pages resources
        this.resources = resources;
        // The page's own styles and the shared INSTANCE styles are each injected, so the CSS
        // classes used by the bound template exist before the widgets are shown.
        this.resources.gss().ensureInjected();

        // Inject the shared resources
        PatientDataResource.INSTANCE.gss().ensureInjected();
        
        // These fields are declared with provided = true, so they must be assigned before
        // createAndBindUi; the binder then uses these instances, each tied to its code system and
        // value set.
        listBoxNationality = new SpiritValueSetMaterialComboBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Countries);
        listBoxCitizenship = new SpiritValueSetMaterialComboBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Countries);
        listBoxMaritalStatus = new SpiritValueSetMaterialComboBox(CSDefinition.PatientDemographics, SchemeSetDefinition.MaritalStatus);
        
        // The template is bound only after the provided boxes exist, and validators are added
        // afterwards on the bound instances.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        
        // Each box gets a fresh validator because the validator keeps the last checked value in a
        // field; one shared instance would report the state of whichever box was validated last.
        listBoxNationality.addValidator(getListBoxValidator());
        listBoxCitizenship.addValidator(getListBoxValidator());
        listBoxMaritalStatus.addValidator(getListBoxValidator());
    }
    
    /** Validator to check that the list box is not empty
     *
     * @return the list box validator
     */
    private Validator<List<Code>> getListBoxValidator() {
        // The empty string is passed as the message key; getInvalidMessage ignores its key and
        // looks up its text itself.
        return new AbstractValidator<List<Code>>("") {
            
            /** Listbox selection. */
            private List<Code> value;

            /*
             * (non-Javadoc)
             * 
             * @see gwt.material.design.client.base.validator.AbstractValidator#getPriority()
             */
            public int getPriority() {
                return 0;
            }
            
            /*
             * (non-Javadoc)
             * 
             * @see gwt.material.design.client.base.validator.AbstractValidator#isValid(java.lang.Object)
             */
            @Override
            public boolean isValid(List<Code> value) {
                // The value is kept so that getInvalidMessage, called after isValid, can decide
                // which message fits the same selection.
                this.value = value;
                if (value == null) {
                    return false;
                }
                if (value.size() == 0) {
                    return false;
                }
                // Only the first selected entry is checked: a selection holding one Code whose
                // getCode() is null counts as empty and fails, just as a null or zero-length list
                // does.
                if (value.get(0).getCode() == null) {
                    return false;
                }
                return true;
            }

            /*
             * (non-Javadoc)
             * 
             * @see gwt.material.design.client.base.validator.AbstractValidator#getInvalidMessage(java.lang.String)
             */
            public String getInvalidMessage(String key) {
                // These checks mirror isValid; when the last value passed, the empty string is
                // returned and no message is shown.
                if (value == null) {
                    return language.getLanguageProperties().getString("general.field.mandatory");
                }
                if (value.size() == 0) {
                    return language.getLanguageProperties().getString("general.field.mandatory");
                }
                if (value.get(0).getCode() == null) {
                    return language.getLanguageProperties().getString("general.field.mandatory");
                }
                return "";
            }
        };
    }
    
    /**
     * Sets the patient.
     *
     * @param patient the patient information
     */
    public void setPatient(EhrPatientClientDto patient) {
        
        // Clearing first means a null patient leaves all three boxes empty rather than keeping the
        // previous patient's selection.
        clearData();
        
        if(patient == null) {
            return;
        }
        
        // set nationality
        if(listBoxNationality.getValues() != null && listBoxNationality.getValues().size() > 0) {
            // The size check prevents selecting index 0 when the list is null or has no entries;
            // otherwise the first entry is selected before the patient's code is applied.
            listBoxNationality.setSelectedIndex(0);
        }
        listBoxNationality.setSelectedCode(patient.getNationality());
        
        // set citizenship
        if(listBoxCitizenship.getValues() != null && listBoxCitizenship.getValues().size() > 0) {
            listBoxCitizenship.setSelectedIndex(0);
        }
        listBoxCitizenship.setSelectedCode(patient.getCitizenship());
        
     // set marital status
        if(listBoxMaritalStatus.getValues() != null && listBoxMaritalStatus.getValues().size() > 0) {
            listBoxMaritalStatus.setSelectedIndex(0);
        }
        listBoxMaritalStatus.setSelectedCode(patient.getMaritalStatus());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        if(languageEvent != null) {
            // Storing the event here is what lets the validators' getInvalidMessage read language
            // properties later.
            this.language = languageEvent;
            
            collapsibleHeader.setText(language.getLanguageProperties().getString("patient.private.data"));

            listBoxNationality.setLabel(language.getLanguageProperties().getString("patient.nationality"));
            // Besides the label, the box is told the language code so the listed code entries can
            // be shown in the new language.
            listBoxNationality.changeLanguage(language.getLanguageCode());
            
            listBoxCitizenship.setLabel(language.getLanguageProperties().getString("patient.citizenship"));
            listBoxCitizenship.changeLanguage(language.getLanguageCode());

            listBoxMaritalStatus.setLabel(language.getLanguageProperties().getString("patient.martial.status"));
            listBoxMaritalStatus.changeLanguage(language.getLanguageCode());
         
        }
    }
    
    /**
     * Validate data.
     *
     * @return always <code>true</code>
     */
    public boolean validateData() {
        boolean isValid = true;
        
        
        
        return isValid;
    }
    
    /**
     * Clear all fields.
     */
    public void clearData() {
        // Passing null as the code is how each box is emptied; setPatient relies on this before
        // filling in a new patient.
        listBoxNationality.setSelectedCode(null);
        listBoxCitizenship.setSelectedCode(null);
        listBoxMaritalStatus.setSelectedCode(null);
    }
    

    /**
     * Populate patient information.
     *
     * @param patient the patient information
     * @return the patient
     */
    public EhrPatientClientDto populatePatient(EhrPatientClientDto patient) {
        if(patient != null) {
            
            // When a box has no single selected value the patient's field is left untouched, so a
            // DTO passed in keeps whatever it held before for that field.
            if(listBoxNationality.getSingleValue() != null) {
                patient.setNationality(UtilPatientData.getValidString(listBoxNationality.getSingleValue().getCode()));
            }
            if(listBoxCitizenship.getSingleValue() != null) {
                patient.setCitizenship(UtilPatientData.getValidString(listBoxCitizenship.getSingleValue().getCode()));
            }
            if(listBoxMaritalStatus.getSingleValue() != null) {
                patient.setMaritalStatus(UtilPatientData.getValidString(listBoxMaritalStatus.getSingleValue().getCode()));
            }
        }
        
        return patient;
    }

    
    /**
     * Enable the screen or not.
     *
     * @param enable if set to <code>true</code> the screen will be enabled
     */
    public void enable(boolean enable) {
        // Enabling affects all three boxes at once; readOnly below is a separate switch and leaves
        // the enabled state as it is.
        listBoxNationality.setEnabled(enable);
        listBoxCitizenship.setEnabled(enable);
        listBoxMaritalStatus.setEnabled(enable);
    }
    
    /**
     * Read only the screen or not.
     *
     * @param readOnly if set to <code>true</code> the screen will be read only
     */
    public void readOnly(boolean readOnly) {
        // Read-only state is applied to all three boxes alike, independently of enable.
        listBoxNationality.setReadOnly(readOnly);
        listBoxCitizenship.setReadOnly(readOnly);
        listBoxMaritalStatus.setReadOnly(readOnly);
    }
    
}
