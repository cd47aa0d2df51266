package com.lanbelor.patientportal.registration.client.registration;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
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
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.Date;
import java.util.List;

/**
 * View of the registration
 * 
 */
public interface IInsureeRegistrationView extends IsWidget {
	/**
	 * Initializes the view using the client configuration.
	 * 
	 * @param clientConfig Client configuration for the plugin
	 */
	void init(InsureeRegistrationClientConfigRegistration clientConfig);

	/**
	 * Show the loading indicator.
	 */
	void loadingShow();

	/**
	 * Hide the loading indicator.
	 */
	void loadingHide();

	/**
	 * Show the registration form.
	 */
	void showForm();

	/**
	 * Show the agreement.
	 */
	void showAgreement();

	/**
	 * Show the SMS verification.
	 */
	void showSms();

	/**
	 * Show the Email verification.
	 */
	void showEmail();

	/**
	 * Set the handler for the agreement.
	 * 
	 * @param handler
	 */
	void setHandlerOnAgree(ActionHandlerSimple handler);

	/**
	 * Sets the handler to show the SMS foundation view.
	 * 
	 * @param handler
	 */
	void setHandlerOnShowSms(ActionHandlerSimple handler);

	/**
	 * Sets the handler to show the E-Mail foundation view.
	 * 
	 * @param handler
	 */
	void setHandlerOnShowEmail(ActionHandlerSimple handler);

	/**
	 * Sets the handler to show the registration form.
	 * 
	 * @param handler
	 */
	void setHandlerOnShowForm(ActionHandlerSimple handler);

	/**
	 * Sets the handler to show the agreement.
	 * 
	 * @param handler
	 */
	void setHandlerOnShowAgreement(ActionHandlerSimple handler);

	/**
	 * Sets the handler to show the login view.
	 * 
	 * @param handler
	 */
	void setHandlerOnShowLogin(ActionHandlerSimple handler);

	/**
	 * Return the value of the Krankenversicherten-Nummer field.
	 * 
	 * @return the value of the Krankenversicherten-Nummer field.
	 */
	String getInsureeNumber();

	/**
	 * Returns the value of the date of birth field.
	 * 
	 * @return the value of the date of birth field.
	 */
	Date getBirthdate();

	/**
	 * Return the value of the gender field. Has to be parsed into IdGender by
	 * the evoker of this method.
	 * 
	 * @return the value of the gender field.
	 */
	String getGender();

	/**
	 * Return the value of the given name field.
	 * 
	 * @return the value of the given name field.
	 */
	String getGivenName();

	/**
	 * Return the value of the family name field.
	 * 
	 * @return the value of the family name field.
	 */
	String getFamilyName();

	/**
	 * Return the value of the mobile phone number field.
	 * 
	 * @return the value of the mobile phone number field.
	 */
	String getMobilePhoneNumber();

	/**
	 * Return the value of the e-mail field.
	 * 
	 * @return the value of the e-mail field.
	 */
	String getEmail();

	/**
	 * Return the value of the username field.
	 * 
	 * @return the value of the username field.
	 */
	String getUsername();

	/**
	 * Return the value of the password field.
	 * 
	 * @return the value of the password field.
	 */
	String getPassword();

	/**
	 * Return the value of the password repeat field.
	 * 
	 * @return the value of the password repeat field.
	 */
	String getPasswordRepeat();

	/**
	 * Return the value of the verification code field for the SMS verification
	 * 
	 * @return the value of the verification code field for the SMS verification
	 */
	String getVerificationCode();

	/**
	 * Resets the view to its initial state
	 */
	void reset();

	/**
	 * Use the given list of {@link Code}s as gender.
	 * 
	 * @param genders List of gender code instances for the gender ValueSet.
	 */
	void setGenders(List<Code> genders);

	/**
	 * Validates kvnr and dob.
	 * <ul>
	 * <li>InsureeNumber must not be "".
	 * <li>Birthday must not be null.
	 * </ul>
	 * If a value is not valid no server-side validation is performed any more and
	 * the missing/wrong fields will be marked in the view accordingly.
	 * 
	 * @return {@code true} if everything was ok and server-side validation should
	 *         be triggered next, {@code false} if at least one field is not valid.
	 */
	boolean validateDataKvnrDob();

	/**
	 * Sets the handler to check the kvnr/dob combination.
	 * 
	 * @param handler
	 */
	void setHandlerOnCheckKvnrDob(ActionHandler<AsyncCallback<InsureeRegistrationCheckKvnrDobRsp>> handler);

	/**
	 * Sets the handler to check the username.
	 * 
	 * @param handler
	 */
	void setHandlerOnCheckUsername(ActionHandler<AsyncCallback<InsureeRegistrationCheckUsernameRsp>> handler);

