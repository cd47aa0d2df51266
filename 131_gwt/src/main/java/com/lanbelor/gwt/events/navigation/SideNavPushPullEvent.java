package com.lanbelor.gwt.events.navigation;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by the application when its side navigation opens or closes, so that modules can lay out
 * their content again for the changed width.
 */
public class SideNavPushPullEvent extends GwtEvent<SideNavPushPullEventHandler> {

	public static final GwtEvent.Type<SideNavPushPullEventHandler> TYPE = new GwtEvent.Type<SideNavPushPullEventHandler>();

	@Override
	public GwtEvent.Type<SideNavPushPullEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(SideNavPushPullEventHandler handler) {
		handler.onResponseReceived(this);
	}
}
