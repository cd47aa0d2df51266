/*
 * Builds the portal's login screen and handles logout for it. The constructor turns each
 * configured identity provider into an IdentityProvider, filling in defaults for any missing
 * values and resolving relative URLs. If at least one provider results, the screen uses SAML (XUA)
 * login, and its widget is only added when initXua is called. Otherwise a basic login widget is
 * placed at once. The chosen provider is shared with the LoginRedirectPopup and
 * BreakGlassMessagePopup singletons and reused at logout, which either posts a hidden form to that
 * provider's logout URL or calls the subclass's onLogout.
 */
package com.lanbelor.gwt.ehr.gui.client.login;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.BreakGlassMessagePopup;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.IdentityProviderConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.login.client.listener.SAMLRequestListener;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.gwt.login.client.widget.IdentityProvider;
import com.lanbelor.gwt.login.client.widget.SpiritLoginWidget;
import com.lanbelor.gwt.login.client.widget.XUALogin;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply onLogout, which runs whenever logout does not end in a redirect to an identity
 * provider's logout URL.
 */
public abstract class LoginComposite extends SpiritBorderPanel implements LanguageChangeListener {

	private SpiritLoginWidget loginWidget		= null;
	private XUALogin xuaLogin					= null;
	/**
	 * An empty list selects basic login. If reading the configuration throws before the list is
	 * created, it stays null, which also means basic login.
	 */
	private ArrayList<IdentityProvider> idps	= null;

	/**
	 * Set by a click on a provider's login label, or set directly when exactly one provider
	 * exists; Logout.onSuccess reads it to find the logout URL.
	 */
	private IdentityProvider selectedIdentityProvider = null;

	private AbsolutePanel layout_panel = null;

	private String selectedLanguageCode = null;
	private String theme				= null;

