/*
 * Reads the plain {done, value} object that Iterator.next() returns; loop on next() until isDone()
 * is true.
 */
package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

@JsType(isNative=true,name="Object",namespace=JsPackage.GLOBAL)
public class IteratorResult<T>
	{
	
	@JsProperty(name="done")
	public final native boolean isDone();
	
	@JsProperty(name="value")
	public final native T getValue();
	
	}
