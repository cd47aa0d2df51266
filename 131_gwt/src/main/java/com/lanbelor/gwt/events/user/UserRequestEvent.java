package com.lanbelor.gwt.events.user;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.events.base.RequestEvent;

/**
 * Asks for the logged-in user. The answer is a {@link UserProvideEvent} fired with the receiver as
 * source.
 */
public class UserRequestEvent extends RequestEvent<UserRequestEventHandler>
{
    public static final GwtEvent.Type<UserRequestEventHandler> TYPE = new GwtEvent.Type<UserRequestEventHandler>();

    public UserRequestEvent(Object receiver)
    {
        super(receiver);
    }

    @Override
    public GwtEvent.Type<UserRequestEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(UserRequestEventHandler handler)
    {
        handler.onUserRequest(this);
    }
}
