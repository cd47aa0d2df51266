package com.lanbelor.gwt.ehr.gui.client.patient.data.registration;

import com.lanbelor.gwt.ehr.gui.client.patient.PatientImage;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * Popup that shows the webcam stream and stores one JPEG snapshot on the given PatientImage before
 * closing.
 */
public class PatientPhotoWebCam extends SpiritBasePopup {

	private PatientImage image = null;
	
	public PatientPhotoWebCam(PatientImage image, LanguageProperties language) {
		
		super(true);		
		init("4");
		
		getMainGrid().resize(2, 1);
		getMainGrid().setWidth("320px");
		// The native code finds this element by id to append the video and buttons, so the two ids
		// must stay in step.
		getMainGrid().getElement().setId("webcamGrid");
		
		setHeaderTitle(language.getString("webcam.patient.photo"));
		setWidth("320px");
		
		// Shown before the camera is requested, so the grid element is in the document when the
		// stream callback runs.
		center();
		show();
		
		this.image = image;
		getUserVideo(this, language.getString("webcam.take.photo"), language.getString("message.popup.close"));
	}

	/**
	 * Called only from the native snapshot code, which the Java compiler cannot see.
	 */
	@SuppressWarnings("unused")
	private void setImageData(String base64Image) {
		
		if (image != null) {
			image.setBase64Photo(base64Image);
		}
	}
	
	@SuppressWarnings("unused")
	private void invokeHide() {
		hide();
	}

	/**
	 * Asks for video only, trying the prefixed WebKit API first and the unprefixed one if that
	 * throws. A denied or failed request leaves the popup open without video. Snapshots are
	 * 320x240 to match the popup width and are passed on as a JPEG data URL at quality 0.5. An
	 * exception while building the controls stops the stream.
	 */
	public static native void getUserVideo(PatientPhotoWebCam webcam, String takePhotoText, String closeText)/*-{

		function onReject() { }
		function onError(e) { }
			
		function onSuccess(stream) {
				
			try {
				
				var video = null;
				
				if ($wnd.document.getElementById('video') == undefined) {
					
					video = $wnd.document.createElement('video');
					video.setAttribute('id', 'video');
					video.src = $wnd.URL.createObjectURL(stream);
					video.play();
				} else {
					video = $wnd.document.getElementById('video');
				}

				var videoGrid = $wnd.document.createElement('div');
				videoGrid.setAttribute('id', 'videoGrid');
				videoGrid.setAttribute('style', 'padding: 2px;');
				videoGrid.appendChild(video);
				
				var webcamPopup = $wnd.document.getElementById('webcamGrid');
				webcamPopup.appendChild(videoGrid);
			
				function captureSnapshot(width, height) {
						
					var canvas = null;
					var imageData = null;
						
					if ($wnd.document.getElementById('canvas') == undefined) {
							
						canvas = $wnd.document.createElement('canvas');
						canvas.setAttribute('id', 'canvas');
						canvas.width = width;
						canvas.height = height;
							
					} else {
						canvas = $wnd.document.getElementById('canvas');
					}
						
					var context = canvas.getContext('2d');
					context.drawImage(video, 0, 0, width, height);
					context.fill();
						
					imageData = canvas.toDataURL("image/jpeg",0.5);
					webcam.@com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientPhotoWebCam::setImageData(Ljava/lang/String;)(imageData);
					webcam.@com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientPhotoWebCam::invokeHide()();
						
					context.clearRect(0, 0, width, height);
					stream.stop();
				}
					
				var captureButton = $wnd.document.createElement('button');
				captureButton.setAttribute('id', 'captureButton');
				captureButton.setAttribute('class', 'button');
				captureButton.appendChild($wnd.document.createTextNode(takePhotoText));
				captureButton.onclick = function() {
					captureSnapshot(320, 240);
				}
					
				var videoButton = $wnd.document.createElement('div');
				videoButton.setAttribute('id', 'videoButton');
				videoButton.setAttribute('style', 'text-align: center; padding: 2px;');
				videoButton.appendChild(captureButton);
					
				var closeButton = $wnd.document.createElement('button');
				closeButton.setAttribute('id', 'closeButton');
				closeButton.setAttribute('class', 'button');
				closeButton.appendChild($wnd.document.createTextNode(closeText));
				closeButton.onclick = function() {
					webcam.@com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientPhotoWebCam::invokeHide()();
					stream.stop();
				}
					
				var closeDiv = $wnd.document.createElement('div');
				closeDiv.setAttribute('id', 'closeDiv');
				closeDiv.setAttribute('style', 'text-align: center; padding: 2px;');
				closeDiv.appendChild(closeButton);
					
				var closeGrid = $wnd.document.createElement('div');
				closeGrid.setAttribute('id', 'closeGrid');
				closeGrid.setAttribute('style', 'padding: 2px;');
				closeGrid.appendChild(videoButton);
				closeGrid.appendChild(closeDiv);
					
				webcamPopup.appendChild(closeGrid);
			} catch (e) {
				
				if (stream != undefined) {
					stream.stop();
				}
			}
		}
		
		try {

			navigator.webkitGetUserMedia({ audio: false, video: true }, onSuccess, onError);
		} catch (e1) { 
			
			try {
				
				navigator.getUserMedia({ audio: false, video: true }, onSuccess, onError); 
			} catch (e2) { 
				onReject();
			}
		}
	}-*/;
}
