package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRsp;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * Callback of EhrRS_SpiritGwtApplicationConfig.getSpiritGwtApplicationConfig that hands the
 * application its configuration as the type it expects. A response without a configuration is a
 * failed load.
 *
 * @param <T> the application's configuration class
 */
public abstract class AsyncCallbackSpiritGwtApplicationConfig<T extends SpiritGwtApplicationConfig> implements AsyncCallback<GetSpiritGwtApplicationConfigRsp> {

	/**
	 * The configuration arrived.
	 */
	public abstract void onSuccessConfigLoad(T loadedConfig);

	/**
	 * The configuration could not be loaded.
	 */
	public abstract void onFailureConfigLoad(Throwable throwable);

	@Override
	public void onFailure(Throwable caught) {
		onFailureConfigLoad(caught);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(GetSpiritGwtApplicationConfigRsp result) {
		if (result == null || result.getApplicationConfig() == null) {
			onFailureConfigLoad(new IllegalStateException("no application configuration received"));
			return;
		}
		onSuccessConfigLoad((T) result.getApplicationConfig());
	}
}
