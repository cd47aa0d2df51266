/*
 * Reports messages at three levels, and loading states as a loadingStarted and loadingFinished
 * pair around a running action.
 */
package com.lanbelor.gwt.notification;

/**
 * Notifies the user or developer of information, warnings, errors and loading states.
 */
public interface Notification {

	void info(String notificationSubject, String notificationText, Object notificationObject);

	void info(String notificationSubject, String notificationText);

	void warn(String notificationSubject, String notificationText, Object notificationObject);

	void warn(String notificationSubject, String notificationText);

	void error(String notificationSubject, String notificationText, Throwable throwable);

	void error(String notificationSubject, Throwable throwable);

	/**
	 * AsyncCallbackNotification calls this when it is built and loadingFinished on either answer,
	 * with the action name as both subject and text.
	 */
	void loadingStarted(String notificationSubject, String notificationText);

	void loadingStarted(String notificationSubject, String notificationText, Object notificationObject);

	void loadingFinished(String notificationSubject, String notificationText);

	void loadingFinished(String notificationSubject, String notificationText, Object notificationObject);
}
