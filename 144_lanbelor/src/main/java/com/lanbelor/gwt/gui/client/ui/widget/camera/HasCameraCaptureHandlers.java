/*
 * Marks a widget that accepts CameraCaptureHandler registrations; the returned HandlerRegistration
 * removes the handler again.
 */
package com.lanbelor.gwt.gui.client.ui.widget.camera;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;
import com.lanbelor.gwt.gui.client.ui.widget.camera.events.CameraCaptureHandler;

public interface HasCameraCaptureHandlers extends HasHandlers
{
	public HandlerRegistration addCameraCaptureHandler(CameraCaptureHandler handler);
}
