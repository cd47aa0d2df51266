package com.lanbelor.patientportal.registration.client.phonenumberchange;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;

/**
 * View of the phone number change
 * 
 */
public interface IInsureeRegistrationPhoneNumberChangeView extends IsWidget {
	/**
	 * Initializes the view using the client configuration.
	 * 
	 * @param clientConfig Client configuration for the plugin
	 */
	void init(InsureeRegistrationClientConfigVerification clientConfig);

	/**
	 * Resets the view to its initial state
	 */
	void reset();

	/**
	 * Show the given error message.
	 * 
	 * @param caption Error message to display.
	 */
	void showError(String caption);

	/**
	 * Show the 'error' state since it was not possible to verify the phone number change.
	 */
	void showErrorState();

	/**
	 * Show the 'loading' state.
	 */
	void showLoadingState();

	/**
	 * Show the 'successful' state since the phone number change could be verified.
	 */
	void showSuccessfulState();

	/**
	 * Show the loading indicator.
	 */
	void loadingShow();

	/**
	 * Hide the loading indicator.
	 */
	void loadingHide();
}
