package com.lanbelor.gwt.login.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The login form of an application: user, password, organisation and role, posted to the application's
 * LoginService, which logs the user in through the authentication plug-in and sends the browser on. A failed
 * post is told to the listeners.
 */
public class SpiritLoginWidget extends Composite {

	private final List<SpiritLoginListener> listeners = new ArrayList<SpiritLoginListener>();
	private final TextBox user = new TextBox();
	private final PasswordTextBox password = new PasswordTextBox();
	private final Map<String, Label> labels = new LinkedHashMap<String, Label>();

	/**
	 * @param application the name of the application the user logs in to
	 * @param withOrganisationRole whether organisation and role are asked with user and password; the log-in needs
	 *            them, so they are asked in any case
	 * @param language the language of the labels (null: the default)
	 */
	public SpiritLoginWidget(String application, boolean withOrganisationRole, String language) {
		final FormPanel form = new FormPanel("_top");
		form.setAction(GWT.getModuleBaseURL() + "LoginService");
		form.setMethod(FormPanel.METHOD_POST);
		FlexTable table = new FlexTable();
		table.setWidget(0, 0, new Label(application));
		user.setName("uid");
		password.setName("password");
		addRow(table, "User", user);
		addRow(table, "Password", password);
		// the log-in (095's identity assertion) needs an organisation and a role, so they are asked in any case
		TextBox organisation = new TextBox();
		organisation.setName("organisation");
		TextBox role = new TextBox();
		role.setName("role");
		addRow(table, "Organisation", organisation);
		addRow(table, "Role", role);
		table.setWidget(table.getRowCount(), 1, new Button("Login", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				form.submit();
			}
		}));
		form.addSubmitCompleteHandler(event -> {
			for (SpiritLoginListener listener : listeners)
				listener.onLoginFailed();
		});
		form.setWidget(table);
		initWidget(form);
		setStyleName("spirit-login");
	}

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
