/*
 * Plain JavaScript object passed to Html5Qrcode.start as the scan settings; when none is given,
 * SpiritHtml5QrcodeScanner fills a default with fps 10 and a qrbox of 250 by 250.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

import com.lanbelor.gwt.javascript.client.api.media.MediaTrackConstraints;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * <p>
 * This is for camera (video decoding).
 * </p>
 */
@JsType(isNative = true, name = "Object", namespace = JsPackage.GLOBAL)
public class Html5QrcodeCameraScanConfig {

	public @JsProperty int fps;
	public @JsProperty QrDimensions qrbox;
	public @JsProperty double aspectRatio;
	public @JsProperty boolean disableFlip;
	public @JsProperty MediaTrackConstraints videoConstraints;

}
