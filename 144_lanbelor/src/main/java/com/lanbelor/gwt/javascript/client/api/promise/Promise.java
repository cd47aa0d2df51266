/*
 * Binds Java code to the browser's global Promise so that asynchronous work can be started,
 * chained and combined from GWT code. Native members map straight to the JavaScript methods. The
 * @JsOverlay combinators are Java-side helpers: they turn varargs or a List into an array and
 * forward it to private native methods bound to all, allSettled, any and race. Callback interfaces
 * are @JsFunction types, so lambdas cross into JavaScript as plain functions.
 */
package com.lanbelor.gwt.javascript.client.api.promise;

import java.util.List;

import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsOverlay;
import jsinterop.annotations.JsPackage;
import jsinterop.annotations.JsType;

/**
 * Class representing a promise. Wrapper to use native browser promises in GWT.
 */
@JsType(isNative = true, namespace = JsPackage.GLOBAL)
public class Promise<T> {

    @JsFunction
    public interface ResolveFunction<T> {
        void resolve(T arg0);
    }

    @JsFunction
    public interface RejectFunction {
        void reject(Object arg0);
    }

    /**
     * The executor given to the constructor runs at once and must call resolve or reject; calls
     * after the first have no effect.
     */
    @JsFunction
    public interface PromiseFunction<T> {
        void call(ResolveFunction<T> resolve, RejectFunction reject);
    }

    @JsFunction
    public interface PromiseThenOnFulfilled<T> {
        Promise<T> call(T value);
    }

    @JsFunction
    public interface PromiseThenOnRejected<V> {
        Promise<V> call(Object value);
    }

    @JsFunction
    public interface PromiseCatchOnRejected<V> {
        Promise<V> call(Object reason);
    }

    @JsFunction
    public interface PromiseFinally {
        void call();
    }

    /**
     * The body stays empty because the type is native: the JavaScript Promise constructor does the
     * work and invokes the executor.
     */
    public Promise(PromiseFunction<T> function) {
    }

    public Promise() {
    }

    /**
     * With only a fulfilment handler, a rejection skips the handler and passes unchanged to the
     * returned promise.
     */
    public native Promise<T> then(PromiseThenOnFulfilled<T> onFulfilled);

    public native Promise<T> then(
            PromiseThenOnFulfilled<T> onFulfilled,
            PromiseThenOnRejected<Object> onRejected);

    @JsMethod(name = "catch") // 'catch' is a reserved word in java
    public native Promise<T> catchException(PromiseCatchOnRejected<Object> onRejected);

    public static native <T> Promise<T> resolve(T value);

    public static native <T> Promise<T> reject(Object reason);

    /**
     * Resolves with the results in input order once every input fulfils, and rejects with the
     * first rejection reason.
     */
    @JsOverlay
    public static <T> Promise<T[]> all(Promise<T>... iterable) {
        return allInternal(iterable);
    }

    @JsOverlay
    public static <T> Promise<T[]> all(List<Promise<T>> list) {
        return allInternal((Promise<T>[]) list.toArray());
    }

    @JsMethod(name = "all")
    private static native <T> Promise<T[]> allInternal(Promise<T>[] iterable);

    @JsOverlay
    public static <T> Promise<Outcome<T>[]> allSettled(Promise<T>... iterable) {
        return allSettledInternal(iterable);
    }

    @JsOverlay
    public static <T> Promise<Outcome<T>[]> allSettled(List<Promise<T>> list) {
        return allSettledInternal((Promise<T>[]) list.toArray());
    }

    @JsMethod(name = "allSettled")
    private static native <T> Promise<Outcome<T>[]> allSettledInternal(Promise<T>[] iterable);

    /**
     * Settles with the first fulfilment, and rejects only when every input rejects.
     */
    @JsOverlay
    public static <T> Promise<T> any(Promise<T>... iterable) {
        return anyInternal(iterable);
    }

    @JsOverlay
    public static <T> Promise<T> any(List<Promise<T>> list) {
        return anyInternal((Promise<T>[]) list.toArray());
    }

    @JsMethod(name = "any")
    private static native <T> Promise<T> anyInternal(Promise<T>[] iterable);

    /**
     * Adopts whichever input settles first, whether it fulfils or rejects.
     */
    @JsOverlay
    public static <T> Promise<T> race(Promise<T>... iterable) {
        return raceInternal(iterable);
    }

    @JsOverlay
    public static <T> Promise<T> race(List<Promise<T>> list) {
        return raceInternal((Promise<T>[]) list.toArray());
    }

    @JsMethod(name = "race")
    private static native <T> Promise<T> raceInternal(Promise<T>[] iterable);

    /**
     * The callback takes no argument, and the returned promise keeps the original value or reason
     * unless the callback throws.
     */
    @JsMethod(name = "finally")
    public native Promise<T> finally_(PromiseFinally onFinally);

}
