/*
 * GWT event that announces a drop on a drop zone and hands the dropped target of type T to its
 * handlers. One lazily created Type is shared by every T: getType creates it on first use,
 * handlers register under it, and fire builds an event and dispatches it through the source
 * widget.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.Widget;

public class DropZoneDropEvent<T> extends GwtEvent<DropZoneDropEvent.DropZoneDropHandler<T>> {

    private static Type<DropZoneDropHandler<?>> TYPE;

    /**
     * If getType has never been called, no handler can have been registered under this event's
     * type, so no event is built or fired.
     */
    public static <T> void fire(Widget source, T target) {
        if (TYPE != null) {
            DropZoneDropEvent<T> event = new DropZoneDropEvent<T>(target);
            source.fireEvent(event);
        }
    }

    public static Type<DropZoneDropHandler<?>> getType() {
        return TYPE != null ? TYPE : (TYPE = new Type<DropZoneDropHandler<?>>());
    }

    private final T target;


    protected DropZoneDropEvent(T target) {
        this.target = target;
    }



    @Override
    public final Type<DropZoneDropHandler<T>> getAssociatedType() {
        // The raw cast maps the single wildcard type onto this event's own T, since one Type
        // object serves every parameterisation.
        return (Type) TYPE;
    }

    public T getTarget() {
        return target;
    }

    @Override
    protected void dispatch(DropZoneDropHandler<T> handler) {
        handler.onDrop(this);
    }


    public interface DropZoneDropHandler<T> extends EventHandler {

        void onDrop(DropZoneDropEvent<T> event);

    }

}
