/*
 * A GWT event that carries an UploadComplete result to handlers registered under one shared,
 * lazily created Type. The static fire builds an event only after getType has created that Type,
 * then hands it to the source's fireEvent, which calls dispatch and in turn each handler's
 * onUploadComplete.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.HasFileUploadHandlers;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadComplete;

public class UploadCompleteEvent<T> extends GwtEvent<UploadCompleteEvent.UploadCompleteHandler<T>> {

    private static Type<UploadCompleteHandler<?>> TYPE;

    public static <T> void fire(HasFileUploadHandlers<T> source, UploadComplete<T> target) {

        // While TYPE is null, getType has never run, so no handler can be registered under it and
        // building an event is skipped.
        if (TYPE != null) {

            UploadCompleteEvent<T> fileUploadCompleteEvent = new UploadCompleteEvent<T>(target);
            source.fireEvent(fileUploadCompleteEvent);
        }
    }

    public static Type<UploadCompleteHandler<?>> getType() {

        return TYPE != null ? TYPE : (TYPE = new Type<UploadCompleteHandler<?>>());
    }

    private final UploadComplete<T> target;

    protected UploadCompleteEvent(UploadComplete<T> target) {
        this.target = target;
    }

    @Override
    public final Type<UploadCompleteHandler<T>> getAssociatedType() {
        return (Type) TYPE;
    }

    public UploadComplete<T> getTarget() {
        return target;
    }

    @Override
    protected void dispatch(UploadCompleteHandler<T> handler) {
        handler.onUploadComplete(this);
    }

    public interface UploadCompleteHandler<T> extends EventHandler {

        void onUploadComplete(UploadCompleteEvent<T> uploadCompleteEvent);
    }
}
