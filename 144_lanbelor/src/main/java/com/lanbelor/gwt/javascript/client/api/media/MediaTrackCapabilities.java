package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Plain object read from a track; fields the device lacks stay undefined.
 */
@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class MediaTrackCapabilities {

	@JsProperty
	public String deviceId;

	@JsProperty
	public long width;

	@JsProperty
	public long height;
}
