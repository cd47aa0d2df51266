/*
 * Signals a body fat response without carrying data: dispatching it calls onResponseReceived on
 * each BodyFatEventHandler registered under TYPE.
 */
package com.lanbelor.gwt.module.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.common.eventhandler.BodyFatEventHandler;

public class BodyFatEvent extends GwtEvent<BodyFatEventHandler>{

    /**
     * Handlers must register with this same instance, because getAssociatedType returns it to
     * route the event.
     */
    public static Type<BodyFatEventHandler> TYPE = new Type<BodyFatEventHandler>();

    @Override
    public Type<BodyFatEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(BodyFatEventHandler handler) {
        handler.onResponseReceived(this);
    }
}
