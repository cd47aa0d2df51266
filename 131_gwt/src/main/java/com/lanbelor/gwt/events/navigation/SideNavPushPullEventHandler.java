/*
 * Called by SideNavPushPullEvent.dispatch each time that event is fired.
 */
package com.lanbelor.gwt.events.navigation;

import com.google.gwt.event.shared.EventHandler;

public interface SideNavPushPullEventHandler extends EventHandler {

	void onResponseReceived(SideNavPushPullEvent sideNavPushEvent);
}
