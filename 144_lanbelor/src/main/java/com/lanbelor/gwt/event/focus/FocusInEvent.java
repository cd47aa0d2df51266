/*
 * GWT DOM event for the browser's focusin event: the static TYPE, registered under the name
 * focusin with a prototype instance, is what handlers register against, and dispatch hands the
 * event to a FocusInHandler.
 */
package com.lanbelor.gwt.event.focus;

import com.google.gwt.event.dom.client.DomEvent;

public class FocusInEvent extends DomEvent<FocusInHandler>
{
	private static final DomEvent.Type<FocusInHandler> TYPE = new DomEvent.Type<FocusInHandler>("focusin", new FocusInEvent());

	protected FocusInEvent()
	{
	}

	@Override
	public Type<FocusInHandler> getAssociatedType()
	{
		return TYPE;
	}

	public static Type<FocusInHandler> getType()
	{
		return TYPE;
	}

	@Override
	protected void dispatch(FocusInHandler handler)
	{
		handler.onFocusIn(this);
	}
}
