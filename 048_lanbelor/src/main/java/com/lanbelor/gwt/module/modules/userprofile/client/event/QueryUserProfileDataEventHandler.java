/*
 * Callback contract that QueryUserProfileDataEvent.dispatch invokes on each registered handler.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface QueryUserProfileDataEventHandler extends EventHandler {
    void onQueryUserProfileData(QueryUserProfileDataEvent event);
}
