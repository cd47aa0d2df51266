/*
 * View of the event handed to MediaRecorder's ondataavailable handler, exposing only the recorded
 * chunk as a Blob.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import com.lanbelor.gwt.javascript.client.api.Blob;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class DataAvailableEvent {

	@JsProperty
	public Blob data;
}
