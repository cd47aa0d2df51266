/*
 * Callback that FocusInEvent.dispatch invokes with the event being fired.
 */
package com.lanbelor.gwt.event.focus;

import com.google.gwt.event.shared.EventHandler;

public interface FocusInHandler extends EventHandler
{
	void onFocusIn(FocusInEvent event);
}
