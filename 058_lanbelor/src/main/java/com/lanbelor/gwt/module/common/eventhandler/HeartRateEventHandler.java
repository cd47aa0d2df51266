/*
 * Callback contract that a HeartRateEvent invokes on each registered handler when it is
 * dispatched.
 */
package com.lanbelor.gwt.module.common.eventhandler;

import com.google.gwt.event.shared.EventHandler;
import com.lanbelor.gwt.module.common.events.HeartRateEvent;

public interface HeartRateEventHandler extends EventHandler{
    void onResponseReceived(HeartRateEvent event);
}
