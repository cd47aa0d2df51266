package com.lanbelor.gwt.material.user;

/**
 * Told when the user marks a notification as read or as unread again.
 */
public interface UserNotificationReadListener {

	void read(String id);

	void unread(String id);
}
