/*
 * Drives the browser side of an authorization-code login for the cockpit page. After the query
 * string is parsed and the client configuration loads asynchronously, goOn picks one path from the
 * query parameters: show a logged-off message, report a provider error, exchange a returned code,
 * or redirect to the provider for a new code. Each redirect stores a random nonce in a cookie and
 * appends it to the state parameter, and a returned state must end with that nonce before the code
 * is exchanged. A successful exchange yields per-application assertions, each rendered as an
 * ApplicationFormPanel in the idpContainer element, plus an optional logout link. Configurable
 * texts and URLs come from code items looked up by key in the loaded configuration.
 */
package com.lanbelor.applicationcockpit.application.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.client.EhrRS_ApplicationCockpitToken;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client.EhrRS_SpiritGwtApplicationConfig;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client.rpc.AsyncCallbackSpiritGwtApplicationConfig;
import com.lanbelor.gwt.base64.client.SpiritBase64Encoder;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.gui.client.widget.ParameterReceivingEntryPoint;
import com.lanbelor.gwt.logger.client.Level;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.module.clientconfiguration.application.applicationcockpit.SpiritApplicationCockpitConfig;

import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Entry point classes define the <code>onModuleLoad()</code> method.
 */
public class ApplicationCockpitEntryPoint extends ParameterReceivingEntryPoint {

	/**
	 * Created through GWT deferred binding; the logger field below is initialized from it, so this
	 * declaration must stay above that one.
	 */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected SpiritGwtLogger logger      = clientFactory.getLogger();

	/**
	 * Cookie that holds the nonce between the redirect to the provider and the return with a code;
	 * it is read and removed on each return.
	 */
	private static final String STATE_COOKIE = "applicationCockpitState";

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		logger.trace("OnModuleLoad: ApplicationCockpitEntryPoint");

