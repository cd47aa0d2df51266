/*
 * A single-value event: the constructor stores the user and getUser returns that same object.
 * Dispatch calls onUserProvide on each handler registered under TYPE.
 */
package com.lanbelor.gwt.events.user;

import com.google.gwt.event.shared.GwtEvent;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Provides the logged-in user: the answer to a {@link UserRequestEvent}, fired with the requester
 * as source.
 */
public class UserProvideEvent extends GwtEvent<UserProvideEventHandler>
{
    /**
     * A shared static TYPE. Handlers added under it, together with the requester as source, get
     * only the answer meant for them.
     */
    public static final GwtEvent.Type<UserProvideEventHandler> TYPE = new GwtEvent.Type<UserProvideEventHandler>();

    private final SpiritUserClientDto user;

    /**
     * The user is stored without a null check.
     */
    public UserProvideEvent(SpiritUserClientDto user)
    {
        this.user = user;
    }

    public SpiritUserClientDto getUser()
    {
        return user;
    }

    @Override
    public GwtEvent.Type<UserProvideEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(UserProvideEventHandler handler)
    {
        handler.onUserProvide(this);
    }
}
