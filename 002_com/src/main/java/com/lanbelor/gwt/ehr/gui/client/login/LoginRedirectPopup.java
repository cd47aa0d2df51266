/*
 * A single session-timeout popup that offers a way to log in again. LoginComposite sets its
 * identity provider and theme beforehand. If the provider has a login URL, showReLogin embeds an
 * XUALogin for that one provider so the user can log in again inside the popup. Otherwise it shows
 * a login button that logs out through the main panel. Closing notifies the popup listeners, and
 * showing the popup stops the portal's polling timer.
 */
package com.lanbelor.gwt.ehr.gui.client.login;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.widget.IdentityProvider;
import com.lanbelor.gwt.login.client.widget.XUALogin;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class LoginRedirectPopup extends SpiritBasePopup {

	private static LoginRedirectPopup instance = null;

	private Button close  = null;
	private Button login  = null;

	private IdentityProvider identityProvider = null;

	private String theme = null;

	/**
	 * Created lazily on first use, and every caller then shares this instance and the provider set
	 * on it.
	 */
	public static LoginRedirectPopup getInstance() {
		if (LoginRedirectPopup.instance == null) {
			LoginRedirectPopup.instance = new LoginRedirectPopup();
		}
		return LoginRedirectPopup.instance;    
	}

	private LoginRedirectPopup() {
		super(true);
		setAnimationEnabled(true);
	}

	public void setIdentityProvider(IdentityProvider identityProvider){
		this.identityProvider = identityProvider;
	}

	public void setTheme(String theme){
		this.theme = theme;
	}

	public void showReLogin(LanguageProperties language, HasDirection.Direction direction) {

		init("2");

		// The title falls back to "INFO" when no language properties are given.
		String title = "INFO";

		if (language != null) {
			title = language.getString("message.info");
		}

		show(title, "messagePopupInfo", "session.timeout.relogin", null, language, direction);

		if (language != null) {

			// New buttons and handlers are created on each call, with localized labels or English
			// fallbacks.
			close    = new Button(language.getString("message.popup.close"));
			login = new Button(language.getString("message.popup.relogin"));

		} else {

			close    = new Button("close");
			login = new Button("login");
		}

		close.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				LoginRedirectPopup.this.hide();

				// Each registered listener receives action code 2 when the popup is closed.
				for (int i = 0; i < getPopupListener().size(); i++) {
					((SpiritPopupListener) getPopupListener().get(i)).onAction(2);
				}
			}
		});

		login.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				LoginRedirectPopup.this.hide();

				// The login button does not log in directly: it triggers a full logout through the
				// main panel.
				PortalMainPanel.getInstance().doLogout();
			}

		});

		this.getButtonGrid().setWidget(0, 1, close);
		this.getButtonGrid().getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);

		// The login button appears only when there is no provider or its login URL is empty;
		// otherwise the login form is embedded instead.
		if((identityProvider == null) || (identityProvider.getLoginUrl() == null) || (identityProvider.getLoginUrl().length() == 0)){

			this.getButtonGrid().setWidget(0, 0, login);
			this.getButtonGrid().getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		} else {

			redirect();
		}

		/*
		 * STOP THE PORTAL TIMER ON SHOW
		 */
		PortalMainPanel.getInstance().removePollingTimerListener();
	}

	private void redirect(){

		// A one-element list makes XUALogin offer only the provider the user originally used.
		List<IdentityProvider> idp = new ArrayList<IdentityProvider>();
		idp.add(identityProvider);

		XUALogin xua = new XUALogin("SpiritEhr", idp, SpiritLanguageChooser.getInstance(false, null, null, null, null, null).getLanguageCode(), theme);
		xua.addLoginListener(new SpiritLoginListener() {

			public void onXUALogin(SpiritUserClientDto user) {
				
				hide();
				// On success, the renewed user goes to the main panel through setNewUser, not the
				// setUser and loginDone path used at first login.
				PortalMainPanel.getInstance().setNewUser(user);
			}

			public void onOrganisationRoleLogin(SpiritUserClientDto user) {}

			public void onUserLogin(SpiritUserClientDto user) {}
			
			public void onLoginFailed() {
				
				// A failed login only hides the popup.
				hide();
			}

		});

		// The login widget is placed in row 3 of the popup's main grid.
		getMainGrid().setWidget(3, 0, xua);
	}
}
