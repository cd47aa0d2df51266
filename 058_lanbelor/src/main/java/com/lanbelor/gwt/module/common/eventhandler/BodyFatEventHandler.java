/*
 * Callback contract that a BodyFatEvent invokes on each handler when the event is dispatched.
 */
package com.lanbelor.gwt.module.common.eventhandler;

import com.google.gwt.event.shared.EventHandler;
import com.lanbelor.gwt.module.common.events.BodyFatEvent;

public interface BodyFatEventHandler extends EventHandler{
    void onResponseReceived(BodyFatEvent event);
}
