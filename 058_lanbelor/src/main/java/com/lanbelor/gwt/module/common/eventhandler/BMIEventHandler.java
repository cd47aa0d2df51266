/*
 * Callback contract that a BMIEvent invokes on each handler when the event is dispatched.
 */
package com.lanbelor.gwt.module.common.eventhandler;

import com.google.gwt.event.shared.EventHandler;
import com.lanbelor.gwt.module.common.events.BMIEvent;

public interface BMIEventHandler extends EventHandler{
    void onResponseReceived(BMIEvent event);
}
