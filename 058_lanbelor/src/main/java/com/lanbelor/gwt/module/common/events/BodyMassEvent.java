/*
 * Signals a body mass response without carrying data: dispatching it calls onResponseReceived on
 * each BodyMassEventHandler registered under TYPE.
 */
package com.lanbelor.gwt.module.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.common.eventhandler.BodyMassEventHandler;

public class BodyMassEvent extends GwtEvent<BodyMassEventHandler>{

    /**
     * Handlers must register with this same instance, because getAssociatedType returns it to
     * route the event.
     */
    public static Type<BodyMassEventHandler> TYPE = new Type<BodyMassEventHandler>();

    @Override
    public Type<BodyMassEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(BodyMassEventHandler handler) {
        handler.onResponseReceived(this);
    }
}
