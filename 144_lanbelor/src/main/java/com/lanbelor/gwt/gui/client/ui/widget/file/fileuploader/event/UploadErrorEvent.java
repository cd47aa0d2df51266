/*
 * A GWT event reporting a failed upload, carrying the target object and the UploadResponse to
 * handlers registered under one shared, lazily created Type. fire builds the event only once
 * getType has created that Type and passes it to the source's fireEvent, which ends in each
 * handler's onUploadError.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.HasFileUploadHandlers;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResponse;

public class UploadErrorEvent<T> extends GwtEvent<UploadErrorEvent.UploadErrorHandler<T>> {

    private static Type<UploadErrorHandler<?>> TYPE;

    public static <T> void fire(HasFileUploadHandlers<T> source, T target, UploadResponse response) {

        // Null TYPE means getType has not run and no handler can be listening, so nothing is built
        // or fired.
        if (TYPE != null) {

            UploadErrorEvent<T> fileUploadErrorEvent = new UploadErrorEvent<T>(target, response);
            source.fireEvent(fileUploadErrorEvent);
        }
    }

    public static Type<UploadErrorHandler<?>> getType() {

        return TYPE != null ? TYPE : (TYPE = new Type<UploadErrorHandler<?>>());
    }

    private final T target;
    private final UploadResponse response;

    protected UploadErrorEvent(T target, UploadResponse response) {
        this.target = target;
        this.response = response;
    }

    @Override
    public final Type<UploadErrorHandler<T>> getAssociatedType() {
        // One Type object serves every T, so the raw cast adapts it to this event's handler type.
        return (Type) TYPE;
    }

    public T getTarget() {
        return target;
    }

    public UploadResponse getResponse() {
        return response;
    }

    @Override
    protected void dispatch(UploadErrorHandler<T> handler) {
        handler.onUploadError(this);
    }

    public interface UploadErrorHandler<T> extends EventHandler {

        void onUploadError(UploadErrorEvent<T> event);
    }
}
