package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Plain object of wished track settings; fields left unset stay undefined and are not requested.
 */
@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class MediaTrackConstraints {

	@JsProperty
	public int width;

	@JsProperty
	public int height;

	/**
	 * "user" for the front camera, "environment" for the back camera.
	 */
	@JsProperty
	public String facingMode;

	@JsProperty
	public String deviceId;
}
