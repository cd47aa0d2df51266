/*
 * Defines the display contract the email-verification presenter drives: it configures the view
 * from loaded client settings, switches between a loading panel and a success panel, shows failure
 * states and toggles a busy indicator.
 */
package com.lanbelor.patientportal.registration.client.emailverification;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.gwt.handler.ActionHandlerSimple;

public interface IInsureeRegistrationEmailVerificationView extends IsWidget {

	public void init(InsureeRegistrationClientConfigVerification clientConfig);
	
	public void reset();
	
	public void showError(String text);

	public void showErrorState();
	
	public void showEmailVerificationLoading();
	public void showEmailVerificationSuccessful();
	
	public void loadingShow();
	public void loadingHide();
	
	public void setHandlerOnShowLogin(ActionHandlerSimple handler);
}
