/*
 * Lets the user choose the application language. The list shows the languages LanguageManager has
 * available and selects the current one; picking another one loads that language's texts and fires
 * a LanguageChangeEvent on the shared event bus. The constructor, and a reattach after unload,
 * register a LanguageProvideEvent handler for this widget as its source, fire a
 * LanguageRequestEvent, and listen for LanguageChangeEvent from any source. Both handlers rebuild
 * the list through onLanguageChange, and onUnload removes both registrations so that a detached
 * list receives no events.
 */
package com.lanbelor.gwt.material.language;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import gwt.material.design.client.ui.MaterialListBox;

/**
 * List box of the languages the server offers, the current one selected. Choosing one loads its
 * texts and fires a {@link LanguageChangeEvent} to all.
 */
public class SpiritMaterialLanguageChooserList extends MaterialListBox implements LanguageListener {

	/**
	 * Made by GWT.create; it supplies the event bus and the logger.
	 */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	private HandlerRegistration languageProvideRegistration;
	private HandlerRegistration languageChangeRegistration;

	public SpiritMaterialLanguageChooserList() {
		// A null value is ignored, so an empty selection loads nothing.
		addValueChangeHandler(event -> {
			if (event.getValue() != null) {
				changeLanguage(event.getValue());
			}
		});
		registerHandlers();
	}

	private void registerHandlers() {
		// The provide handler is registered before the request is fired, so it is in place for a
		// reply delivered on the bus.
		languageProvideRegistration = clientFactory.getEventBus().addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				onLanguageChange(event);
			}
		});
		clientFactory.getEventBus().fireEvent(new LanguageRequestEvent(this));
		languageChangeRegistration = clientFactory.getEventBus().addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {
			@Override
			public void onLanguageChange(LanguageChangeEvent event) {
				SpiritMaterialLanguageChooserList.this.onLanguageChange(event);
			}
		});
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// The registration is null only after onUnload, so a reattach registers again without
		// doubling the handlers added by the constructor.
		if (languageProvideRegistration == null) {
			registerHandlers();
		}
	}

	@Override
	protected void onUnload() {
		if (languageProvideRegistration != null) {
			languageProvideRegistration.removeHandler();
			languageProvideRegistration = null;
		}
		if (languageChangeRegistration != null) {
			languageChangeRegistration.removeHandler();
			languageChangeRegistration = null;
		}
		super.onUnload();
	}

	/**
	 * Shows the label in the new language and lists the offered languages again.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null || languageEvent.getLanguageProperties() == null) {
			return;
		}
		setLabel(languageEvent.getLanguageProperties().getString("general.language"));
		// Clearing first keeps a repeated event from listing the languages twice.
		clear();
		for (Language language : LanguageManager.getInstance().getAvailableLanguages()) {
			addItem(language.getCode(), language.getValue() != null ? language.getValue() : language.getCode());
		}
		if (languageEvent.getLanguageCode() != null) {
			setSelectedValue(languageEvent.getLanguageCode());
		}
	}

	protected void changeLanguage(String languageCode) {
		final LanguageManager languageManager = LanguageManager.getInstance();
		// The choice is stored on the shared manager before loading, and the event below is built
		// from the manager's state, not from languageCode.
		languageManager.setSelectedLanguage(languageCode);
		languageManager.loadLanguage(new AsyncCallback<LanguageProperties>() {
			@Override
			public void onFailure(Throwable caught) {
				// A failed load is only logged, and no change event is fired.
				clientFactory.getLogger().error("SpiritMaterialLanguageChooserList::changeLanguage " + caught.getMessage());
			}

			@Override
			public void onSuccess(LanguageProperties languageProperties) {
				LanguageEvent language = languageManager.getLanguageAsEvent();
				// Without a language event from the manager, the direction falls back to DEFAULT
				// and the code to null; the event is still fired with the loaded texts, and this
				// list's own change handler rebuilds it without a selection.
				HasDirection.Direction direction = (language != null) ? language.getDirection() : HasDirection.Direction.DEFAULT;
				String code = (language != null) ? language.getLanguageCode() : null;
				clientFactory.getEventBus().fireEvent(new LanguageChangeEvent(code, direction, languageProperties));
			}
		});
	}
}
