/*
 * Binds the browser's MediaDevices API. Both methods return promises, so results arrive
 * asynchronously: either the device list, or a MediaStream once the user grants access under the
 * given constraints.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

@JsType( isNative = true, namespace = "<global>" )
public class MediaDevices {

	@JsMethod
	public native Promise<MediaDeviceInfo[]> enumerateDevices( );

	@JsMethod
	public native Promise<MediaStream> getUserMedia( );

	@JsMethod
	public native Promise<MediaStream> getUserMedia( Constraints constraints );
}
