package com.lanbelor.gwt.login.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.gwt.login.client.listener.SAMLRequestListener;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;

import java.util.ArrayList;
import java.util.List;

/**
 * The XUA login: one entry per identity provider. Clicking one posts the login, through the
 * application's IdentityProviderRedirect (which sends the SAML authentication request), to the
 * identity provider in the provider's window; the provider's SAML response logs the user into the
 * application's session, and the widget, which asks the server for the logged-in user meanwhile,
 * tells its listeners.
 */
public class XUALogin extends Composite {

	private static final int POLL_MILLIS = 2000;

	private final List<SpiritLoginListener> loginListeners = new ArrayList<SpiritLoginListener>();
	private final Grid loginGrid;
	private String languageCode;
	private Timer poll;

	public XUALogin(String application, List<IdentityProvider> identityProviders, String languageCode, String theme) {
		this.languageCode = languageCode;
		loginGrid = new Grid(identityProviders.size(), 1);
		for (int i = 0; i < identityProviders.size(); i++)
			loginGrid.setWidget(i, 0, new SAMLFormPanel(identityProviders.get(i), theme));
		initWidget(loginGrid);
		setStyleName("spirit-xua-login");
	}

	public void addLoginListener(SpiritLoginListener listener) {
		loginListeners.add(listener);
	}

	/**
	 * The login forms are built with the widget, so the listener is told at once.
	 */
	public void addSAMLRequestListener(SAMLRequestListener listener) {
		listener.onSAMLRequestReceived();
	}

	public Grid getLoginGrid() {
		return loginGrid;
	}

	/**
	 * The label of the first identity provider.
	 */
	public Label getLoginLabel() {
		return ((SAMLFormPanel) loginGrid.getWidget(0, 0)).getLoginLabel();
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * Asks the server for the logged-in user until there is one.
	 */
	private void waitForLogin() {
		if (poll != null)
			poll.cancel();
		poll = new Timer() {
			@Override
			public void run() {
				AuthenticationService.Util.getInstance().getLoggedInUser(new AsyncCallback<SpiritUserResponse>() {
					@Override
					public void onFailure(Throwable caught) {
						poll.schedule(POLL_MILLIS);
					}

					@Override
					public void onSuccess(SpiritUserResponse result) {
						if (result == null || result.getUser() == null) {
							poll.schedule(POLL_MILLIS);
							return;
						}
						for (SpiritLoginListener listener : loginListeners)
							listener.onXUALogin(result.getUser());
					}
				});
			}
		};
		poll.schedule(POLL_MILLIS);
	}

	/**
	 * The login form of one identity provider; its label submits it.
	 */
	public class SAMLFormPanel extends FormPanel {
		private final IdentityProvider identityProvider;
		private final String theme;
		private final Label loginLabel;

		public SAMLFormPanel(IdentityProvider identityProvider, String theme) {
			super(identityProvider.getLoginPageTarget());
			this.identityProvider = identityProvider;
			this.theme = theme;
			setAction(GWT.getHostPageBaseURL() + "IdentityProviderRedirect");
			setMethod(METHOD_POST);
			VerticalPanel fields = new VerticalPanel();
			fields.add(new Hidden("purposeOfUse", identityProvider.getPurposeOfUse()));
			if (theme != null)
				fields.add(new Hidden("theme", theme));
			loginLabel = new Label(identityProvider.getAlias());
			loginLabel.setStyleName("hyperlink");
			loginLabel.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (languageCode != null)
						setAction(GWT.getHostPageBaseURL() + "IdentityProviderRedirect?language=" + languageCode);
					submit();
					waitForLogin();
				}
			});
			fields.add(loginLabel);
			setWidget(fields);
		}

		public Label getLoginLabel() {
			return loginLabel;
		}

		public IdentityProvider getIdentityProvider() {
			return identityProvider;
		}

		public String getTheme() {
			return theme;
		}
	}
}
