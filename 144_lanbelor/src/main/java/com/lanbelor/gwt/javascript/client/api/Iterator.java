package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * A generic {@code Iterator} JS interface for use in Java
 * 
 *
 * @param <T>	Object type
 */
@JsType(isNative=true,namespace=JsPackage.GLOBAL)
public class Iterator<T>
	{
	
	public native IteratorResult<T> next();
	
	}
