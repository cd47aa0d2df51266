/*
 * Binds a browser media stream, which holds a set of audio and video tracks. The getters return
 * track arrays, either all tracks or only those of one kind. addTrack and removeTrack change the
 * set of tracks.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class MediaStream {

	@JsProperty
	public boolean active;

	@JsProperty
	public boolean ended;

	@JsProperty
	public String id;

	@JsMethod
	public native void addTrack( MediaStreamTrack track );

	/**
	 * Overrides Object.clone to call the browser's clone, which returns a new stream with its own
	 * id and cloned tracks.
	 */
	@Override
	@JsMethod
	public native MediaStream clone( );

	@JsMethod
	public native MediaStreamTrack[] getAudioTracks( );

	@JsMethod
	public native MediaStreamTrack[] getTracks( );

	@JsMethod
	public native MediaStreamTrack[] getVideoTracks( );

	@JsMethod
	public native void removeTrack( MediaStreamTrack track );
}
