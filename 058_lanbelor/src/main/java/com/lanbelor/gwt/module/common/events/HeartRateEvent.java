/*
 * Signals a heart rate response without carrying data: dispatching it calls onResponseReceived on
 * each HeartRateEventHandler registered under TYPE.
 */
package com.lanbelor.gwt.module.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.common.eventhandler.HeartRateEventHandler;

public class HeartRateEvent extends GwtEvent<HeartRateEventHandler>{

    /**
     * Handlers must register with this same instance, because getAssociatedType returns it to
     * route the event.
     */
    public static Type<HeartRateEventHandler> TYPE = new Type<HeartRateEventHandler>();

    @Override
    public Type<HeartRateEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(HeartRateEventHandler handler) {
        handler.onResponseReceived(this);
    }
}
