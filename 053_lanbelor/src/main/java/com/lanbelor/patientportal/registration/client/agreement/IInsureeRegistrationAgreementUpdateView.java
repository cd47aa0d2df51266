package com.lanbelor.patientportal.registration.client.agreement;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigAgreement;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRsp;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.callback.LoadingActionCallback;

/**
 * View Interface
 */
public interface IInsureeRegistrationAgreementUpdateView extends IsWidget
{

    /**
     * Reset Method to reset UI and Data
     */
    void reset();

    /**
     * Method to initialize agreement update view
     *
     * @param clientConfig configuration of client
     * @param userInfo information about the current user
     */
    void init(InsureeRegistrationClientConfigAgreement clientConfig, InsureeRegistrationGetUserInfoRsp userInfo);

    /**
     * Method to show an error message
     *
     * @param errorText error text
     */
    void showError(String errorText);

    /**
     * Method to show error state
     */
    void showErrorState();

    /**
     * Method to show updated Agreement
     */
    void showUpdatedAgreement();

    /**
     * Method to show loading mask
     */
    void loadingShow();

    /**
     * Method to hide loading mask
     */
    void loadingHide();

    /**
     * Method to set event when agree
     *
     * @param handler Handler for agreeing the agreement.
     */
    void setHandlerOnAgree(ActionHandler<LoadingActionCallback<InsureeRegistrationUpdateAgreementRsp>> handler);

}
