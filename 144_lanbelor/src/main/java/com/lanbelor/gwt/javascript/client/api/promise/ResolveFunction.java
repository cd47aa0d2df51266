/*
 * JavaScript callback type that accepts a single value of any type and returns nothing.
 */
package com.lanbelor.gwt.javascript.client.api.promise;

import jsinterop.annotations.JsFunction;

@JsFunction
@FunctionalInterface
public interface ResolveFunction{

    void resolve(Object o);
}
