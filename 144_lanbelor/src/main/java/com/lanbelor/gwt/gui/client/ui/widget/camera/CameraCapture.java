package com.lanbelor.gwt.gui.client.ui.widget.camera;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.VideoElement;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.lanbelor.gwt.gui.client.ui.widget.camera.constants.CameraCaptureStatus;
import com.lanbelor.gwt.gui.client.ui.widget.camera.constants.CameraFacingMode;
import com.lanbelor.gwt.gui.client.ui.widget.camera.events.CameraCaptureEvent;
import com.lanbelor.gwt.gui.client.ui.widget.camera.events.CameraCaptureHandler;
import com.lanbelor.gwt.gui.client.ui.widget.html.Video;
import com.lanbelor.gwt.javascript.client.api.Navigator;
import com.lanbelor.gwt.javascript.client.api.media.Constraints;
import com.lanbelor.gwt.javascript.client.api.media.MediaDeviceInfo;
import com.lanbelor.gwt.javascript.client.api.media.MediaStream;
import com.lanbelor.gwt.javascript.client.api.media.MediaStreamTrack;
import com.lanbelor.gwt.javascript.client.api.media.MediaTrackConstraints;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple camera capture class for HTML5 enabled browsers that use WebRTC for video and audio communication.
 */
public class CameraCapture extends Composite implements HasCameraCaptureHandlers {

    protected FlowPanel cameraWrapper = new FlowPanel();

    /**
     * Requested resolution of the camera feed.
     */
    protected int width = 640;
    protected int height = 480;

    /**
     * Webpage specific properties relating to the camera widget.
     */

    protected boolean pauseOnUnload = false;
    protected boolean playOnLoad = true;
    protected CameraFacingMode facingMode = CameraFacingMode.FRONT;

    /**
     * Used for streaming the WebRTC video/audio feed from the webcam, and then
     * the stream must be connected to the video tag/element for playback/capture operations.
     */
    protected MediaStream mediaStream;

    /**
     * Counts stream requests; a stream that resolves for an older request is stopped, not attached.
     */
    private int playRequest;

    /**
     * The actual video tag/element in which playback and capture operations are performed.
     */
    protected Video video = new Video();
    protected FlowPanel panelCamera;
    protected List<MediaDeviceInfo> availableCameras = new ArrayList<>();
    protected String deviceId;

    public CameraCapture() {
        cameraWrapper.addStyleName("camera-wrapper");
        // Relative positioning lets children be absolutely positioned over the video inside the
        // wrapper.
        cameraWrapper.getElement().getStyle().setPosition(Style.Position.RELATIVE);
        initWidget(cameraWrapper);

        panelCamera = new FlowPanel();
        cameraWrapper.add(panelCamera);

        // Autoplay starts playback once the stream is attached; playsinline keeps mobile browsers
        // from forcing fullscreen playback.
        video.getElement().setAttribute("autoplay", "true");
        video.getElement().setAttribute("playsinline", "");

        panelCamera.add(video);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        load();
    }

    /**
     * By default, the video stream from the WebRTC camera's output will be attached
     * to the video/video tag upon the widget being loaded.
     */
    public void load() {
        if (playOnLoad) {
            play();
        }
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        unload();
    }

    public void unload() {
        stop();
    }

    /**
     * Reloading the camera widget will unload() and then load() the widget.
     */
    public void reload() {
        // unload() drops the stream, so load() requests a new one, which lets changed resolution,
        // facing mode or device settings take effect.
        unload();
        load();
    }

    /**
     * Turns on or "resumes" the camera video feed onto the video tag/element.
     */
    public void play() {
        GWT.log("CameraCapture-Play");
        // The unsupported case is reported as an error event rather than thrown, so callers learn
        // of it through their handlers.
        if (!isSupported()) {
            onCameraCaptureError("CameraCapture is not supported in this browser.");
            return;
        }

        // A null stream means no camera is open yet, so a new one is requested; otherwise the
        // existing stream is only resumed on the same video element.
        if (mediaStream == null) {
            GWT.log("CameraCapture-Play-MediaStream == null");
            nativePlay(video);
        } else {
            GWT.log("CameraCapture-Play-MediaStream != null");
            video.play();
        }
    }

