/*
 * Plain options object for the MediaRecorder constructor, giving the output MIME type and bit
 * rates for audio, video or both together.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class MediaRecorderOptions {

	@JsProperty
	public String mimeType;

	@JsProperty
	public double audioBitsPerSecond;

	@JsProperty
	public double videoBitsPerSecond;

	@JsProperty
	public String bitsPerSecond;
}
