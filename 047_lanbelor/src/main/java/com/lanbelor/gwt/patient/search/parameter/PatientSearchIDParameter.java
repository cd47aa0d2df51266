/*
 * ID search field built on the shared text box. It turns a non-empty entry into a patient
 * identifier within the configured ID domain and adds that identifier to the search DTO.
 */
package com.lanbelor.gwt.patient.search.parameter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Zuständig fuer einen ID-Parameter
 */
public class PatientSearchIDParameter extends PatientSearchTextBase {

    /**
     * Universal ID of the assigning domain, written into every identifier this field produces.
     */
    protected String domain;

    public PatientSearchIDParameter(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException {
        super(layout, searchParameter);
        domain = searchParameter.getIDDomain();
    }

    /**
     * Fails when the text box validators reject the text. An empty or blank entry passes without
     * adding anything. Otherwise the trimmed text becomes the patient ID and the configured domain
     * its universal ID, so an entry of "  4711 " is added as "4711".
     */
    @Override
    public boolean setValue(EhrPatientClientDto patient) throws Exception {
        // assign value
        clientFactory.getLogger().debug("PatientSearchIDParameter-text: " + getTextBox().getText());
        if (!getTextBox().validate()) {
            clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: isNotValid");
            clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: false");
            return false;
        }

        if (getTextBox().getText() == null || getTextBox().getText().trim().length() == 0) {
            clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: isEmpty");
            clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: true");
            return true;
        }

        // take the domain and the value and write the searchStatement
        clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: Creating and setting pid for searchparameter with domainId '" + domain + "'");
        EhrPIDClientDto id = new EhrPIDClientDto();
        id.setPatientID(getTextBox().getText().trim());
        EhrDomainClientDto idDomain = new EhrDomainClientDto();
        idDomain.setAuthUniversalID(domain);
        id.setDomain(idDomain);
        patient.addPid(id);
        clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: isValid");
        clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: true");
        return true;
    }
}
