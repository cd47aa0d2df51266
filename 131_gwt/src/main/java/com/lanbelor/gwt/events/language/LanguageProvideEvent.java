/*
 * Has the same shape as LanguageChangeEvent, but owns its own TYPE. Handlers registered for one of
 * the two events are therefore never called for the other. The constructor stores the code,
 * direction and texts, and each getter returns its value unchanged. Dispatch calls
 * onLanguageProvide, so one handler can serve both the directed answer and the broadcast.
 */
package com.lanbelor.gwt.events.language;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * Provides the language of the application: the answer to a {@link LanguageRequestEvent}, fired
 * with the requester as source, or fired to all when the language changes.
 */
public class LanguageProvideEvent extends GwtEvent<LanguageProvideEventHandler> implements LanguageEvent
{
    /**
     * A separate static TYPE, so it has no link to LanguageChangeEvent.TYPE. A handler must be
     * added under this TYPE, alone or together with the requester as source, to get this event.
     */
    public static final GwtEvent.Type<LanguageProvideEventHandler> TYPE = new GwtEvent.Type<LanguageProvideEventHandler>();

    private final String languageCode;
    private final HasDirection.Direction direction;
    private final LanguageProperties languageProperties;

    /**
     * Values are kept as passed; nothing is checked for null.
     */
    public LanguageProvideEvent(String languageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
    {
        this.languageCode = languageCode;
        this.direction = direction;
        this.languageProperties = languageProperties;
    }

    @Override
    public String getLanguageCode()
    {
        return languageCode;
    }

    @Override
    public HasDirection.Direction getDirection()
    {
        return direction;
    }

    @Override
    public LanguageProperties getLanguageProperties()
    {
        return languageProperties;
    }

    @Override
    public GwtEvent.Type<LanguageProvideEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(LanguageProvideEventHandler handler)
    {
        handler.onLanguageProvide(this);
    }
}
