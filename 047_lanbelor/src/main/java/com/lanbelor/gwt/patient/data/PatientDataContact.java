package com.lanbelor.gwt.patient.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;
import gwt.material.design.client.ui.MaterialTextBox;

/**
 * Composite class to display the contact data of a patient.
 * 
 */
public class PatientDataContact extends Composite implements LanguageListener {

    /**
     * UiBinder interface for this composite.
     */
    interface PatientDataContactUiBinder extends UiBinder<IsWidget, PatientDataContact> {
    }
    
    /** UI binder for this page. */
    protected static PatientDataContactUiBinder uiBinder = GWT.create(PatientDataContactUiBinder.class);

    /** Resources of this composite. */
    protected PatientDataResource resources;
    
    /** The language. */
    private LanguageEvent language;
    
    /** The text box home phone. */
    @UiField
    protected MaterialTextBox textBoxPhoneHome;

    /** The text box home email. */
    @UiField
    protected MaterialTextBox textBoxEmailHome;
    
    /** The text box business phone. */
    @UiField
    protected MaterialTextBox textBoxPhoneBusiness;

    /** The text box business email. */
    @UiField
    protected MaterialTextBox textBoxEmailBusiness;
    
    /** The collapsible header. */
    @UiField
    protected SpiritMaterialCollapsibleHeader collapsibleHeader;
    
    /**
     * Instantiates a new patient data contact.
     */
    public PatientDataContact() {
        this((PatientDataResource) GWT.create(PatientDataResource.class));
    }
    
    /**
     * Instantiates a new patient data contact.
     *
     * @param resources the resources
     */
    public PatientDataContact(PatientDataResource resources) {

        // Initialize pages resources
        this.resources = resources;
        // Styles are injected before the UI is built so the bound widgets find their CSS classes.
        // Both the given resources and the shared instance are injected, since they may differ.
        this.resources.gss().ensureInjected();

        // Inject the shared resources and build the page components
        PatientDataResource.INSTANCE.gss().ensureInjected();
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        
        // Validators are attached after initWidget because the @UiField boxes are only assigned by
        // createAndBindUi. Phone numbers only have to be non-blank, and their format is not
        // checked.
        textBoxPhoneHome.addValidator(getNotEmptyValidator());
        textBoxEmailHome.addValidator(getMailValidator());
        
        textBoxPhoneBusiness.addValidator(getNotEmptyValidator());
        textBoxEmailBusiness.addValidator(getMailValidator());
    }
    
