package com.lanbelor.gwt.handler;

/**
 * A handler for an action without arguments, e.g. a button of a window.
 */
public interface ActionHandlerSimple {

	void onAction();
}
