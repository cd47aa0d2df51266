/*
 * Plain object passed to getUserMedia: video carries track constraints, and audio requests or
 * omits an audio track.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class Constraints {

	@JsProperty
	public MediaTrackConstraints video;

	@JsProperty
	public boolean audio;
}
