/*
 * Read-only view of one entry passed to ResizeCallback: the observed element, its content
 * rectangle, and arrays of measured box sizes.
 */
package com.lanbelor.gwt.javascript.client.api.dom;

import com.google.gwt.dom.client.Element;

import jsinterop.annotations.JsType;

@JsType( namespace = "<global>", isNative = true )
public class ResizeObserverEntry {

	public Element target;

	public DOMRectReadOnly contentRect;

	public ResizeObserverSize[] borderBoxSize;

	public ResizeObserverSize[] contentBoxSize;

	public ResizeObserverSize[] devicePixelContentBoxSize;
}
