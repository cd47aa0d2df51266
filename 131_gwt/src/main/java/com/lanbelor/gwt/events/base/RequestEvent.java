package com.lanbelor.gwt.events.base;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Base of the request events: a request names its receiver, and the answer is fired back on the
 * event bus with that receiver as source (fireEventFromSource), so only the requester gets it.
 *
 * @param <H> The handler type of the request.
 */
public abstract class RequestEvent<H extends EventHandler> extends GwtEvent<H>
{
    private final Object receiver;

    public RequestEvent(Object receiver)
    {
        this.receiver = receiver;
    }

    /**
     * The object the answer to this request is to be fired from.
     */
    public Object getReceiver()
    {
        return receiver;
    }
}
