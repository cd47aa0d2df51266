/*
 * JavaScript callback type that takes one value of any type and returns nothing.
 */
package com.lanbelor.gwt.javascript.client.api.promise;

import jsinterop.annotations.JsFunction;

@JsFunction
@FunctionalInterface
public interface RejectedFunction{

    void rejected(Object o);
}
