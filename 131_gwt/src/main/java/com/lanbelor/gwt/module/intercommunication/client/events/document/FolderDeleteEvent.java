/*
 * Carries the deleted folder to handlers registered under TYPE; the event bus calls dispatch for
 * each, which invokes onFolderDelete with this event.
 */
package com.lanbelor.gwt.module.intercommunication.client.events.document;

import com.google.gwt.event.shared.GwtEvent;
import com.melvitro.cldtoehr.xds.FolderClientDto;

/**
 * Tells all modules that a folder was deleted.
 */
public class FolderDeleteEvent extends GwtEvent<FolderDeleteEventHandler> {

	public static final GwtEvent.Type<FolderDeleteEventHandler> TYPE = new GwtEvent.Type<FolderDeleteEventHandler>();

	/**
	 * Final and set once in the constructor; a null folder is passed through unchecked.
	 */
	private final FolderClientDto folder;

	public FolderDeleteEvent(FolderClientDto folder) {
		this.folder = folder;
	}

	public FolderClientDto getFolder() {
		return folder;
	}

	@Override
	public GwtEvent.Type<FolderDeleteEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(FolderDeleteEventHandler handler) {
		handler.onFolderDelete(this);
	}
}
