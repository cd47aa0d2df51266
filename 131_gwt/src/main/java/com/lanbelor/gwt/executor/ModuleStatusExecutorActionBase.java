package com.lanbelor.gwt.executor;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;

/**
 * Base of the actions of the status executors: gives them the ClientFactory.
 *
 * @param <I> The input type of the executor.
 */
public abstract class ModuleStatusExecutorActionBase<I> implements ModuleStatusExecutorAction<I> {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
}
