package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * Native binding to the global URL; each object URL made by createObjectURL should be passed to
 * revokeObjectURL once unused, so the object can be freed.
 */
@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class URL
	{
	
	public static native String createObjectURL(Object object);

	public static native void revokeObjectURL(String objectURL);
	
	}