    /**
     * Will pause the camera's video feed onto the video tag/element.
     * This operation does not "stop" the camera.
     */
    public void pause() {
        GWT.log("CameraCapture-Pause");
        video.pause();
        onCameraCapturePause();
    }

    /**
     * Stops all tracks of the camera stream; the video tag/element is paused first if pauseOnUnload is set.
     */
    public void stop() {
        GWT.log("CameraCapture-stop");
        // Pausing here also fires a PAUSED event, but only when pauseOnUnload is set; otherwise
        // the element keeps its last frame after the tracks stop.
        if (pauseOnUnload) {
            pause();
        }

        // Stopping every track releases the camera hardware; setting the field to null makes the
        // next play() request a fresh stream rather than resume a dead one.
        playRequest++;
        if (mediaStream != null) {
            for (MediaStreamTrack track : mediaStream.getTracks()) {
                GWT.log("CameraCapture-track-stop");
                track.stop();
            }
            mediaStream = null;
        }
    }

    /**
     * Will "resume" or play the camera WebRTC feed onto the video tag.
     */
    public void resume() {
        GWT.log("CameraCapture-Resume video");
        // Resume only replays the element; if stop() already ended the tracks, there is nothing to
        // show, unlike play(), which opens a new stream.
        if (video != null) {
            video.play();
        } else {
            GWT.log("CameraCapture-Cannot resume video");
        }
    }

    /**
     * Captures the live image from the camera feed, and returns the image as a PNG-formatted data URL, base64 encoded.
     *
     * @return Returns the image as a PNG-formatted data URL, base64 encoded.
     */
    public String captureToDataURL() {
        GWT.log("CameraCapture-captureToDataURL");
        return captureToDataURL("image/png");
    }

    /**
     * Captures the live image from the camera feed, and returns the image as a PNG-formatted data URL, base64 encoded.
     *
     * @param width Resolution x axis for the video tag and for further capturing features.
     * @param height Resolution y axis for the video tag and for further capturing features.
     *
     * @return Returns the image as a PNG-formatted data URL, base64 encoded.
     */
    public String captureToDataURL(int width, int height) {
        return captureToDataURL(width, height, "image/png");
    }

    /**
     * Captures the live image from the camera feed, and returns the image as a formatted data URL, base64 encoded.
     *
     * The image type is specified by mimeType, such as <code>image/png</code>.
     *
     * @param mimeType The image format of the data URL, such as image/png.
     * @return Returns the image as a formatted data URL, base64 encoded.
     */
    public String captureToDataURL(String mimeType) {
        // Get the dimensions of the screen camera output.
        int width = video.getVideoElement().getVideoWidth();
        int height = video.getVideoElement().getVideoHeight();

        // Auto detect the width and height using client width and height.
        if (width == 0 || height == 0) {
            width = video.getVideoElement().getClientWidth();
            height = video.getVideoElement().getClientHeight();
        }

        return captureToDataURL(width, height, mimeType);
    }

    /**
     * Captures the live image from the camera feed, and returns the image as a formatted data URL, base64 encoded.
     *
     * The image type is specified by mimeType, such as <code>image/png</code>.
     *
     * @param width Resolution x axis for the video tag and for further capturing features.
     * @param height Resolution y axis for the video tag and for further capturing features.
     * @param mimeType The image format of the data URL, such as image/png.
     * @return Returns the image as a formatted data URL, base64 encoded.
     */
    public String captureToDataURL(int width, int height, String mimeType) {
        return nativeCaptureToDataURL(video.getVideoElement(), width, height, mimeType);
    }

    /**
     * Determines if the camera widget pauses the camera feed onto the video tag when the camera widget is unloaded.
     * Default is false.
     *
     * @param pauseOnUnload If true, then the camera widget pauses the camera feed onto the video tag.
     */
    public void setPauseOnUnload(boolean pauseOnUnload) {
        this.pauseOnUnload = pauseOnUnload;
    }

