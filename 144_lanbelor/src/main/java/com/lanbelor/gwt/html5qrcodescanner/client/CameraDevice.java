/*
 * Plain JavaScript object for one camera, as found in the array that Html5Qrcode.getCameras
 * resolves.
 */
package com.lanbelor.gwt.html5qrcodescanner.client;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative = true, name = "Object", namespace = JsPackage.GLOBAL)
public class CameraDevice {

	public @JsProperty String id;
	public @JsProperty String label;

}
