/*
 * Asynchronous counterpart of NotificationsService for GWT client code: the same calls, each with
 * an AsyncCallback that receives the serialized String result or the failure.
 */
package com.lanbelor.gwt.notifications.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface NotificationsServiceAsync {
	public void loadNotifications(AsyncCallback<String> dbCallback);
	public void readNotification(String ID, AsyncCallback<String> dbCallback);
	public void unreadNotification(String ID, AsyncCallback<String> dbCallback);
	public void readAllNotification(AsyncCallback<String> dbCallback);
	public void writeNotification(String editedNotificationXml, AsyncCallback<String> dbCallback);
}
