/*
 * Frame-rate constraint object holding a preferred target and an upper limit, both in frames per
 * second.
 */
package com.lanbelor.gwt.javascript.client.api.media;

import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType( isNative = true, name = "Object", namespace = "<global>" )
public class FrameRate {

	@JsProperty
	public double ideal;

	@JsProperty
	public double max;
}
