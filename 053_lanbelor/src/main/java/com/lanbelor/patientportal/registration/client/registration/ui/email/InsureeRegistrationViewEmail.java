/*
 * Shows the email step of the insuree registration, with a localized header, an HTML description
 * and two buttons. init must run once after construction: it fills in the texts and wires the
 * buttons to handlers that the owning code sets through the setters. Back calls the SMS-reset
 * handler and then the show-form handler. Resend-email passes a LoadingActionCallback to the
 * send-email handler. While that request loads, the view locks itself so both buttons stay
 * disabled.
 */
package com.lanbelor.patientportal.registration.client.registration.ui.email;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRsp;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfo;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;
import com.lanbelor.patientportal.registration.client.registration.ui.window.SpiritMaterialWindowInfoResendEmail;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialToast;

public class InsureeRegistrationViewEmail extends Composite {

	// ###
	// ### Variables
	// ###

	interface InsureeRegistrationViewEmailUiBinder extends UiBinder<IsWidget, InsureeRegistrationViewEmail> {
	}

	private static InsureeRegistrationViewEmailUiBinder uiBinder = GWT.create(InsureeRegistrationViewEmailUiBinder.class);

	@UiField
	protected MaterialPanel panelView = null;

	@UiField
	protected InsureeRegistrationBasePanel panelBase = null;
	
	@UiField
	protected MaterialButton buttonResendEmail = null;
	
	@UiField
	protected MaterialButton buttonBack = null;

	/**
	 * Set by the owner to run the actual resend; the view only passes it a callback and reacts to
	 * the outcome. While it is null, the resend button does nothing.
	 */
	protected ActionHandler<LoadingActionCallback<InsureeRegistrationSendEmailRsp>> handlerOnSendEmail = null;
	
	protected ActionHandlerSimple handlerOnShowForm = null;

	/**
	 * True while a resend request is loading; setLocked keeps both buttons disabled in that time
	 * so neither can be clicked again.
	 */
	protected boolean locked = false;

	protected SpiritMaterialWindowInfo windowInfoResendEmail;
	
	protected ActionHandlerSimple handlerOnResetSmsState = null;

	// ###
	// ### Constructor & Initialization
	// ###
	@UiField
	protected HTMLPanel panelDescription;
	
	public InsureeRegistrationViewEmail() {
		// Must run before init, because init dereferences the bound panels and buttons.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}

	public void init(InsureeRegistrationClientConfig clientConfig) {
		GWT.log("InsureeRegistrationViewEmail-init");

		// ### Get Language-Properties
		final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

		// ### Set Base-Strings
		panelBase.setTextHeader(language.getLanguageProperties().getString("registration.email.header"));
		panelBase.setTextHeaderSub(language.getLanguageProperties().getString("registration.email.header.sub"));
		// setInnerHTML parses its argument as markup, so the localized description goes through
		// UtilEscapeText first.
		panelDescription.getElement().setInnerHTML(UtilEscapeText
				.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.email.description")));
		buttonBack.setText(language.getLanguageProperties().getString("registration.email.button.back"));
		buttonBack.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				GWT.log("buttonBack-onClick");
				// The SMS-state reset runs before the form is shown. Either handler may be unset
				// and is then skipped on its own.
				if(handlerOnResetSmsState != null) {
					GWT.log("Email: Reset SMS-State");
					handlerOnResetSmsState.onAction();
				}
				if(handlerOnShowForm != null) {
					handlerOnShowForm.onAction();
				}
			}
		});
		// ### Add Handler for the ResendEmail-Button
		buttonResendEmail.setText(language.getLanguageProperties().getString("registration.email.button.resend.email"));
		buttonResendEmail.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				GWT.log("buttonResendEmail-onClick");

				GWT.log("handlerOnSendEmail: " + handlerOnSendEmail);
				if(handlerOnSendEmail != null) {
					// ### Init ErrorMessages
					final String errorTitle = language.getLanguageProperties().getString("registration.email.resend.email.error.title");
					final String errorText = language.getLanguageProperties().getString("registration.email.resend.email.error.description");

					handlerOnSendEmail.onAction(new LoadingActionCallback<InsureeRegistrationSendEmailRsp>(){								
						@Override
						public void onFailure(Throwable caught) {
							GWT.log("handlerOnSendEmail-onAction-onFailure");
							new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
						}

						@Override
						public void onSuccess(InsureeRegistrationSendEmailRsp result) {
							GWT.log("handlerOnSendEmail-onAction-onSuccess");
							// A null response is treated as a failure and opens the same error
							// dialog as onFailure.
							if(result != null) {
								MaterialToast.fireToast(language.getLanguageProperties().getString("registration.email.resend.email.success"));
							} else {
								new SpiritMaterialWindowInfoText(errorTitle, errorText).open();
							}
						}

						@Override
						public void onLoadStart() {
							// Locking disables both buttons for the length of the load;
							// onLoadFinished unlocks and enables them again.
							setLocked(true);
						}

						@Override
						public void onLoadFinished() {
							setLocked(false);
						}
					});
				}
			}
		});

		// reset has no body here, so this call changes nothing in the view's state.
		reset();
	}

	public void reset() {
	}

	// ###
	// ### Protected Methods
	// ###

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		onChangedLocked();
	}

	protected void onChangedLocked() {
		// Both buttons follow the lock flag: locked=true disables both, locked=false enables both.
		buttonResendEmail.setEnabled(!locked);
		buttonBack.setEnabled(!locked);
	}
	
	public void setHandlerOnSendEmail(ActionHandler<LoadingActionCallback<InsureeRegistrationSendEmailRsp>> handler) {
		this.handlerOnSendEmail = handler;
	}
	
	protected void showLoading(boolean show) {

	}

	public void setHandlerOnShowForm(ActionHandlerSimple handler) {
		this.handlerOnShowForm = handler;
	}
	
	protected SpiritMaterialWindowInfo createWindowInfoResendEmail() {
		// Lazily built once and cached in the field. The title comes from the language at the
		// first call, and later calls return the same window without refreshing it.
		if(this.windowInfoResendEmail == null) {
			// ### Get Language-Properties
			final LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
			
			this.windowInfoResendEmail = new SpiritMaterialWindowInfoResendEmail();
			this.windowInfoResendEmail.setTitle(language.getLanguageProperties().getString("registration.email.resend.email"));
		}
		return this.windowInfoResendEmail;
	}
	
	public void setHandlerOnResetSmsState(ActionHandlerSimple handler) {
		this.handlerOnResetSmsState = handler;
	}

}
