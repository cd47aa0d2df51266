package com.lanbelor.gwt.events.language;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.events.base.RequestEvent;

/**
 * Asks for the current language. The answer is a {@link LanguageProvideEvent} fired with the
 * receiver as source.
 */
public class LanguageRequestEvent extends RequestEvent<LanguageRequestEventHandler>
{
    public static final GwtEvent.Type<LanguageRequestEventHandler> TYPE = new GwtEvent.Type<LanguageRequestEventHandler>();

    public LanguageRequestEvent(Object receiver)
    {
        super(receiver);
    }

    @Override
    public GwtEvent.Type<LanguageRequestEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(LanguageRequestEventHandler handler)
    {
        handler.onLanguageRequest(this);
    }
}
