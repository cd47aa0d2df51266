/*
 * A GWT event telling handlers that the file limit has been reached, carrying only the target
 * object. getType lazily creates the one Type all handlers register under; fire does nothing until
 * it exists, otherwise it hands a new event to the source's fireEvent, and dispatch calls
 * onMaxFilesReached.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.HasFileUploadHandlers;

public class UploadMaxFilesReachedEvent<T> extends GwtEvent<UploadMaxFilesReachedEvent.UploadMaxFilesReachedHandler<T>> {

    private static Type<UploadMaxFilesReachedHandler<?>> TYPE;

    public static <T> void fire(HasFileUploadHandlers<T> source, T target) {

        // No Type yet means no handler can be registered under it, so the event is not built.
        if (TYPE != null) {

            UploadMaxFilesReachedEvent<T> event = new UploadMaxFilesReachedEvent(target);
            source.fireEvent(event);
        }
    }

    public static Type<UploadMaxFilesReachedHandler<?>> getType() {

        return TYPE != null ? TYPE : (TYPE = new Type<UploadMaxFilesReachedHandler<?>>());
    }

    private final T target;

    protected UploadMaxFilesReachedEvent(T target) {

        this.target = target;
    }

    @Override
    public final Type<UploadMaxFilesReachedHandler<T>> getAssociatedType() {

        return (Type) TYPE;
    }

    public T getTarget() {

        return target;
    }

    @Override
    protected void dispatch(UploadMaxFilesReachedHandler<T> handler) {

        handler.onMaxFilesReached(this);
    }

    public interface UploadMaxFilesReachedHandler<T> extends EventHandler {

        void onMaxFilesReached(UploadMaxFilesReachedEvent<T> event);
    }
}
