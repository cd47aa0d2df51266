package com.lanbelor.gwt.executor;

/**
 * Works out a status of a module for a given input, e.g. the status flags of a patient.
 *
 * @param <I> The input type.
 * @param <R> The result type.
 */
public interface ModuleStatusExecutor<I, R> {
}
