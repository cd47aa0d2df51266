package com.lanbelor.gwt.executor;

import java.util.HashMap;

/**
 * An action a status executor offers on its status, e.g. on a click on the status flag.
 *
 * @param <I> The input type of the executor.
 */
public interface ModuleStatusExecutorAction<I> {

	String getId();

	void doAction(I input, HashMap<String, String> properties, ModuleStatusExecutorStatus status);
}
