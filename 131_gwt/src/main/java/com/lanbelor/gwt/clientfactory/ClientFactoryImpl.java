package com.lanbelor.gwt.clientfactory;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.logger.client.Level;
import com.lanbelor.gwt.logger.client.SpiritGwtMultiLogger;
import com.lanbelor.gwt.logger.client.SpiritGwtMultiLoggerImpl;
import com.lanbelor.gwt.notification.Notification;

/**
 * The ClientFactory of the applications. The event bus and the logger are static, so every
 * factory created with GWT.create shares them.
 */
public class ClientFactoryImpl implements ClientFactory {

	protected static final EventBus EVENT_BUS = new SimpleEventBus();

	/**
	 * Logs INFO and above until the application sets the level of its client configuration.
	 */
	protected static final SpiritGwtMultiLogger LOGGER = new SpiritGwtMultiLoggerImpl(Level.INFO);

	@Override
	public EventBus getEventBus() {
		return EVENT_BUS;
	}

	@Override
	public SpiritGwtMultiLogger getLogger() {
		return LOGGER;
	}

	/**
	 * The notification of the running application.
	 */
	@Override
	public Notification getNotification() {
		return SpiritGwtApplicationAccess.get().notification();
	}
}
