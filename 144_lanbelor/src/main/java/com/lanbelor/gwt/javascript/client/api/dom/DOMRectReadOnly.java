/*
 * Maps the browser's native read-only rectangle onto public int fields read from the JS object.
 */
package com.lanbelor.gwt.javascript.client.api.dom;

import jsinterop.annotations.JsType;

@JsType( namespace = "<global>", isNative = true )
public class DOMRectReadOnly {

	public int x, y, width, height, top, right, bottom, left;
}