    public boolean isPauseOnUnload() {
        return pauseOnUnload;
    }

    public boolean isPlayOnLoad() {
        return playOnLoad;
    }

    public void setPlayOnLoad(boolean playOnLoad) {
        this.playOnLoad = playOnLoad;
    }

    /**
     * Native media stream playback from the WebRTC-enabled camera.
     *
     * @param video Video tag/element in which the camera's feed will be attached to.
     */
    protected void nativePlay(final Video video) {
        GWT.log("CameraCapture: nativePlay");

        Constraints constraints = new Constraints();
        // Audio is never requested, so the stream only holds video tracks.
        constraints.audio = false;

        MediaTrackConstraints mediaTrackConstraints = new MediaTrackConstraints();
        // These are the requested sizes, not guaranteed ones; the browser may deliver a different
        // resolution, 640x480 by default.
        mediaTrackConstraints.width = width;
        mediaTrackConstraints.height = height;
        mediaTrackConstraints.facingMode = facingMode.getName();

        constraints.video = mediaTrackConstraints;


        // getUserMedia resolves asynchronously, so mediaStream stays null until the promise
        // settles; a second play() in that window requests another stream, and only the stream of
        // the latest request is kept in the field.
        final int request = ++playRequest;
        Navigator.mediaDevices.getUserMedia(constraints).then(mediaStream -> {
            GWT.log("CameraCapture: Navigator.mediaDevices.getUserMedia");
            if (request != playRequest) {
                for (MediaStreamTrack track : mediaStream.getTracks()) {
                    track.stop();
                }
                return null;
            }
            GWT.log("CameraCapture: Navigator.mediaDevices.getUserMedia1 mediaStream-id: " +  mediaStream.id);
            GWT.log("CameraCapture: Navigator.mediaDevices.getUserMedia1 mediaStream-active: " + mediaStream.active);
            GWT.log("CameraCapture: Navigator.mediaDevices.getUserMedia1 mediaStream-ended: " + mediaStream.ended);
            GWT.log("CameraCapture: Navigator.mediaDevices.getUserMedia1 mediaStream-ended: " +  mediaStream.getVideoTracks());

            // The stream is stored before it is attached so that stop() can end its tracks; if
            // stop() runs before this callback, the stream that arrives later is stopped instead.
            this.mediaStream = mediaStream;
            video.setSrcObject(mediaStream);
            GWT.log("CameraCapture: Navigator.mediaDevices.getUserMedia4");
            video.play();
            GWT.log("CameraCapture: Navigator.mediaDevices.getUserMedia6");

            // STARTED fires only after the stream is attached and play() is called; failures go to
            // the error event instead.
            onCameraCaptureLoad();
            GWT.log("CameraCapture: Navigator.mediaDevices.getUserMedia7");

            return null;
        }).catchException((error) -> {
            GWT.log("CameraCapture: An error occured! " + error);
            onCameraCaptureError(error.toString());

            return null;
        });
    }

    /**
     * Native HTML5 captureToDataURL for general-purpose image processing and rendering.
     *
     * @param videoElement Video element.
     * @param width Resolution x axis for the video tag and for further capturing features.
     * @param height Resolution y axis for the video tag and for further capturing features.
     * @param mimeType The image format of the data URL, such as image/png.
     * @return Returns the image as a formatted data URL, base64 encoded.
     */
    protected String nativeCaptureToDataURL(final VideoElement videoElement, final int width, final int height, final String mimeType) {
        return createDataUrlFromCanvas(videoElement, width, height, mimeType);
    }

    protected String createDataUrlFromCanvas(final VideoElement videoElement, final int width, final int height, final String mimeType) {
        // createIfSupported returns null when canvas is unsupported, which would make this call
        // fail.
        CanvasElement canvas = Canvas.createIfSupported().getCanvasElement();
        canvas.setWidth(width);
        canvas.setHeight(height);
        Context2d context = canvas.getContext2d();
        // The frame is scaled to width x height, so a 1280x720 feed captured at 640x480 is
        // squeezed to a 4:3 image.
        context.drawImage(videoElement, 0.0, 0.0, width, height);
        // Browsers that do not support the requested mime type fall back to image/png.
        return canvas.toDataUrl(mimeType);
    }

