package com.lanbelor.gwt.application;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.logger.client.Level;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.logger.client.SpiritGwtMultiLoggerImpl;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleManager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.notification.Notification;

/**
 * Mock implementation of the SpiritGwtApplication interface.
 */
public class SpiritGwtApplicationMockImpl implements SpiritGwtApplication {

	/**
	 * SpiritGwtLogger used as the logging interface.
	 */
	protected SpiritGwtLogger logger = new SpiritGwtMultiLoggerImpl((Level.ALL));

	/**
	 * Notification.
	 */
	protected Notification notification = new NotificationMockImpl();

	/**
	 * Instantiates a new SpiritGwtApplicationMockImpl.
	 */
	public SpiritGwtApplicationMockImpl() {
		// The logger logs at Level.ALL. Notification is the inner no-op mock declared below, not a
		// shared implementation.
		super();
	}

	/**
	 * Gets the ModuleManager used within the Application.
	 * 
	 * @return ModuleManager
	 */
	@Override
	public ModuleManager getModuleManager() {
		// Always null, so code running against this mock must not dereference the ModuleManager.
		return null;
	}

	/**
	 * Gets the ApplicationClientConfig.
	 * 
	 * @return SpiritGwtApplicationConfig
	 */
	@Override
	public SpiritGwtApplicationConfig getApplicationConfig() {
		// Always null.
		return null;
	}

	/**
	 * Return the connected SpiritGwtLogger which is used as the logging interface.
	 * 
	 * @return SpiritGwtLogger
	 */
	@Override
	public SpiritGwtLogger log() {
		return logger;
	}

	/**
	 * Return the connected Notification which is used to handle notifications for the user or developer.
	 * 
	 * @return the Notification
	 */
	@Override
	public Notification notification() {
		return notification;
	}

	/**
	 * Sets the LogoutHandler to be called when the Application will be logged out.
	 * 
	 * @param logoutHandler
	 *            LogoutHandler to set
	 */
	@Override
	public void setLogoutHandler(LogoutHandler logoutHandler) {
	}

	/**
	 * Implements the logout.
	 */
	@Override
	public void logout() {
	}

	/**
	 * Display the given Module within the ModuleManager.
	 * 
	 * @param moduleId
	 *            Id of the Module to display
	 */
	@Override
	public void displayModule(String moduleId) {
	}

	/**
	 * Display the given Module within the ModuleManager.
	 * 
	 * @param module
	 *            Module to display
	 */
	@Override
	public void displayModule(Module<?> module) {
	}

	// --------------------------------------------------------------------

	/**
	 * Mock implementation of the Notification interface.
	 */
	protected class NotificationMockImpl implements Notification {

		/**
		 * Every method of this mock is empty, so each notification sent through it is dropped.
		 */
		@Override
		public void info(String notificationSubject, String notificationText, Object notificationObject) {

		}

		@Override
		public void info(String notificationSubject, String notificationText) {

		}

		@Override
		public void warn(String notificationSubject, String notificationText, Object notificationObject) {

		}

		@Override
		public void warn(String notificationSubject, String notificationText) {

		}

		@Override
		public void error(String notificationSubject, String notificationText, Throwable throwable) {

		}

		@Override
		public void error(String notificationSubject, Throwable throwable) {

		}

		@Override
		public void loadingStarted(String notificationSubject, String notificationText) {

		}

		@Override
		public void loadingStarted(String notificationSubject, String notificationText,
				Object notificationObject) {

		}

		@Override
		public void loadingFinished(String notificationSubject, String notificationText) {

		}

		@Override
		public void loadingFinished(String notificationSubject, String notificationText,
				Object notificationObject) {

		}

	}

	/**
	 * Called when a SessionTimeout occurs.
	 */
	@Override
	public void onSessionTimeout() {

		// The message reaches only the no-op mock unless notification() is overridden.
		notification().info("SessionTimeout", "SessionTimeout");

	}

	/**
	 * Called when a Module is not available.
	 * 
	 * @param moduleId
	 *            Id
	 */
	@Override
	public void onModuleNotAvailable(String moduleId) {

		// A null id gives "ModuleNotAvailable: null".
		final String msg = "ModuleNotAvailable: " + moduleId;

		notification().info(msg, msg);
	}

	/**
	 * Gets the LanguageEvent representing the current Language.
	 * 
	 * @return LanguageEvent
	 */
	@Override
	public LanguageEvent getLanguage() {
		// Always null, so callers of the mock must accept a missing language.
		return null;
	}

	/**
	 * Does nothing, and the callback is never invoked.
	 */
	@Override
	public void activateModule(String moduleId, boolean addHistoryToken, AsyncCallback<Boolean> callback) {

	}

	/**
	 * Does nothing, and the callback is never invoked.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {

	}

	/**
	 * Gets the SpiritGwtApplicationView representing this Application.
	 * 
	 * @return the SpiritGwtApplicationView
	 */
	@Override
	public SpiritGwtApplicationView getApplicationView() {
		// Always null.
		return null;
	}

}
