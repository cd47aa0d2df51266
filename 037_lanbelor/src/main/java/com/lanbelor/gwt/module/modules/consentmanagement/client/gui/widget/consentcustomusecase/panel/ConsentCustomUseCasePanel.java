/*
 * Builds the panel for editing an existing custom consent use case held by a selected
 * ConsentPanel. preparePanel stores that panel and copies its use case name into the inherited
 * text box. saveChanges validates, writes the new name back into the same use case object, asks
 * the panel to update, passes its patient consent to the update handler and shows a toast. The
 * uniqueness and regex checks accept the use case's current name unchanged. Document preselection
 * uses the selected use case both when the document panel is prepared and when a document search
 * returns documents.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.validator.ValidatorRegEx;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.ConsentPanel;

import gwt.material.design.client.ui.MaterialToast;

public class ConsentCustomUseCasePanel extends ConsentCustomUseCasePanelBase implements LanguageListener {

    interface ConsentCustomUseCasePanelUiBinder extends UiBinder<Widget, ConsentCustomUseCasePanel> {
    }

    private static ConsentCustomUseCasePanelUiBinder uiBinder = GWT.create(ConsentCustomUseCasePanelUiBinder.class);

    /**
     * Set from the language properties in onLanguageChange and shown by saveChanges.
     */
    protected String toastTextCustomUseCaseUpdated = "";

    // called with the updated patient consent when the changes are saved
    protected ActionHandler<PatientConsentClientDto> handlerOnUpdateConsentCustomUseCase = null;

    /**
     * The consent panel being edited; saveChanges does nothing while it is null, and clearData
     * resets it.
     */
    protected ConsentPanel selectedConsentPanel = null;

    /**
     * The optional regex validator, replaced or removed by setRegexName.
     */
    protected ValidatorRegexName validatorRegexName = null;

    public ConsentCustomUseCasePanel() {
        super();
        // Binding must come before initBase and onLanguageChange, because both use the bound text
        // box and info button.
        initWidget(uiBinder.createAndBindUi(this));
        initBase();

        onLanguageChange(language);
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        super.onLanguageChange(languageEvent);
        textBoxUseCaseName.setLabel(language.getLanguageProperties().getString("general.name"));

        toastTextCustomUseCaseUpdated = language.getLanguageProperties()
                .getString("ModuleConsentManagement.custom.use.case.updated");
    }

    @Override
    public void clearData() {
        super.clearData();
        // Dropping the selection here makes preparePanel start from an empty state before it sets
        // the new panel.
        selectedConsentPanel = null;
    }

    protected void updateConsentUseCase(ConsentUseCase consentUseCase) {

        // The name is written into the object passed in, so the change shows up wherever that use
        // case object is held.
        if (textBoxUseCaseName.getText() != null && !textBoxUseCaseName.getText().isEmpty()) {
            consentUseCase.setName(textBoxUseCaseName.getText());
        }
    }

    public void saveChanges() {
        if (validateData()) {
            if (selectedConsentPanel != null) {
                // The use case is changed in place before updateData, so the panel works from the
                // new name.
                updateConsentUseCase(selectedConsentPanel.getConsentUseCase());
                selectedConsentPanel.updateData();
                if (handlerOnUpdateConsentCustomUseCase != null) {
                    // The handler gets the selected panel's patient consent after the update; if
                    // no handler is set, the toast is still shown.
                    handlerOnUpdateConsentCustomUseCase.onAction(selectedConsentPanel.getPatientConsent());
                }
                MaterialToast.fireToast(toastTextCustomUseCaseUpdated);
            }
        }
    }

    public void preparePanel(ConsentPanel selectedConsentPanel) {
        // With a null panel only the selection is cleared; the text box keeps its text because
        // resetWidgets is not called.
        clearData();
        if (selectedConsentPanel != null) {
            setSelectedConsentPanel(selectedConsentPanel);
            textBoxUseCaseName.setText(selectedConsentPanel.getConsentUseCase().getName());
        }
    }

    @Override
    public void prepareDocumentPanel() {
        super.prepareDocumentPanel();
        // Preselection needs a use case; both calls that lead here skip it when there is no
        // selected panel or use case.
        if (selectedConsentPanel != null && selectedConsentPanel.getConsentUseCase() != null) {
            preSelectDocumentRows(selectedConsentPanel.getConsentUseCase());
        }
    }

    @Override
    protected void afterDocumentsHasBeenSet() {
        // Called by the base class's document search once documents have arrived, so rows can be
        // preselected after the table is filled.
        if (selectedConsentPanel != null && selectedConsentPanel.getConsentUseCase() != null) {
            preSelectDocumentRows(selectedConsentPanel.getConsentUseCase());
        }
    }

    protected boolean checkValidatorNameAlreadyExists(String value) {
        boolean isValid = false;
        // Keeping the current name is always valid: when editing "Research", typing "research"
        // passes even if the server check reports that the name exists, because the comparison
        // ignores case.
        if (selectedConsentPanel != null && selectedConsentPanel.getConsentUseCase() != null
                && selectedConsentPanel.getConsentUseCase().getName().equalsIgnoreCase(value)) {
            // the name was not changed for an update
            isValid = true;
        } else {
            // For any other name the result depends on the last answer from the name-check
            // callback.
            isValid = !consentCustomUseCaseAlreadyExistent;
        }
        return isValid;
    }

    public ActionHandler<PatientConsentClientDto> getHandlerOnUpdateConsentCustomUseCase() {
        return handlerOnUpdateConsentCustomUseCase;
    }

    public void setHandlerOnUpdateConsentCustomUseCase(
            ActionHandler<PatientConsentClientDto> handlerOnUpdateConsentCustomUseCase) {
        this.handlerOnUpdateConsentCustomUseCase = handlerOnUpdateConsentCustomUseCase;
    }

    public ConsentPanel getSelectedConsentPanel() {
        return selectedConsentPanel;
    }

    public void setSelectedConsentPanel(ConsentPanel selectedConsentPanel) {
        this.selectedConsentPanel = selectedConsentPanel;
    }

    /**
     * Same replace-or-remove logic as the add panel, but with the validator that accepts the
     * current name.
     */
    public void setRegexName(String regexName) {
        if (validatorRegexName != null) {
            textBoxUseCaseName.removeValidator(validatorRegexName);
        }
        if (regexName != null && !regexName.isEmpty()) {
            validatorRegexName = new ValidatorRegexName(regexName);
            textBoxUseCaseName.addValidator(validatorRegexName);
        } else {
            validatorRegexName = null;
        }
    }

    /**
     * Regex validator that accepts the unchanged name of the use case being edited.
     */
    class ValidatorRegexName extends ValidatorRegEx {

        public ValidatorRegexName(String pattern) {
            // "Invalid" is only the fallback message, used when no language is available.
            super(pattern, "Invalid");
        }

        @Override
        public String getInvalidMessage(String key) {
            // The localized message is looked up on each call, so it follows language changes.
            if (language != null) {
                return language.getLanguageProperties()
                        .getString("ModuleConsentManagement.custom.use.case.name.invalid.format");
            } else {
                return super.getInvalidMessage(key);
            }
        }

        @Override
        public boolean isValid(String value) {
            // Only an exact, case-sensitive match with the current name bypasses the regex;
            // "research" against a stored "Research" is still checked against the pattern.
            if (selectedConsentPanel != null && selectedConsentPanel.getConsentUseCase() != null
                    && selectedConsentPanel.getConsentUseCase().getName() != null
                    && selectedConsentPanel.getConsentUseCase().getName().equals(value)) {
                return true;
            } else {
                return super.isValid(value);
            }
        }

    }
}
