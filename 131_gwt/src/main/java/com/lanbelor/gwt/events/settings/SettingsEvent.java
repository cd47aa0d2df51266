/*
 * Read access to settings carried by an event, as one properties object or as a list.
 */
package com.lanbelor.gwt.events.settings;

import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

import java.util.List;

public interface SettingsEvent
{
    abstract SettingProperties getSettingProperties();

    abstract List<SettingProperties> getSettingPropertiesList();
}
