/*
 * Loading panel for email verification, which also turns into the failure display. init writes
 * fixed header texts, hides the action row and wires the back button to the login URL only when
 * one is configured. showErrorState swaps the state column's content for a lazily built error icon
 * carrying a message. It then reveals the action row so the user can go back.
 */
package com.lanbelor.patientportal.registration.client.emailverification.ui.loading;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.patientportal.registration.client.base.loading.SimpleLoadingIndicatorError;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;

import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;

/**
 * Panel shown while verification runs. showErrorState turns it into the failure display, and the
 * action panel is hidden while loading and shown in the error state.
 */
public class InsureeRegistrationViewEmailVerificationLoading extends Composite {

	interface InsureeRegistrationViewEmailVerificationLoadingUiBinder extends UiBinder<IsWidget, InsureeRegistrationViewEmailVerificationLoading> {}
	private static InsureeRegistrationViewEmailVerificationLoadingUiBinder uiBinder = GWT.create(InsureeRegistrationViewEmailVerificationLoadingUiBinder.class);
	
	@UiField
	protected InsureeRegistrationBasePanel panelBase = null;
	@UiField
	protected MaterialColumn panelState = null;
	@UiField
	protected HTMLPanel panelAction = null;
	@UiField
	protected MaterialButton buttonBack;
	
	/**
	 * Built on the first showErrorState call and reused afterwards, so repeated errors only update
	 * its text.
	 */
	protected SimpleLoadingIndicatorError iconErrorState;
	
	public InsureeRegistrationViewEmailVerificationLoading() {
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}
	
	public void reset() {
		
	}
	
	public void init(final InsureeRegistrationClientConfigVerification clientConfig) {
		panelBase.setTextHeader("Registrierung");
		panelBase.setTextHeaderSub("Best\u00e4tigung E-Mail-Adresse");

		
		// Hidden here so the back button appears only after showErrorState reveals it.
		showActionPanel(false); 
		
		buttonBack.setText("Zur\u00fcck");
		
		final String loginUrl = clientConfig.getUrlLogin();
		// A null or blank URL, e.g. "  ", leaves the button with no handler, so clicking it does
		// nothing.
		if (loginUrl != null && !loginUrl.trim().isEmpty()) {
			buttonBack.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (loginUrl != null) {
						Window.Location.assign(clientConfig.getUrlLogin());
					}
				}
			});
		}
	}
	
	public void showErrorState(String text) {
		String textToSet = text;
		if (iconErrorState == null) {
			iconErrorState = new SimpleLoadingIndicatorError(IconType.CLOSE, IconSize.LARGE);
		}
		// Null or whitespace-only text falls back to the built-in failure message.
		if (textToSet == null || textToSet.trim().isEmpty()) {
			textToSet = "Best\u00e4tigung fehlgeschlagen";
		}
		iconErrorState.setText(textToSet);
		// Clearing first replaces whatever the column held before and keeps the icon from being
		// added twice on repeated calls.
		panelState.clear();
		panelState.add(iconErrorState);
		showActionPanel(true);
	}

	protected void showActionPanel(boolean show) {
		if (show) {
			// Clearing the inline display lets the stylesheet's display value apply again instead
			// of forcing a specific one.
			panelAction.getElement().getStyle().clearDisplay();
		} else {
			panelAction.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}
}
