/*
 * Shows the start step of video identification: localized header and description, two agreement
 * checkboxes with links taken from the client config, an image button that starts identification,
 * and a logout button. Each checkbox change goes through a setter into a boolean flag, and the
 * start button is enabled only while both flags are true. A click on the start button opens the
 * stored url in a new window if one is set. Otherwise it locks the view and hands a loading
 * callback to the registered action handler. The constructor must run before init, and init must
 * run before the buttons react to clicks.
 */
package com.lanbelor.patientportal.registration.client.videoident.ui.start;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLogoutRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.material.button.SpiritMaterialImageButton;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.util.UtilLanguage;
import com.lanbelor.patientportal.registration.client.base.view.InsureeRegistrationViewBase;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;

public class InsureeRegistrationVideoIdentStartView extends InsureeRegistrationViewBase {
	
	interface InsureeRegistrationVideoIdentStartViewUiBinder extends
	UiBinder<IsWidget, InsureeRegistrationVideoIdentStartView> {
	}

	private static InsureeRegistrationVideoIdentStartViewUiBinder uiBinder = GWT
	.create(InsureeRegistrationVideoIdentStartViewUiBinder.class);

	@UiField protected InsureeRegistrationBasePanel panelBase = null;
	@UiField protected SpiritMaterialImageButton buttonStartVideoIdent = null;
	
	/**
	 * When non-blank, a click opens this address directly and the handler is not called.
	 */
	protected String url = null;
	/**
	 * Called on a start click only while url is null or blank; it receives a callback that unlocks
	 * the view when loading ends.
	 */
	protected ActionHandler<LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp>> handlerOnStartVideoIdent = null;
	@UiField protected MaterialButton buttonLogout = null;
	@UiField protected HTMLPanel panelDescription;

	
	/**
	 * Mirrors of the two checkboxes; validateData and onChangedAgreed require both to be true.
	 */
	protected boolean agreedPostIdent = false;
	protected boolean agreedMeineBehandlung = false;
	@UiField protected MaterialCheckBox checkboxPostIdent;
	@UiField protected MaterialCheckBox checkboxMeineBehandlung;
	@UiField protected SpanElement htmlPostIdent;
	@UiField protected SpanElement htmlMeineBehandlung;

	
	public InsureeRegistrationVideoIdentStartView() {
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}
	
	@Override
	public void reset() {
		// Goes through the setters so the start button is disabled again, not just the flags
		// cleared.
		setAgreedPostIdent(false);
		setAgreedMeineBehandlung(false);
	}

	@Override
	protected void onChangedLocked() {
		// Enables the button whenever the view is unlocked, whatever the agreement flags are;
		// validateData in the click handler still blocks a start without both agreements.
		buttonStartVideoIdent.setEnabled(!this.locked);
	}

