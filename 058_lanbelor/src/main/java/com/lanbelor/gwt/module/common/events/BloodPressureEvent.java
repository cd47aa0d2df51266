/*
 * Signals a blood pressure response without carrying data: dispatching it calls onResponseReceived
 * on each BloodPressureEventHandler registered under TYPE.
 */
package com.lanbelor.gwt.module.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.common.eventhandler.BloodPressureEventHandler;

public class BloodPressureEvent extends GwtEvent<BloodPressureEventHandler>{

    /**
     * Handlers must register with this same instance, because getAssociatedType returns it to
     * route the event.
     */
    public static Type<BloodPressureEventHandler> TYPE = new Type<BloodPressureEventHandler>();

    @Override
    public Type<BloodPressureEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(BloodPressureEventHandler handler) {
        handler.onResponseReceived(this);
    }
}
