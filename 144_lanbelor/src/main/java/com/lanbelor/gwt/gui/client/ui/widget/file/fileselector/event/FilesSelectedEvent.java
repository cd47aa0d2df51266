/*
 * GWT event that carries the list of items a file selector picked, with the same lazy shared Type
 * as the drop event. FileUploader and FsFileUploader listen for it on their selectors, and the
 * list reaches them as given, so it may be null or empty; both handlers check for that before
 * uploading.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base.HasFileHandlers;

import java.util.List;

public class FilesSelectedEvent<T> extends GwtEvent<FilesSelectedEvent.FilesSelectedHandler<T>> {

    private static Type<FilesSelectedHandler<?>> TYPE;

    /**
     * Nothing is fired until getType has created the type, because no handler can be registered
     * before then.
     */
    public static <T> void fire(HasFileHandlers<T> source, List<T> target) {
        if (TYPE != null) {
            FilesSelectedEvent<T> event = new FilesSelectedEvent<T>(target);
            source.fireEvent(event);
        }
    }

    public static Type<FilesSelectedHandler<?>> getType() {
        return TYPE != null ? TYPE : (TYPE = new Type<FilesSelectedHandler<?>>());
    }

    private final List<T> target;

    protected FilesSelectedEvent(List<T> target) {
        this.target = target;
    }

    @Override
    public final Type<FilesSelectedHandler<T>> getAssociatedType() {
        // Unchecked cast of the shared wildcard type to this event's T.
        return (Type) TYPE;
    }

    public List<T> getTarget() {
        return target;
    }

    @Override
    protected void dispatch(FilesSelectedHandler<T> handler) {
        handler.onFilesSelected(this);
    }


    public interface FilesSelectedHandler<T> extends EventHandler {

        void onFilesSelected(FilesSelectedEvent<T> event);

    }

}
