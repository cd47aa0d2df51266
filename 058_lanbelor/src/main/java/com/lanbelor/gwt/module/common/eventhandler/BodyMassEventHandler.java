/*
 * Callback contract that a BodyMassEvent invokes on each handler when the event is dispatched.
 */
package com.lanbelor.gwt.module.common.eventhandler;

import com.google.gwt.event.shared.EventHandler;
import com.lanbelor.gwt.module.common.events.BodyMassEvent;

public interface BodyMassEventHandler extends EventHandler{
    void onResponseReceived(BodyMassEvent event);
}