	public LoginComposite(BasicConfiguration basicConfiguration, String theme) {
		super("9", false);

		this.theme = theme;

		Grid background_grid = null;

		
		/**
		 * LAYOUT
		 */
		layout_panel = new AbsolutePanel();			
		// The fixed size matters because the login widgets are placed at absolute coordinates
		// inside this panel.
		layout_panel.setSize("1184px", "460px");



		// Any exception here is only printed, and construction goes on with whatever providers
		// were added before the failure.
		try{
			/**
			 * BACKGROUND
			 */
			background_grid = getXuaBackgroundGrid();

			/**
			 * GET IDPS
			 */
			List<IdentityProviderConfiguration> configEntries = basicConfiguration.getIdentityProviderConfguration();

			idps = new ArrayList<IdentityProvider>();

			for(IdentityProviderConfiguration idp : configEntries){

				/**
				 * PREPARE DEFAULTS
				 */
				String receiver	= GWT.getModuleBaseURL() + "SAMLReceiver";

				/**
				 * CHECKS IF THE CLIENT SHOULD PROVIDE A SPECIFIC SAML RECEIVER FOR THIS IDP
				 */
				String url = idp.getConsumerServiceUrl();
				// A relative value is appended to the module base URL, for example "in" gives
				// module base + "in". A value starting with "http" (https included) is used
				// unchanged, and null or empty keeps the default SAMLReceiver.
				if((url != null) && (url.length() != 0)){

					if(!url.startsWith("http")){
						receiver = GWT.getModuleBaseURL() + url;
					} else {
						receiver = url;
					}
				}

				/**
				 * CHECKS IF THE CLIENT SHOULD PROVIDE A SPECIFIC AUTHENTICATION ISSUER FOR THIS IDP
				 */
				String issuer = idp.getAuthenticationIssuer();
				if((issuer == null) || (issuer.length() == 0)){
					issuer = "EllaLin";
				}

				/**
				 * CHECKS IF THE CLIENT SHOULD PROVIDE A SPECIFIC AUDIENCE RESTRICTION FOR THIS IDP
				 */
				String audienceRestriction = idp.getAudienceRestrictions();
				if((audienceRestriction == null) || (audienceRestriction.length() == 0)){
					audienceRestriction = "http://ihe.connecthaton.XUA/X-ServiceProvider-IHE-Connectathon";
				}

				// The value is split on commas without trimming, so "a, b" gives "a" and " b".
				String[] audienceRestrictions = audienceRestriction.split(",");

				/**
				 * CHECKS IF THE CLIENT SHOULD PROVIDE A SPECIFIC PURPOSE OF USE FOR THIS IDP
				 */
				String purposeOfUse = idp.getPurposeOfUse();
				if((purposeOfUse == null) || (purposeOfUse.length() == 0)){
					purposeOfUse = "TREATMENT";
				}

				/**
				 * CHECK IF THE IDP MAY OVERWRITE THE LOGIN URL
				 */
				String loginUrl = idp.getLoginUrl();
				// Relative login URLs are resolved against the host page base URL, not the module
				// base. Null or empty is passed on unchanged, and LoginRedirectPopup then shows a
				// relogin button instead of embedding a login form.
				if ((loginUrl != null) && (loginUrl.length() != 0) && !loginUrl.startsWith("http")) {
					loginUrl = GWT.getHostPageBaseURL() + loginUrl;
				}

				/**
				 * CHECK IF THE IDP MAY OVERWRITE THE LOGIN PAGE TARGET
				 */
				String loginPageTarget = idp.getLoginPageTarget();
				if ((loginPageTarget == null) || (loginPageTarget.length() == 0)) {
					loginPageTarget = "_blank";
				}

				/**
				 * CHECK IF THE IDP MAY OVERWRITE THE LOGOUT URL
				 */
				String logoutUrl = idp.getLogoutUrl();
				// The same rule as for the login URL: an empty logout URL later makes logout fall
				// back to onLogout.
				if ((logoutUrl != null) && (logoutUrl.length() != 0) && !logoutUrl.startsWith("http")) {
					logoutUrl = GWT.getHostPageBaseURL() + logoutUrl;
				}

				/**
				 * ADD IDP TO LIST
				 */
				idps.add(new IdentityProvider(idp.getAlias(), loginUrl, loginPageTarget, logoutUrl, receiver, issuer, audienceRestrictions, purposeOfUse));
			}

		} catch (Exception e){
			e.printStackTrace();
		}


		/**
		 * CHECK IF BASIC LOGIN ACTIVE
		 */
		if(!isXuaLogin()){

			/**
			 * BACKGROUND
			 */
			background_grid = getBackgroundGrid();


			/**
			 * LOGIN
			 */
			loginWidget = getLogin();

			// The basic background replaces the XUA background assigned inside the try block, and
			// the widget is placed at a fixed position in the 1184x460 panel.
			layout_panel.add(loginWidget, 787, 140);
		}



		/**
		 * ADD GRID TO PANEL
		 */
		background_grid.setWidget(0, 0, layout_panel);

		setWidget(background_grid);
	}


	public void setFocus(){

		if(loginWidget != null){
			loginWidget.setFocus();
		}

	}

	public boolean isXuaLogin(){
		// True only when at least one provider was parsed.
		return ((idps != null) && (idps.size() != 0));
	}

	private SpiritLoginWidget getLogin(){

		/**
		 * BASIC LOGIN (organisation and role asked too: the log-in plug-in needs the role)
		 */
		SpiritLoginWidget login = new SpiritLoginWidget("SpiritEhr", true, null);
		// Only the organisation/role callback completes the login by handing the user to the main
		// panel; the other callbacks do nothing here.
		login.addLoginListener(new SpiritLoginListener() {

			public void onXUALogin(SpiritUserClientDto user) {
			}

			public void onUserLogin(SpiritUserClientDto user) {}

			public void onOrganisationRoleLogin(SpiritUserClientDto user) {
								PortalMainPanel.getInstance().setUser(user);
								PortalMainPanel.getInstance().loginDone();
			}

			public void onLoginFailed() {}

		});


		return login;
	}

