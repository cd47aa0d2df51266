/*
 * Callback contract that a BloodPressureEvent invokes on each registered handler when it is
 * dispatched.
 */
package com.lanbelor.gwt.module.common.eventhandler;

import com.google.gwt.event.shared.EventHandler;
import com.lanbelor.gwt.module.common.events.BloodPressureEvent;

public interface BloodPressureEventHandler extends EventHandler{
    void onResponseReceived(BloodPressureEvent event);
}
