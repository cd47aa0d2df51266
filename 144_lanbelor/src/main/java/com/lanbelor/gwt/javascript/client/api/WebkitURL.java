package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * Native binding to the global webkitURL; each object URL made by createObjectURL should be passed
 * to revokeObjectURL once unused, so the object can be freed.
 */
@JsType(isNative=true,namespace=JsPackage.GLOBAL,name="webkitURL")
public class WebkitURL
	{
	
	public static native String createObjectURL(Object object);

	public static native Object revokeObjectURL(String objectURL);
	
	public WebkitURL(String url,String base)
		{
		super();
		}

	public WebkitURL(String url)
		{
		super();
		}
	
	}
