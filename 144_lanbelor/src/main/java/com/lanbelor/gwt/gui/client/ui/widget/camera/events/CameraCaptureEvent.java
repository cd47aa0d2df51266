package com.lanbelor.gwt.gui.client.ui.widget.camera.events;

import com.google.gwt.event.shared.GwtEvent;
import com.lanbelor.gwt.gui.client.ui.widget.camera.HasCameraCaptureHandlers;
import com.lanbelor.gwt.gui.client.ui.widget.camera.constants.CameraCaptureStatus;

/**
 * Event thrown when {@link com.lanbelor.gwt.gui.client.ui.widget.camera.SpiritCamera} goes from playing to paused,
 * pause to play, and any time a set error is thrown.
 *
 */
public class CameraCaptureEvent extends GwtEvent<CameraCaptureHandler> {

    /**
     * One shared type, so every handler registered with getType() receives every instance of this
     * event.
     */
    private static GwtEvent.Type<CameraCaptureHandler> TYPE = new GwtEvent.Type<CameraCaptureHandler>();

    private final  CameraCaptureStatus captureStatus;
    private final String errorMessage;

    /**
     * Private so that events are only created through the two fire methods, which keep status and
     * message consistent.
     */
    private CameraCaptureEvent(CameraCaptureStatus captureStatus, String errorMessage){
        this.captureStatus = captureStatus;
        this.errorMessage = errorMessage;
    }

    /**
     * Static factory method to fire event
     *
     * @param source HasCameraCaptureHandlers that fired the request
     * @param status capture status to report
     */
    public static <T> void fire(HasCameraCaptureHandlers source, CameraCaptureStatus status) {
        // Status events never carry a message, so getErrorMessage() returns null for them.
        CameraCaptureEvent event = new CameraCaptureEvent(status, null);
        source.fireEvent(event);
    }

    /**
     * Static factory method to fire event
     *
     * @param source HasCameraCaptureHandlers that fired the request
     * @param errorMessage Error message if error was thrown
     */
    public static <T> void fire(HasCameraCaptureHandlers source, String errorMessage) {
        // Any event fired with a message is always ERROR, whatever state the source is in.
        CameraCaptureEvent event = new CameraCaptureEvent(CameraCaptureStatus.ERROR, errorMessage);
        source.fireEvent(event);
    }

    public CameraCaptureStatus getCameraCaptureStatus(){
        return captureStatus;
    }

    /**
     * Null unless the status is ERROR; it may also be null for an ERROR event fired with a null
     * message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public Type<CameraCaptureHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * @return Type instance of event
     */
    public static Type<CameraCaptureHandler> getType() {
        return TYPE;
    }

    @Override
    protected void dispatch(CameraCaptureHandler handler) {
        handler.onCameraCaptureChange(this);
    }
}
