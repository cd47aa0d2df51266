package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel.ConsentCustomUseCaseAddPanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;

import gwt.material.design.client.ui.MaterialButton;

/**
 * The Class WindowConsentCustomUseCaseBase.
 * Defines the Base class for a window which contains the consent custom use case add panel.
 */
public abstract class WindowConsentCustomUseCaseBase extends SpiritMaterialWindowWithFooter implements LanguageListener {

	/** The resources. */
	protected static ResourcesConsentWindow resources = GWT.create(ResourcesConsentWindow.class);

	/** The language. */
	protected LanguageEvent language = null;

	/** The consent custom use case panel. */
	protected ConsentCustomUseCaseAddPanel consentCustomUseCasePanel;

	/** The button add consent use case. */
	protected MaterialButton buttonAddConsentUseCase;

	/** The button close window. */
	protected MaterialButton buttonCloseWindow;

	/**
	 * Instantiates a new window consent custom use case base.
	 */
	public WindowConsentCustomUseCaseBase() {
		// The default constructor builds the window without the healthcare provider logo.
		this(false);
	}

	/**
	 * Instantiates a new window consent custom use case base.
	 *
	 * @param showHcpLogo the show hcp logo
	 */
	public WindowConsentCustomUseCaseBase(boolean showHcpLogo) {
		super();

		setPermanentlyAttached(true);

		// The application language may be null here. The buttons then keep the English labels
		// below until onLanguageChange supplies translated text.
		language = SpiritGwtApplicationAccess.get().getLanguage();

		// The stylesheet must be injected before its class names are applied. Otherwise the names
		// below match no rules.
		resources.gss().ensureInjected();
		addStyleName(resources.gss().windowConsentUseCase());
		getBody().addStyleName(resources.gss().windowConsentUseCaseBody());

		buttonAddConsentUseCase = new MaterialButton("Add");
		if (language != null) {
			buttonAddConsentUseCase.setText(language.getLanguageProperties().getString("general.add"));
		}
		buttonAddConsentUseCase.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent arg0) {
				// This does nothing in this class; a subclass overrides addConsentUseCase to
				// perform the add.
				addConsentUseCase();
			}
		});
		getFooter().add(buttonAddConsentUseCase);

		buttonCloseWindow = new MaterialButton("Close");
		if (language != null) {
			buttonCloseWindow.setText(language.getLanguageProperties().getString("general.close"));
		}
		buttonCloseWindow.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent arg0) {
				close();
			}
		});
		getFooter().add(buttonCloseWindow);

		// The panel is created here but not added to the body by this constructor.
		consentCustomUseCasePanel = new ConsentCustomUseCaseAddPanel(showHcpLogo);
	}

	/**
	 * Adds the custom consent use case.
	 */
	protected void addConsentUseCase() {
	}

	/**
	 * Resets all widgets to its initial state.
	 */
	public void resetWidgets() {
		consentCustomUseCasePanel.resetWidgets();
	}

	/**
	 * Clear widget data.
	 */
	public void clearData() {
		consentCustomUseCasePanel.clearData();
	}

	/**
	 * Sets the actions enabled.
	 *
	 * @param enabled the new actions enabled
	 */
	public void setActionsEnabled(boolean enabled) {
		// Disables or enables the provider panel actions and both footer buttons together, so that
		// neither button can fire while they are off.
		consentCustomUseCasePanel.getHcpPanel().setActionsEnabled(enabled);
		getButtonAddConsentUseCase().setEnabled(enabled);
		getButtonCloseWindow().setEnabled(enabled);
	}

	/**
	 * Sets the language.
	 *
	 * @param languageEvent the language event
	 * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Expects a non-null event. The stored language is passed to the panel and used for both
		// button labels.
		language = languageEvent;

		consentCustomUseCasePanel.onLanguageChange(language);
		buttonAddConsentUseCase.setText(language.getLanguageProperties().getString("general.add"));
		buttonCloseWindow.setText(language.getLanguageProperties().getString("general.close"));
	}

	/**
	 * Gets the consent custom use case panel.
	 *
	 * @return the consent custom use case panel
	 */
	public ConsentCustomUseCaseAddPanel getConsentCustomUseCasePanel() {
		return consentCustomUseCasePanel;
	}

	/**
	 * Gets the button add consent use case.
	 *
	 * @return the button add consent use case
	 */
	public MaterialButton getButtonAddConsentUseCase() {
		return buttonAddConsentUseCase;
	}

	/**
	 * Gets the button close window.
	 *
	 * @return the button close window
	 */
	public MaterialButton getButtonCloseWindow() {
		return buttonCloseWindow;
	}
}
