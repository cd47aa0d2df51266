package com.lanbelor.hl7v3.util;

/**
 * A consumer of two arguments that may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedBiConsumer<T, U> {

	void accept(T t, U u) throws Exception;
}
