package com.lanbelor.hl7v3.util;

/**
 * A function that may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedFunction<T, R> {

	R apply(T t) throws Exception;
}
