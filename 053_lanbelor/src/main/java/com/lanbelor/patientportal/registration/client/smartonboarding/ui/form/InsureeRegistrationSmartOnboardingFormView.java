/*
 * Builds the consent form for smart onboarding: two mandatory agreement checkboxes with linked
 * texts and, when the config allows it, one checkbox per requested use case. The submit button is
 * enabled only while both agreements are ticked and the form is not locked. A click marks the
 * patient as accepting and passes a LoadingActionCallback to the decide handler. Load start and
 * finish toggle the progress bar and the lock, and a non-null success result fires the
 * show-success handler. The use-case getters then read the checkbox states. init appends widgets
 * and handlers each time it runs and ends with reset.
 */
package com.lanbelor.patientportal.registration.client.smartonboarding.ui.form;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.material.listbox.SpiritMaterialListValueBox;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.util.UtilLanguage;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;
import com.lanbelor.patientportal.registration.client.smartonboarding.ui.form.widget.UseCaseCheckBox;
import com.lanbelor.valueset.model.interfaces.Code;

import gwt.material.design.client.base.AbstractValueWidget;
import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InsureeRegistrationSmartOnboardingFormView extends Composite {
    /**
     * One binder is shared by every instance of this form.
     */
    private static InsureeRegistrationSmartOnboardingFormViewUiBinder uiBinder = GWT.create(InsureeRegistrationSmartOnboardingFormViewUiBinder.class);

    /**
     * Used only for its logger, in handleWidgetDataValidation.
     */
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

    @UiField
    protected MaterialPanel panelView = null;

    @UiField
    protected InsureeRegistrationBasePanel panelBase = null;
    @UiField
    protected MaterialRow rowContent = null;

    @UiField
    protected MaterialButton buttonAccept = null;


    @UiField
    protected MaterialCheckBox checkboxTermsOfUse = null;
    @UiField
    protected MaterialCheckBox checkboxDataPrivacy = null;
    @UiField
    protected SpanElement htmlTermsOfUse = null;
    @UiField
    protected SpanElement htmlDataPrivacy = null;

    /**
     * These flags mirror the two agreement checkboxes; they are set by the value-change handlers
     * and cleared by reset. The button's enabled state is computed from these flags, not from the
     * checkboxes themselves.
     */
    protected boolean agreedTermsOfUse = false;
    protected boolean agreedDataPrivacy = false;

    /**
     * Set to true while a decide request is loading, which disables both agreement checkboxes and
     * the submit button.
     */
    protected boolean locked = false;

    protected ActionHandler<LoadingActionCallback<InsureeRegistrationDecideSmartOnboardingRsp>> handlerOnDecide = null;
    /**
     * Becomes true just before the decide handler runs and false on reset. getDecision exposes it.
     */
    protected boolean patientAccepted = false;
    /**
     * Keyed by the use case's key. A second use case with the same key replaces the map entry, yet
     * both checkboxes stay in rowContent, and only the last one counts in the getters.
     */
    protected HashMap<String, UseCaseCheckBox> useCaseCheckBoxes = new HashMap<String, UseCaseCheckBox>(0);

    @UiField
    protected SpanElement htmlConsent = null;

    @UiField
    protected MaterialPanel placeHolderConsentUseCasesText;

    protected InlineHTML htmlConsentUseCases;
    protected ActionHandlerSimple handlerOnShowSuccess;
    /**
     * Copied from the config in init. When it is false, no use-case checkboxes are created.
     */
    protected boolean showUseCaseAgreements = false;

    interface InsureeRegistrationSmartOnboardingFormViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationSmartOnboardingFormView> {
    }

    public InsureeRegistrationSmartOnboardingFormView() {
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    public void init(InsureeRegistrationClientConfigSmartOnboarding clientConfig, InsureeRegistrationQuerySmartOnboardingDataRsp data) {

        LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

        this.showUseCaseAgreements = clientConfig.isShowUseCaseAgreements();
        GWT.log("showUseCaseAgreements: " + this.showUseCaseAgreements);

        this.panelBase.setTextHeader(language.getLanguageProperties().getString("registration.smart.onboarding.header"));

        this.htmlConsent.setInnerHTML(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.smart.onboarding.text.agreement")));

        // The second argument false suppresses the ValueChangeEvent, so setting the box here does
        // not run the handler or change the agreed flag.
        this.checkboxTermsOfUse.setValue(false, false);
        this.checkboxTermsOfUse.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                // Stores the new state, then recomputes whether the submit button may be enabled.
                agreedTermsOfUse = event.getValue();
                onPatientAgreedChanged();
            }
        });
        // The escaped text is handed to getStringWithLinks together with the single terms-of-use
        // URL from the config.
        this.htmlTermsOfUse.setInnerHTML(UtilLanguage.getStringWithLinks(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.smart.onboarding.text.terms.of.use")), new String[] {clientConfig.getUrlTermsOfUse()}));

        this.checkboxDataPrivacy.setValue(false, false);
        this.checkboxDataPrivacy.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                agreedDataPrivacy = event.getValue();
                onPatientAgreedChanged();
            }
        });
        this.htmlDataPrivacy.setInnerHTML(UtilLanguage.getStringWithLinks(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.smart.onboarding.text.data.privacy")), new String[] {clientConfig.getUrlDataPrivacy()}));

        // use cases
        List<ConsentUseCase> requestedUseCases = null;
        // With no data the list stays null, and the use-case section is skipped.
        if (data != null) {
            requestedUseCases = data.getRequestedUseCases();
        }

        // The section is built only when the flag is set and at least one use case is requested.
        // Otherwise the map stays empty, and both use-case getters return empty lists.
        if(showUseCaseAgreements && requestedUseCases != null && !requestedUseCases.isEmpty()) {

            MaterialColumn columnTextConsentUseCases = new MaterialColumn();
            columnTextConsentUseCases.setGrid("s12 m12 l12");
            MaterialRow rowTextConsentUseCases = new MaterialRow();
            rowTextConsentUseCases.addStyleName("rowRequiredField");
            this.htmlConsentUseCases = new InlineHTML();
            this.htmlConsentUseCases.setHTML(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.smart.onboarding.text.consent.use.cases")));
            columnTextConsentUseCases.add(rowTextConsentUseCases);
            rowTextConsentUseCases.add(this.htmlConsentUseCases);

            // insert the use case text in front of the placeholder
            MaterialWidget parent = (MaterialWidget) this.placeHolderConsentUseCasesText.getParent();
            // The cast assumes the placeholder's parent is a MaterialWidget. Inserting at the
            // placeholder's index moves the placeholder one slot to the right.
            parent.insert(columnTextConsentUseCases, parent.getWidgetIndex(this.placeHolderConsentUseCasesText));


            for (ConsentUseCase currentUseCase : requestedUseCases) {
                // Null entries are skipped, so they get neither a checkbox nor a map entry.
                if (currentUseCase != null) {
                    UseCaseCheckBox checkBoxUseCaseEntry = new UseCaseCheckBox(currentUseCase);
                    this.useCaseCheckBoxes.put(currentUseCase.getKey(), checkBoxUseCaseEntry);
                    // Checkboxes are appended to rowContent in request order. Later reads go
                    // through the HashMap, which does not keep that order.
                    this.rowContent.add(checkBoxUseCaseEntry);
                }
            }

        }


        this.buttonAccept.setText("Abschicken");
        this.buttonAccept.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // validateData returns true as it stands, so any click on the enabled button goes
                // on to the handler.
                if (validateData()) {
                    if (handlerOnDecide != null) {
                        String errorText = "Ein Fehler ist aufgetreten.";


                        // Set before onAction, so a decide handler that calls getDecision sees
                        // true.
                        patientAccepted = true;


                        handlerOnDecide.onAction(new LoadingActionCallback<InsureeRegistrationDecideSmartOnboardingRsp>() {
                            @Override
                            public void onFailure(Throwable caught) {
                                // A failure only logs a message. The lock and the progress bar are
                                // handled by onLoadFinished.
                                GWT.log("buttonAccept-handlerOnDecide-onSuccess");
                            }

                            @Override
                            public void onSuccess(InsureeRegistrationDecideSmartOnboardingRsp result) {
                                GWT.log("buttonAccept-handlerOnDecide-onSuccess");
                                // A null result is treated as an error and shows the info window
                                // instead of moving on.
                                if (result != null) {
                                    if (handlerOnShowSuccess != null) {
                                        handlerOnShowSuccess.onAction();
                                    }
                                } else  {
                                    new SpiritMaterialWindowInfoText("Fehler", "Ein Fehler ist aufgetreten.").open();
                                }

                            }

                            // Locking disables the button, so the request cannot be sent again
                            // until onLoadFinished unlocks it.
                            @Override public void onLoadStart() {
                                loadingShow();
                                setLocked(true);
                            }
                            @Override public void onLoadFinished() {
                                loadingHide();
                                setLocked(false);
                            }
                        });
                    }
                }
            }
        });


        // Runs last, so the flags, checkboxes and button start in a consistent state. Both agreed
        // flags are false, so the button starts disabled.
        reset();
    }

    /**
     * Unticks every use-case and agreement checkbox without firing events, and clears the flags by
     * hand. The locked state is left as it is.
     */
    public void reset() {
        for(UseCaseCheckBox currentUseCaseCheckBox : this.useCaseCheckBoxes.values()) {
            currentUseCaseCheckBox.getCheckBox().setValue(false, false);
        }
        this.checkboxTermsOfUse.setValue(false, false);
        this.checkboxDataPrivacy.setValue(false, false);
        this.agreedDataPrivacy = false;
        this.agreedTermsOfUse = false;

        this.patientAccepted = false;
        updateButtonEnabledState();
    }

    /**
     * As written it returns true in every case.
     */
    public boolean validateData() {
        boolean isValid = true;
        boolean currentValidation = false;

        return isValid;
    }

    /**
     * Index -1 leaves nothing selected so the placeholder shows. Without a placeholder the first
     * item is selected.
     */
    protected void resetListBoxSelection(SpiritMaterialListValueBox<?> listBox) {
        if (listBox.getEmptyPlaceHolder() != null) {
            listBox.setSelectedIndex(-1);
        } else {
            listBox.setSelectedIndex(0);
        }
    }

    /**
     * The old items are always cleared. A null list leaves the box empty and skips reload.
     */
    protected void setCodesForListBox(SpiritMaterialListValueBox<Code> listBox, List<Code> codes) {
        listBox.clear();

        if (codes != null) {
            for (Code currentCode : codes) {
                // Each Code is the item's value, and its display text is the label.
                listBox.addItem(currentCode, currentCode.getDisplay(), false);
            }
            listBox.reload();
        }
    }

    public boolean isLocked() {
        return this.locked;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
        // Every lock change goes through onChangedLocked, so the controls follow the flag.
        this.onChangedLocked();
    }
    protected void onChangedLocked() {
        this.checkboxDataPrivacy.setEnabled(!locked);
        this.checkboxTermsOfUse.setEnabled(!locked);
        this.buttonAccept.setEnabled(!locked);
    }

    public boolean validateDataKvnrDob() {
        // Delegates with show set to true.
        return validateDataKvnrDob(true);
    }

    public boolean validateDataKvnrDob(boolean show) {
        boolean isValid = true;

        return isValid;
    }


    protected void showLoadingIndicator(Widget widget) {
        // Clearing the inline display lets the stylesheet's display value apply again.
        widget.getElement().getStyle().clearDisplay();
    }
    protected void hideLoadingIndicator(Widget widget) {
        widget.getElement().getStyle().setDisplay(Style.Display.NONE);
    }


    public void formDataChanged() {

    }



    /**
     * Returns true only when the widget is non-null, its validate call passes and isValid is
     * already true. For example, isValid true with a failing widget gives false, and a null widget
     * gives false. isValid can be threaded through several calls this way.
     */
    protected boolean handleWidgetDataValidation(AbstractValueWidget<?> widget, boolean isValid, String dataName) {
        boolean isDataValid = false;
        if (widget != null) {
            boolean currentValidation = widget.validate();
            // Logs each field's own validation result under its dataName at debug level.
            clientFactory.getLogger().debug(dataName + ": " + currentValidation);
            isDataValid = currentValidation && isValid;
        }
        return isDataValid;
    }


    public void setHandlerOnDecide(ActionHandler<LoadingActionCallback<InsureeRegistrationDecideSmartOnboardingRsp>> handler) {
        this.handlerOnDecide = handler;
    }



    protected void onPatientAgreedChanged() {
        this.updateButtonEnabledState();
    }
    protected void updateButtonEnabledState() {
        this.updateButtonEnabledStateAccept();
    }
    protected void updateButtonEnabledStateAccept() {
        // For example, privacy ticked and terms unticked gives false, so the button stays
        // disabled. Both ticked while locked also gives false.
        this.buttonAccept.setEnabled(!locked && this.agreedDataPrivacy && this.agreedTermsOfUse);
    }

    public boolean getDecision() {
        return this.patientAccepted;
    }





    public void loadingShow() {
        MaterialLoader.progress(true);
    }
    public void loadingHide() {
        MaterialLoader.progress(false);
    }

    public List<ConsentUseCase> getUseCasesAccepted() {
        return getUseCasesSelectionList(true);
    }
    public List<ConsentUseCase> getUseCasesDeclined() {
        return getUseCasesSelectionList(false);
    }
    /**
     * Each box ends up in exactly one of the two lists. The order follows the HashMap's iteration,
     * not the request order, and an empty map gives an empty list.
     */
    protected List<ConsentUseCase> getUseCasesSelectionList(boolean selectionStateToGet) {
        List<ConsentUseCase> useCasesFromSelection = new ArrayList<ConsentUseCase>(0);

        for(UseCaseCheckBox currentUseCaseCheckBox : this.useCaseCheckBoxes.values()) {
            // The checkbox's Boolean value is unboxed here and compared with the requested state.
            boolean isSelected = currentUseCaseCheckBox.getCheckBox().getValue();
            if (isSelected == selectionStateToGet) {
                useCasesFromSelection.add(currentUseCaseCheckBox.getUseCase());
            }
        }

        return useCasesFromSelection;
    }

    public void setHandlerOnShowSuccess(ActionHandlerSimple handler) {
        this.handlerOnShowSuccess = handler;
    }

}
