/*
 * Window base that builds its content in the constructor and then asks for the current language.
 * It listens for LanguageProvideEvent sent to this window as source and for LanguageChangeEvent
 * from any source, then fires a LanguageRequestEvent that carries this window. Both listeners lead
 * into onLanguageChange, which stores the event; subclasses override it to set their texts.
 * Unloading removes both listeners, and the next load adds them again and asks once more.
 */
package com.lanbelor.gwt.material.window;

import com.google.gwt.core.shared.GWT;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;

/**
 * Base of the windows that show an information text: the subclass builds its content in initContent
 * and its texts in onLanguageChange, which gets the language of the event bus.
 */
public abstract class SpiritMaterialWindowInfoBase extends SpiritMaterialWindowBase implements LanguageListener {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected LanguageEvent language;
	private HandlerRegistration languageProvideRegistration;
	private HandlerRegistration languageChangeRegistration;

	public SpiritMaterialWindowInfoBase() {
		super();
		// This runs before the subclass's field initializers and constructor body, so initContent
		// can't rely on fields the subclass sets there.
		initContent();

		// The listeners are added before the request so that an answer sent while the request is
		// handled still reaches them.
		registerLanguageHandlers();
		clientFactory.getEventBus().fireEvent(new LanguageRequestEvent(this));
	}

	private void registerLanguageHandlers() {
		// Bound to this window as source, so it only receives provide events answering this
		// window's own request.
		languageProvideRegistration = clientFactory.getEventBus().addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				onLanguageChange(event);
			}
		});
		languageChangeRegistration = clientFactory.getEventBus().addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {
			@Override
			public void onLanguageChange(LanguageChangeEvent event) {
				SpiritMaterialWindowInfoBase.this.onLanguageChange(event);
			}
		});
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// The constructor has already registered, so the first attach adds nothing. After an
		// unload has cleared the fields, the next load registers again and requests the language
		// again.
		if (languageChangeRegistration == null) {
			registerLanguageHandlers();
			clientFactory.getEventBus().fireEvent(new LanguageRequestEvent(this));
		}
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// The two registrations are always set and cleared together, so checking one of them
		// covers both.
		if (languageChangeRegistration != null) {
			languageProvideRegistration.removeHandler();
			languageChangeRegistration.removeHandler();
			languageProvideRegistration = null;
			languageChangeRegistration = null;
		}
	}

	/**
	 * Builds the widgets of the window; called by the constructor.
	 */
	protected abstract void initContent();

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		this.language = languageEvent;
	}
}
