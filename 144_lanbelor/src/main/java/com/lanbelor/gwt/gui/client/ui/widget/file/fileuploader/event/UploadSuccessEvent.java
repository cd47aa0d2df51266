/*
 * A GWT event reporting a successful upload, carrying the target object and the UploadResponse to
 * handlers registered under one Type that getType creates on first call. fire creates the event
 * only once that Type exists and passes it to the source's fireEvent, whose dispatch calls each
 * handler's onUploadSuccess.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.HasFileUploadHandlers;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResponse;

public class UploadSuccessEvent<T> extends GwtEvent<UploadSuccessEvent.UploadSuccessHandler<T>> {

    private static Type<UploadSuccessHandler<?>> TYPE;

    public static <T> void fire(HasFileUploadHandlers<T> source, T target, UploadResponse response) {

        // Before any getType call TYPE is null and nobody can be listening, so the call does
        // nothing.
        if (TYPE != null) {

            UploadSuccessEvent<T> fileUploadSucessEvent = new UploadSuccessEvent<T>(target, response);
            source.fireEvent(fileUploadSucessEvent);
        }
    }

    public static Type<UploadSuccessHandler<?>> getType() {

        return TYPE != null ? TYPE : (TYPE = new Type<UploadSuccessHandler<?>>());
    }

    private final T target;
    private final UploadResponse response;

    protected UploadSuccessEvent(T target, UploadResponse response) {

        this.target = target;
        this.response = response;
    }

    @Override
    public final Type<UploadSuccessHandler<T>> getAssociatedType() {

        // The shared Type is not tied to T, so it is cast raw to match this event's handlers.
        return (Type) TYPE;
    }

    public T getTarget() {

        return target;
    }

    public UploadResponse getResponse() {

        return response;
    }

    @Override
    protected void dispatch(UploadSuccessHandler<T> handler) {

        handler.onUploadSuccess(this);
    }

    public interface UploadSuccessHandler<T> extends EventHandler {

        void onUploadSuccess(UploadSuccessEvent<T> uploadSuccessEvent);
    }
}
