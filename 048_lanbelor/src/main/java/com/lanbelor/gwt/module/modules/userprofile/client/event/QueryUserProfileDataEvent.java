/*
 * Defines a GWT event with no payload. The single shared TYPE lets handlers registered under
 * getType() receive it, and dispatch passes each fired event to onQueryUserProfileData.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class QueryUserProfileDataEvent extends GwtEvent<QueryUserProfileDataEventHandler> {

    public static final Type<QueryUserProfileDataEventHandler> TYPE = new Type<>();

    @Override
    public Type<QueryUserProfileDataEventHandler> getAssociatedType() {
        return TYPE;
    }

    public static Type<QueryUserProfileDataEventHandler> getType() {
        return TYPE;
    }

    @Override
    protected void dispatch(QueryUserProfileDataEventHandler handler) {
        handler.onQueryUserProfileData(this);
    }
}
