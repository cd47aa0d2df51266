/*
 * Shows a live camera feed in a video element, with buttons to start, stop, pause and resume
 * recording and an anchor that gets a download link to the recording. When the widget is attached,
 * load calls play, which asks getUserMedia for a stream using the configured size, facing mode and
 * audio flag. The resolved stream becomes mediaStream and the video's source. startRecording
 * builds a MediaRecorder over that stream the first time it is called, and each data chunk
 * replaces the download link. When the widget is detached, stop stops the tracks and drops the
 * recorder and stream. Still frames are taken by drawing the video onto a canvas.
 */
package com.lanbelor.gwt.gui.client.ui.widget.camera;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.VideoElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.lanbelor.gwt.gui.client.ui.widget.camera.constants.CameraCaptureStatus;
import com.lanbelor.gwt.gui.client.ui.widget.camera.constants.CameraFacingMode;
import com.lanbelor.gwt.gui.client.ui.widget.camera.events.CameraCaptureEvent;
import com.lanbelor.gwt.gui.client.ui.widget.camera.events.CameraCaptureHandler;
import com.lanbelor.gwt.gui.client.ui.widget.html.Video;
import com.lanbelor.gwt.javascript.client.api.Blob;
import com.lanbelor.gwt.javascript.client.api.BlobOptions;
import com.lanbelor.gwt.javascript.client.api.Navigator;
import com.lanbelor.gwt.javascript.client.api.URL;
import com.lanbelor.gwt.javascript.client.api.media.Constraints;
import com.lanbelor.gwt.javascript.client.api.media.DataAvailableEvent;
import com.lanbelor.gwt.javascript.client.api.media.MediaDeviceInfo;
import com.lanbelor.gwt.javascript.client.api.media.MediaRecorder;
import com.lanbelor.gwt.javascript.client.api.media.MediaRecorderOptions;
import com.lanbelor.gwt.javascript.client.api.media.MediaStream;
import com.lanbelor.gwt.javascript.client.api.media.MediaStreamTrack;
import com.lanbelor.gwt.javascript.client.api.media.MediaTrackConstraints;

import java.util.ArrayList;
import java.util.List;

public class CameraRecorder extends Composite implements HasCameraCaptureHandlers
{		//Candidate MIME types, tried in order
	
		/**
		 * Used when enableAudio is true. Every entry pairs the video codecs with opus audio, and
		 * earlier entries are preferred because getSupportedMimeType stops at the first match.
		 */
		protected static final String[] MIME_TYPES = {
			        "video/webm;codecs=h264,vp9,opus",
			        "video/webm;codecs=h264,opus",
			        "video/webm;codecs=vp8,vp9,opus",
			        "video/webm;codecs=vp9,opus",
			        "video/webm;codecs=vp8,opus",
			        "video/webm;codecs=avc1",
			        "video/webm;codecs=h264",
			        "video/webm;codecs=vp9.0",
			        "video/webm;codecs=vp8.0",
			        "video/webm;codecs=vp9",
			        "video/webm;codecs=vp8",
			        "video/webm"
		    };
		
		/**
		 * Used when enableAudio is false. It has the same preference order but no audio codec.
		 */
		protected static final String[] MIME_TYPES_WITHOUT_AUDIO = {
		        "video/webm;codecs=h264,vp9",
		        "video/webm;codecs=h264",
		        "video/webm;codecs=vp8,vp9",
		        "video/webm;codecs=vp9",
		        "video/webm;codecs=vp8",
		        "video/webm;codecs=avc1",
		        "video/webm;codecs=h264",
		        "video/webm;codecs=vp9.0",
		        "video/webm;codecs=vp8.0",
		        "video/webm;codecs=vp9",
		        "video/webm;codecs=vp8",
		        "video/webm"
		    };
		
	protected FlowPanel cameraWrapper = new FlowPanel();
	
