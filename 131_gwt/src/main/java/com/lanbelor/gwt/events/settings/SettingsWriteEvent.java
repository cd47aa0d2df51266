/*
 * Event carrying one settings object to be written, with an optional path and file name. Unlike
 * the request events it is concrete, extends GwtEvent directly and has no load callback, so the
 * sender gets no reply through it. Handlers registered under TYPE receive it through
 * onUserSettingWrite, and it exposes its data through the SettingsEvent interface.
 */
package com.lanbelor.gwt.events.settings;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

import java.util.List;

public class SettingsWriteEvent extends GwtEvent<SettingsWriteEventHandler> implements SettingsEvent
{
    public static final Type<SettingsWriteEventHandler> TYPE = new Type<SettingsWriteEventHandler>();
    private SettingProperties settings = null;
    private String[] path = null;
    private String file = null;

    public SettingsWriteEvent(SettingProperties settings)
    {
        // Leaves path and file null.
        this(settings, null, null);
    }

    public SettingsWriteEvent(SettingProperties settings, String[] path, String file)
    {
        this.settings = settings;
        this.path = path;
        this.file = file;
    }

    @Override
    public Type<SettingsWriteEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    public static Type<SettingsWriteEventHandler> getType()
    {
        return TYPE;
    }

    @Override
    public SettingProperties getSettingProperties()
    {
        return settings;
    }

    public String[] getPath()
    {
        return path;
    }

    public String getFile()
    {
        return file;
    }

    @Override
    protected void dispatch(SettingsWriteEventHandler handler)
    {
        handler.onUserSettingWrite(this);
    }

    /**
     * This event carries only the single settings object, so the list form always returns null
     * here.
     */
    @Override
    public List<SettingProperties> getSettingPropertiesList()
    {
        return null;
    }
}
