package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.media.MediaDevices;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * Native binding to the global navigator object; a member the browser lacks reads as null.
 */
@JsType(isNative=true,namespace=JsPackage.GLOBAL,name="navigator")
public class Navigator
	{
	
	public static MediaDevices mediaDevices;

	/**
	 * The legacy getUserMedia variants are only read to test whether the browser has them.
	 */
	public static Object getUserMedia;

	public static Object webkitGetUserMedia;

	public static Object mozGetUserMedia;

	public static Object msGetUserMedia;
	
	}
