/*
 * Marks sources that accept FocusInHandler listeners; the returned HandlerRegistration is what
 * removes a listener again.
 */
package com.lanbelor.gwt.event.focus;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasFocusInHandlers extends HasHandlers
{
	HandlerRegistration addFocusInHandler(FocusInHandler handler);
}
