/*
 * Signals a respiratory rate response without carrying data: dispatching it calls
 * onResponseReceived on each RespiratoryRateEventHandler registered under TYPE.
 */
package com.lanbelor.gwt.module.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.common.eventhandler.RespiratoryRateEventHandler;

public class RespiratoryRateEvent extends GwtEvent<RespiratoryRateEventHandler>{

    /**
     * Handlers must register with this same instance, because getAssociatedType returns it to
     * route the event.
     */
    public static Type<RespiratoryRateEventHandler> TYPE = new Type<RespiratoryRateEventHandler>();

    @Override
    public Type<RespiratoryRateEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(RespiratoryRateEventHandler handler) {
        handler.onResponseReceived(this);
    }
}
