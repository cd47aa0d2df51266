package com.lanbelor.gwt.events.callback;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * An event that carries a callback, through which the handler reports the outcome of what the
 * event asked for.
 *
 * @param <H> The handler type.
 * @param <T> The result type of the callback.
 */
public abstract class CallbackEvent<H extends EventHandler, T> extends GwtEvent<H>
{
    private final AsyncCallback<T> callback;

    public CallbackEvent(AsyncCallback<T> callback)
    {
        this.callback = callback;
    }

    /**
     * May be null when the sender is not interested in the outcome.
     */
    public AsyncCallback<T> getCallback()
    {
        return callback;
    }
}
