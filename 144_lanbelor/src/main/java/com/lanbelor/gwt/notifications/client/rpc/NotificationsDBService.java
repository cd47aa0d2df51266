/*
 * Declares the synchronous RPC contract for a database-backed notifications store. It covers
 * loading notifications, marking them read, unread or important, and creating, reordering, editing
 * and deleting categories and their messages. Every call returns a String and may throw. Clients
 * reach it through the asynchronous proxy that Util builds.
 */
package com.lanbelor.gwt.notifications.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface NotificationsDBService extends RemoteService {
	public String loadNotifications() throws Exception;
	public String readNotification(String ID) throws Exception;
	public String unreadNotification(String ID) throws Exception;
	public String readAllNotification(List<String> IDs) throws Exception;
	public String updateImportant(String ID) throws Exception;
	
	public String createCategory(String position, String shortName) throws Exception;
	public String updateCategory(String categoryID, String newShortName) throws Exception;
	public String updateCategoryPosition(HashMap<String, String> basePositions) throws Exception;
	public String deleteCategory(String categoryID) throws Exception;
	
	public String createMessage(String categoryID, String position) throws Exception;
	public String updateMessageText(String messageID, String text) throws Exception;
	public String updateMessageStart(String messageID, Date start) throws Exception;
	public String updateMessageEnd(String messageID, Date end) throws Exception;
	public String updateMessageInclude(String messageID, String include) throws Exception;
	public String updateMessageExclude(String messageID, String exclude) throws Exception;
	public String deleteMessage(String messageID) throws Exception;
	
	public static class Util {
		/**
		 * Cached proxy, created on the first getInstance call and then shared by every later
		 * caller in the module.
		 */
		private static NotificationsDBServiceAsync instance;
	    public static NotificationsDBServiceAsync getInstance(){
			if (instance == null) {
				// GWT.create generates the client proxy. It is cast to ServiceDefTarget so its
				// endpoint can be set to the module base URL plus "NotificationsService" before
				// first use.
				instance = (NotificationsDBServiceAsync) GWT.create(NotificationsDBService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT.getModuleBaseURL()+"NotificationsService");
			}
			return instance;
	    }
	}
}
