/*
 * Typed view of one element of the array that Promise.allSettled produces: a plain JavaScript
 * object whose status is "fulfilled" or "rejected", with value set in the first case and reason in
 * the second.
 */
package com.lanbelor.gwt.javascript.client.api.promise;

import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsProperty;
import jsinterop.annotations.JsType;

/**
 * Settled result of a promise as delivered by Promise.allSettled().
 */
@JsType(isNative = true, name = "Object", namespace = JsPackage.GLOBAL)
public class Outcome<T> {

    @JsProperty(name = "status")
    public final native String getStatus();

    @JsProperty(name = "value")
    public final native T getValue();

    @JsProperty(name = "reason")
    public final native Object getReason();

    /**
     * Both checks compare the exact lowercase strings, so any other status makes both of them
     * false.
     */
    @JsOverlay
    public final boolean isFulfilled() {
        return "fulfilled".equals(getStatus());
    }

    @JsOverlay
    public final boolean isRejected() {
        return "rejected".equals(getStatus());
    }

}
