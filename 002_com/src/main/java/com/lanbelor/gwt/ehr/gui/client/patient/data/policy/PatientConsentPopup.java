/*
 * Shows one shared warning popup when a patient's consent is missing. It offers a close button
 * and, if the user may edit consent, a button that opens the consent view. Each showConsentWarning
 * overload leads into the four-argument form. That form localizes the title and button captions
 * when language properties are given and falls back to fixed text otherwise. Closing notifies
 * every registered popup listener with action 2, while the consent button hands control to the
 * main panel.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class PatientConsentPopup extends SpiritBasePopup implements AuthorizationListener {
	
	/**
	 * Created lazily by getInstance, so all callers share one popup, its listener list and its
	 * authorization flag.
	 */
	private static PatientConsentPopup instance = null;
	private Button close = null;
	private Button consent = null;
	/**
	 * Starts true, so the consent button is shown until onAuthorizationLoad reports the
	 * ConsentSave right.
	 */
	private boolean hasConsentEdit = true;
	
	public static PatientConsentPopup getInstance(){
		if(instance == null){
			instance = new PatientConsentPopup();
		}
		return instance;
	}
	
	private PatientConsentPopup(){
		super(true);
		setAnimationEnabled(true);
	}
	
	public void showConsentWarning(String message){
		showConsentWarning(message, null, null);
	}
	
	public void showConsentWarning(LanguageProperties language, HasDirection.Direction direction){
		showConsentWarning("consent.not.given", language, direction);
	}
	
	public void showConsentWarning(String message, LanguageProperties language, HasDirection.Direction direction){
		showConsentWarning(message, null, language, direction);
	}
	
	/**
	 * Each call builds fresh buttons with fresh handlers, and the button grid's resize and
	 * setWidget calls below replace whatever an earlier call placed there.
	 */
	public void showConsentWarning(String message, String[] messageArguments, LanguageProperties language, HasDirection.Direction direction){
		init("2");
		// This literal stays only when no language properties are supplied.
		String title = "WARNING"; // Localized.
		if(language != null){
			title = language.getString("message.warning");
		}
		show(title, "messagePopupNoAccess", message, messageArguments, language, direction);
		// Buttons.
		if(language != null){
			close = new Button(language.getString("message.popup.close"));
			consent = new Button(language.getString("message.popup.consent.edit"));
		}else{
			close = new Button("close");
			consent = new Button("consent");
		}
		// Add actions.
		close.addClickHandler(new ClickHandler(){

			public void onClick(ClickEvent event) {
				PatientConsentPopup.this.hide();
				// Fire the action to listeners.
				for (int i=0; i < PatientConsentPopup.this.getPopupListener().size(); i++){
					((SpiritPopupListener) PatientConsentPopup.this.getPopupListener().get(i)).onAction(2);
				}
			}
		});
		consent.addClickHandler(new ClickHandler(){

			public void onClick(ClickEvent event) {
				PatientConsentPopup.this.hide();
				// Open the patient consent view.
				PortalMainPanel.getInstance().showPatientConsent();
			}
			
		});
		// Add buttons.
		if(hasConsentEdit == true){
			getButtonGrid().resize(1, 2);
			getButtonGrid().setWidget(0, 0, consent);
			getButtonGrid().setWidget(0, 1, close);
			getButtonGrid().getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		}else{
			getButtonGrid().resize(1, 1);
			getButtonGrid().setWidget(0, 0, close);
		}
	}

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		hasConsentEdit = authorization.get("ConsentSave");
	}
	
}
