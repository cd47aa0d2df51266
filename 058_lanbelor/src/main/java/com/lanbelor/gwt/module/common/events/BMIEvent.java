/*
 * Signals a BMI response without carrying data: dispatching it calls onResponseReceived on each
 * BMIEventHandler registered under TYPE.
 */
package com.lanbelor.gwt.module.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.module.common.eventhandler.BMIEventHandler;

public class BMIEvent extends GwtEvent<BMIEventHandler>{

    /**
     * Shared key that handlers register under; getAssociatedType returns it so the bus routes this
     * event to them.
     */
    public static Type<BMIEventHandler> TYPE = new Type<BMIEventHandler>();

    @Override
    public Type<BMIEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(BMIEventHandler handler) {
        handler.onResponseReceived(this);
    }
}
