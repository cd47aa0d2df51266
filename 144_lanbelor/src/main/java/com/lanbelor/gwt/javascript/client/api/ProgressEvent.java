package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * The fields are declared as boolean and int; the getters return the same properties
 * converted to String.
 */
@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class ProgressEvent
	{
	
	public boolean lengthComputable;
	public int loaded;
	public int total;

	@JsOverlay
	public final String getLengthComputable() { return String.valueOf(lengthComputable); }
	
	@JsOverlay
	public final String getLoaded() { return String.valueOf(loaded); }
	
	@JsOverlay
	public final String getTotal() { return String.valueOf(total); }
	
	}
