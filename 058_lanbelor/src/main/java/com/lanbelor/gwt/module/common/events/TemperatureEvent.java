/*
 * Signals a temperature response without carrying data: dispatching it calls onResponseReceived on
 * each TemperatureEventHandler registered under TYPE.
 */
package com.lanbelor.gwt.module.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.common.eventhandler.TemperatureEventHandler;

public class TemperatureEvent extends GwtEvent<TemperatureEventHandler>{

    /**
     * Handlers must register with this same instance, because getAssociatedType returns it to
     * route the event.
     */
    public static Type<TemperatureEventHandler> TYPE = new Type<TemperatureEventHandler>();

    @Override
    public Type<TemperatureEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(TemperatureEventHandler handler) {
        handler.onResponseReceived(this);
    }
}
