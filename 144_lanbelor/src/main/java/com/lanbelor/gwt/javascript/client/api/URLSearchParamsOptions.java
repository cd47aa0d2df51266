package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * Plain object passed to the URLSearchParams constructor.
 */
@JsType(isNative=true,name="Object",namespace=JsPackage.GLOBAL)
public class URLSearchParamsOptions
	{
	
	/**
	 * A property indicating if the cookie string 
	 * is going to be parsed or not
	 * 
	 */
	public String parsed;
	
	}
