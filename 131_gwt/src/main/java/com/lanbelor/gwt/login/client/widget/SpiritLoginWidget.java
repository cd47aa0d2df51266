package com.lanbelor.gwt.login.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The login form of an application: user, password, organisation and role, posted (as a form) to the application's
 * LoginService, which logs the session in; then the session's user (AuthenticationService) is told to the listeners
 * (onOrganisationRoleLogin), or, when none is logged in, the failure with the service's answer.
 */
public class SpiritLoginWidget extends Composite {

	private final List<SpiritLoginListener> listeners = new ArrayList<SpiritLoginListener>();
	private final TextBox user = new TextBox();
	private final PasswordTextBox password = new PasswordTextBox();
	private final TextBox organisation = new TextBox();
	private final TextBox role = new TextBox();
	private final Label message = new Label();
	private final Map<String, Label> labels = new LinkedHashMap<String, Label>();

	/**
	 * @param application the name of the application the user logs in to
	 * @param withOrganisationRole whether organisation and role are asked with user and password; the log-in needs
	 *            them, so they are asked in any case
	 * @param language the language of the labels (null: the default)
	 */
	public SpiritLoginWidget(String application, boolean withOrganisationRole, String language) {
		FlexTable table = new FlexTable();
		table.setWidget(0, 0, new Label(application));
		user.setName("uid");
		password.setName("password");
		addRow(table, "User", user);
		addRow(table, "Password", password);
		// the log-in (095's identity assertion) needs an organisation and a role, so they are asked in any case
		organisation.setName("organisation");
		role.setName("role");
		addRow(table, "Organisation", organisation);
		addRow(table, "Role", role);
		table.setWidget(table.getRowCount(), 1, new Button("Login", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				login();
			}
		}));
		table.setWidget(table.getRowCount(), 1, message);
		initWidget(table);
		setStyleName("spirit-login");
	}

	private void login() {
		RequestBuilder post = new RequestBuilder(RequestBuilder.POST, GWT.getModuleBaseURL() + "LoginService");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		StringBuilder form = new StringBuilder();
		for (TextBox box : new TextBox[] { user, password, organisation, role })
			form.append(form.length() == 0 ? "" : "&").append(box.getName()).append('=').append(URL.encodeQueryString(box.getText()));
		try {
			post.sendRequest(form.toString(), new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, final Response response) {
					// the session's user, once the log-in service answered
					AuthenticationService.Util.getInstance().getLoggedInUser(new AsyncCallback<SpiritUserResponse>() {
						@Override
						public void onSuccess(SpiritUserResponse result) {
							if (result == null || result.getUser() == null) {
								failed(response.getStatusCode() + " " + text(response.getText()));
								return;
							}
							message.setText("");
							finish();
							for (SpiritLoginListener listener : listeners)
								listener.onOrganisationRoleLogin(result.getUser());
						}

						@Override
						public void onFailure(Throwable caught) {
							failed(response.getStatusCode() + " " + text(response.getText()));
						}
					});
				}

				@Override
				public void onError(Request request, Throwable exception) {
					failed(exception.getMessage());
				}
			});
		} catch (Exception e) {
			failed(e.getMessage());
		}
	}

	/** Shows why the log-in failed and tells the listeners. */
	private void failed(String reason) {
		message.setText(reason);
		for (SpiritLoginListener listener : listeners)
			listener.onLoginFailed();
	}

	/** The text of an HTML answer (the service's error page), parsed inert. */
	private static native String text(String html) /*-{
		return new DOMParser().parseFromString(html, "text/html").body.textContent.replace(/\s+/g, " ").trim();
	}-*/;

	private void addRow(FlexTable table, String label, TextBox box) {
		int row = table.getRowCount();
		Label text = new Label(label);
		labels.put("login." + label.toLowerCase(), text);
		table.setWidget(row, 0, text);
		table.setWidget(row, 1, box);
	}

	public void addLoginListener(SpiritLoginListener listener) {
		listeners.add(listener);
	}

	public void setFocus() {
		user.setFocus(true);
	}

	/**
	 * Clears the fields once the login is done.
	 */
	public void finish() {
		user.setText("");
		password.setText("");
	}

	/**
	 * Shows the labels in the language given: the language's text for "login.user", "login.password",
	 * ... where it has one.
	 */
	public void onLanguageChange(String languageCode, HasDirection.Direction direction, LanguageProperties language) {
		if (language == null)
			return;
		for (Map.Entry<String, Label> label : labels.entrySet()) {
			String text = language.getString(label.getKey());
			if (text != null && !text.equals(label.getKey()))
				label.getValue().setText(text);
		}
	}

	/**
	 * Lays the form out in the reading direction given.
	 */
	public void mirror(HasDirection.Direction direction) {
		if (direction != null)
			getElement().setAttribute("dir", direction == HasDirection.Direction.RTL ? "rtl" : "ltr");
	}
}
