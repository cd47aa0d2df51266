package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * The fields are declared as boolean and int, yet the getters are typed String over the same
 * properties; Java sees whichever type the member used declares.
 */
@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class ProgressEvent
	{
	
	public boolean lengthComputable;
	public int loaded;
	public int total;

	@JsProperty(name="lengthComputable")
	public final native String getLengthComputable();
	
	@JsProperty(name="loaded")
	public final native String getLoaded();
	
	@JsProperty(name="total")
	public final native String getTotal();
	
	}
