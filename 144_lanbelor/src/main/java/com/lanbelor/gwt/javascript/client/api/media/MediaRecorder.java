/*
 * Wraps the browser's MediaRecorder, which encodes a MediaStream into chunks of recorded data. A
 * recorder is built on a stream, optionally with options for MIME type and bit rates. start,
 * pause, resume and stop drive the state property, and recorded data reaches ondataavailable as a
 * DataAvailableEvent carrying a Blob.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( isNative = true, name = "MediaRecorder", namespace = "<global>" )
public class MediaRecorder {

	@JsProperty
	public MediaStream stream;

	@JsProperty
	public String state;

	@JsProperty
	public String mimeType;

	@JsProperty
	public double audioBitsPerSecond;

	@JsProperty
	public double videoBitsPerSecond;

	@JsProperty
	public String bitsPerSecond;

	/**
	 * Stored as a JS function property; the browser calls it with each chunk, including the final
	 * chunk produced by stop.
	 */
	@JsProperty
	public EventHandlerOnDataAvailable ondataavailable;

	public MediaRecorder(MediaStream stream) { }

	public MediaRecorder(MediaStream stream, MediaRecorderOptions options) { }

	@JsMethod
	public native void start( );

	@JsMethod
	public native void stop( );

	@JsMethod
	public native void pause( );

	@JsMethod
	public native void resume( );

	/**
	 * Flushes the data gathered so far to ondataavailable without ending the recording.
	 */
	@JsMethod
	public native void requestData( );

	// static

	@JsMethod
	public static native boolean isTypeSupported( String mimeType );

	// definitions

	@JsFunction
	public static interface EventHandlerOnDataAvailable {

		void call( DataAvailableEvent event );
	}
}
