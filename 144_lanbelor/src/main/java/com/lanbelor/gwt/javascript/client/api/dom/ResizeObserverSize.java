/*
 * One measured box size; inlineSize and blockSize follow the writing mode rather than fixed width
 * and height.
 */
package com.lanbelor.gwt.javascript.client.api.dom;

import jsinterop.annotations.JsType;

@JsType( namespace = "<global>", name = "Object", isNative = true )
public class ResizeObserverSize {

	public int inlineSize;

	public int blockSize;
}
