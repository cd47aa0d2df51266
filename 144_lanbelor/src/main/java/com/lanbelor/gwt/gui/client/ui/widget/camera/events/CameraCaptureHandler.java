/*
 * Callback that a CameraCaptureEvent's dispatch invokes, passing the event itself.
 */
package com.lanbelor.gwt.gui.client.ui.widget.camera.events;

import com.google.gwt.event.shared.EventHandler;

public interface CameraCaptureHandler extends EventHandler {

    void onCameraCaptureChange(CameraCaptureEvent cameraCaptureEvent);

}
