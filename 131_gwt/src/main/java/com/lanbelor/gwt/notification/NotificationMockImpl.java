/*
 * Implements every Notification method with an empty body, so each call returns at once and shows
 * nothing.
 */
package com.lanbelor.gwt.notification;

/**
 * Notification used where an application has none of its own: every notification is dropped.
 */
public class NotificationMockImpl implements Notification {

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

	/**
	 * The throwable is dropped here; a failure reported through AsyncCallbackNotification still
	 * reaches the callback it wraps.
	 */
	@Override
	public void error(String notificationSubject, String notificationText, Throwable throwable) {
	}

	@Override
	public void error(String notificationSubject, Throwable throwable) {
	}

	/**
	 * No loading indicator appears, so an unmatched loadingStarted leaves nothing behind.
	 */
	@Override
	public void loadingStarted(String notificationSubject, String notificationText) {
	}

	@Override
	public void loadingStarted(String notificationSubject, String notificationText, Object notificationObject) {
	}

	@Override
	public void loadingFinished(String notificationSubject, String notificationText) {
	}

	@Override
	public void loadingFinished(String notificationSubject, String notificationText, Object notificationObject) {
	}
}
