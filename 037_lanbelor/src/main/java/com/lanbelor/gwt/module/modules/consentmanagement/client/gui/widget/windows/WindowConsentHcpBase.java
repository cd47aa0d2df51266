package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.ConsentPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;

import java.util.List;

/**
 * The Class WindowConsentHcpBase.
 * Provides a base class for a window which manages the healthcare providers of a consent.
 */
public class WindowConsentHcpBase extends SpiritMaterialWindowWithFooter implements LanguageListener {

	/** The resources. */
	protected static ResourcesConsentWindow resources =
			GWT.create(ResourcesConsentWindow.class);

	/** The language. */
	protected LanguageEvent language = null;

	/** The button close/Cancel the action and the windows is going to be closed. */
	protected MaterialButton buttonClose;

	/** Indicates if the window is responsible to get the hcp agreement. */
	protected boolean requiresHcpAgreement = false;

	/**
	 * Instantiates a new window consent hcp base.
	 */
	public WindowConsentHcpBase() {
		// The default constructor builds the window without the healthcare provider logo.
		this(false);
	}

	/**
	 * Instantiates a new window consent hcp base.
	 *
	 * @param showHcpLogo the show hcp logo
	 */
	public WindowConsentHcpBase(boolean showHcpLogo) {
		super();

		resources.gss().ensureInjected();
		addStyleName(resources.gss().windowConsentHcp());
		getBody().addStyleName(resources.gss().windowConsentHcpBody());

		// initButtons is overridable and runs before a subclass's field initializers. A field
		// assigned in an override must have no explicit initializer, or it is reset after this
		// constructor returns.
		initButtons();
	}

	/**
	 * Inits the buttons of the window.
	 */
	protected void initButtons() {
		initButtonNo();
	}

	/**
	 * Inits the button for closing the window without any action.
	 */
	protected void initButtonNo() {
		// The button has no text until onLanguageChange sets it.
		buttonClose = new MaterialButton();
		buttonClose.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent arg0) {
				close();
			}
		});
		getFooter().add(buttonClose);
	}

	/**
	 * Sets the language.
	 *
	 * @param languageEvent the language event
	 * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// The language stays null until the first call here. WindowConsentHcp reads it when adding
		// providers and when requesting an agreement.
		language = languageEvent;

		buttonClose.setText(languageEvent.getLanguageProperties().getString("general.close"));
	}

	/**
	 * Resets all widgets to its initial state.
	 */
	public void resetWidgets() {

	}

	/**
	 * Sets the is loading.
	 *
	 * @param isLoading the new checks if is loading
	 */
	public void setIsLoading(boolean isLoading) {

	}

	/**
	 * Sets the consent panel.
	 *
	 * @param consentPanel the new consent panel
	 */
	public void setConsentPanel(ConsentPanel consentPanel) {

	}

	/**
	 * Sets the available health care providers.
	 *
	 * @param healthCareProviders the new available health care providers
	 */
	public void setAvailableHealthCareProviders(List<HealthCareProvider> healthCareProviders) {

	}

	/**
	 * Update hcp list.
	 */
	public void updateHcpList() {

	}

	/**
	 * Sets the patient.
	 *
	 * @param patient the new patient
	 */
	public void setPatient(EhrPatientClientDto patient) {

	}

	/**
	 * Enables all relevant widgets.
	 *
	 * @param enabled the new enable widgets
	 */
	public void enableWidgets(boolean enabled) {
		// Only the close button exists at this level; subclasses extend this for their own
		// buttons.
		buttonClose.setEnabled(enabled);
	}

	/**
	 * Sets if the created window is responsible to get the hcp agreement.
	 *
	 * @param requiresHcpAgreement the new requires hcp agreement
	 */
	public void setRequiresHcpAgreement(boolean requiresHcpAgreement) {
		// The flag is read on each add click, so a change affects the next add.
		this.requiresHcpAgreement = requiresHcpAgreement;
	}
}
