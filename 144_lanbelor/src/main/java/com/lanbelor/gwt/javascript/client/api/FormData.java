/*
 * Binds the browser's global FormData; the overloads add string fields or Blob parts, optionally
 * with a filename.
 */
package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class FormData
	{
	
	public native void append(String name,String value);

	public native void append(String name,Blob value);

	public native void append(String name,Blob value,String filename);
	
	}
