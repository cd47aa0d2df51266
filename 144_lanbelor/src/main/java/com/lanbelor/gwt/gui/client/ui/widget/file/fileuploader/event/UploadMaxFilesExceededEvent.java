/*
 * A GWT event telling handlers that the file limit was exceeded, carrying only the target object.
 * Handlers register under one shared Type that getType creates on first call; fire passes a new
 * event to the source's fireEvent only when that Type exists, and dispatch calls each handler's
 * onMaxFilesExceeded.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.HasFileUploadHandlers;

public class UploadMaxFilesExceededEvent<T> extends GwtEvent<UploadMaxFilesExceededEvent.UploadMaxFilesExceededHandler<T>> {

    private static Type<UploadMaxFilesExceededHandler<?>> TYPE;

    public static <T> void fire(HasFileUploadHandlers<T> source, T target) {

        if (TYPE != null) {

            UploadMaxFilesExceededEvent<T> event = new UploadMaxFilesExceededEvent(target);
            source.fireEvent(event);
        }
    }

    public static Type<UploadMaxFilesExceededHandler<?>> getType() {

        return TYPE != null ? TYPE : (TYPE = new Type<UploadMaxFilesExceededHandler<?>>());
    }

    private final T target;

    protected UploadMaxFilesExceededEvent(T target) {

        this.target = target;
    }

    @Override
    public final Type<UploadMaxFilesExceededHandler<T>> getAssociatedType() {

        // The single Type serves every T, hence the raw cast to this event's handler type.
        return (Type) TYPE;
    }

    public T getTarget() {

        return target;
    }

    @Override
    protected void dispatch(UploadMaxFilesExceededHandler<T> handler) {

        handler.onMaxFilesExceeded(this);
    }

    public interface UploadMaxFilesExceededHandler<T> extends EventHandler {

        void onMaxFilesExceeded(UploadMaxFilesExceededEvent<T> event);
    }
}