    /**
     * Determines if the requirements needed for WebRTC exist.
     *
     * @return True if the navigator/browser supports WebRTC.
     */
    public static boolean isSupported() {
        GWT.log("Navigator.mediaDevices: " + Navigator.mediaDevices);
        GWT.log("Navigator.webkitGetUserMedia: " + Navigator.webkitGetUserMedia);
        GWT.log("Navigator.getUserMedia: " + Navigator.getUserMedia);
        GWT.log("Navigator.mozGetUserMedia: " + Navigator.mozGetUserMedia);
        GWT.log("Navigator.msGetUserMedia: " + Navigator.msGetUserMedia);

        // Only mediaDevices counts as support, since nativePlay uses it alone; the prefixed
        // entries are just logged.
        return (Navigator.mediaDevices != null);
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Replacing the video does not move it into panelCamera or detach any stream from the old
     * element.
     */
    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * The new resolution only applies to the next stream request, so reload() is needed for an
     * active camera.
     */
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The facing mode is read only when a stream is requested, so it takes effect after reload().
     */
    public void setFacingMode(CameraFacingMode facingMode) {
        this.facingMode = facingMode;
    }

    /**
     * Whenever the video/video tag begins to open the camera, and then begins to
     * playback the video's feed successfully, this method will fire.
     */
    protected void onCameraCaptureLoad() {
        CameraCaptureEvent.fire(this, CameraCaptureStatus.STARTED);
    }

    /**
     * Whenever the video/video tag is paused successfully, this method will fire.
     */
    protected void onCameraCapturePause() {
        CameraCaptureEvent.fire(this, CameraCaptureStatus.PAUSED);
    }

    /**
     * Whenever a WebRTC API error occurs, especially an error with opening or close the camera, then
     * this method will be called.
     *
     * @param error Error message.
     */

    protected void onCameraCaptureError(String error) {
        CameraCaptureEvent.fire(this, error);
    }

    @Override
    public HandlerRegistration addCameraCaptureHandler(CameraCaptureHandler handler) {
        // The handler is wrapped in a lambda, so the returned registration removes the wrapper,
        // not the handler instance that was passed in.
        return addHandler((CameraCaptureHandler) event -> handler.onCameraCaptureChange(event), CameraCaptureEvent.getType());
    }

    /**
     * The live list is returned, so callers see later updates and can modify it.
     */
    public List<MediaDeviceInfo> getAvailableCameras() {
        return availableCameras;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The device id is stored but not used in the stream constraints, which select only by facing
     * mode.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The list is cleared only once enumeration succeeds, so on failure the previous list is kept;
     * entries other than videoinput are skipped.
     */
    protected void updateAvailableCameras() {
        // This log line calls enumerateDevices a second time, so one update makes two device
        // queries.
        GWT.log("Navigator.mediaDevices.enumerateDevices(): " + Navigator.mediaDevices.enumerateDevices());
        Navigator.mediaDevices.enumerateDevices().then(mediaDeviceInfos -> {
            availableCameras.clear();
             GWT.log("Devices: " + mediaDeviceInfos);
            GWT.log("Length: " + mediaDeviceInfos.length);

                for (int i=0;i < mediaDeviceInfos.length; i++) {
                    GWT.log("DeviceId: " + mediaDeviceInfos[i].deviceId);
                    GWT.log("Label: " + mediaDeviceInfos[i].label);
                    GWT.log("GroupId: " + mediaDeviceInfos[i].groupId);
                    GWT.log("Kind: " + mediaDeviceInfos[i].kind);

                    // A null kind is skipped rather than failing the comparison.
                    if (mediaDeviceInfos[i].kind != null && mediaDeviceInfos[i].kind.equals("videoinput")) {
                        availableCameras.add(mediaDeviceInfos[i]);
                    }
                }

            return null;
        }).catchException((error) -> {
            GWT.log("CameraCapture: An error occured! " + error);
            return null;
        });
    }
}