    /** Validator to check that the text box is not empty
     *
     * @return the not empty validator
     */
    private Validator<String> getNotEmptyValidator() {
        // Each call returns a new instance, so each text box keeps its own last checked value in
        // the field below. getInvalidMessage does not use its key argument.
        return new AbstractValidator<String>("") {
            
            /** Textbox value. */
            private String value;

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
            public boolean isValid(String value) {
                // The value is remembered so getInvalidMessage can word the error for the value
                // last checked. Whitespace-only input such as "   " counts as empty.
                this.value = value;
                if (value == null) {
                    return false;
                }
                if (value.trim().length() == 0) {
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
                if (value == null) {
                    // The text is read from language, so onLanguageChange must have run with a
                    // non-null event before any validation message is requested.
                    return language.getLanguageProperties().getString("general.field.mandatory");
                }
                if (value.trim().length() == 0) {
                    return language.getLanguageProperties().getString("general.field.mandatory");
                }
                // This is only reached for a value that passed isValid. Both failing cases above
                // return the same mandatory message.
                return "";
            }
        };
    }
    
    /** Validator to check the format of an e-mail address
     *
     * @return the mail validator
     */
    private Validator<String> getMailValidator() {
        return new AbstractValidator<String>("") {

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
            public boolean isValid(String value) {
                // an empty field is allowed
                if (value == null) {
                    return true;
                }
                // An empty string is accepted, but whitespace-only text is not: " " has length 1
                // and fails the pattern below.
                if (value.length() == 0) {
                    return true;
                }
                RegExp regex = RegExp.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.(?:[a-zA-Z]{2,6})$");
                if(!regex.test(value)) {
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
                // The same precondition on language applies here. The message is the same for
                // every failing value, so no value is stored.
                return language.getLanguageProperties().getString("general.field.not.valid");
            }
        };
    }
    
    /**
     * Sets the patient.
     *
     * @param patient the patient information
     */
    public void setPatient(EhrPatientClientDto patient) {
        
        // Clearing first means a null patient leaves every box empty instead of showing the
        // previous patient's data.
        clearData();
        
        if(patient == null) {
            return;
        }
        
        textBoxPhoneHome.setText(patient.getHomePhone());
        textBoxEmailHome.setText(patient.getEmailHome());
        textBoxPhoneBusiness.setText(patient.getBusinessPhone());
        textBoxEmailBusiness.setText(patient.getEmailBusiness());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        if(languageEvent != null) {
            this.language = languageEvent;
            
            collapsibleHeader.setText(language.getLanguageProperties().getString("patient.contact.data"));
            
            textBoxPhoneHome.setLabel(language.getLanguageProperties().getString("patient.phone.home"));
            textBoxEmailHome.setLabel(language.getLanguageProperties().getString("patient.email.home"));

            textBoxPhoneBusiness.setLabel(language.getLanguageProperties().getString("patient.phone.business"));
            textBoxEmailBusiness.setLabel(language.getLanguageProperties().getString("patient.email.business"));
        }
    }
    
    /**
     * Validate data.
     *
     * @return <code>true</code> if the e-mail fields are valid
     */
    public boolean validateData() {
        boolean isValid = true;
        
        // validate() is called before the && so both boxes are checked and show their errors even
        // when the first one fails. Only the e-mail boxes are checked here, so the phone
        // validators are not run by this method.
        isValid = textBoxEmailHome.validate() && isValid;
        isValid = textBoxEmailBusiness.validate() && isValid;
        
        return isValid;
    }
    
    /**
     * Clear all fields.
     */
    public void clearData() {
        textBoxPhoneHome.clear();
        textBoxEmailHome.clear();
        textBoxPhoneBusiness.clear();
        textBoxEmailBusiness.clear();
    }
    
    /**
     * Populate patient information.
     *
     * @param patient the patient information
     * @return the patient
     */
    public EhrPatientClientDto populatePatient(EhrPatientClientDto patient) {
        // Fills the given object in place and returns that same object. A null patient is returned
        // as null without changes.
        if(patient != null) {
            
            patient.setHomePhone(UtilPatientData.getValidString(textBoxPhoneHome.getText()));
            patient.setEmailHome(UtilPatientData.getValidString(textBoxEmailHome.getText()));
            
            patient.setBusinessPhone(UtilPatientData.getValidString(textBoxPhoneBusiness.getText()));
            patient.setEmailBusiness(UtilPatientData.getValidString(textBoxEmailBusiness.getText()));
        }
        
        return patient;
    }
    
    /**
     * Enable the screen or not.
     *
     * @param enable if set to <code>true</code> the screen will be enabled
     */
    public void enable(boolean enable) {
        textBoxPhoneHome.setEnabled(enable);
        textBoxEmailHome.setEnabled(enable);
        
        textBoxPhoneBusiness.setEnabled(enable);
        textBoxEmailBusiness.setEnabled(enable);
    }
    
    /**
     * Read only the screen or not.
     *
     * @param readOnly if set to <code>true</code> the screen will be read only
     */
    public void readOnly(boolean readOnly) {
        textBoxPhoneHome.setReadOnly(readOnly);
        textBoxEmailHome.setReadOnly(readOnly);
        
        textBoxPhoneBusiness.setReadOnly(readOnly);
        textBoxEmailBusiness.setReadOnly(readOnly);
    }

}
