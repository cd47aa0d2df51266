/*
 * Callback contract that a TemperatureEvent invokes on each registered handler when it is
 * dispatched.
 */
package com.lanbelor.gwt.module.common.eventhandler;

import com.google.gwt.event.shared.EventHandler;
import com.lanbelor.gwt.module.common.events.TemperatureEvent;

public interface TemperatureEventHandler extends EventHandler{
    void onResponseReceived(TemperatureEvent event);
}
