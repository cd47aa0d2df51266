package com.lanbelor.gwt.module.forwardqueue.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.forwardqueue.clientfactory.ClientFactoryForwardQueue;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;

/**
 * Base for forward queue modules. Each instance gets its own client factory, while the config
 * response is shared by all subclasses.
 */
public abstract class ModuleBaseForwardQueue <P extends Presenter<P,?>> extends ModuleBase<P> {

	protected ClientFactoryForwardQueue clientFactoryModule = GWT.create(ClientFactoryForwardQueue.class);

	/**
	 * Static, so a loaded config is reused by every forward queue module on the page. It stays
	 * null until the first load succeeds.
	 */
	protected static ForwardQueueGetConfigRsp moduleConfig;
	
	protected ModuleBaseForwardQueue() {
		super();
	}

	/**
	 * Loads the configuration (from the server if necessary).<br>
	 * If the {@link #moduleConfig} is null, the config will be loaded from the server.
	 * In this case, the {@link CallbackLoadConfig#onSuccess()} or {@link CallbackLoadConfig#onFailure(Throwable)} will be called asynchronously.<br>
	 * In any other case, the {@link CallbackLoadConfig#onSuccess()} method will be called synchronously.
	 * 
	 * @param callback
	 */
	protected void loadConfig(final CallbackLoadConfig callback) {
		// Two calls made before the first reply both find null, so each one sends a request.
		if (moduleConfig == null) {
			clientFactoryModule.getRpcService().getForwardQueueConfig(new ForwardQueueGetConfigRq(), new AsyncCallbackNotification<ForwardQueueGetConfigRsp>(new AsyncCallback<ForwardQueueGetConfigRsp>() {

				@Override
				public void onSuccess(ForwardQueueGetConfigRsp result) {
					// Stored before the callback runs, so code started from onSuccess already sees
					// the config.
					moduleConfig = result;
					callback.onSuccess();

				}

				@Override
				public void onFailure(Throwable caught) {
					// A failed load leaves moduleConfig null, so the next call asks the server
					// again.
					callback.onFailure(caught);

				}

			}, "Load ForwardQueue-ModuleConfig", false));

		}
		else {
			callback.onSuccess();
		}
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsyncPresenter(callback);
	}

}
