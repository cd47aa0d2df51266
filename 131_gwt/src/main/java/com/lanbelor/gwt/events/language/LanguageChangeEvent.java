/*
 * Each instance holds three values that are set once in the constructor and never changed. Every
 * getter returns its stored value as given. Dispatch hands the event to onLanguageChange of each
 * handler added under TYPE. Because it implements LanguageEvent, a LanguageListener can read code,
 * direction and texts the same way from this event or from a LanguageProvideEvent.
 */
package com.lanbelor.gwt.events.language;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * Fired to all when the user changed the language: carries the new language code, its text
 * direction and its loaded texts.
 */
public class LanguageChangeEvent extends GwtEvent<LanguageChangeEventHandler> implements LanguageEvent
{
    /**
     * A single static TYPE shared by all instances; getAssociatedType returns it, so the bus
     * routes every change event to the same set of handlers.
     */
    public static final GwtEvent.Type<LanguageChangeEventHandler> TYPE = new GwtEvent.Type<LanguageChangeEventHandler>();

    private final String languageCode;
    private final HasDirection.Direction direction;
    private final LanguageProperties languageProperties;

    /**
     * No argument is checked, so a null code, direction or properties object reaches the handlers
     * unchanged.
     */
    public LanguageChangeEvent(String languageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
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
    public GwtEvent.Type<LanguageChangeEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(LanguageChangeEventHandler handler)
    {
        handler.onLanguageChange(this);
    }
}
