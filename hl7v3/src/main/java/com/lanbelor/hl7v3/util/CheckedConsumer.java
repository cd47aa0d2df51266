package com.lanbelor.hl7v3.util;

/**
 * A consumer that may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedConsumer<T> {

	void accept(T t) throws Exception;
}
