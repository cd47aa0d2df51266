/*
 * JavaScript function type that maps one value of any type to a Promise.
 */
package com.lanbelor.gwt.javascript.client.api.promise;

import jsinterop.annotations.JsFunction;

@JsFunction
@FunctionalInterface
public interface PromiseThen{
    Promise call(Object o);
}
