package com.lanbelor.gwt.handler;

/**
 * A handler for an action on a value, e.g. the row of a table whose button was pressed.
 *
 * @param <T> The type of the value the action is done on.
 */
public interface ActionHandler<T> {

	void onAction(T value);
}
