package com.lanbelor.gwt.qrcodescanner.client;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Native binding to Instascan.Camera of the Instascan library, one camera of the device.
 */
@JsType(isNative = true, namespace = "Instascan", name = "Camera")
public class InstascanCamera {

	public @JsProperty String id;

	public @JsProperty String name;

	/**
	 * Resolves with the cameras the browser lists.
	 */
	@JsMethod
	public static native Promise<InstascanCamera[]> getCameras();

}
