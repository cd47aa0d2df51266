/*
 * Success panel shown after the email address is confirmed. init sets fixed header texts and a
 * login button whose click sends the browser to the login URL from the client config. The handler
 * passed to setHandlerOnShowLogin is only stored.
 */
package com.lanbelor.patientportal.registration.client.emailverification.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;

import gwt.material.design.client.ui.MaterialButton;

public class InsureeRegistrationViewEmailVerificationSuccessful extends Composite {

	interface InsureeRegistrationViewEmailVerificationSuccessfulUiBinder extends UiBinder<IsWidget, InsureeRegistrationViewEmailVerificationSuccessful> {}
	private static InsureeRegistrationViewEmailVerificationSuccessfulUiBinder uiBinder = GWT.create(InsureeRegistrationViewEmailVerificationSuccessfulUiBinder.class);
	
	@UiField
	protected InsureeRegistrationBasePanel panelBase = null;
	@UiField
	protected MaterialButton buttonLogin = null;
	
	protected ActionHandlerSimple handlerOnShowLogin = null;
	
	public InsureeRegistrationViewEmailVerificationSuccessful() {
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}
	
	public void reset() {
		
	}
	
	/**
	 * Each call adds another click handler to the button; the presenter's init path calls it once
	 * per config load.
	 */
	public void init(final InsureeRegistrationClientConfigVerification clientConfig) {
		panelBase.setTextHeader("Registrierung");
		panelBase.setTextHeaderSub("Abgeschlossen - Login");
		
		buttonLogin.setText("Login");
		buttonLogin.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The URL is read from the config on each click, with no blank check, unlike the
				// back button on the loading panel.
				Window.Location.assign(clientConfig.getUrlLogin());
			}
		});
	}
	
	public void showError(String text) {
		// The text argument is ignored; the window always shows the same title and message.
		new SpiritMaterialWindowInfoText("Fehler", "Ein Problem ist aufgetreten.").open();
	}
	
	public void setHandlerOnShowLogin(ActionHandlerSimple handler) {
		this.handlerOnShowLogin = handler;
	}
}
