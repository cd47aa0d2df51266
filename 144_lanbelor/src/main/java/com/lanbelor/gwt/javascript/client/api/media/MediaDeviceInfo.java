/*
 * Describes one media input or output device returned by enumerateDevices; label may be empty
 * until the page has media permission.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( isNative = true, namespace = "<global>" )
public class MediaDeviceInfo {

	@JsProperty
	public String deviceId;

	@JsProperty
	public String groupId;

	@JsProperty
	public String label;

	@JsProperty
	public String kind;
}
