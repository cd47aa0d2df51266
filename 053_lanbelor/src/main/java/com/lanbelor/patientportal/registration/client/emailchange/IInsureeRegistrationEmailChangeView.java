/*
 * Contract the email-change presenter drives: setup from the client config, loading, success and
 * error states, the progress bar, and an error dialog.
 */
package com.lanbelor.patientportal.registration.client.emailchange;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;

public interface IInsureeRegistrationEmailChangeView extends IsWidget
{
    void init(InsureeRegistrationClientConfigVerification clientConfig);
    void reset();

    void showError(String text);
    void showLoadingState();
    void showSuccessfulState();
    void showErrorState();

    void loadingShow();
    void loadingHide();
}
