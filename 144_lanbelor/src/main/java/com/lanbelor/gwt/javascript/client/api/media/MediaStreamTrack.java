package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

/**
 * Declared under the plain Object name, so it only overlays track objects the browser returns.
 */
@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class MediaStreamTrack {

	/**
	 * Ends the track for good and releases the device once no track uses it.
	 */
	@JsMethod
	public native void stop( );
}
