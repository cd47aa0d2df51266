package com.lanbelor.gwt.javascript.client.api;

import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Result of an AsyncIterator.next() call in the form {value:…,done:true/false}
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL, name = "Object")
public class AsyncIteratorPromiseResult<T> {
	
	/**
	 * true ends the iteration; value is then ignored.
	 */
	@JsProperty
	public boolean done;
	
	@JsProperty
	public T value;

}
