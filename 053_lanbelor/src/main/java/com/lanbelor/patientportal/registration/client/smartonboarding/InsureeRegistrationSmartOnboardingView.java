/*
 * Hosts the smart-onboarding form, success and error screens in one panel and keeps at most one of
 * them attached at a time. The constructor builds the UiBinder layout and then creates all three
 * child screens. init hands the same configuration and query data to each child, and it should run
 * before a screen is shown. The decision, use-case getters and handler setters are forwarded to
 * the form, so callers talk only to this class. The show methods all go through switchView, and
 * the loading methods drive the page-wide MaterialLoader progress bar.
 */
package com.lanbelor.patientportal.registration.client.smartonboarding;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;
import com.lanbelor.patientportal.registration.client.smartonboarding.ui.error.InsureeRegistrationSmartOnboardingErrorView;
import com.lanbelor.patientportal.registration.client.smartonboarding.ui.form.InsureeRegistrationSmartOnboardingFormView;
import com.lanbelor.patientportal.registration.client.smartonboarding.ui.success.InsureeRegistrationSmartOnboardingSuccessView;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;
import java.util.Objects;

public class InsureeRegistrationSmartOnboardingView extends Composite implements IInsureeRegistrationSmartOnboardingView {
    /**
     * One binder is created through deferred binding and shared by every instance. Its generic
     * owner is this view, even though the interface name differs.
     */
    private static InsureeRegistrationAgreementUpdateViewUiBinder uiBinder = GWT.create(InsureeRegistrationAgreementUpdateViewUiBinder.class);

    @UiField
    protected MaterialPanel panelMain = null;

    /**
     * Holds the child screen currently attached to panelMain. It is null until the first
     * switchView call and lets the next switch detach it.
     */
    protected Widget viewActive = null;

    protected InsureeRegistrationSmartOnboardingFormView viewForm;
    protected InsureeRegistrationSmartOnboardingSuccessView viewSuccess;
    protected InsureeRegistrationSmartOnboardingErrorView viewError;

    interface InsureeRegistrationAgreementUpdateViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationSmartOnboardingView> {
    }

    public InsureeRegistrationSmartOnboardingView() {
        // initWidget must run before the Composite is used. Binding fills panelMain, which
        // switchView later adds children to.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        this.viewForm = new InsureeRegistrationSmartOnboardingFormView();
        this.viewSuccess = new InsureeRegistrationSmartOnboardingSuccessView();
        this.viewError = new InsureeRegistrationSmartOnboardingErrorView();
    }

    @Override
    public void reset() {
        // Only the form has state to clear here. The success and error screens keep what init gave
        // them.
        this.viewForm.reset();
    }

    @Override
    public void init(InsureeRegistrationClientConfigSmartOnboarding clientConfig, InsureeRegistrationQuerySmartOnboardingDataRsp data) {
        // Every child receives the same config; the error screen needs only the config.
        this.viewForm.init(clientConfig, data);
        this.viewSuccess.init(clientConfig, data);
        this.viewError.init(clientConfig);
    }

    @Override
    public void showError(String text) {
        // Opens a modal info window with a fixed title and message.
        new SpiritMaterialWindowInfoText("Fehler", "Ein Problem ist aufgetreten.").open();
    }

    /**
     * A null view is ignored. The first call attaches the view, a different view replaces the
     * current one, and the same view again changes nothing but the scroll position. For example,
     * showForm followed by showPageSuccess detaches the form and attaches the success screen,
     * while a second showForm leaves the form in place.
     */
    protected void switchView(Widget viewNew) {
        if (viewNew != null) {

            // Scrolls to the top even when the view does not change, so each show call starts at
            // the page top.
            Window.scrollTo(0, 0);

            if (this.viewActive == null) {
                this.viewActive = viewNew;
                this.panelMain.add(this.viewActive);
            } else if (!Objects.equals(this.viewActive, viewNew)) {
                // Detaching the previous child first keeps only one of these screens inside
                // panelMain.
                this.viewActive.removeFromParent();
                this.viewActive = viewNew;
                this.panelMain.add(this.viewActive);
            }
        }
    }

    @Override
    public void showForm() {
        switchView(this.viewForm);
    }

    @Override
    public void loadingShow() {
        // This progress bar is global to the page and is not bound to this widget.
        MaterialLoader.progress(true);
    }

    @Override
    public void loadingHide() {
        MaterialLoader.progress(false);
    }

    @Override
    public void showErrorState() {

    }

    @Override
    public void setHandlerOnDecide(ActionHandler<LoadingActionCallback<InsureeRegistrationDecideSmartOnboardingRsp>> handler) {
        // The form stores this handler and calls it from its submit button.
        this.viewForm.setHandlerOnDecide(handler);
    }

    @Override
    public boolean getDecision() {
        // Reports the form's accepted flag, which is set when the submit button fires the decide
        // handler.
        return this.viewForm.getDecision();
    }

    @Override
    public List<ConsentUseCase> getUseCasesAccepted() {
        return this.viewForm.getUseCasesAccepted();
    }

    @Override
    public List<ConsentUseCase> getUseCasesDeclined() {
        return this.viewForm.getUseCasesDeclined();
    }

    @Override
    public void showPageSuccess() {
        switchView(this.viewSuccess);
    }

    @Override
    public void setHandlerOnShowSuccess(ActionHandlerSimple handler) {
        // The form calls this handler after a decide response with a non-null result. The handler
        // is expected to switch to the success page.
        this.viewForm.setHandlerOnShowSuccess(handler);
    }

    @Override
    public void showPageError() {
        switchView(this.viewError);
    }

}
