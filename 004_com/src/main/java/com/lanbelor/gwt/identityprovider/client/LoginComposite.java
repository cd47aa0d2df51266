package com.lanbelor.gwt.identityprovider.client;

import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.identityprovider.client.rpc.SAMLCreatorService;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.widget.SpiritLoginWidget;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoginComposite extends SpiritBorderPanel {
	private SpiritLoginWidget loginWidget = null;
	private String AssertionConsumerServiceURL = null;

	/**
	 * Creates the LoginComposite instance.
	 * 
	 * @param AuthnRequestId
	 *            Contains the ID of the AuthnRequest.
	 * @param AssertionConsumerServiceURL
	 *            Contains the assertion service URL.
	 * @param ProviderName
	 *            Contains the ProviderName.
	 */
	public LoginComposite(final String AuthnRequestId,
			final String AssertionConsumerServiceURL, final String ProviderName,
			final String purposeOfUse, String language, String theme, final Map<String, List<String>> urlParameter) {
		super("8", false);
		this.AssertionConsumerServiceURL = AssertionConsumerServiceURL;

		// Add a grid carrying the themed login background
		final Grid g = new Grid(1, 1);
		if (theme == null || theme.length() == 0)
			theme = "spirit";
		g.setStyleName("bg_login_" + theme);
		g.setCellPadding(0);
		g.setCellSpacing(0);

		loginWidget = new SpiritLoginWidget(ProviderName, true, language);

		loginWidget.addLoginListener(new SpiritLoginListener() {
			public void onXUALogin(SpiritUserClientDto user) {}
			
			public void onUserLogin(SpiritUserClientDto user) {}
			
			public void onOrganisationRoleLogin(SpiritUserClientDto user) {
				loginXua(user, AuthnRequestId, AssertionConsumerServiceURL,
						ProviderName, purposeOfUse, urlParameter);
			}
			
			public void onLoginFailed() {}
		});
		AbsolutePanel l = new AbsolutePanel();
		l.setSize("1184px", "460px");
		l.add(loginWidget, 787, 140);
		// Add the widget to the main layout

		g.setWidget(0, 0, l);
		this.setWidget(g);
	}

	/**
	 * This method transfers the focus to the login widget.<br />
	 * <br />
	 * <b>JavaDoc:</b><br />
	 * Brings the widget to attention using keyboard focus. Note that this is
	 * often distinct from the notion of focus commonly used by widgets which
	 * participate in ui.FocusPanel
	 */
	public void setFocus() {
		loginWidget.setFocus();
	}

	/**
	 * This method lets the server generate the SAML-assertion. In addition, it
	 * lets the finished data packet transfer to the connected application.
	 * 
	 * @param dto
	 *            SpiritUserClientDto includes the user credentials.
	 * @param AuthnRequestId
	 *            Contains the ID of the AuthnRequest.
	 * @param AssertionConsumerServiceURL
	 *            Contains the URL to which the information should be posted.
	 * @param ProviderName
	 *            Contains the ProviderName of this.
	 */
	private void loginXua(SpiritUserClientDto dto, String AuthnRequestId,
			String AssertionConsumerServiceURL, String ProviderName,
			String purposeOfUse, Map<String, List<String>> urlParameter) {
		String uid = dto.getUid()[0];
		String username = dto.getSurname()[0];
		if (dto.getGivenName() != null && dto.getGivenName().length != 0)
			username += " " + dto.getGivenName()[0];
		if (dto.getTitle() != null && dto.getTitle().length != 0)
			username = dto.getTitle()[0] + " " + username;
		String organization = dto.getLoginOrganisation()
				.getOrganisationName();
		String organizationID = dto.getLoginOrganisation().getOid();
		String organizationType = null;
		String organizationAddress = null;
		if (dto.getLoginOrganisation().getBusinessCategory() != null
				&& dto.getLoginOrganisation().getBusinessCategory().length != 0)
			organizationType = dto.getLoginOrganisation().getBusinessCategory()[0];
		if (dto.getLoginOrganisation().getStreet() != null
				&& dto.getLoginOrganisation().getStreet().length != 0)
			organizationAddress = dto.getLoginOrganisation().getStreet()[0];
		if (dto.getLoginOrganisation().getPostalCode() != null
				&& dto.getLoginOrganisation().getPostalCode().length != 0)
			organizationAddress = (organizationAddress == null ? "" : organizationAddress) + ", "
					+ dto.getLoginOrganisation().getPostalCode()[0];
		if (dto.getLoginOrganisation().getLocality() != null
				&& dto.getLoginOrganisation().getLocality().length != 0)
			organizationAddress = (organizationAddress == null ? "" : organizationAddress) + " "
					+ dto.getLoginOrganisation().getLocality()[0];
		if (dto.getLoginOrganisation().getState() != null
				&& dto.getLoginOrganisation().getState().length != 0)
			organizationAddress = (organizationAddress == null ? "" : organizationAddress) + ", "
					+ dto.getLoginOrganisation().getState()[0];
		String role = dto.getLoginRole();

		SAMLCreatorService.Util.getInstance().createSAML(AuthnRequestId,
				AssertionConsumerServiceURL, uid, username,
				role, organization, organizationID, organizationType,
				organizationAddress, purposeOfUse,
				new MessagePopupCallback(new SAMLCreationRequest(urlParameter)));
	}

	/**
	 * This method closes the login document.
	 */
	protected static native void closeLogin() /*-{
		$doc.close();
	}-*/;

	/**
	 * Removes the 'loading...' container from the host page.
	 */
	protected static native void removeLoadingIndicator() /*-{
		$doc.removeChild($doc.getElementById('main'));
	}-*/;

	class SAMLCreationRequest implements AsyncCallback<String> {
		Map<String, List<String>> urlParameter = null;

		public SAMLCreationRequest(Map<String, List<String>> urlParameter) {
			this.urlParameter = urlParameter;
		}

		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(String result) {
			FormPanel fp = new FormPanel("_self");
			fp.setMethod(FormPanel.METHOD_POST);
			fp.setAction(new SafeUri() {
				
				public String asString() {
					return AssertionConsumerServiceURL;
				}
				
			});
			Grid postData = new Grid(1, 1);

			TextBox SAMLResponse = new TextBox();
			SAMLResponse.setName("SAMLResponse");
			SAMLResponse.setText(result);
			SAMLResponse.setVisible(false);
			postData.setWidget(0, 0, SAMLResponse);

			if (urlParameter != null) {
				Iterator<Map.Entry<String, List<String>>> it = urlParameter
						.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, List<String>> e = it.next();
					if (e == null)
						continue;
					final String key = e.getKey();
					final List<String> value = e.getValue();

					if (value == null || value.size() == 0)
						continue;

					TextBox q = new TextBox();
					q.setName(key);
					q.setText(value.get(0));
					q.setVisible(false);

					int rowCount = postData.getRowCount();
					postData.resize(rowCount + 1, 1);
					postData.setWidget(rowCount, 0, q);
				}
			}
			fp.add(postData);

			RootPanel.get().add(fp);
			fp.submit();
		}
	}
}