	/**
	 * Texts are read once from the current language. Each call adds another set of value-change
	 * and click handlers, so a second call would run every click action twice.
	 */
	public void init(InsureeRegistrationClientConfigVideoIdent clientConfig) {		
		LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
		
		panelBase.setTextHeader(language.getLanguageProperties().getString("registration.video.ident.start.header"));
		panelBase.setTextHeaderSub(language.getLanguageProperties().getString("registration.video.ident.start.header.sub"));
		
		// Escaped text, with allowed entities kept, is written as inner HTML.
		panelDescription.getElement()
			.setInnerHTML(
				UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.video.ident.start.description")));
		
		checkboxPostIdent.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				setAgreedPostIdent(event.getValue());
			}
		});
		checkboxMeineBehandlung.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				setAgreedMeineBehandlung(event.getValue());
			}
		});
		
		// The text is escaped first, and then the configured agreement URL is filled into its link
		// placeholder, so the inserted link markup is not escaped.
		htmlPostIdent.setInnerHTML(
			UtilLanguage.getStringWithLinks(
				UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.video.ident.start.description.agreement.postident")), 
				new String[]{clientConfig.getUrlPostIdentAgreement()}));
		
		htmlMeineBehandlung.setInnerHTML(
			UtilLanguage.getStringWithLinks(
				UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.video.ident.start.description.agreement.meine.behandlung")), 
				new String[]{clientConfig.getUrlMeineBehandlungAgreement()}));
		
		// One image for the enabled state and one for the disabled state; the button swaps them as
		// setEnabled changes.
		buttonStartVideoIdent.setImageUrl(GWT.getModuleBaseURL() + "webresource/content/DP_POSTIDENT_jetzt_identifizieren_aktiv.png");
		buttonStartVideoIdent.setImageDisabledUrl(GWT.getModuleBaseURL() + "webresource/content/DP_POSTIDENT_jetzt_identifizieren_inaktiv.png");
		buttonStartVideoIdent.getImage().getElement().setAttribute("alt", language.getLanguageProperties().getString("registration.video.ident.start.button.start.video.ident"));
		buttonStartVideoIdent.addClickHandler(new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				// Blocks the start unless both agreements are set, even if the button was enabled
				// by an unlock.
				if(validateData() == true) {
					if(url != null && !url.trim().isEmpty()) {
						GWT.log("Open URL: " + url);
						openNewWindow(url);
					} else if(handlerOnStartVideoIdent != null) {
						// Locks the view and shows the loading indicator before the asynchronous
						// action; every callback path unlocks the view again.
						setLocked(true);
						loadingShow();
						handlerOnStartVideoIdent.onAction(new LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp>() {
							
							@Override
							public void onSuccess(InsureeRegistrationStartVideoIdentRsp result) {		
								setLocked(false);
								
								// url is read again here, so an address set through setUrl while
								// the action ran is opened; if it is still blank, nothing opens.
								if(url != null && !url.trim().isEmpty()) {
									GWT.log("Open URL: " + url);
									openNewWindow(url);
								}
							}
							@Override
							public void onFailure(Throwable caught) {
								setLocked(false);
								// Unlocks the view so the user can retry after the error is shown.
								showError();
							}
							@Override
							public void onLoadStart() {
								setLocked(true);
							}
							@Override
							public void onLoadFinished() {
								setLocked(false);
							}
						});
					}
				}
			}
		});
		
		buttonLogout.setText(language.getLanguageProperties().getString("registration.video.ident.start.button.logout"));
		buttonLogout.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {					
				EhrRS_InsureeRegistration.Util.getInstance().logout(new AsyncCallback<InsureeRegistrationLogoutRsp>() {
					
					@Override
					public void onSuccess(InsureeRegistrationLogoutRsp result) {
						GWT.log("Logout successful!");
						
						String logoutUrl = clientConfig.getUrlLogout();
						GWT.log("logoutUrl: " + logoutUrl);
						
						// A null or whitespace-only logout URL falls back to reloading the current
						// page.
						if(logoutUrl != null && logoutUrl.trim().length() != 0) {
							Window.Location.assign(logoutUrl);
						} else {
							Window.Location.reload();
						}
					}
					
					@Override
					public void onFailure(Throwable paramThrowable) {
						GWT.log("Logout failed!");
						GWT.log(paramThrowable.getMessage());
						// On failure the page is reloaded as well, so the user leaves this view
						// either way.
						Window.Location.reload();
					}
				});
			}
		});
		
		// Runs last so the button starts disabled once the handlers are attached.
		reset();
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setHandlerOnStartVideoIdent(
			ActionHandler<LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp>> handler) {
		this.handlerOnStartVideoIdent = handler;
	}
	
	protected void openNewWindow(String url) {
		Window.open(url, "_blank", "");
	}

	protected void onChangedAgreed() {
		// For example, with agreedPostIdent true and agreedMeineBehandlung false the button is
		// disabled; it is enabled only when both are true.
		buttonStartVideoIdent.setEnabled(agreedPostIdent && agreedMeineBehandlung);
	}
	
	protected void setAgreedPostIdent(boolean state) {
		this.agreedPostIdent = state;
		onChangedAgreed();
	}
	
	protected void setAgreedMeineBehandlung(boolean state) {
		this.agreedMeineBehandlung = state;
		onChangedAgreed();
	}
	
	public boolean validateData() {
		boolean isValid = true;
		
		// Each flag is ANDed into the result, so for example true and false give false, and only
		// true and true give true.
		isValid = agreedPostIdent && isValid;
		isValid = agreedMeineBehandlung && isValid;
		
		GWT.log("validateData-isValid: " + isValid);
		
		return isValid;
	}
}
