/*
 * Callback contract that a RespiratoryRateEvent invokes on each registered handler when it is
 * dispatched.
 */
package com.lanbelor.gwt.module.common.eventhandler;

import com.google.gwt.event.shared.EventHandler;
import com.lanbelor.gwt.module.common.events.RespiratoryRateEvent;

public interface RespiratoryRateEventHandler extends EventHandler{
    void onResponseReceived(RespiratoryRateEvent event);
}
