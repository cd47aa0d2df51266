/*
 * Carries settings through the GWT event bus as either one SettingProperties or a list, depending
 * on which constructor built it, and the other getter then returns null. Dispatch hands the event
 * itself to onSettingListProvide.
 */
package com.lanbelor.gwt.events.settings;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

import java.util.List;

public class SettingsListProvideEvent extends GwtEvent<SettingsListProvideEventHandler> implements SettingsEvent {

  /**
   * One shared Type instance is returned by both getAssociatedType and getType, so handlers
   * registered through getType receive these events.
   */
  public static final GwtEvent.Type<SettingsListProvideEventHandler> TYPE = new GwtEvent.Type<SettingsListProvideEventHandler>();
  
  private SettingProperties settings = null;
  private List<SettingProperties> settingsList = null;
  
  /**
   * Leaves settingsList null.
   */
  public SettingsListProvideEvent(SettingProperties settings) {
    this.settings = settings;
  }
  
  /**
   * Leaves settings null.
   */
  public SettingsListProvideEvent(List<SettingProperties> settingsList) {
    this.settingsList = settingsList;
  }
  
  @Override
  public Type<SettingsListProvideEventHandler> getAssociatedType() {
    return TYPE;
  }

  public static Type<SettingsListProvideEventHandler> getType() {
    return TYPE;
  }
  
  @Override
  public SettingProperties getSettingProperties() {
    return settings;
  }
  
  @Override
  public List<SettingProperties> getSettingPropertiesList() {
    return settingsList;
  }

  @Override
  protected void dispatch(SettingsListProvideEventHandler handler) {
    handler.onSettingListProvide(this);
  }

}
