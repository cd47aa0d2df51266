package com.lanbelor.gwt.ehr.gui.client.rpc.callback;

import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.InvocationException;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.login.LoginRedirectPopup;
import com.lanbelor.gwt.ehr.gui.client.main.DataCollector;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.PatientConsentPopup;
import com.lanbelor.gwt.ehr.gui.client.rpc.VersionRequestService;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.gwt.rpc.client.EhrCallback;
import com.lanbelor.gwt.rpc.client.EhrCallbackListener;

/**
 * Basic class to handle callbacks for communication with the EHR Server implementation. Not only the handling of
 * exceptions is done here but also the mapping of errors when the session is timed out.
 **/
public class EhrPortalCallback<T> extends EhrCallback {

	/**
	 * Initialize class.
	 */
	public EhrPortalCallback(AsyncCallback callback) {
		super(callback);
	}

	/**
	 * Initialize class.
	 */
	public EhrPortalCallback(AsyncCallback callback, String ignoreErrorMessage) {
		super(callback, ignoreErrorMessage);
	}

	/**
	 * Initialize class with callback to handle success events triggered by the concrete class.
	 */
	public EhrPortalCallback(AsyncCallback callback, EhrCallbackListener listener) {
		super(callback);
		this.setEhrCallbackListener(listener);
	}

	public void onSuccess(Object result) {
		super.onSuccess(result);
	}

	/**
	 * When the session is timed out we show a valid message and force the user to relogin.
	 */
	public void redirectToLogin() {

		PortalMainPanel.getInstance().setSessionTimeoutCallback(getCallback());

		// Retrieve language properties and text direction information.
		SpiritLanguageChooser instance = SpiritLanguageChooser.getInstance(false, null, null, null, null, null);
		LanguageProperties language = instance.getMainLanguageProperties();
		HasDirection.Direction direction = instance.getDirection();

		LoginRedirectPopup.getInstance().showReLogin(language, direction);

		// Call interface method for the callback if a class handles this interface.
		if (getEhrCallbackListener() != null) {
			getEhrCallbackListener().onSessionTimeout();
		}
	}

	/**
	 * When there is no consent given by a patient, show the consent warning.
	 * 
	 * @param message (String) is the message for this patient consent problem.
	 */
	public void redirectToPatientConsent(String message) {
		PortalMainPanel.getInstance().setSessionTimeoutCallback(getCallback());

		// Retrieve language properties and text direction information.
		SpiritLanguageChooser instance = SpiritLanguageChooser.getInstance(false, null, null, null, null, null);
		LanguageProperties language = instance.getMainLanguageProperties();
		HasDirection.Direction direction = instance.getDirection();

		PatientConsentPopup.getInstance().showConsentWarning(message, language, direction);
	}

	/**
	 * Handle the case when the current user has access restrictions and is not allowed some specific operations.
	 */
	public void showAccessDenied() {

		// Retrieve language properties and text direction information.
		SpiritLanguageChooser instance = SpiritLanguageChooser.getInstance(false, null, null, null, null, null);
		LanguageProperties language = instance.getMainLanguageProperties();
		HasDirection.Direction direction = instance.getDirection();

		// Special message popup without a send report button.
		SpiritMessagePopup popup = new SpiritMessagePopup(true);
		popup.showAccess("message.access.denied", language, direction);
	}

	/**
	 * Show an error message based on the content of a given exception. The text of the exception will be compared to a
	 * key within the language properties. If there is a match the appropriate popup is shown.
	 * 
	 * @param caught (Throwable) is the exception thrown by the call to the server side.
	 * @return Boolean with the result TRUE if the error message is shown within this block. Or FALSE if there is no
	 *         mapping for this error.
	 */
	public boolean showErrorMessageMapping(Throwable caught) {
		if (caught instanceof EhrException) {
			EhrException ehrException = (EhrException) caught;

			// Retrieve language properties and text direction information.
			SpiritLanguageChooser instance = SpiritLanguageChooser.getInstance(false, null, null, null, null, null);
			LanguageProperties language = instance.getMainLanguageProperties();
			HasDirection.Direction direction = instance.getDirection();

			// Compare the different error popup mappings.
			String errorMappings = language.getString("error.popup.mapping");
			String warningMappings = language.getString("warning.popup.mapping");
			String infoMappings = language.getString("info.popup.mapping");

			// Map error messages, warnings and information types.

			// Check error message mappings.
			if (errorMappings != null) {
				String errorMapping[] = errorMappings.split("[\\{\\}]");
				for (int i = 0; i < errorMapping.length; i++) {
					if (errorMapping[i].length() != 0 && ehrException.getMessage().contains(errorMapping[i])) {
						new SpiritMessagePopup(true).showError(errorMapping[i],
								"RPC Failure [" + getCallback().getClass().getName() + "]\nType: "
										+ ehrException.getOriExceptionType() + "\nMessage: " + ehrException.getMessage()
										+ "\n\n************************************************************\n\n"
										+ ehrException.getStackTraceStrg() + ", \n\n "
										+ ehrException.getSoapErrorString(), language, direction);
						return true;
					}
				}
			}

			// Check warning messages.
			if (warningMappings != null) {
				String warningMapping[] = warningMappings.split("[\\{\\}]");
				for (int i = 0; i < warningMapping.length; i++) {
					if (warningMapping[i].length() != 0 && ehrException.getMessage().contains(warningMapping[i])) {
						new SpiritMessagePopup(true).showWarning(warningMapping[i],
								"RPC Failure [" + getCallback().getClass().getName() + "]\nType: "
										+ ehrException.getOriExceptionType() + "\nMessage: " + ehrException.getMessage()
										+ "\n\n************************************************************\n\n"
										+ ehrException.getStackTraceStrg() + ", \n\n "
										+ ehrException.getSoapErrorString(), language, direction);
						return true;
					}
				}
			}

			// Check information message.
			if (infoMappings != null) {
				String infoMapping[] = infoMappings.split("[\\{\\}]");
				for (int i = 0; i < infoMapping.length; i++) {
					if (infoMapping[i].length() != 0 && ehrException.getMessage().contains(infoMapping[i])) {
						new SpiritMessagePopup(true).showInfo(infoMapping[i],
								"RPC Failure [" + getCallback().getClass().getName() + "]\nType: "
										+ ehrException.getOriExceptionType() + "\nMessage: " + ehrException.getMessage()
										+ "\n\n************************************************************\n\n"
										+ ehrException.getStackTraceStrg() + ", \n\n "
										+ ehrException.getSoapErrorString(), language, direction);
						return true;
					}
				}
			}

		}
		return false;
	}

