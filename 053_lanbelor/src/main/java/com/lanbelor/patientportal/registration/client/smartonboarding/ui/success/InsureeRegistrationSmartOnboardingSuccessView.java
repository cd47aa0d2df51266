/*
 * Shows the page that confirms a finished smart onboarding. The constructor binds the layout from
 * a UiBinder template. init then fills the header texts and the login button label from language
 * properties, and wires the button to navigate to a URL from the client config. It also adds a
 * status indicator that starts in the success state. The show methods change that indicator's
 * state and text, so they depend on init having run first, because the indicator is created there.
 */
package com.lanbelor.patientportal.registration.client.smartonboarding.ui.success;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.patientportal.registration.client.base.loading.SimpleLoadingIndicatorState;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

public class InsureeRegistrationSmartOnboardingSuccessView extends Composite {
	
	interface InsureeRegistrationSmartOnboardingSuccessViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationSmartOnboardingSuccessView> {
	}	

	private static InsureeRegistrationSmartOnboardingSuccessViewUiBinder uiBinder = GWT.create(InsureeRegistrationSmartOnboardingSuccessViewUiBinder.class);
	
	@UiField
	protected MaterialPanel panelMain = null;
	
	@UiField
	protected InsureeRegistrationBasePanel panelBase = null;

	@UiField
	protected MaterialColumn columnContent = null;
	
	@UiField
	protected HTMLPanel panelAction = null;

	@UiField
	protected MaterialColumn columnAction; 
	
	/**
	 * This field is not bound from the template and stays null until init creates it, so
	 * showLoadingState or showSuccessfulState before init would throw a NullPointerException.
	 */
	protected SimpleLoadingIndicatorState loadingIndicatorState;
	
	@UiField
	protected MaterialButton buttonLogin = null; 	
	
	public InsureeRegistrationSmartOnboardingSuccessView() {
		super();
		// Binding must come first; the @UiField members, declared as null, are only filled here.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}
	
	public void reset() {
		
	}
	
	public void init(InsureeRegistrationClientConfigSmartOnboarding clientConfig, InsureeRegistrationQuerySmartOnboardingDataRsp data) {

		//Header
		panelBase.setTextHeader(LanguageManager.getInstance().getLanguageProperties().getString("registration.smart.onboarding.success.header"));
		panelBase.setTextHeaderSub(LanguageManager.getInstance().getLanguageProperties().getString("registration.smart.onboarding.success.header.sub"));
		
		//Action button(s)
		buttonLogin.setText(LanguageManager.getInstance().getLanguageProperties().getString("registration.smart.onboarding.button.login"));
		// A new click handler is added on every init call.
		buttonLogin.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// clientConfig is captured by the handler, so the URL is read when the button is
				// clicked, not when init runs.
				Window.Location.assign(clientConfig.getUrlGesundheitsnetzwerk());
			}
		});
		
		// The indicator is created already in the success state and appended to the content
		// column; showSuccessfulState then sets its description text.
		loadingIndicatorState = new SimpleLoadingIndicatorState(SimpleLoadingIndicatorState.IndicatorState.SUCCESS);
		columnContent.add(loadingIndicatorState);
		
		showSuccessfulState();
	}
	
	public void showError(String text) {
		
	}
	
	public void showLoadingState() {
		loadingIndicatorState.setState(SimpleLoadingIndicatorState.IndicatorState.LOADING);
		// Clears the text so the success description does not remain under the loading state.
		loadingIndicatorState.setText("");
	}
	
	public void showSuccessfulState() {
		loadingIndicatorState.setState(SimpleLoadingIndicatorState.IndicatorState.SUCCESS);
		loadingIndicatorState.setText(LanguageManager.getInstance().getLanguageProperties().getString("registration.smart.onboarding.success.description"));			
	}
	

	public void showErrorState() {
	}
	
	/**
	 * MaterialLoader.progress toggles the global progress loader, separately from the indicator
	 * state above.
	 */
	public void loadingShow() {
		MaterialLoader.progress(true);
	}

	public void loadingHide() {
		MaterialLoader.progress(false);
	}
}
