/*
 * Receives FolderDeleteEvent; its dispatch calls onFolderDelete with the deleted folder.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.EventHandler;

public interface FolderDeleteEventHandler extends EventHandler {

	void onFolderDelete(FolderDeleteEvent event);
}
