/*
 * Event asking for one settings object, optionally narrowed by a path and a file name. The sender
 * subclasses it and implements onSettingsLoad, and the handler reached through dispatch is
 * expected to call that back with the result. Handlers register under the shared static TYPE.
 */
package com.lanbelor.gwt.events.settings;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.events.base.RequestEvent;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

public abstract class SettingsRequestEvent extends RequestEvent<SettingsRequestEventHandler>
{
    abstract public void onSettingsLoad(SettingProperties settings);
    /**
     * Path and file stay null when the single-argument constructor is used.
     */
    private String[] path = null;
    private String file = null;

    public SettingsRequestEvent(Object sender)
    {
        this(sender, null, null);
    }

    public SettingsRequestEvent(Object sender, String[] path, String file)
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
     * getType and getAssociatedType return this same instance, which is what ties registered
     * handlers to fired events.
     */
    public static final GwtEvent.Type<SettingsRequestEventHandler> TYPE = new GwtEvent.Type<SettingsRequestEventHandler>();

    @Override
    public GwtEvent.Type<SettingsRequestEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    public static GwtEvent.Type<SettingsRequestEventHandler> getType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(SettingsRequestEventHandler handler)
    {
        handler.onSettingRequest(this);
    }
}