	/**
	 * Must be called for XUA mode, because the constructor does not add this widget. An earlier
	 * widget is removed first so repeated calls don't stack. The vertical offset is 303 for the
	 * "spirit" theme, 343 for "epsos" and 213 otherwise.
	 */
	public void initXua(){

		if(xuaLogin != null){
			layout_panel.remove(xuaLogin);
		}
		xuaLogin = getXuaLogin();

		if (theme != null && theme.equals("spirit")) {
			layout_panel.add(xuaLogin, 0, 303);
		} else if (theme != null && theme.equals("epsos")) {
			layout_panel.add(xuaLogin, 0, 343);
		} else {
			layout_panel.add(xuaLogin, 0, 213);
		}
	}

	/**
	 * Also assigns the xuaLogin field, and builds the widget with the last language code received
	 * by changeLanguage.
	 */
	private XUALogin getXuaLogin(){

		/**
		 * XUA LOGIN
		 */
		xuaLogin = new XUALogin("SpiritEhr", idps, selectedLanguageCode, theme);    
		xuaLogin.addLoginListener(new SpiritLoginListener() {

			public void onXUALogin(SpiritUserClientDto user) {
				PortalMainPanel.getInstance().setUser(user);
				PortalMainPanel.getInstance().loginDone();
			}

			public void onUserLogin(SpiritUserClientDto user) {}

			public void onOrganisationRoleLogin(SpiritUserClientDto user) {}

			public void onLoginFailed() {
				// Shows the screen again, undoing the hide done when a provider's label was
				// clicked.
				setVisible(true);
			}
		});

		xuaLogin.addSAMLRequestListener(new SAMLRequestListener() {

			public void onSAMLRequestReceived() {

				/**
				 * FOR ALL LABELS ADD A CLICKHANDLER FOR THE REDIRECTION POPUP
				 */
				Grid login_grid = xuaLogin.getLoginGrid();
				// Click handlers can only be attached once the SAML forms exist, so the grid's
				// first column is scanned when the request arrives.
				for(int i = 0; i < login_grid.getRowCount(); i++){

					Widget w = login_grid.getWidget(i, 0);

					if((w != null) && (w instanceof XUALogin.SAMLFormPanel)){
						final XUALogin.SAMLFormPanel samlform = (XUALogin.SAMLFormPanel) w;

						Label l = samlform.getLoginLabel();
						l.addClickHandler(new ClickHandler() {

							public void onClick(ClickEvent event) {

								// Hides the login screen and records the clicked provider in both
								// popups, so a later relogin or break-glass message uses the same
								// provider.
								setVisible(false);
								LoginRedirectPopup.getInstance().setIdentityProvider(samlform.getIdentityProvider());
								LoginRedirectPopup.getInstance().setTheme(samlform.getTheme());
								BreakGlassMessagePopup.getInstance().setIdentityProvider(samlform.getIdentityProvider());
								BreakGlassMessagePopup.getInstance().setTheme(samlform.getTheme());
								selectedIdentityProvider = samlform.getIdentityProvider();
							}
						});
					}
				}
			}

		});

		// With a single provider, a label click may never happen, so that provider is selected in
		// advance.
		if(idps.size() == 1){

			LoginRedirectPopup.getInstance().setIdentityProvider(idps.get(0));
			LoginRedirectPopup.getInstance().setTheme(theme);
			BreakGlassMessagePopup.getInstance().setIdentityProvider(idps.get(0));
			BreakGlassMessagePopup.getInstance().setTheme(theme);
			selectedIdentityProvider = idps.get(0);
		}

		return xuaLogin;
	}


	private Grid getBackgroundGrid(){

		Grid grid = new Grid(1, 1);
		grid.setStyleName("bg_login");
		grid.setCellPadding(0);
		grid.setCellSpacing(0);

		return grid;
	}

	private Grid getXuaBackgroundGrid(){

		Grid grid = new Grid(1, 1);
		grid.setStyleName("bg_login_xua");
		grid.setCellPadding(0);
		grid.setCellSpacing(0);

		return grid;
	}

	public void finish(){
		if(loginWidget != null){
			loginWidget.finish();
		}
	}

	abstract public void onLogout();

	/**
	 * Sends a post request to a given logout url if the idp is named in the config file.
	 */
	public void performLogout(){

		// Logout is called on the server first. Logout then decides whether to redirect to the
		// provider or call onLogout.
		AuthenticationService.Util.getInstance().logout(new EhrPortalCallback<SpiritUserResponse>(new Logout()));
	}

