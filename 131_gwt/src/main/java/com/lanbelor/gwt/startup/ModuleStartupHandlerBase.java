package com.lanbelor.gwt.startup;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * A handler a module registers to run when the application starts. Handlers are kept per id, so a
 * module registers each id once.
 */
public abstract class ModuleStartupHandlerBase {

	protected String id;
	protected Module<? extends Presenter<?, ?>> module;
	protected EventBus eventBus = GWT.<ClientFactory>create(ClientFactory.class).getEventBus();

	public ModuleStartupHandlerBase(String id, Module<? extends Presenter<?, ?>> module) {
		this.id = id;
		this.module = module;
	}

	public String getId() {
		return id;
	}

	/**
	 * Runs the handler and reports through the callback when it has finished.
	 * 
	 * @param callback
	 *            AsyncCallback
	 */
	public abstract void execute(AsyncCallback<Boolean> callback);
}
