/*
 * Whenever the language is first received or later changed, sends the chooser's current language
 * code to the user-management service as the client's preferred language. The call's result is
 * ignored. The stored theme falls back to "spirit" when the constructor gets null.
 */
package com.lanbelor.gwt.ehr.gui.client.main;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class ThemeLanguageProvider implements LanguageChangeListener {
	private String theme = null;

	public ThemeLanguageProvider(String theme) {
		if (theme == null)
			this.theme = "spirit";
		else
			this.theme = theme;
	}

	@Override
	public void onLanguageInitialRecieve(String language,
			HasDirection.Direction direction,
			LanguageProperties main_language_properties) {
		this.resend();
	}

	@Override
	public void onLanguageChange(String language,
			HasDirection.Direction direction,
			LanguageProperties main_language_properties) {
		this.resend();
	}

	/**
	 * Gets the chooser through getInstance with fixed arguments, reads its current language, and
	 * sends it inside a user request whose DTO carries only the preferred language. If the
	 * language code is null, nothing is sent.
	 */
	public void resend() {
		SpiritLanguageChooser languageChooser = SpiritLanguageChooser
				.getInstance(true, "EllaLin",
						"language.application",
						"EllaLin", "AT", "de");
		String country = languageChooser.getCountryCode();
		String language = languageChooser.getLanguageCode();

		if (language != null) {
			SpiritUserClientDto user = new SpiritUserClientDto();
			user.setPreferredLanguage(language);
			UserRq request = new UserRq(user);

			// The request is also handed to EhrRpcWrapper together with a LoggingCallback around
			// the empty callback, so the outcome goes only to those wrappers.
			EhrRS_UserManagement.Util.getInstance().setClientLanguage(
					request,
					new EhrRpcWrapper(request, new LoggingCallback(
							new ThemeLanguageRequest())));
		}
	}

	/**
	 * Both outcomes are no-ops; nothing in the client depends on this call's result.
	 */
	class ThemeLanguageRequest implements AsyncCallback<String> {

		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(String result) {
		}

	}
}