	/**
	 * Sent as the requested camera size in nativePlay, so a change only affects the next stream
	 * request. Frame captures use the video's own size instead.
	 */
	protected int width = 640;
	protected int height = 480;
	/**
	 * Decides both whether audio is requested from getUserMedia and which MIME list the recorder
	 * picks from.
	 */
	protected boolean enableAudio = false;
	/**
	 * When true, stop pauses the video and fires a PAUSED event before it releases the tracks.
	 */
	protected boolean pauseOnUnload = false;
	/**
	 * When true, attaching the widget opens the camera through play.
	 */
	protected boolean playOnLoad = true;
	
	protected CameraFacingMode facingMode = CameraFacingMode.FRONT;
	
	/**
	 * Null until getUserMedia resolves and again after stop. While it is set, play does not
	 * request another stream.
	 */
	protected MediaStream mediaStream;
	/**
	 * Created lazily by startRecording over the current stream and cleared by stop, so each new
	 * stream gets a new recorder.
	 */
	protected MediaRecorder mediaRecorder;
	//Incremented on every stream request and on stop, so a stream that resolves late is discarded
	private int streamRequestId = 0;
	protected Video video = new Video();
	
	protected FlowPanel panelCamera;
	
	//Media devices
	protected List<MediaDeviceInfo> availableCameras = new ArrayList<>();
	//Selected camera
	protected String deviceId;
	
	//Controls
	protected Button buttonStartRecording;
	protected Button buttonStopRecording;
	protected Button buttonPauseRecording;
	protected Button buttonResumeRecording;
	protected Anchor anchorDownload;
	
	protected boolean initMediaRecorder = false;
	
