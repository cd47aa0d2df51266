/*
 * Event asking for a list of settings, optionally narrowed by a path and a file name. The class is
 * abstract, so the sender supplies onSettingsLoad, and the handler reached through dispatch is
 * expected to call it back with the loaded list. Handlers register under the static TYPE.
 */
package com.lanbelor.gwt.events.settings;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.events.base.RequestEvent;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

import java.util.List;

public abstract class SettingsListRequestEvent extends RequestEvent<SettingsListRequestEventHandler>
{
    abstract public void onSettingsLoad(List<SettingProperties> settings);
    /**
     * Path and file stay null when the single-argument constructor is used.
     */
    private String[] path = null;
    private String file = null;

    public SettingsListRequestEvent(Object sender)
    {
        this(sender, null, null);
    }

    public SettingsListRequestEvent(Object sender, String[] path, String file)
    {
        super(sender);
        this.path = path;
        this.file = file;
    }

    public String[] getPath()
    {
        return path;
    }

    public String getFile()
    {
        return file;
    }

    /**
     * One Type instance is shared by every event of this class; getType and getAssociatedType
     * return it, so handlers registered with getType receive these events.
     */
    public static final GwtEvent.Type<SettingsListRequestEventHandler> TYPE = new GwtEvent.Type<SettingsListRequestEventHandler>();

    @Override
    public GwtEvent.Type<SettingsListRequestEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    public static GwtEvent.Type<SettingsListRequestEventHandler> getType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(SettingsListRequestEventHandler handler)
    {
        handler.onSettingListRequest(this);
    }
}
