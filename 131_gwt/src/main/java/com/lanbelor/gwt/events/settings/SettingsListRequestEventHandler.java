/*
 * Callback a handler implements to receive list requests dispatched by SettingsListRequestEvent.
 */
package com.lanbelor.gwt.events.settings;

import com.google.gwt.event.shared.EventHandler;

public interface SettingsListRequestEventHandler extends EventHandler
{
    void onSettingListRequest(SettingsListRequestEvent event);
}
