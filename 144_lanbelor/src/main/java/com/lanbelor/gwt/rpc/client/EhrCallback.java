/*
 * Decides what the user sees after a remote call fails. On failure, the parent class first logs
 * the failure and forwards it to the wrapped callback, then the exception message is sorted into
 * abstract UI actions that subclasses implement: a login redirect, access denied, a
 * patient-consent redirect or an error message. The message is matched case-insensitively by
 * substring. The constructors choose between ignoring all errors and ignoring messages that
 * contain a given text.
 */
package com.lanbelor.gwt.rpc.client;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class EhrCallback extends LoggingCallback {

	/**
	 * Any failure whose message contains this text, in any case, is swallowed after logging.
	 */
	private String ignoreErrorMessage = null;

	private EhrCallbackListener listener = null;
	
	/**
	 * When true, no UI action happens for any failure, although the wrapped callback is still
	 * notified.
	 */
	private boolean ignoreError = false;
	
	public EhrCallback(AsyncCallback callback) {
		super(callback);
	}

	public EhrCallback(AsyncCallback callback, boolean ignoreError) {
		super(callback);
		this.ignoreError = ignoreError;
	}
	
	public EhrCallback(AsyncCallback callback, String ignoreErrorMessage) {
		super(callback);
		this.ignoreErrorMessage = ignoreErrorMessage;
	}

	public EhrCallback(AsyncCallback callback, EhrCallbackListener listener) {
		super(callback);
		setEhrCallbackListener(listener);
	}

	public abstract void redirectToLogin();

	public abstract void redirectToPatientConsent(String consentMessageKey);

	public abstract void showAccessDenied();

	public abstract boolean showErrorMessageMapping(Throwable exception);

	public abstract void showErrorMessage(Throwable exception);

	public void setEhrCallbackListener(EhrCallbackListener listener) {
		this.listener = listener;
	}

	public EhrCallbackListener getEhrCallbackListener() {
		return this.listener;
	}

	public void removeEhrCallbackListener() {
		this.listener = null;
	}

	@Override
	public void onFailure(Throwable caught) {
		super.onFailure(caught);
		// Runs after super.onFailure, so the wrapped callback learns of the failure before any
		// redirect or popup.
		processException(caught);
	}

	/**
	 * The checks run in order and the first match wins. "Error 4701" leads to the
	 * consent.not.given redirect, while a message holding both 4700 and 4701 shows access denied.
	 * A message containing 1030 counts as a session timeout first.
	 */
	public void processException(Throwable caught) {
		if(ignoreError) {
			return;
		}
		String ehrExceptionMessage = caught.getMessage();
		
		if (ehrExceptionMessage != null) {
			ehrExceptionMessage = ehrExceptionMessage.toLowerCase();
		
			if (ignoreErrorMessage != null
					&& (ehrExceptionMessage.contains(ignoreErrorMessage
							.toLowerCase()) || ehrExceptionMessage
							.equals(ignoreErrorMessage.toLowerCase()))) {
				return;
			}

			if (isExceptionMessageSessionTimeout(ehrExceptionMessage)) {
				redirectToLogin();
			}else if (ehrExceptionMessage.contains("spirit:wsse.015.3.0047")) {
				redirectToLogin();
			}else if (ehrExceptionMessage.contains("4700")) {
				showAccessDenied();
			} else if (ehrExceptionMessage.contains("4701")) {
				redirectToPatientConsent("consent.not.given");
			} else if (ehrExceptionMessage.contains("4703")) {
				redirectToPatientConsent("consent.insufficient.rights");
			} else if (!showErrorMessageMapping(caught)) {
				showErrorMessage(caught);
			}
			
		}else {
			// A failure without a message always gets the generic display.
			showErrorMessage(caught);
		}
	}

	@Override
	public void onSuccess(Object result) {
		super.onSuccess(result);
	}

	/**
	 * Writes the message and then one stack frame per line.
	 */
	protected String convertStackTraceToString(Throwable exception) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(exception.getMessage() + "\n");

		StackTraceElement[] element = exception.getStackTrace();
		for (int i = 0; i < element.length; i++) {
			buffer.append(element[i] + "\n");
		}

		return buffer.toString();
	}

	/**
	 * Returns false for null or empty text. "Session for id 12 does not exist" is true because
	 * both of its phrases appear.
	 */
	public static boolean isExceptionMessageSessionTimeout(String ehrExceptionMessage) {
		GWT.log("isExceptionMessageSessionTimeout: "+ehrExceptionMessage);
		boolean isSessionTimeout = false;
		if(ehrExceptionMessage != null && !ehrExceptionMessage.isEmpty()) {
			GWT.log("isExceptionMessageValid: true");
			
			String ehrExceptionMessageLowerCase = ehrExceptionMessage.toLowerCase();
			GWT.log("ehrExceptionMessageLowerCase: "+ehrExceptionMessageLowerCase);
			
			if(
					ehrExceptionMessageLowerCase.contains(("USR_VALIDATION_FAILED").toLowerCase())
					|| ehrExceptionMessageLowerCase.contains(("USER_IS_NULL").toLowerCase())
					|| ehrExceptionMessageLowerCase.contains(("No User is logged in").toLowerCase())
					|| ( ehrExceptionMessageLowerCase.contains(("Session for id").toLowerCase()) && ehrExceptionMessageLowerCase.toLowerCase().contains("does not exist") )
					|| ehrExceptionMessageLowerCase.contains("1030")
					|| ehrExceptionMessageLowerCase.contains(("RENEW_ASSERTION_FAILED").toLowerCase())
					|| ehrExceptionMessageLowerCase.contains(("Unauthorized").toLowerCase())
					|| ehrExceptionMessageLowerCase.contains(("SessionTimeout").toLowerCase())
					) {
				isSessionTimeout = true;
			}
		}
		GWT.log("isSessionTimeout: "+isSessionTimeout);
		return isSessionTimeout;
	}

	
}