	/**
	 * Builds the widget's DOM: a relatively positioned wrapper holding a panel with the video,
	 * four control buttons and the download anchor, in that order.
	 */
	public CameraRecorder()
	{
		cameraWrapper.addStyleName("camera-wrapper");
		cameraWrapper.getElement().getStyle().setPosition(Style.Position.RELATIVE);
		
		initWidget(cameraWrapper);
		
		
		//Camera
		panelCamera = new FlowPanel();
		cameraWrapper.add(panelCamera);
		
		// With autoplay, the feed starts as soon as a stream is assigned as srcObject, without an
		// explicit play call. playsinline keeps playback inside the page on mobile browsers.
		video.getElement().setAttribute("autoplay", "true");
		video.getElement().setAttribute("playsinline", "");	
		panelCamera.add(video);
		
		//Controls
		buttonStartRecording = new Button("Start recording");
		buttonStartRecording.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				startRecording();
			}
		});
		panelCamera.add(buttonStartRecording);
		
		buttonStopRecording = new Button("Stop recording");
		buttonStopRecording.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				stopRecording();
			}
		});
		panelCamera.add(buttonStopRecording);
		
		buttonPauseRecording = new Button("Pause recording");
		buttonPauseRecording.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				pauseRecording();
			}
		});
		panelCamera.add(buttonPauseRecording);
		
		buttonResumeRecording = new Button("Resume recording");
		buttonResumeRecording.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				resumeRecording();
			}
		});
		panelCamera.add(buttonResumeRecording);
		
		anchorDownload = new Anchor("Download video");
		panelCamera.add(anchorDownload);
	}

	/**
	 * Opens the camera when the widget is attached, if playOnLoad is set.
	 */
	@Override
	protected void onLoad()
	{
		super.onLoad();
		load();
	}
	
	public void load()
	{
		if (playOnLoad)
		{
			play();
		}
	}

	/**
	 * Releases the camera when the widget is detached, so the device is not left running.
	 */
	@Override
	protected void onUnload()
	{
		super.onUnload();
		unload();
	}
	
	public void unload()
	{
		//Stop the camera and the MediaRecorder
		stop();
	}
	
	/**
	 * After unload, mediaStream is null, so play issues a fresh getUserMedia request. This is how
	 * new resolution or facing-mode settings take effect.
	 */
	public void reload()
	{
		unload();
		load();
	}
	
	/**
	 * Does nothing until a stream exists, because the recorder is only built from mediaStream. The
	 * state check below means a second click while recording does not call start again.
	 */
	public void startRecording()
	{
		GWT.log("CameraRecorder-startRecording");
		if (mediaRecorder == null && mediaStream != null) {
			GWT.log("CameraRecorder-startRecording-Init MediaRecorder");
			// Create a new MediaRecorder with the camera stream
			MediaRecorderOptions optionsWeb = new MediaRecorderOptions();
			// This can be null when the browser supports none of the candidates, and that null is
			// passed on as is.
			optionsWeb.mimeType = getSupportedMimeType();
			
			GWT.log("CameraRecorder-startRecording-new MediaRecorder");
			mediaRecorder = new MediaRecorder(mediaStream, optionsWeb);
			
			// start() is called without a timeslice, so under the MediaRecorder standard the data
			// arrives when recording stops. Each chunk is wrapped in a new Blob and given a fresh
			// object URL, which replaces the anchor's href.
			mediaRecorder.ondataavailable = new MediaRecorder.EventHandlerOnDataAvailable() {
				@Override
				public void call(DataAvailableEvent event) {
					GWT.log("CameraRecorder-startRecording-MediaRecorder-onDataAvailable-event: " + event);
					GWT.log("CameraRecorder-startRecording-MediaRecorder-onDataAvailable-event-data: " + event.data);
					BlobOptions blobOptions = new BlobOptions();
					blobOptions.type = "video/webm"; // Set the MIME type to "video/webm"
					Blob[] blobArray = {event.data};
					String url = URL.createObjectURL(new Blob(blobArray, blobOptions));
					GWT.log("CameraRecorder-startRecording-MediaRecorder-onDataAvailable-event-url: " + url);
					// Provide the URL as the download link
					anchorDownload.getElement().setAttribute("download", "test.webm");
					anchorDownload.getElement().setAttribute("href", url);
				}
			};
		}
		
		// A null state is treated as inactive, so start runs when the recorder reports no state.
		if (mediaRecorder != null && (mediaRecorder.state == null || mediaRecorder.state.equals("inactive"))) {
			GWT.log("CameraRecorder-startRecording-MediaRecorder-State: " + mediaRecorder.state);
			GWT.log("CameraRecorder-startRecording-MediaRecorder-MimeType: " + mediaRecorder.mimeType);
			
			GWT.log("CameraRecorder-startRecording-MediaRecorder-AudioBitsPerSecond: " + mediaRecorder.audioBitsPerSecond);
			GWT.log("CameraRecorder-startRecording-MediaRecorder-BitsPerSecond: " + mediaRecorder.bitsPerSecond);
			GWT.log("CameraRecorder-startRecording-MediaRecorder-VideoBitsPerSecond: " + mediaRecorder.videoBitsPerSecond);
			
			//Start the recording, will be stopped when the MediaRecorder is stopped
			GWT.log("CameraRecorder-startRecording-MediaRecorder-start");
			mediaRecorder.start();
			
			GWT.log("CameraRecorder-startRecording-MediaRecorder-State-After start: " + mediaRecorder.state);
		}
	}
	
	/**
	 * Scans the chosen list in order and returns the first type MediaRecorder.isTypeSupported
	 * accepts, or null if none. For example, if the browser rejects the first two audio entries
	 * but accepts "video/webm;codecs=vp8,vp9,opus", that third entry is returned.
	 */
	protected String getSupportedMimeType() {
        String mimeTypeToReturn = null;
        String[] mimeTypesToUse = enableAudio ? MIME_TYPES : MIME_TYPES_WITHOUT_AUDIO;
        GWT.log("CameraRecorder-getSupportedMimeType-mimeTypesToUse: " + mimeTypesToUse);
        
        for (String currentMimeType : mimeTypesToUse) {
            if (MediaRecorder.isTypeSupported(currentMimeType)) {
                mimeTypeToReturn = currentMimeType;
                break;
            }
        }
        
		GWT.log("CameraRecorder-getSupportedMimeType-MimeType: " + mimeTypeToReturn);
        return mimeTypeToReturn;
    }
	
	/**
	 * Calls stop only when the state is known and not inactive, so calling this while idle or a
	 * second time does nothing. Stopping produces the data event that sets the download link.
	 */
	public void stopRecording()
	{
		GWT.log("CameraRecorder-StopRecording");
		if (mediaRecorder != null) {
			if (mediaRecorder.state != null && !mediaRecorder.state.equals("inactive")) {
				mediaRecorder.stop();
			}
		}
	}
	
	/**
	 * Forwarded to the recorder without checking its state, whenever a recorder exists.
	 */
	public void pauseRecording()
	{
		GWT.log("CameraRecorder-PauseRecording");
		if (mediaRecorder != null) {
			mediaRecorder.pause();
		}
	}
	
	public void resumeRecording()
	{
		GWT.log("CameraRecorder-ResumeRecording");
		if (mediaRecorder != null) {
			mediaRecorder.resume();
		}
	}
	
	/**
	 * Fires an error event when mediaDevices is missing. When a stream is already open, it does
	 * nothing; resume restarts a paused video.
	 */
	public void play()
	{
		GWT.log("CameraRecorder-Play");
		if (!isSupported())
		{
			onCameraCaptureError("CameraRecorder is not supported in this browser.");
		}
		else if (mediaStream == null)
		{
			GWT.log("CameraRecorder-Play-MediaStream == null");
			nativePlay(video);
		}
	}
	
	/**
	 * Only pauses the video element. The stream and any recording keep running.
	 */
	public void pause()
	{
		GWT.log("CameraRecorder-Pause");
		video.pause();
		onCameraCapturePause();
	}
	
	/**
	 * The counter is incremented first, so a getUserMedia request that is still pending is
	 * discarded when it resolves. The recorder is cleared only when a stream exists.
	 */
	public void stop()
	{
		GWT.log("CameraRecorder-stop");
		streamRequestId++;
		if (pauseOnUnload)
		{
			pause();
		}
		
		if (mediaStream != null)
		{
			// Stopping every track releases the camera and microphone.
			MediaStreamTrack[] tracks = mediaStream.getTracks();
	        for (MediaStreamTrack track : tracks) {
	        	GWT.log("CameraRecorder-track-stop");
	            track.stop();
	        }
			
			// stopRecording runs before the field is nulled, so the recorder can still deliver its
			// final data to the download link.
			if (mediaRecorder != null) {
				stopRecording();
				mediaRecorder = null;
			}
			
			mediaStream = null;
		}
	}
	
	public void resume()
	{
		GWT.log("CameraRecorder-Resume video");
		if (video != null)
		{
			video.play();
		}
		else
		{
			GWT.log("CameraRecorder-Cannot resume video");
		}
	}
	
	/**
	 * Defaults to a PNG image at the video's size.
	 */
	public String captureToDataURL()
	{
		GWT.log("CameraRecorder-captureToDataURL");
		return captureToDataURL("image/png");
	}
	
	public String captureToDataURL(int width, int height)
	{
		return captureToDataURL(width, height, "image/png");
	}
	
	/**
	 * getVideoWidth and getVideoHeight return 0 before the stream's metadata loads. In that case
	 * the rendered element size is used: a 640x480 stream gives 640x480, while an element shown at
	 * 320x240 before metadata gives 320x240.
	 */
	public String captureToDataURL(String mimeType)
	{
		int width = video.getVideoElement().getVideoWidth();
		int height = video.getVideoElement().getVideoHeight();
		
		//Fall back to the element size when the video size is not known yet
		
		if (width == 0 || height == 0)
		{			
			width = video.getVideoElement().getClientWidth();
			height = video.getVideoElement().getClientHeight();
		}
		
		return captureToDataURL(width, height, mimeType);
	}
	
	/**
	 * The whole current frame is stretched to width x height, so sizes that differ from the
	 * video's distort the image.
	 */
	public String captureToDataURL(int width, int height, String mimeType)
	{
		return nativeCaptureToDataURL(video.getVideoElement(), width, height, mimeType);
	}
	
	public void setPauseOnUnload(boolean pauseOnUnload)
	{
		this.pauseOnUnload = pauseOnUnload;
	}
	
	public boolean isPauseOnUnload()
	{
		return pauseOnUnload;
	}
	
	public boolean isPlayOnLoad()
	{
		return playOnLoad;
	}
	
	public void setPlayOnLoad(boolean playOnLoad)
	{
		this.playOnLoad = playOnLoad;
	}
	
	/**
	 * The parameter is the Video widget that receives the stream. The request id captures the
	 * incremented counter, and the promise compares it on resolution. For example: play takes id
	 * 1, then unload moves the counter to 2 before permission is granted; when the stream arrives,
	 * 1 != 2, so its tracks are stopped and the camera is not left open.
	 */
	protected void nativePlay(Video cameraRecorder)
	{
		GWT.log("CameraRecorder: nativePlay");
		Constraints constraints = new Constraints();
		constraints.audio = enableAudio;
		
		MediaTrackConstraints cameraFeedConstraints = new MediaTrackConstraints();
		cameraFeedConstraints.width = width;
		cameraFeedConstraints.height = height;
		cameraFeedConstraints.facingMode = facingMode.getName();
		
		constraints.video = cameraFeedConstraints;
		
		final int requestId = ++streamRequestId;
		Navigator.mediaDevices.getUserMedia(constraints).then(streamObj -> {
			GWT.log("CameraRecorder: Navigator.mediaDevices.getUserMedia");
			if (requestId != streamRequestId) {
				for (MediaStreamTrack track : streamObj.getTracks()) {
					track.stop();
				}
				return null;
			}
			mediaStream = streamObj;
			GWT.log("CameraRecorder: Navigator.mediaDevices.getUserMedia1 mediaStream-id: " + mediaStream.id);
			GWT.log("CameraRecorder: Navigator.mediaDevices.getUserMedia1 mediaStream-active: " + mediaStream.active);
			GWT.log("CameraRecorder: Navigator.mediaDevices.getUserMedia1 mediaStream-ended: " + mediaStream.ended);
			
			GWT.log("CameraRecorder: Navigator.mediaDevices.getUserMedia1 mediaStream-ended: " + mediaStream.getVideoTracks());
		    // Together with the autoplay attribute, this starts the live display. STARTED is fired
		    // only after the source is set.
		    cameraRecorder.setSrcObject(mediaStream);
		    initMediaRecorder = true;
		    onCameraCaptureLoad();
		    return null;
		}).catchException(error -> {
			GWT.log("CameraRecorder: An error occured! " + error);
			onCameraCaptureError(error.toString());
			return null;
		});
	}
	
	protected String nativeCaptureToDataURL(VideoElement cameraRecorder, int width, int height, String mimeType)
	{
		return createDataUrlFromCanvas(cameraRecorder, width, height, mimeType);
	}
	
	/**
	 * Creates a new canvas on each call, sizes it to width x height, draws the current video frame
	 * and encodes it with the given MIME type.
	 */
	protected String createDataUrlFromCanvas(VideoElement cameraRecorder, int width, int height, String mimeType)
	{		
		CanvasElement canvas =  Canvas.createIfSupported().getCanvasElement();
		
		canvas.setWidth(width);
		canvas.setHeight(height);

        Context2d context2d = canvas.getContext2d();
        context2d.drawImage(cameraRecorder, 0, 0, width, height);
        
        return canvas.toDataUrl(mimeType);
	}
	
	public static boolean isSupported()
	{
		GWT.log("Navigator.mediaDevices: " + Navigator.mediaDevices);
		GWT.log("Navigator.webkitGetUserMedia: " + Navigator.webkitGetUserMedia);
		GWT.log("Navigator.getUserMedia: " + Navigator.getUserMedia);
		GWT.log("Navigator.mozGetUserMedia: " + Navigator.mozGetUserMedia);
		GWT.log("Navigator.msGetUserMedia: " + Navigator.msGetUserMedia);
		// True only if mediaDevices exists, since nativePlay only uses mediaDevices.
		return Navigator.mediaDevices != null;
	}
	
	public Video getVideo()
	{
		return this.video;
	}
	
	/**
	 * Only the field changes: later play and capture calls use the new element, while the panel
	 * still holds the one added in the constructor.
	 */
	public void setVideo(Video video)
	{
		this.video = video;
	}
	
	/**
	 * Used by the next getUserMedia request. An open stream keeps its size until reload.
	 */
	public void setResolution(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public void setFacingMode(CameraFacingMode facingMode)
	{
		this.facingMode = facingMode;
	}
	
	/**
	 * Fired from the getUserMedia callback once the stream is attached to the video.
	 */
	protected void onCameraCaptureLoad()
	{
		CameraCaptureEvent.fire(this, CameraCaptureStatus.STARTED);
	}
	
	protected void onCameraCapturePause()
	{
		CameraCaptureEvent.fire(this, CameraCaptureStatus.PAUSED);
	}
	
	/**
	 * Error events carry the message string instead of a status.
	 */
	protected void onCameraCaptureError(String error)
	{
		CameraCaptureEvent.fire(this, error);
	}
	
	/**
	 * Wraps the handler in a lambda registered under CameraCaptureEvent's type. The returned
	 * registration removes that wrapper.
	 */
	@Override
	public HandlerRegistration addCameraCaptureHandler(CameraCaptureHandler handler)
	{
		return addHandler(event -> handler.onCameraCaptureChange(event), CameraCaptureEvent.getType());
	}
	
	public List<MediaDeviceInfo> getAvailableCameras() {
		return availableCameras;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Runs asynchronously. The list is cleared and refilled only when enumeration resolves, and
	 * getAvailableCameras returns this same list, so callers see it change afterwards.
	 */
	protected void updateAvailableCameras() {
	    // The logged call starts a separate enumeration from the one below.
	    GWT.log("Navigator.mediaDevices.enumerateDevices(): " + Navigator.mediaDevices.enumerateDevices());
	    Navigator.mediaDevices.enumerateDevices().then(devices -> {
	        // Clear the existing list of cameras
	        availableCameras.clear();

	        GWT.log("Devices: " + devices);
	        MediaDeviceInfo[] mediaDeviceInfoArray = devices;
	        GWT.log("Length: " + mediaDeviceInfoArray.length);
	        
	        // Loop through the available devices
	        for (int i = 0; i < mediaDeviceInfoArray.length; i++) {
	        	// Get information about the media device
	        	GWT.log("DeviceId: " + mediaDeviceInfoArray[i].deviceId);
	        	GWT.log("Label: " + mediaDeviceInfoArray[i].label);
	        	GWT.log("GroupId: " + mediaDeviceInfoArray[i].groupId);
	        	GWT.log("Kind: " + mediaDeviceInfoArray[i].kind);

	            // Check if the device is a camera
	            if (mediaDeviceInfoArray[i].kind != null && mediaDeviceInfoArray[i].kind.equals("videoinput")) {
	                // Add the camera to the list
	                availableCameras.add(mediaDeviceInfoArray[i]);
	            }
	        }
	        return null;
	    }).catchException(error -> {
	        // Handle any error that occurred during the enumeration
	    	GWT.log("CameraRecorder: An error occured! " + error);
	        // On failure the error is only logged, and the list keeps its previous contents
	        // because clearing happens only on success.
	        return null;
	    });
	}
}
