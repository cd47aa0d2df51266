/*
 * Reports what a capture device supports, as read from a track: its device id and the allowed
 * width and height ranges, which can guide the choice of constraints.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class MediaTrackCapabilities {

	@JsProperty
	public String deviceId;

	@JsProperty
	public Range width;

	@JsProperty
	public Range height;

	/**
	 * The smallest and the largest value the device supports.
	 */
	@JsType( isNative = true, name = "Object", namespace = "<global>" )
	public static class Range {

		@JsProperty
		public double min;

		@JsProperty
		public double max;
	}
}