	class Logout implements AsyncCallback<SpiritUserResponse> {

		public void onFailure(Throwable caught) {
			// A failed server call still ends the local session through onLogout.
			onLogout();
		}

		public void onSuccess(SpiritUserResponse result) {

			if(isXuaLogin()){

				/**
				 * CHECK IF THE USER LOGGED IN WITH A IDENTITY PROVIDER
				 */
				if((selectedIdentityProvider == null) && (idps.size() == 1)){
					// Covers a login where no label click recorded the sole provider.
					selectedIdentityProvider = idps.get(0);
				}

				if(selectedIdentityProvider != null){

					/**
					 * CHECK IF THE IDENTITY PROVIDER HAS A LOGOUT URL
					 */
					String logoutUrl = selectedIdentityProvider.getLogoutUrl();

					if((logoutUrl != null) && (logoutUrl.length() != 0)){

						/**
						 * SEND THE LOGOUT REQUEST
						 */
						sendLogout(logoutUrl, result.getUser());
						// Returning skips onLogout, because submitting the form navigates the
						// current window away.
						return;
					}
				}
			}

			/**
			 * USER LOGGED IN WITH INTERNAL LOGIN
			 */
			onLogout();
		}
	}

	private void sendLogout(String logoutUrl, SpiritUserClientDto user){

		/**
		 * CHECKS IF THERE ARE SOME PARAMETER ADDED TO THE URL
		 */
		String[] parameters = null;
		if(logoutUrl.contains("?")){

			/**
			 * IF PARAMETERS ADDED EXTRACT THEM
			 */
			String parameterString = logoutUrl.substring(logoutUrl.indexOf("?") + 1, logoutUrl.length());
			logoutUrl = logoutUrl.substring(0, logoutUrl.indexOf("?"));

			parameters = parameterString.split("&");
		}

		/**
		 * PREPARE THE LOGOUT FORM
		 */
		FormPanel logoutForm = new FormPanel("_self");
		logoutForm.setAction(logoutUrl);
		logoutForm.setMethod(FormPanel.METHOD_POST);
		logoutForm.setVisible(false);

		// The grid starts empty and grows by one row for each hidden field added.
		Grid postParameters = new Grid();

		if(parameters != null){

			for(String parameter : parameters){

				/**
				 * GET KEY VALUE
				 */
				String[] keyValue = parameter.split("=", 2);

				TextBox postParameter = new TextBox();

				postParameter.setName(keyValue[0]);
				// Parameter values are decoded from the query string, while the assertion below is sent as-is.
				postParameter.setText(URL.decodeQueryString(keyValue[1]));
				postParameter.setVisible(false);

				int rows = postParameters.getRowCount();
				postParameters.resize((rows + 1), 1);
				postParameters.setWidget(rows, 0, postParameter);
			}
		}

		if(user != null){

			// The user's base64 identity assertion is sent as an extra "assertion" field when
			// present.
			String base64Assertion = user.getBase64IdentityAssertion();

			if(base64Assertion != null){

				TextBox postParameter = new TextBox();
				postParameter.setName("assertion");
				postParameter.setText(base64Assertion);
				postParameter.setVisible(false);

				int rows = postParameters.getRowCount();
				postParameters.resize((rows + 1), 1);
				postParameters.setWidget(rows, 0, postParameter);
			}
		}
		logoutForm.add(postParameters);

		// The form is attached to the main panel before submit is called.
		PortalMainPanel.getInstance().getMainPanel().add(logoutForm);
		logoutForm.submit();
	}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {

		changeLanguage(selectedLanguageCode, direction, mainLanguageProperties);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {

		changeLanguage(selectedLanguageCode, direction, mainLanguageProperties);
	}

	private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties){
		// Stored so that a later initXua builds the XUA widget in this language; the basic widget
		// is also mirrored for the text direction.
		this.selectedLanguageCode = selectedLanguageCode;
		if (xuaLogin != null) {
			xuaLogin.setLanguageCode(selectedLanguageCode);
		}
		if (loginWidget != null) {
			loginWidget.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
			loginWidget.mirror(direction);
		}
	}

}
