/*
 * Hosts the insuree registration wizard, showing one of four sub-views (agreement, form, SMS,
 * email) at a time inside panelMain. Callers must run init with the client configuration before
 * any show method, because init configures every sub-view and then resets them all. Data getters,
 * validators and handler setters mostly forward to the sub-view that owns the input, while some
 * handlers are shared by several sub-views. viewActive is the only shared state: it records which
 * sub-view is currently attached, and switchView is the single place that changes it.
 */
package com.lanbelor.patientportal.registration.client.registration;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigRegistration;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRsp;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.registration.ui.agreement.InsureeRegistrationAgreementView;
import com.lanbelor.patientportal.registration.client.registration.ui.email.InsureeRegistrationViewEmail;
import com.lanbelor.patientportal.registration.client.registration.ui.form.InsureeRegistrationFormView;
import com.lanbelor.patientportal.registration.client.registration.ui.sms.InsureeRegistrationSmsView;
import com.lanbelor.valueset.model.interfaces.Code;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class InsureeRegistrationView extends Composite implements IInsureeRegistrationView {

    private static PatientRegistrationViewUiBinder uiBinder = GWT.create(PatientRegistrationViewUiBinder.class);

    @UiField
    protected MaterialPanel panelMain = null;

    /**
     * Sub-view currently attached to panelMain; null until the first show call, afterwards changed
     * only by switchView.
     */
    protected Widget viewActive = null;

    protected InsureeRegistrationAgreementView viewAgreement = null;

    protected InsureeRegistrationFormView viewForm = null;

    protected InsureeRegistrationSmsView viewSms = null;

    protected InsureeRegistrationViewEmail viewEmail;

    protected boolean locked = false;

    /**
     * Builds all four sub-views up front but does not configure them; their texts and click
     * behaviour are set later in init.
     */
    public InsureeRegistrationView() {
        GWT.log("InsureeRegistrationView-start");
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        viewAgreement = new InsureeRegistrationAgreementView();
        viewForm = new InsureeRegistrationFormView();
        viewSms = new InsureeRegistrationSmsView();
        viewEmail = new InsureeRegistrationViewEmail();
        GWT.log("InsureeRegistrationView-end");
    }

    @Override
    public void init(InsureeRegistrationClientConfigRegistration clientConfig) {
        viewAgreement.init(clientConfig);
        viewForm.init(clientConfig);
        viewSms.init(clientConfig);
        viewEmail.init(clientConfig);
        reset();
    }

    @Override
    public String getInsureeNumber() {
        return viewForm.getInsureeNumber();
    }

    @Override
    public Date getBirthdate() {
        return viewForm.getBirthdate();
    }

    @Override
    public String getGender() {
        return viewForm.getGender();
    }

    @Override
    public String getGivenName() {
        return viewForm.getGivenName();
    }

    @Override
    public String getFamilyName() {
        return viewForm.getFamilyName();
    }

    @Override
    public String getMobilePhoneNumber() {
        return viewForm.getMobilePhoneNumber();
    }

    @Override
    public String getEmail() {
        return viewForm.getEmail();
    }

    @Override
    public String getUsername() {
        return viewForm.getUsername();
    }

    @Override
    public String getPassword() {
        return viewForm.getPassword();
    }

    @Override
    public String getPasswordRepeat() {
        return viewForm.getPasswordRepeat();
    }

    @Override
    public void showAgreement() {
        switchView(viewAgreement);
    }

    @Override
    public void showForm() {
        switchView(viewForm);
    }

    @Override
    public void showSms() {
        switchView(viewSms);
    }

    @Override
    public void setHandlerOnAgree(ActionHandlerSimple handler) {
        viewAgreement.setHandlerOnAgree(handler);
    }

    @Override
    public void setHandlerOnShowAgreement(ActionHandlerSimple handler) {
        viewForm.setHandlerOnShowAgreement(handler);
    }

    @Override
    public void setHandlerOnShowForm(ActionHandlerSimple handler) {
        viewAgreement.setHandlerOnShowForm(handler);
        viewSms.setHandlerOnShowForm(handler);
        viewEmail.setHandlerOnShowForm(handler);
    }

    @Override
    public void setHandlerOnShowSms(ActionHandlerSimple handler) {
        viewForm.setHandlerOnShowSms(handler);
    }

    @Override
    public void reset() {
        viewAgreement.reset();
        viewForm.reset();
        viewSms.reset();
        viewEmail.reset();
    }

    /**
     * A null target is ignored. If nothing is shown yet, the target is simply added. If a
     * different view is active, it is detached before the new one is added, so the panel holds at
     * most one sub-view. For example, showForm while the agreement is visible removes the
     * agreement and adds the form, and a second showForm call changes nothing because the views
     * are equal.
     */
    protected void switchView(Widget viewNew) {
        if (viewNew != null) {
            if (viewActive == null) {
                viewActive = viewNew;
                panelMain.add(viewActive);
            } else if (!Objects.equals(viewActive, viewNew)) {
                viewActive.removeFromParent();
                viewActive = viewNew;
                panelMain.add(viewActive);
            }
        }
    }

    @Override
    public boolean validateData() {
        boolean isValid = true;
        isValid = viewForm.validateData() && isValid;
        isValid = viewAgreement.validateData() && isValid;
        return isValid;
    }

    @Override
    public void setGenders(List<Code> genders) {
        viewForm.setGenders(genders);
    }

    @Override
    public boolean validateDataKvnrDob() {
        return viewForm.validateDataKvnrDob();
    }

    @Override
    public void setHandlerOnCheckKvnrDob(ActionHandler<AsyncCallback<InsureeRegistrationCheckKvnrDobRsp>> handler) {
        viewForm.setHandlerOnCheckKvnrDob(handler);
    }

    @Override
    public void setHandlerOnCheckUsername(ActionHandler<AsyncCallback<InsureeRegistrationCheckUsernameRsp>> handler) {
        viewForm.setHandlerOnCheckUsername(handler);
    }

    @Override
    public void setHandlerOnCheckEmail(ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>> handler) {
        viewForm.setHandlerOnCheckEmail(handler);
    }

    @Override
    public void setHandlerOnCheckMobilephone(ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>> handler) {
        viewForm.setHandlerOnCheckMobilephone(handler);
    }

    @Override
    public void setHandlerOnSendEmail(ActionHandler<LoadingActionCallback<InsureeRegistrationSendEmailRsp>> handler) {
        viewSms.setHandlerOnSendEmail(handler);
        viewEmail.setHandlerOnSendEmail(handler);
    }

    @Override
    public boolean validateDataUsername() {
        return viewForm.validateDataUsername();
    }

    @Override
    public void setHandlerOnSendSms(ActionHandler<LoadingActionCallback<InsureeRegistrationSendSmsRsp>> handler) {
        viewSms.setHandlerOnSendSms(handler);
        viewForm.setHandlerOnSendSms(handler);
    }

    @Override
    public void setHandlerOnCodeVerificatio(ActionHandler<AsyncCallback<InsureeRegistrationVerifyCodeRsp>> handler) {
        viewSms.setHandlerOnCodeVerificatio(handler);
    }

    @Override
    public String getVerificationCode() {
        return viewSms.getVerificationCode();
    }

    @Override
    public boolean validateVerificationCode() {
        return viewSms.validateVerificationCode();
    }

    @Override
    public void loadingShow() {
        MaterialLoader.progress(true);
    }

    @Override
    public void loadingHide() {
        MaterialLoader.progress(false);
    }

    @Override
    public void setHandlerOnCheckInsuree(ActionHandler<AsyncCallback<InsureeRegistrationCheckInsureeRsp>> handler) {
        viewForm.setHandlerOnCheckInsuree(handler);
    }

    @Override
    public void showEmail() {
        this.switchView(viewEmail);
    }

    @Override
    public void setHandlerOnShowEmail(ActionHandlerSimple handler) {
        viewSms.setHandlerOnShowEmail(handler);
    }

    @Override
    public void setHandlerOnShowLogin(ActionHandlerSimple handler) {
        viewAgreement.setHandlerOnShowLogin(handler);
    }

    @Override
    public boolean validateDataEmail() {
        return viewForm.validateDataEmail();
    }

    @Override
    public boolean validateDataMobilephone() {
        return viewForm.validateDataMobilephone();
    }

    @Override
    public void resetSmsState() {
        viewForm.resetStateSms();
        viewSms.reset();
    }

    @Override
    public void setHandlerOnResetSmsState(ActionHandlerSimple handler) {
        viewEmail.setHandlerOnResetSmsState(handler);
        viewForm.setHandlerOnResetSmsState(handler);
    }

    /**
     * Binder type tying this view to its ui.xml; its root is read as IsWidget and unwrapped in the
     * constructor.
     */
    interface PatientRegistrationViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationView> {
    }
}
