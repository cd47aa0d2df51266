package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * Pseudo code
 *
 * <pre>
	let iterator = {
	  next() {
	    // should return the next value in the form {value:…,done:true/false} or a promise which resolves to that.
	  }
	};
 * </pre>
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL)
public class AsyncIterator<T> {
	
	/**
	 * The result may resolve with done=true, in which case value is not used.
	 */
	@JsMethod
	public native Promise<AsyncIteratorPromiseResult<T>> next();

}
