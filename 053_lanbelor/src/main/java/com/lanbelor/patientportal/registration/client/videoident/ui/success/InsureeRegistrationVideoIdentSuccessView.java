/*
 * Shows the final step of video identification: a localized header, an escaped description, and a
 * login button. When clicked, the button sends the browser to the login URL from the client
 * config. init must run after construction, because it fills in every text and attaches the click
 * handler. Reset and lock changes do nothing here, since the view holds no input or busy state.
 */
package com.lanbelor.patientportal.registration.client.videoident.ui.success;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.view.InsureeRegistrationViewBase;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

public class InsureeRegistrationVideoIdentSuccessView extends InsureeRegistrationViewBase {
	
	interface InsureeRegistrationVideoIdentPrepareViewUiBinder extends
	UiBinder<IsWidget, InsureeRegistrationVideoIdentSuccessView> {
	}

	private static InsureeRegistrationVideoIdentPrepareViewUiBinder uiBinder = GWT.create(InsureeRegistrationVideoIdentPrepareViewUiBinder.class);

	@UiField protected InsureeRegistrationBasePanel panelBase = null;
	@UiField protected MaterialButton buttonLogin = null;
	@UiField protected MaterialPanel panelActions = null;
	@UiField protected HTMLPanel panelDescription;

	
	protected ActionHandlerSimple handlerOnShowVideoIdentStart = null;
	
	
	public InsureeRegistrationVideoIdentSuccessView() {
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}
	
	/**
	 * Nothing to clear: the view keeps no user input between visits.
	 */
	@Override
	public void reset() {	
	}

	/**
	 * No control depends on the locked state, so lock changes have no effect here.
	 */
	@Override
	protected void onChangedLocked() {
	}

	/**
	 * Reads the texts from the current language once. The click handler captures clientConfig, so
	 * the login URL is the one passed to this call, and each further call adds another handler.
	 */
	public void init(InsureeRegistrationClientConfigVideoIdent clientConfig) {		
		LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
		
		panelBase.setTextHeader(language.getLanguageProperties().getString("registration.video.ident.success.header"));
		panelBase.setTextHeaderSub(language.getLanguageProperties().getString("registration.video.ident.success.header.sub"));
		
		// The description is escaped, keeping allowed entities, before it is set as inner HTML.
		panelDescription.getElement()
			.setInnerHTML(
				UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.video.ident.success.description")));
		
		
		buttonLogin.setText(language.getLanguageProperties().getString("registration.video.ident.success.button.login"));
		buttonLogin.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Replaces the current page with the configured login URL, so the registration
				// view is left in the same tab.
				Window.Location.assign(clientConfig.getUrlLogin());
			}
		});
		
	}

	public void setHandlerOnShowVideoIdentStart(ActionHandlerSimple handler) {
		this.handlerOnShowVideoIdentStart = handler;
	}	
}
