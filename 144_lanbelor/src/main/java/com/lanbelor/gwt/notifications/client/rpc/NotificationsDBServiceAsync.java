/*
 * Mirrors NotificationsDBService method for method in the asynchronous form that GWT RPC requires.
 * Each call takes the same arguments plus an AsyncCallback, returns nothing, and later hands the
 * String result or the thrown exception to that callback. Method names and parameter order must
 * stay matched to the synchronous interface, because GWT pairs the two by them.
 */
package com.lanbelor.gwt.notifications.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface NotificationsDBServiceAsync {
	public void loadNotifications(AsyncCallback<String> dbCallback);
	public void readNotification(String ID, AsyncCallback<String> dbCallback);
	public void unreadNotification(String ID, AsyncCallback<String> dbCallback);
	public void readAllNotification(List<String> IDs, AsyncCallback<String> dbCallback);
	public void updateImportant(String ID, AsyncCallback<String> dbCallback);
	
	public void createCategory(String position, String shortName, AsyncCallback<String> dbCallback);
	public void updateCategory(String categoryID, String newShortName, AsyncCallback<String> dbCallback);
	/**
	 * The map crosses the wire as a serialized HashMap, so its String key and value types must
	 * agree on both interfaces.
	 */
	public void updateCategoryPosition(HashMap<String, String> basePositions, AsyncCallback<String> dbCallback);
	public void deleteCategory(String categoryID, AsyncCallback<String> dbCallback);
	
	public void createMessage(String categoryID, String position, AsyncCallback<String> dbCallback);
	public void updateMessageText(String messageID, String text, AsyncCallback<String> dbCallback);
	public void updateMessageStart(String messageID, Date start, AsyncCallback<String> dbCallback);
	public void updateMessageEnd(String messageID, Date end, AsyncCallback<String> dbCallback);
	public void updateMessageInclude(String messageID, String include, AsyncCallback<String> dbCallback);
	public void updateMessageExclude(String messageID, String exclude, AsyncCallback<String> dbCallback);
	public void deleteMessage(String messageID, AsyncCallback<String> dbCallback);
}
