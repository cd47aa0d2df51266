/*
 * Declares the RPC contract of a file-backed notifications servlet: load the document, mark one
 * notification read or unread for the session user, mark all read, and save an edited document.
 * Util builds the asynchronous proxy once and aims it at the module base URL plus
 * "NotificationsService".
 */
package com.lanbelor.gwt.notifications.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface NotificationsService extends RemoteService {
	public String loadNotifications() throws Exception;
	public String readNotification(String ID) throws Exception;
	public String unreadNotification(String ID) throws Exception;
	public String readAllNotification() throws Exception;
	public String writeNotification(String editedNotificationXml) throws Exception;
	
	public static class Util {
		private static NotificationsServiceAsync instance;
	    public static NotificationsServiceAsync getInstance(){
			if (instance == null) {
				instance = (NotificationsServiceAsync) GWT.create(NotificationsService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL()+"NotificationsService");
			}
			return instance;
	    }
	}
}
