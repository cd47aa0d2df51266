package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.FilesSelectedEvent;

/**
 * The FilesSelected event interface.
 * 
 * @param <T> The data type
 */
public interface HasFileHandlers<T> extends HasHandlers {
	
	/**
	 * Add a files selected event handler to the widget.
	 * 
	 * @param handler The handler (listener)
	 * @return The handler registration which can be used to remove the handler
	 */
	public HandlerRegistration addFilesSelectedHandler(FilesSelectedEvent.FilesSelectedHandler<T> handler);
}
