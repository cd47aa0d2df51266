package com.lanbelor.hl7v3.util;

/**
 * A supplier that may throw a checked exception.
 */
@FunctionalInterface
public interface CheckedSupplier<T> {

	T get() throws Exception;
}
