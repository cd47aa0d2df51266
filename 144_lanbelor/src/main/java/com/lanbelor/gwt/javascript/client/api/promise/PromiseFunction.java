/*
 * JavaScript function type that is called with a resolve callback and a reject callback.
 */
package com.lanbelor.gwt.javascript.client.api.promise;

import jsinterop.annotations.JsFunction;

@JsFunction
@FunctionalInterface
public interface PromiseFunction{
    void call(ResolveFunction resolve, RejectedFunction rejected);
}