	/**
	 * Sets the handler that checks the e-mail address on the server. It is typed on an
	 * AsyncCallback of InsureeRegistrationCheckRsp, the same response type as the mobile phone
	 * check. validateDataEmail is the local check that, per its contract, has to pass before
	 * server-side validation is triggered.
	 */
	void setHandlerOnCheckEmail(ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>> handler);

	/**
	 * Sets the handler that checks the mobile phone number on the server. It shares
	 * InsureeRegistrationCheckRsp with the e-mail check. validateDataMobilephone, which requires a
	 * non-empty E-164 number, is the local check that has to pass before this server check is
	 * triggered.
	 */
	void setHandlerOnCheckMobilephone(ActionHandler<AsyncCallback<InsureeRegistrationCheckRsp>> handler);

	/**
	 * Sets the handler that checks the insuree on the server. It uses its own response type,
	 * InsureeRegistrationCheckInsureeRsp. This handler is distinct from the kvnr/dob check
	 * registered through setHandlerOnCheckKvnrDob.
	 */
	void setHandlerOnCheckInsuree(ActionHandler<AsyncCallback<InsureeRegistrationCheckInsureeRsp>> handler);

	/**
	 * Sets the handler that sends the e-mail. Like the SMS sending handler, it is typed on a
	 * LoadingActionCallback rather than the plain AsyncCallback used by all the check handlers.
	 */
	void setHandlerOnSendEmail(ActionHandler<LoadingActionCallback<InsureeRegistrationSendEmailRsp>> handler);

	/**
	 * Validates the username.
	 * <ul>
	 * <li>Username must not be "".
	 * </ul>
	 * If a value is not valid no server-side validation is performed any more and
	 * the missing/wrong fields will be marked in the view accordingly.
	 * 
	 * @return {@code true} if everything was ok and server-side validation should
	 *         be triggered next, {@code false} if at least one field is not valid.
	 */
	boolean validateDataUsername();

	/**
	 * Sets the handler to send the SMS.
	 * 
	 * @param handler
	 */
	void setHandlerOnSendSms(ActionHandler<LoadingActionCallback<InsureeRegistrationSendSmsRsp>> handler);

	/**
	 * Sets the handler to verify the code for the SMS verification
	 * 
	 * @param handler
	 */
	void setHandlerOnCodeVerificatio(ActionHandler<AsyncCallback<InsureeRegistrationVerifyCodeRsp>> handler);

	/**
	 * Validates the verification code.
	 * <ul>
	 * <li>Code must not be "".
	 * </ul>
	 * If a value is not valid no server-side validation is performed any more and
	 * the missing/wrong fields will be marked in the view accordingly.
	 * 
	 * @return {@code true} if everything was ok and server-side validation should
	 *         be triggered next, {@code false} if at least one field is not valid.
	 */
	boolean validateVerificationCode();

	/**
	 * Validates kvnr, dob, username, password, email and mobile phone fields.
	 * <ul>
	 * <li>InsureeNumber must not be "".
	 * <li>Birthday must not be null.
	 * <li>Gender must not be null.
	 * <li>GivenName must not be "".
	 * <li>FamilyName must not be "".
	 * <li>MobilePhoneNumber must not be "".
	 * <li>MobilePhoneNumber must be a valid E-164 phone number.
	 * <li>Email must not be "".
	 * <li>Username must not be "".
	 * <li>Password must not be "".
	 * <li>PasswordRepeat must be equal to Password field.
	 * <li>Password must be valid.
	 * <li>Verification-Code must not be "".
	 * </ul>
	 * If a value is not valid no server-side validation is performed any more and
	 * the missing/wrong fields will be marked in the view accordingly.
	 * 
	 * @return {@code true} if everything was ok and server-side validation should
	 *         be triggered next, {@code false} if at least one field is not valid.
	 */
	boolean validateData();

	/**
	 * Validates Email.
	 * <ul>
	 * <li>Email must not be "".
	 * <li>Email must be a valid e-mail address.
	 * </ul>
	 * If a value is not valid no server-side validation is performed any more and
	 * the missing/wrong fields will be marked in the view accordingly.
	 * 
	 * @return {@code true} if everything was ok and server-side validation should
	 *         be triggered next, {@code false} if at least one field is not valid.
	 */
	boolean validateDataEmail();

	/**
	 * Validates mobilephone.
	 * <ul>
	 * <li>MobilePhoneNumber must not be "".
	 * <li>MobilePhoneNumber must be a valid E-164 phone number.
	 * </ul>
	 * If a value is not valid no server-side validation is performed any more and
	 * the missing/wrong fields will be marked in the view accordingly.
	 * 
	 * @return {@code true} if everything was ok and server-side validation should
	 *         be triggered next, {@code false} if at least one field is not valid.
	 */
	boolean validateDataMobilephone();

	/**
	 * Reset the "SMS" verification state.
	 */
	void resetSmsState();

	/**
	 * Sets the handler to reset the SMS verification.
	 * 
	 * @param handler
	 */
	void setHandlerOnResetSmsState(ActionHandlerSimple handler);
}
