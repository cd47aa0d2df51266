/*
 * Provides the shared base for the add and edit panels of custom consent use cases: it owns the
 * name text box, its info window and its validation. Subclasses bind their UiBinder layout, then
 * call initBase to wire the info button, the not-empty and not-already-existing validators and the
 * name-check callback, and then call onLanguageChange. On each key-up or value change, the current
 * name goes to an externally set check handler, whose asynchronous answer sets
 * consentCustomUseCaseAlreadyExistent, and the box is revalidated at once. search starts a
 * document search for the current patient, and when it returns documents the
 * afterDocumentsHasBeenSet hook runs.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.UtilityValidator;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.document.UtilityDocument;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.WindowConsentUseCaseNameInfo;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter.ConsentManagementPresenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.List;

public class ConsentCustomUseCasePanelBase extends Composite implements LanguageListener {

    @UiField
    protected MaterialTextBox textBoxUseCaseName = null;

    protected ConsentManagementPresenter presenter = null;
    /**
     * Replaced on every language change, and read later by validators and subclasses, so their
     * messages follow the current language.
     */
    protected LanguageEvent language = null;

    protected EhrPatientClientDto currentPatient = null;

    @UiField
    SpiritMaterialIconButton buttonUseCaseNameInfo = null;

    protected WindowConsentUseCaseNameInfo windowUseCaseNameInfo = null;

    /**
     * Last answer from the name-check callback; it stays false until an answer arrives, and always
     * stays false if no check handler is set.
     */
    protected boolean consentCustomUseCaseAlreadyExistent = false;

    /**
     * Set by the owner; it gets the typed name and callbackCheckCustomUseCaseName, and is expected
     * to answer through that callback.
     */
    protected ActionHandlerTwoTypes<String, AsyncCallback<Boolean>> handlerOnCheckCustomUseCaseName = null;

    protected AsyncCallback<Boolean> callbackCheckCustomUseCaseName = null;

    protected String errorTextAlreadyExists = "";

    protected boolean queryDocuments = true;

    /**
     * True from the creation of an XdsQuery until its answer arrives, whether that answer is a
     * success or a failure.
     */
    protected boolean documentQueryInProgress = false;

    public ConsentCustomUseCasePanelBase() {
        // The language is read here so that subclass constructors can pass it to onLanguageChange
        // right after binding.
        language = SpiritGwtApplicationAccess.get().getLanguage();
        windowUseCaseNameInfo = new WindowConsentUseCaseNameInfo();
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        language = languageEvent;
        // Stored as a field because the uniqueness validator and the callback read it later, after
        // the language may have changed.
        errorTextAlreadyExists = languageEvent.getLanguageProperties().getString("general.already.exists");
        textBoxUseCaseName.setLabel(language.getLanguageProperties().getString("general.name"));

        if (windowUseCaseNameInfo != null) {
            windowUseCaseNameInfo.onLanguageChange(languageEvent);
        }
    }

    public void setPresenter(ConsentManagementPresenter presenter) {
        this.presenter = presenter;
    }

    public void search() {
        // Creating the XdsQuery sets documentQueryInProgress before the search starts.
        UtilityDocument.search(currentPatient, new XdsQuery());
    }

    private class XdsQuery implements AsyncCallback<EhrXdsQRsp> {

        private DocumentSearchDestination destination = null;
        private int xdsConsumerIndex = -1;

        public XdsQuery() {
            this(null, -1);
        }

        public XdsQuery(DocumentSearchDestination destination, int xdsConsumerIndex) {
            this.destination = destination;
            this.xdsConsumerIndex = xdsConsumerIndex;
            // Setting the flag in the constructor covers every search started with this callback.
            documentQueryInProgress = true;
        }

        @Override
        public void onFailure(Throwable caught) {
            documentQueryInProgress = false;

        }

        @Override
        public void onSuccess(EhrXdsQRsp result) {
            documentQueryInProgress = false;
            if (result != null && result.getResponseData() != null) {
                PatientContentClientDto patientContent = result.getResponseData();
                List<DocumentClientDto> documents = patientContent.getDocuments();
                if (documents != null && !documents.isEmpty()) {
                    // The hook only runs when at least one document came back; an empty or missing
                    // result only resets the progress flag.
                    afterDocumentsHasBeenSet();
                }
            }
        }
    }

    protected void afterDocumentsHasBeenSet() {

    }

    /**
     * Must be called after UiBinder binding, because every field used here is a bound widget.
     */
    protected void initBase() {

        buttonUseCaseNameInfo.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                windowUseCaseNameInfo.open();

            }
        });

        // Rejects an empty name, which the later uniqueness check does not catch.
        textBoxUseCaseName.addValidator(UtilityValidator.getTextBoxNotEmptyValidator("Name"));

        textBoxUseCaseName.addValueChangeHandler(new ValueChangeHandler<String>() {

            public void onValueChange(ValueChangeEvent<String> event) {
                // Both value-change and key-up trigger the check, so the name is checked while the
                // user types as well as when the value is committed.
                checkAndValidateUseCaseName();
            }
        });

        textBoxUseCaseName.addKeyUpHandler(new KeyUpHandler() {

            @Override
            public void onKeyUp(KeyUpEvent event) {
                checkAndValidateUseCaseName();
            }
        });

        textBoxUseCaseName.addValidator(new AbstractValidator<String>("") {

            public int getPriority() {
                return 0;
            }

            @Override
            public boolean isValid(String value) {
                // Delegated so that the edit panel can accept the use case's own current name.
                return checkValidatorNameAlreadyExists(value);
            }

            public String getInvalidMessage(String key) {
                // Read at validation time, so it shows the text for the current language.
                return errorTextAlreadyExists;
            }
        });

        callbackCheckCustomUseCaseName = new AsyncCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean alreadyExistent) {
                // The box's error text is set or cleared here directly, because validateData may
                // have already run on the previous answer.
                consentCustomUseCaseAlreadyExistent = alreadyExistent;
                if (consentCustomUseCaseAlreadyExistent) {
                    textBoxUseCaseName.setErrorText(errorTextAlreadyExists);
                } else {
                    textBoxUseCaseName.clearErrorText();
                }

            }

            @Override
            public void onFailure(Throwable caught) {

            }
        };

        ActionHandler<String> handlerCheckCustomUseCaseName = new ActionHandler<String>() {

            @Override
            public void onAction(String actionObject) {

                search();

            }
        };

    }

    protected void checkAndValidateUseCaseName() {
        // Without a handler or a callback no server check runs, and validation relies on the flag
        // as it is.
        if (handlerOnCheckCustomUseCaseName != null && callbackCheckCustomUseCaseName != null) {
            handlerOnCheckCustomUseCaseName.onAction(textBoxUseCaseName.getText(), callbackCheckCustomUseCaseName);
        }
        // Runs at once, before the asynchronous answer arrives, so the uniqueness check sees the
        // latest answer received so far.
        validateData();
    }

    protected boolean validateData() {

        boolean isValid = true;

        // validate() runs every validator added to the box and marks the box with the first
        // failure.
        isValid = textBoxUseCaseName.validate() && isValid;

        return isValid;
    }

    public void clearData() {
    }

    public void resetWidgets() {
        textBoxUseCaseName.clear();
    }

    public void prepareDocumentPanel() {
    }

    protected boolean checkValidatorNameAlreadyExists(String value) {
        // The default accepts any name unless the last server answer said it already exists.
        return !consentCustomUseCaseAlreadyExistent;
    }

    public void preSelectDocumentRows(List<String> documentUidsToSelect) {
    }

    public void preSelectDocumentRows(ConsentUseCase consentUseCase) {
    }

    public void setPatient(EhrPatientClientDto patient) {
        currentPatient = patient;
    }

    public ActionHandlerTwoTypes<String, AsyncCallback<Boolean>> getHandlerOnCheckCustomUseCaseName() {
        return handlerOnCheckCustomUseCaseName;
    }

    public void setHandlerOnCheckCustomUseCaseName(
            ActionHandlerTwoTypes<String, AsyncCallback<Boolean>> handlerOnCheckCustomUseCaseName) {
        this.handlerOnCheckCustomUseCaseName = handlerOnCheckCustomUseCaseName;
    }

    public boolean isQueryDocuments() {
        return queryDocuments;
    }

    public void setQueryDocuments(boolean queryDocuments) {
        this.queryDocuments = queryDocuments;
    }

    public void setConsentUseCaseNameMaxLength(int maxLength) {
        // Both the box's length setting and its input limit get the same value.
        textBoxUseCaseName.setLength(maxLength);
        textBoxUseCaseName.setMaxLength(maxLength);
    }

    public void focusPanel() {
        textBoxUseCaseName.setFocus(true);
    }
}
