/*
 * A logging callback that, on failure, shows an error popup with the wrapped callback's class, the
 * message and the stack trace, and then logs and forwards the failure through the parent. On
 * success, it only delegates to the parent.
 */
package com.lanbelor.gwt.rpc.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class MessagePopupCallback<T> extends LoggingCallback<T> {

	public MessagePopupCallback(AsyncCallback callback) {
		super(callback);
	}

	@Override
	public void onFailure(Throwable caught) {
		// The popup comes before super.onFailure, so it is shown even if the wrapped callback
		// throws.
		new SpiritMessagePopup(true).showError("An error has occurred. Please contact your Systemadministrator.", 
				"RPC Failure [" + getCallback().getClass() + "]\n" + caught.getMessage()
				+ SpiritMessagePopup.convertStackTraceToString(caught));
		super.onFailure(caught);
	}

	@Override
	public void onSuccess(T result) {
		super.onSuccess(result);
	}

	/**
	 * Both language hooks ignore the language code and pass only the properties to changeLanguage.
	 */
	public void onLanguageChange(String selectedLanguageCode,
			LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode,
			LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
	}

	private void changeLanguage(LanguageProperties language) {
		
	}
}
