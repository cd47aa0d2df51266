package com.lanbelor.gwt.handler;

/**
 * A handler for an action on two values, e.g. the search parameters and the destinations to search in.
 *
 * @param <T> The type of the first value.
 * @param <U> The type of the second value.
 */
public interface ActionHandlerTwoTypes<T, U> {

	void onAction(T value1, U value2);
}
