/*
 * Binds the global JavaScript class Html5Qrcode so Java code can create a scanner on a page
 * element, start and stop it, and list the cameras. Every call maps onto the JavaScript method of
 * the same name, and start, stop and getCameras answer with a Promise. SpiritHtml5QrcodeScanner
 * builds one with a full config, starts it with MediaTrackConstraints and its two callbacks, and
 * reads isScanning to guard its start and stop calls.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

import com.lanbelor.gwt.javascript.client.api.media.MediaTrackConstraints;
import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Native binding of the JavaScript class Html5Qrcode.
 */
@JsType(isNative = true, name = "Html5Qrcode", namespace = JsPackage.GLOBAL)
public class Html5Qrcode {

	public @JsProperty boolean isScanning;

	/**
	 * The body stays empty because a native type runs the JavaScript constructor instead.
	 */
	public Html5Qrcode(String elementId) {

	}

	public Html5Qrcode(String elementId, Html5QrcodeFullConfig config) {

	}

	public @JsMethod native Promise<Object> start(String cameraId, Html5QrcodeCameraScanConfig config,
			QrcodeSuccessCallback qrCodeSuccessCallback);

	public @JsMethod native Promise<Object> start(String cameraId, Html5QrcodeCameraScanConfig config,
			QrcodeSuccessCallback qrCodeSuccessCallback, QrcodeErrorCallback qrCodeErrorCallback);

	public @JsMethod native Promise<Object> start(MediaTrackConstraints cameraIdOrConfig,
			Html5QrcodeCameraScanConfig config, QrcodeSuccessCallback qrCodeSuccessCallback);

	public @JsMethod native Promise<Object> start(MediaTrackConstraints cameraIdOrConfig,
			Html5QrcodeCameraScanConfig config, QrcodeSuccessCallback qrCodeSuccessCallback,
			QrcodeErrorCallback qrCodeErrorCallback);

	public @JsMethod native Promise<Object> stop();

	/**
	 * @return The return object is an array of CameraDevice object which contains
	 *         id and label of the camera.
	 */
	public static @JsMethod native Promise<CameraDevice[]> getCameras();

	public @JsMethod native void clear();

	public @JsMethod native void applyVideoConstraints(MediaTrackConstraints constraints);

}
