package com.lanbelor.hl7v3.util;

/**
 * A function of two arguments that may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedBiFunction<T, U, R> {

	R apply(T t, U u) throws Exception;
}
