/*
 * Called once per dispatched UserRequestEvent; the requester to answer is read from getReceiver.
 */
package com.lanbelor.gwt.events.user;

import com.google.gwt.event.shared.EventHandler;

public interface UserRequestEventHandler extends EventHandler
{
    void onUserRequest(UserRequestEvent event);
}
