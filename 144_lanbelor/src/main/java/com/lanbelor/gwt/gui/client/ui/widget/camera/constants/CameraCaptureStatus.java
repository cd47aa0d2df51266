/*
 * States a camera capture can report: started, paused, or error.
 */
package com.lanbelor.gwt.gui.client.ui.widget.camera.constants;

public enum CameraCaptureStatus {

    STARTED,
    PAUSED,

    ERROR
}
