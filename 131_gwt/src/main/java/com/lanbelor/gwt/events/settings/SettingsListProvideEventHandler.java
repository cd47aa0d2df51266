/*
 * Callback that SettingsListProvideEvent dispatch invokes with the event carrying its settings.
 */
package com.lanbelor.gwt.events.settings;

import com.google.gwt.event.shared.EventHandler;

public interface SettingsListProvideEventHandler extends EventHandler {
  
  void onSettingListProvide(SettingsListProvideEvent event);

}
