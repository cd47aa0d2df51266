/*
 * Receives each UserProvideEvent and reads the user through getUser.
 */
package com.lanbelor.gwt.events.user;

import com.google.gwt.event.shared.EventHandler;

public interface UserProvideEventHandler extends EventHandler
{
    void onUserProvide(UserProvideEvent event);
}
