package com.lanbelor.gwt.clientfactory;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.logger.client.SpiritGwtMultiLogger;
import com.lanbelor.gwt.notification.Notification;

/**
 * Gives the client the services all modules share: the event bus, the logger and the
 * notification. Created with GWT.create; every instance hands out the same services.
 */
public interface ClientFactory {

	EventBus getEventBus();

	SpiritGwtMultiLogger getLogger();

	Notification getNotification();
}
