package com.lanbelor.gwt.application;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleManager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.notification.Notification;

/**
 * SpiritGwtApplication is used to link the ApplicationPresenter to the ApplicationView and to keep references of
 * ModuleManager and Logging.
 */
public interface SpiritGwtApplication {

	/**
	 * Gets the ModuleManager used within the Application.
	 * 
	 * @return ModuleManager
	 */
	ModuleManager getModuleManager();

	/**
	 * Gets the ApplicationClientConfig.
	 * 
	 * @return SpiritGwtApplicationConfig
	 */
	SpiritGwtApplicationConfig getApplicationConfig();

	/**
	 * Gets the SpiritGwtApplicationView representing this Application.
	 * 
	 * @return the SpiritGwtApplicationView
	 */
	SpiritGwtApplicationView getApplicationView();

	// --------------------------------------------------------------------

	/**
	 * Return the connected SpiritGwtLogger which is used as the logging interface.
	 * 
	 * @return SpiritGwtLogger
	 */
	SpiritGwtLogger log();

	// --------------------------------------------------------------------

	/**
	 * Return the connected Notification which is used to handle notifications for the user or developer.
	 * 
	 * @return the Notification
	 */
	Notification notification();

	// --------------------------------------------------------------------

	/**
	 * Sets the LogoutHandler to be called when the Application will be logged out.
	 * 
	 * @param logoutHandler
	 *            LogoutHandler to set
	 */
	void setLogoutHandler(LogoutHandler logoutHandler);

	/**
	 * Implements the logout.
	 */
	void logout();

	// --------------------------------------------------------------------

	/**
	 * Display the given Module within the ModuleManager.
	 * 
	 * @param moduleId
	 *            Id to display
	 */
	void displayModule(String moduleId);

	/**
	 * Display the given Module within the ModuleManager.
	 * 
	 * @param module
	 *            Module to display
	 */
	void displayModule(Module<?> module);

	/**
	 * Requests to activate the Module which the given Id.
	 * 
	 * @param moduleId
	 *            Id of the Module to activate
	 * @param addHistoryToken
	 *            should be the token added to the history
	 * @param callback
	 *            AsyncCallback
	 */
	void activateModule(String moduleId, boolean addHistoryToken, AsyncCallback<Boolean> callback);

	// --------------------------------------------------------------------

	/**
	 * Called when the SessionTimeout occurs.
	 */
	void onSessionTimeout();

	/**
	 * Called when a Module is not available.
	 * 
	 * @param moduleId
	 *            Id
	 */
	void onModuleNotAvailable(String moduleId);

	// --------------------------------------------------------------------

	/**
	 * Gets the LanguageEvent representing the current Language.
	 * 
	 * @return LanguageEvent
	 */
	LanguageEvent getLanguage();

	// --------------------------------------------------------------------

	/**
	 * Called after CodeSplitting has finished.
	 * 
	 * @param callback
	 *            AsyncCallback<Boolean>
	 */
	void initialize(AsyncCallback<Boolean> callback);

	// --------------------------------------------------------------------

	/**
	 * Defines the LogoutHandler to implement the logout.
	 */
	public interface LogoutHandler {

		/**
		 * Implements the logout of the Application.
		 */
		void onLogout();
	}

}