		// Parse query parameter
		this.parseQueryParameter(Window.Location.getQueryString());
		// Parsing must come before the config load because goOn, run from the async callback,
		// reads the parsed parameters.
		loadClientConfig();
	}

	/**
	 * Load config for current module.
	 */
	protected void loadClientConfig() {
		logger.debug("Starting load appcfg...");
		logger.debug("Waiting for loading appcfg...");
		GetSpiritGwtApplicationConfigRq tokenRequest = new GetSpiritGwtApplicationConfigRq();

		EhrRS_SpiritGwtApplicationConfig.Util.getInstance().getSpiritGwtApplicationConfig(tokenRequest, new AsyncCallbackSpiritGwtApplicationConfig<SpiritApplicationCockpitConfig>() {
			
			@Override
			public void onSuccessConfigLoad(SpiritApplicationCockpitConfig loadedConfig) {
				logger.debug("Loading application config finished!");
				// The log level is applied before goOn runs, so every later message follows the
				// configured level.
				logger.setLogLevel(Level.getLevelForName(loadedConfig.getLogLevelName()));
				goOn(loadedConfig);		
			}

			@Override
			public void onFailureConfigLoad(Throwable throwable) {
				logger.error(throwable.toString());
				// On failure the flow stops here: there is no redirect and no page content beyond
				// the alert.
				Window.alert("1 "+throwable.toString());
			}
						
		});				
	}

	/**
	 * Main.
	 * 
	 * @param cockpitConfiguration
	 */
	private void goOn(SpiritApplicationCockpitConfig cockpitConfiguration) {
		try {
			/** Aufbau queries:
			 ** index.html?idp=Finanz Online
			 ** ?logon=true
			 ** ?code=0d4d1306-780f-4d15-8d0a-7164844b9e49
			 **/
			if (this.containsQueryValues()) {
				// Branch priority is logon, then error, then code; with none of them present, a
				// fresh authorization request starts. Example: ?code=x&error=y shows the error and
				// never exchanges x.
				List<String> logon = this.getQueryParameters().get("logon");
				List<String> code  = this.getQueryParameters().get("code");
				List<String> error = this.getQueryParameters().get("error");
				if (logon != null && !logon.isEmpty()) {
					// Any logon value other than "true" matches no branch, so nothing is shown and
					// no redirect happens.
					if (logon.get(0).equals("true")) {
						MaterialLabel nameLabel = new MaterialLabel("Sie sind jetzt abgemeldet. Bitte schließen Sie den Browser um die Sitzung zu beenden.");
						// The configured loggedOff text replaces the built-in German message when
						// its code item exists.
						if (cockpitConfiguration.getCI("loggedOff") != null) {
							nameLabel = new MaterialLabel(cockpitConfiguration.getCI("loggedOff").getValue());
						}
						nameLabel.setFontSize("20px");
						nameLabel.setTextAlign(TextAlign.CENTER);
						RootPanel.get("idpContainer").add(nameLabel);
						removeLoadingProgress();
					}
				}
				else if (error != null && !error.isEmpty()) {
					List<String> errorDescription = this.getQueryParameters().get("error_description");
					if (errorDescription != null && !errorDescription.isEmpty()) {
						// Only the description is query-decoded; the error code itself is shown as
						// received.
						Window.alert(error.get(0) + ": " + URL.decodeQueryString(errorDescription.get(0)));
					}
					else {
						Window.alert(error.get(0));
					}
				}
				else if (code != null && !code.isEmpty()) {
					List<String> state = this.getQueryParameters().get("state");
					String expectedNonce = Cookies.getCookie(STATE_COOKIE);
					// The cookie is removed before the check, so each nonce can match at most
					// once; a failed check issues a new nonce through getAuthorizationCode.
					Cookies.removeCookie(STATE_COOKIE);
					// The outgoing state has the form configuredState.nonce, so only the suffix is
					// compared. Example: nonce ab12 accepts state cockpit.ab12 but rejects
					// cockpit.ab13 or a missing state.
					if (expectedNonce != null && !expectedNonce.isEmpty() && state != null && !state.isEmpty() && state.get(0).endsWith("." + expectedNonce)) {
						this.postAuthorizationCode(cockpitConfiguration, code.get(0));
					}
					else {
						this.getAuthorizationCode(cockpitConfiguration);
					}
				}
				else {
					this.getAuthorizationCode(cockpitConfiguration);
				}
			}
			else {
				this.getAuthorizationCode(cockpitConfiguration);
			}
		}
		catch (Exception e) {
			// Any exception, including a CodeSystemException from a config lookup, is only logged,
			// and the page stays as it is.
			e.printStackTrace();
			GWT.log("", e);
		}
	}

	/**
	 *
	 * idp einlesen, token via authorization code beziehen
	 */
	private void getAuthorizationCode(SpiritApplicationCockpitConfig cockpitConfiguration) throws Exception{
		// A new nonce is generated and stored on every call, replacing any earlier cookie value.
		String nonce = createStateNonce();
		Cookies.setCookie(STATE_COOKIE, nonce);
		// The getTokenURL, response_type, state and client_id code items must exist, otherwise
		// getValue throws and goOn's catch takes over. The redirect_uri value is appended last,
		// after the loop below.
		String url = cockpitConfiguration.getCI("getTokenURL").getValue() + "?"
				+"response_type=" + cockpitConfiguration.getCI("response_type").getValue() + "&"
				+"state=" + cockpitConfiguration.getCI("state").getValue() + "." + nonce + "&"
				+"client_id=" + cockpitConfiguration.getCI("client_id").getValue() + "&"
				+"redirect_uri=";

		// Rebuilds the current page URL from the parsed parameters minus logon, code and error,
		// keeping only the first value of each. Example: ?idp=A&code=c gives base?idp=A.
		String redirectURL = GWT.getHostPageBaseURL();
		Map<String, ArrayList<String>> queryParameter = this.getQueryParameters();
		if (queryParameter != null) {
			Iterator<Map.Entry<String, ArrayList<String>>> it = queryParameter.entrySet().iterator();
			boolean firstParameter = true;
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = it.next();
				String queryArgument = entry.getKey();
				if (queryArgument.equals("logon") || queryArgument.equals("code") || queryArgument.equals("error")) {
					continue;				
				}
				List<String> queryValue = entry.getValue();
				if (queryValue != null && !queryValue.isEmpty()) {
					if (firstParameter) {
						redirectURL += "?" + queryArgument + "=" + queryValue.get(0);
						firstParameter = false;
					}
					else {
						redirectURL += "&" + queryArgument + "=" + queryValue.get(0);
					}
				}
			}
			// The whole redirect URL is Base64-encoded so it fits into one query parameter; with a
			// null map it is sent unencoded.
			redirectURL = SpiritBase64Encoder.encode(redirectURL);
		}
		// Navigation leaves this page; the flow resumes in goOn when the browser returns with code
		// and state.
		Window.Location.assign(url + redirectURL);
	}

	/**
	 * Assertion aus authorization code beziehen
	 * 
	 * @param code
	 */
	private void postAuthorizationCode(SpiritApplicationCockpitConfig cockpitConfiguration, String code) throws Exception {
		AsyncCallback<ApplicationCockpitTokenResponse> assertionResponse = new AsyncCallback<ApplicationCockpitTokenResponse>() {
			public void onFailure(Throwable caught) {
				logger.error(caught.getMessage(), caught);
				String errorMessage = caught.getMessage();
				// A message containing "400 for URL:" reloads the bare host page, which starts a
				// new authorization request. Any other failure shows the no-permission text.
				if (errorMessage.contains("400 for URL:")) {
					Window.Location.assign(GWT.getHostPageBaseURL());
				}
				else {
					removeLoadingProgress();
					MaterialLabel error = new MaterialLabel("Sie verfügen nicht über die erforderlichen Berechtigungen um das NÖBIS Cockpit zu verwenden.");
					try {
						if (cockpitConfiguration.getCI("noPermission") != null) {
							error = new MaterialLabel(cockpitConfiguration.getCI("noPermission").getValue());
						}
					} catch (CodeSystemException e) {
						e.printStackTrace();
					}
					error.setTextAlign(TextAlign.CENTER);
					error.setMarginTop(40);
					error.getElement().getStyle().setFontSize(16, Style.Unit.PX);
					RootPanel.get("idpContainer").add(error);
				}
			}
			@Override
			public void onSuccess(ApplicationCockpitTokenResponse result) {
				try {
					// Any rendering error from the forward form is logged and alerted with the
					// prefix 3.
					createAssertionForwardForm(cockpitConfiguration, (ApplicationCockpitTokenResponse)result);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					Window.alert("3 "+e.getMessage());
				}
			}
		};
		// Same rebuild as in getAuthorizationCode, except that state is also skipped. This
		// reproduces the redirect URL of the first request when the provider returns with code and
		// state added.
		String redirectURL = GWT.getHostPageBaseURL();
		Map<String, ArrayList<String>> queryParameter = this.getQueryParameters();
		if (queryParameter != null) {
			Iterator<Map.Entry<String, ArrayList<String>>> it = queryParameter.entrySet().iterator();
			boolean firstParameter = true;
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = it.next();
				String queryArgument = entry.getKey();
				if (queryArgument.equals("logon") || queryArgument.equals("code") || queryArgument.equals("error") || queryArgument.equals("state")) {
					continue;				
				}
				List<String> queryValue = entry.getValue();
				if (queryValue != null && !queryValue.isEmpty()) {
					if (firstParameter) {
						redirectURL += "?" + queryArgument + "=" + queryValue.get(0);
						firstParameter = false;
					}
					else {
						redirectURL += "&" + queryArgument + "=" + queryValue.get(0);
					}
				}
			}
			redirectURL = SpiritBase64Encoder.encode(redirectURL);
		}
		// The server exchanges the code together with this encoded redirect URL, and the result
		// arrives in assertionResponse.
		ApplicationCockpitTokenRequest request = new ApplicationCockpitTokenRequest(code, redirectURL); 
		EhrRS_ApplicationCockpitToken.Util.getInstance().postToken(request, assertionResponse);
	}

	/**
	 * Send Assertion to link within forwardForm.
	 * 
	 * @param tokenResponse holds the appropriate SAML and link
	 */
	private void createAssertionForwardForm(SpiritApplicationCockpitConfig cockpitConfiguration, ApplicationCockpitTokenResponse tokenResponse) throws Exception {
		// The welcome line appears only when a practitioner name is present; in a configured
		// welcome text each {} is replaced by that name.
		if( tokenResponse.getPractitionerName() != null && tokenResponse.getPractitionerName().length() != 0 ) {
			MaterialLabel nameLabel = new MaterialLabel("Willkommen "+tokenResponse.getPractitionerName()+", bitte wählen Sie Ihre Anwendung.");
			if (cockpitConfiguration.getCI("welcome") != null) {
				nameLabel = new MaterialLabel((cockpitConfiguration.getCI("welcome").getValue()).replace("{}", tokenResponse.getPractitionerName()));
			}
			nameLabel.setFontSize("20px");
			nameLabel.setTextAlign(TextAlign.CENTER);
					
			RootPanel.get("idpContainer").add(nameLabel);
			// An empty Div separates the greeting from the application links.
			RootPanel.get("idpContainer").add(new Div());
		}

		HashMap<String, String> applicationAssertionMap = tokenResponse.getApplicationAssertionMap();
		if (applicationAssertionMap != null) {
			// Copying into a TreeMap lists the applications in key order rather than hash order.
			TreeMap<String, String> sortedMap = new TreeMap<String, String>();
			sortedMap.putAll(applicationAssertionMap);

			Iterator<String> it = sortedMap.keySet().iterator();
			List<ApplicationFormPanel> applicationForms = new ArrayList<ApplicationFormPanel>();
			while (it.hasNext()) {
				String appRoleOrganization = it.next();
				
				// Keys are split on ':', with aro[0] as the configuration key and aro[1], aro[2]
				// shown in the label. A configured key with fewer than three parts throws, and
				// onSuccess catches it. Example: app:role:org is shown as display (role, org).
				String[] aro = appRoleOrganization.split(":");
				
				CodeItem applicationAddress = cockpitConfiguration.getCI(aro[0]);
				if (applicationAddress != null && applicationAddress.getValue() != null && !applicationAddress.getValue().isEmpty()) {
					// When the code item lacks these attributes, the display name defaults to the
					// application key and the form target to _self.
					String display = applicationAddress.getAttrVal("display", aro[0]);
					String target  = applicationAddress.getAttrVal("target", "_self");
					String targetApplication = null;
					if( this.getQueryParameters().get("targetApplication") != null ) {
						targetApplication = this.getQueryParameters().get("targetApplication").get(0);
					}
					ApplicationFormPanel applicationForm = new ApplicationFormPanel(target, applicationAddress.getValue(), display + " (" + aro[1] + ", " + aro[2] + ")", applicationAssertionMap.get(appRoleOrganization), this.getQueryParameters());
					RootPanel.get("idpContainer").add(applicationForm);
					// A form is queued for auto-submit when targetApplication equals the display
					// name with spaces removed and no logout parameter is present. Example:
					// targetApplication=MyApp matches display My App.
					if( targetApplication != null && targetApplication.equals(display.replaceAll(" ", "")) && this.getQueryParameters().get("logout") == null ) {
						applicationForms.add(applicationForm);
					}
				} else {
					logger.error("Application "+aro[0]+" no samlReceiver configured!");
				}
			}
			// The count passed here is the number of assertions, which includes applications
			// skipped for missing configuration.
			finishApplicationLinks(cockpitConfiguration, applicationAssertionMap.size(), tokenResponse);
			// Auto-submit happens only when exactly one form matched; with zero or several matches
			// the user chooses.
			if( applicationForms != null && applicationForms.size() == 1 ) {
				applicationForms.get(0).submit();
			}
		}
	}

	/**
	 * Logout Panel.
	 * 
	 * @param totalLinkList
	 * @param tokenResponse
	 */
	private void finishApplicationLinks(SpiritApplicationCockpitConfig cockpitConfiguration, int totalLinkList, ApplicationCockpitTokenResponse tokenResponse) throws Exception {
		// The loading indicator is removed even when no logout link is added.
		removeLoadingProgress();

		// The logout link needs the assertion to send with the logout request, and it appears only
		// when the isLogout code item is exactly "true".
		if (tokenResponse.getBase64Assertion() != null) {
			CodeItem ci = cockpitConfiguration.getCI("isLogout");
			if (ci == null) {
				return;
			}
			String value = ci.getValue();
			if (value == null || !value.equals("true")) {
				return;
			}
			MaterialLabel logoutLink = new MaterialLabel("Abmelden");
			if (cockpitConfiguration.getCI("logout") != null) {
				logoutLink = new MaterialLabel(cockpitConfiguration.getCI("logout").getValue());
			}
			logoutLink.setTextAlign(TextAlign.CENTER);
			logoutLink.setMarginTop(25);
			logoutLink.getElement().getStyle().setFontSize(16, Style.Unit.PX);
			logoutLink.getElement().getStyle().setTextDecoration(Style.TextDecoration.UNDERLINE);
			logoutLink.getElement().getStyle().setCursor(Style.Cursor.POINTER);
			logoutLink.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					try {
						// The handler captures this login's configuration and token response, so
						// logout sends this assertion.
						doLogout(cockpitConfiguration, tokenResponse);
					} catch (Exception e) {
						Window.alert("4 "+e.getMessage());
					}
				}
			});
			RootPanel.get("idpContainer").add(logoutLink);
		}
	}

	/**
	 * Logout of the current practitioner.
	 */
	private void doLogout(SpiritApplicationCockpitConfig cockpitConfiguration, ApplicationCockpitTokenResponse tokenResponse) throws Exception {
		AsyncCallback<ApplicationCockpitLogoutResponse> logoutResponse = new AsyncCallback<ApplicationCockpitLogoutResponse>() {
			public void onFailure(Throwable caught) {
				// Going to ?logon=true makes goOn render the logged-off message.
				Window.Location.assign(GWT.getHostPageBaseURL() + "?logon=true");
			}
			@Override
			public void onSuccess(ApplicationCockpitLogoutResponse result) {
				if( result != null ) {
					// The logout location must already contain a query string, because the
					// practitioner name is appended with &.
					Window.Location.assign(result.getLogoutLocation() + "&practitioner=" + URL.encodeQueryString(result.getPractitionerName()));
				} else {
					Window.Location.assign(GWT.getHostPageBaseURL() + "?logon=true");
				}
			}
		};
		ApplicationCockpitLogoutRequest request = new ApplicationCockpitLogoutRequest(tokenResponse.getPractitionerName(), tokenResponse.getBase64Assertion());
		EhrRS_ApplicationCockpitToken.Util.getInstance().logout(request, logoutResponse);
		// The page is cleared and a progress message shown as soon as the call is issued; the
		// callback then navigates away.
		addLoadingProgress();
		RootPanel.get("idpContainer").clear();
		MaterialLabel nameLabel = new MaterialLabel("Abmeldung läuft");
		nameLabel.setFontSize("20px");
		nameLabel.setTextAlign(TextAlign.CENTER);
		RootPanel.get("idpContainer").add(nameLabel);
	}

	/**
	 * JS Loading Indicator entfernen.
	 */
	protected static native void removeLoadingIndicator() /*-{
		if (typeof $wnd.removeLoadingIndicator === 'function') {
			$wnd.removeLoadingIndicator();
		}
	}-*/;

	/**
	 * JS Loading Indicator entfernen.
	 */
	protected static native void removeLoadingProgress() /*-{
		if (typeof $wnd.removeLoadingProgress === 'function') {
			$wnd.removeLoadingProgress();
		}
	}-*/;

	/**
	 * Random per-request value bound to the browser session.
	 */
	private static native String createStateNonce() /*-{
		var a = new Uint32Array(4);
		$wnd.crypto.getRandomValues(a);
		var s = '';
		for (var i = 0; i < a.length; i++) {
			s += ('00000000' + a[i].toString(16)).slice(-8);
		}
		return s;
	}-*/;

	/**
	 * JS Loading Indicator hinzufügen.
	 */
	protected static native void addLoadingProgress() /*-{
		if (typeof $wnd.addLoadingProgress === 'function') {
			$wnd.addLoadingProgress();
		}
	}-*/;
}
