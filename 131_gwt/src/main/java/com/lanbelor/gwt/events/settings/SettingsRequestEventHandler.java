/*
 * Callback a handler implements to receive single-settings requests from SettingsRequestEvent.
 */
package com.lanbelor.gwt.events.settings;

import com.google.gwt.event.shared.EventHandler;

public interface SettingsRequestEventHandler extends EventHandler
{
    void onSettingRequest(SettingsRequestEvent event);
}
