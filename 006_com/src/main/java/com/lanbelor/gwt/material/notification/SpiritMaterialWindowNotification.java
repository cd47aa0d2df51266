/*
 * Implements Notification with gwt-material: info and warn show a toast, and errors are logged
 * through the client factory's logger and then toasted. Loading start and finish switch the
 * page-wide progress bar on and off. Each overload with an extra object ignores it and delegates
 * to the shorter form.
 */
package com.lanbelor.gwt.material.notification;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.notification.Notification;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialToast;

/**
 * The notifications of a material application: infos, warnings and errors as toasts (errors also logged), the
 * loading of something as the page's progress bar.
 */
public class SpiritMaterialWindowNotification implements Notification {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	@Override
	public void info(String notificationSubject, String notificationText, Object notificationObject) {
		info(notificationSubject, notificationText);
	}

	@Override
	public void info(String notificationSubject, String notificationText) {
		// The subject is shown only when the text is null.
		MaterialToast.fireToast(notificationText != null ? notificationText : notificationSubject);
	}

	@Override
	public void warn(String notificationSubject, String notificationText, Object notificationObject) {
		warn(notificationSubject, notificationText);
	}

	@Override
	public void warn(String notificationSubject, String notificationText) {
		MaterialToast.fireToast(notificationText != null ? notificationText : notificationSubject, "orange");
	}

	@Override
	public void error(String notificationSubject, String notificationText, Throwable throwable) {
		clientFactory.getLogger().error(notificationSubject + ": " + notificationText, throwable);
		// Unlike info and warn, this toast joins subject and text: subject "Save" with text
		// "timeout" shows "Save: timeout", and a null text leaves only the subject.
		MaterialToast.fireToast(notificationSubject + (notificationText != null ? ": " + notificationText : ""), "red");
	}

	@Override
	public void error(String notificationSubject, Throwable throwable) {
		// The throwable's message becomes the text, and a null throwable gives a null text, so
		// only the subject is toasted.
		error(notificationSubject, throwable != null ? throwable.getMessage() : null, throwable);
	}

	@Override
	public void loadingStarted(String notificationSubject, String notificationText) {
		// Start and finish toggle one bar without counting, so the first finish hides it even
		// while other loads run.
		MaterialLoader.progress(true);
	}

	@Override
	public void loadingStarted(String notificationSubject, String notificationText, Object notificationObject) {
		loadingStarted(notificationSubject, notificationText);
	}

	@Override
	public void loadingFinished(String notificationSubject, String notificationText) {
		MaterialLoader.progress(false);
	}

	@Override
	public void loadingFinished(String notificationSubject, String notificationText, Object notificationObject) {
		loadingFinished(notificationSubject, notificationText);
	}
}
