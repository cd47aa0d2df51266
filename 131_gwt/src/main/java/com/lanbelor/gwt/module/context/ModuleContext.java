package com.lanbelor.gwt.module.context;

import com.lanbelor.gwt.application.context.ApplicationContext;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * Context for a {@link com.lanbelor.gwt.module.Module}. Contains all references needed for this module.
 *
 * @param <P> The type of the related {@link Presenter} of the module.
 * @param <C> The type of the client configuration of the module.
 */
public class ModuleContext<P extends Presenter<P, ?>, C extends SpiritGwtApplicationModuleConfig> {

    protected ApplicationContext applicationContext;
    /**
     * Declared with a wildcard so setModule can take any module whose presenter extends
     * Presenter<P, ?>; the constructor itself accepts only a Module<P>.
     */
    protected com.lanbelor.gwt.module.Module<? extends Presenter<P, ?>> module;

    public ModuleContext(ApplicationContext applicationContext, com.lanbelor.gwt.module.Module<P> module) {
        this.applicationContext = applicationContext;
        this.module = module;
    }

    /**
     * Get the {@link ApplicationContext}.
     *
     * @return The {@link ApplicationContext}.
     */
    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Set the application context.
     *
     * @param applicationContext {@link ApplicationContext}
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Get the module's {@link SpiritGwtApplicationModuleConfig}.
     */
    @SuppressWarnings("unchecked")
    public C getModuleClientConfig() {
        // Unchecked: the module's config is read on every call, and because of erasure the cast is
        // not checked here. A config that is not a C throws ClassCastException where the caller
        // uses the result as C.
        return (C) module.getModuleClientConfig();
    }

    /**
     * Get the module to which the context is related.
     *
     * @return Related module.
     */
    public com.lanbelor.gwt.module.Module<? extends Presenter<P, ?>> getModule() {
        return module;
    }

    /**
     * Set the module to which the context is related.
     *
     * @param module {@link com.lanbelor.gwt.module.Module}
     */
    public void setModule(com.lanbelor.gwt.module.Module<? extends Presenter<P, ?>> module) {
        this.module = module;
    }
}
