/*
 * Base class for the transaction-log module's screens, giving each a factory and a configuration
 * that is loaded once. loadConfig fetches the configuration over RPC on first use, stores it in
 * both static fields and then signals the caller; later calls answer at once without a request.
 * Both fields are static, so every subclass and instance shares one configuration.
 */
package com.lanbelor.gwt.module.transactionlog.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLConfigRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.transactionlog.clientfactory.ClientFactoryTransactionlog;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;

public abstract class ModuleBaseTransactionlog<P extends Presenter<P,?>> extends ModuleBase<P> {

    /**
     * Set only by a successful load and used as the already-loaded flag; a failed load leaves it
     * null, so the next call retries the request.
     */
    protected static TransactionlogConfig moduleConfig;

    /**
     * Value returned by getModuleConfig; filled by loadConfig and also replaceable through
     * setModuleConfig, which does not touch moduleConfig.
     */
    protected static TransactionlogConfig config;

    /**
     * Client factory for creating all Transactionlog relevant instances
     */
    protected ClientFactoryTransactionlog clientFactoryModule;

    public ModuleBaseTransactionlog() {
        super();
        // Deferred binding decides which factory implementation is created here.
        clientFactoryModule = GWT.create(ClientFactoryTransactionlog.class);
    }

    protected void loadConfig(final CallbackLoadConfig callback) {

        if (moduleConfig == null) {

            clientFactoryModule.getRpcService().loadTLConfig(new AsyncCallbackNotification<TLConfigRsp>(

                    new AsyncCallback<TLConfigRsp>() {

                        @Override
                        public void onFailure(Throwable caught) {
                            callback.onFailure(caught);
                        }

                        @Override
                        public void onSuccess(final TLConfigRsp result) {

                            TransactionlogConfig tlConfig = result.getTransactionlogConfig();

                            moduleConfig = tlConfig;
                            setModuleConfig(result.getTransactionlogConfig());

                            // The caller is notified after both fields are set, so it can read
                            // getModuleConfig at once; the debug line runs afterwards.
                            callback.onSuccess();
                            SpiritGwtApplicationAccess.get().log().debug("loadConfig: " + result.getTransactionlogConfig().getDistinctFields().size());
                        }
                    }, "Load Transactionlog-ModuleConfig", false));

        } else {

            callback.onSuccess();
        }
    }

    public void createAsync(final CallbackCreateAsync<Presenter<?, ?>> callback) {
        createAsyncPresenter(callback);
    }

    public void setModuleConfig(TransactionlogConfig transactionlogConfig) {
        config = transactionlogConfig;
    }

    public TransactionlogConfig getModuleConfig() { return config; }
}