	/**
	 * Show the error message popup for the given exception. Once the version information is available, the popup is
	 * extended by a link to the portal administrator, which starts an e-mail client and can report the error.
	 * 
	 * @param caught (Throwable) is the exception thrown by the call to the server side.
	 */
	public void showErrorMessage(Throwable caught) {

		// Before preparing the error message, we check whether this is some
		// specific exception that needs special handling.
		if (caught instanceof InvocationException) {
			InvocationException gwtException = (InvocationException) caught;
			if (gwtException.getMessage() != null
					&& gwtException.getMessage().toLowerCase().contains("GTA West DI-r".toLowerCase())) {
				redirectToLogin();
				return;
			}
		}

		// Extract class names of callback and exception class.
		final String className = getCallback().getClass().getName();
		String originalExceptionType = caught.getClass().getName();
		final String message = caught.getMessage();
		String stacktrace = convertStackTraceToString(caught);
		String additionalErrorinformation = null;
		if (caught instanceof EhrException) {
			originalExceptionType = ((EhrException) caught).getOriExceptionType();
			stacktrace = ((EhrException) caught).getStackTraceStrg();
			additionalErrorinformation = ((EhrException) caught).getSoapErrorString();
		}
		final String exceptionClass = originalExceptionType;

		// Retrieve language properties and text direction information.
		SpiritLanguageChooser instance = SpiritLanguageChooser.getInstance(false, null, null, null, null, null);
		LanguageProperties language = instance.getMainLanguageProperties();
		String errorMessage = language.getString("message.rpc.error");
		final String labelVersion = language.getString("info.version");
		final String labelBuild = language.getString("info.build");
		final String labelBuildDate = language.getString("info.build.date");
		final String emailLink = language.getString("message.error.send.email");

		// Create the error detail consisting of class and message.
		final String errorDetail = "RPC Failure [" + className + "]\nType: " + originalExceptionType + "\nMessage: "
				+ message + "\n\n************************************************************\n\n" + stacktrace;

		// Create special popup, which also contains a button to send a report of
		// the current error.
		final SpiritMessagePopup smp = new SpiritMessagePopup(true);
		smp.showError(errorMessage, errorDetail, additionalErrorinformation, null, null);

		// Retrieve version information for the portal and overwrite the current
		// error message popup.
		VersionRequestService.Util.getInstance().requestVersion(new AsyncCallback<String[]>() {
			public void onFailure(Throwable caught) {
			}

			public void onSuccess(String[] result) {
				String administratorEMail = "";

				// At first we look up the client-side configuration for the
				// e-mail address of the project administrator.
				DataCollector collector = DataCollector.getInstance(null);
				Configuration portalConfiguration = collector.getConfiguration();
				try {
					administratorEMail = portalConfiguration.getStringValue(new String[] { "Client", "Project Info" },
							"Project Administrator eMail");
				} catch (ConfigurationException e) {
					e.printStackTrace();
				}

				// Add version information to the error message.
				StringBuffer buffer = new StringBuffer();
				if (result != null) {
					buffer.append(labelVersion);
					buffer.append(result[0]);
					buffer.append("\n");

					buffer.append(labelBuild);
					buffer.append(result[1]);
					buffer.append("\n");

					buffer.append(labelBuildDate);
					buffer.append(result[2]);
					buffer.append("\n\n");
				}

				// Build the mail body.
				buffer.append(errorDetail);
				String messageBody = URL.encodePathSegment(buffer.toString());
				if (messageBody.length() > 1500) {
					messageBody = messageBody.substring(0, 1500);
					// Do not leave an incomplete percent escape at the end of the body.
					int lastEscape = messageBody.lastIndexOf('%');
					if (lastEscape >= 0 && lastEscape > messageBody.length() - 3) {
						messageBody = messageBody.substring(0, lastEscape);
					}
				}
				final String html = smp.getMessage().getHTML();
				final String mailto = "<div class=\"hyperlink hyperlinkBold hyperlinkUnderline\"> <a href=\"mailto:"
						+ administratorEMail + "?subject=" + URL.encodePathSegment(className + " " + exceptionClass + " " + message)
						+ "&body=" + messageBody + "\">" + emailLink + "</a> </div>";

				// Exchange the current error message popup with a new containing
				// the new content and a button to send a mail
				smp.getMessage().setHTML(new SafeHtml() {
					private static final long serialVersionUID = 256002469769803560L;

					@Override
					public String asString() {
						return html + "<br>" + mailto;
					}
				});

			}
		});
	}

}
