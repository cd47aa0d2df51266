/*
 * Asks the user whether to create a contact for a patient who has none, in a context window titled
 * with the patient's name, sex and birth date when the request carries a patient. The user must
 * enter a reason, which a mandatory-text validator checks. Confirming closes the window, copies
 * the reason and the earlier response's KBS id list into the request and sends it with
 * addContactUser, whose success or failure goes to the listener. Declining reports failure to the
 * listener with a cancellation exception and makes no server call.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.Date;

public class KBSCreationWindow extends SpiritContextWindow {
    public KBSCreationWindow(final NoeKBSRequest request, final NoeKBSResponse response, final KBSCreationListener listener) {
        super(IconType.PERSON_OUTLINE, "Kontakt erstellen", IconType.PERSON_ADD, null );

        // Without a patient, the window keeps the title given to the superclass constructor.
        if(request.getPatient() != null) {
            setTitle(createPatientInfo(request.getPatient()));
        }

        addHeader("Es besteht kein Kontakt zu diesem Patienten");
        addSubHeader("Wollen Sie jetzt einen Kontakt erstellen?");

        final MaterialTextBox kbsReason = new MaterialTextBox();
        kbsReason.setPlaceholder("Begründung");
        kbsReason.setValidators(new Validator[]{getStringValidator()});
        addContext(kbsReason);


        addButtonYes(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // An empty or blank reason stops here and leaves the window open for correction.
                if(!kbsReason.validate()) {
                    return;
                }

                // The window closes before the call returns; its outcome reaches the listener only
                // through the callback below.
                close();
                request.setReasonText(kbsReason.getText());
                // The id list comes from the response that led to this window being opened.
                request.setKBSIDList(response.getKBSIDList());
                EhrRS_NoeKBSClient.Util.getInstance().addContactUser(request, new EhrPortalCallback<NoeKBSResponse>(new AsyncCallback<NoeKBSResponse>() {
                    @Override
                    public void onSuccess(NoeKBSResponse result) {
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        listener.onFailure(caught);
                    }
                }));
            }
        }, false, false);
        addButtonNo(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Declining is reported through onFailure with a plain Exception, never through
                // onSuccess.
                listener.onFailure(new Exception("KBS creation canceled"));
            }
        }, true, true);
    }

    /**
     * Builds the validator for the reason box: a value that is null or only whitespace is invalid,
     * so "  " fails and "x" passes.
     */
    private AbstractValidator<String> getStringValidator() {
        return new AbstractValidator<String>("") {
            private String value;

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean isValid(String value) {
                // The last checked value is stored so that getInvalidMessage, which only receives
                // a key, can decide whether to return the mandatory-field text.
                this.value = value;

                if (value == null || value.trim().length() == 0) {
                    return false;
                }

                return true;
            }

            @Override
            public String getInvalidMessage(String key) {
                if(value == null || value.trim().length() == 0) {
                    // The message is looked up under the general mandatory-field key; a valid
                    // value yields an empty message.
                    return languageEvent.getLanguageProperties().getString("general.field.mandatory");
                }
                return "";
            }
        };
    }

    /**
     * Builds the title from the patient fields that are non-blank, each appended after the
     * previous one; for example, family Doe, given Jane and sex f give "Doe Jane  (W)", followed
     * by the short birth date if present. A missing family name leaves a leading space, and a null
     * patient gives an empty string.
     */
    private String createPatientInfo(EhrPatientClientDto patient) {
        String patientInfo = "";

        if(patient != null) {
            if (patient.getFamilyName() != null && !patient.getFamilyName().trim().isEmpty()) {
                patientInfo += patient.getFamilyName();
            }
            if (patient.getGivenName() != null && !patient.getGivenName().trim().isEmpty()) {
                patientInfo += " " + patient.getGivenName();
            }
            if (patient.getSex() != null && !patient.getSex().trim().isEmpty()) {
                // Sex codes m, f and o map to M, W and U, ignoring case; any other code is shown
                // as given in parentheses.
                if (patient.getSex().equalsIgnoreCase("m")) {
                    patientInfo += "  (M)";
                } else if (patient.getSex().equalsIgnoreCase("f")) {
                    patientInfo += "  (W)";
                } else if (patient.getSex().equalsIgnoreCase("o")) {
                    patientInfo += "  (U)";
                } else {
                    patientInfo += "  (" + patient.getSex() + ")";
                }
            }
            if (patient.getBirthdate() != null && !patient.getBirthdate().trim().isEmpty()) {
                DateTimeFormater dateTimeNoTimeFormater = new DateTimeFormater();
                // The birth date string is parsed as a date-time value and then printed in the
                // short date format.
                Date date = dateTimeNoTimeFormater.parseDateString(patient.getBirthdate());
                DateFormater shortDateFormater = new DateFormater();
                patientInfo += "  " + shortDateFormater.formatDate(date);
            }
        }

        return patientInfo;
    }
}
