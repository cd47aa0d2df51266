/*
 * Callback a handler implements to receive SettingsWriteEvent instances.
 */
package com.lanbelor.gwt.events.settings;

import com.google.gwt.event.shared.EventHandler;

public interface SettingsWriteEventHandler extends EventHandler
{
    void onUserSettingWrite(SettingsWriteEvent event);
}
