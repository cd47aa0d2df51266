package com.lanbelor.gwt.module.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

/**
 * An event handler a module wants registered for its presenter, with the callback that receives
 * the registration once it is made.
 */
public class ModuleEventHandlerRegistration {

	protected Event.Type<EventHandler> eventType;
	protected EventHandler eventHandler;
	protected ModuleEventHandlerRegistrationCallback callback;

	public ModuleEventHandlerRegistration(Event.Type<EventHandler> eventType, EventHandler eventHandler,
			ModuleEventHandlerRegistrationCallback callback) {
		this.eventType = eventType;
		this.eventHandler = eventHandler;
		this.callback = callback;
	}

	/**
	 * Adds the handler to the event bus and hands the registration to the callback.
	 */
	public void register(EventBus eventBus) {
		HandlerRegistration handlerRegistration = eventBus.addHandler(eventType, eventHandler);
		if (callback != null) {
			callback.onSuccessfulRegistration(eventType, eventHandler, handlerRegistration);
		}
	}

	/**
	 * Receives the registration of the handler.
	 */
	public interface ModuleEventHandlerRegistrationCallback {

		void onSuccessfulRegistration(Event.Type<EventHandler> eventType, EventHandler eventHandler,
				HandlerRegistration handlerRegistration);
	}
}
