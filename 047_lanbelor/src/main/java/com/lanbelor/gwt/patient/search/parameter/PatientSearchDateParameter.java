/*
 * Date search field: a date picker capped at the moment of construction and shown as dd.MM.yyyy.
 * When the panel collects values, a chosen date is written into the DTO slot given by dtoIndex as
 * an eight-digit yyyyMMdd string. An empty picker fails validation if the field is mandatory.
 */
package com.lanbelor.gwt.patient.search.parameter;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.constants.DatePickerContainer;
import gwt.material.design.client.ui.MaterialDatePicker;

import java.util.Date;

/**
 * Zuständig für einen DateParameter
 */
public class PatientSearchDateParameter extends PatientSearchParameter implements LanguageListener {

    protected SpiritMaterialDatePicker parameter;
    /**
     * DTO position passed to setDtoValue. The constructor replaces the initial -1 with the
     * configured index.
     */
    protected int dtoIndex = -1;
    protected Boolean isMandatory = false;

    public PatientSearchDateParameter(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException {
        super(layout, searchParameter.getLabel());
        dtoIndex = searchParameter.getDtoIndex();
        isMandatory = searchParameter.isMandatory();

        parameter = new SpiritMaterialDatePicker();
        parameter.setContainer(DatePickerContainer.SELF);
        // The maximum is fixed when the widget is built, so the date at construction is the latest
        // selectable date.
        parameter.setDateMax(new Date());
        parameter.setLabel(searchParameter.getLabel());
        parameter.setDetectOrientation(true);
        parameter.setAutoClose(false);
        parameter.setSelectionType(MaterialDatePicker.MaterialDatePickerType.YEAR_MONTH_DAY, 130);
        parameter.setFormat("dd.MM.yyyy");
        add(parameter);
    }


    @Override
    public void setEnabled(boolean isEnabled) {
        parameter.setEnabled(isEnabled);
    }

    @Override
    public boolean setValue(EhrPatientClientDto patient) throws Exception {
        // Empty and mandatory: shows the mandatory message from the last stored language event and
        // fails. Empty and optional: passes only when the picker has an error label whose text is
        // empty, otherwise fails. Example: 5 March 2001 is written as 20010305.
        if (parameter.getDate() == null) {
            if (isMandatory) {
                parameter.setErrorText(languageEvent.getLanguageProperties().getString("general.field.mandatory"));
                return false;
            } else {
                if ((parameter.getErrorLabel() != null) && (parameter.getErrorLabel().getText() != null) && (parameter.getErrorLabel().getText().isEmpty())) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            patient.setDtoValue(dtoIndex, DateTimeFormat.getFormat("yyyyMMdd").format(parameter.getDate()));
            return true;
        }
    }

    @Override
    public void clearValue() {
        parameter.setDate(new Date());
        parameter.clear();
        parameter.clearStatusText();
    }

    @Override
    public void setFocus() {
    }

    /**
     * Mandatory fields get " *" after their translated label. The placeholder and the display
     * format both come from the general.date.format key.
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        if ((isMandatory != null) && (isMandatory)) {
            parameter.setLabel(languageEvent.getLanguageProperties().getString(getLabel()) + " *");
        } else {
            parameter.setLabel(languageEvent.getLanguageProperties().getString(getLabel()));
        }
        parameter.setPlaceholder(languageEvent.getLanguageProperties().getString("general.date.format"));
        parameter.setDateFormatDisplay(languageEvent.getLanguageProperties().getString("general.date.format"));
        parameter.onLanguageChange(languageEvent);
    }

    public SpiritMaterialDatePicker getDatePicker() {
        return parameter;
    }
}
