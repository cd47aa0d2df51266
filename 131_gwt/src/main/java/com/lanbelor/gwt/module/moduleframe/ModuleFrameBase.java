package com.lanbelor.gwt.module.moduleframe;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeUri;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.moduleframe.clientfactory.ClientFactoryModuleFrame;
import com.lanbelor.gwt.module.moduleframe.presenter.ModuleFramePresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * Abstract module implementation showing a frame with a given URL.
 */
public abstract class ModuleFrameBase extends ModuleBase<ModuleFramePresenter> {

    /**
     * Resolved through GWT deferred binding while the instance is built, before the constructor
     * body runs.
     */
    protected ClientFactoryModuleFrame clientFactoryModuleFrame = GWT.create(ClientFactoryModuleFrame.class);
    protected SafeUri url;

    /**
     * Create the module without a specific module id.
     *
     * @param url URL to use for the frame.
     */
    public ModuleFrameBase(final SafeUri url) {
        this(null, url);
    }

    /**
     * Create the module with a specific module id close to its name meaning without any spaces and only number and letters.
     *
     * @param id  Module ID.
     * @param url URL to use for the frame.
     */
    public ModuleFrameBase(final String id, final SafeUri url) {
        super(id);

        this.url = url;
        // clientFactory comes from ModuleBase and can be used here only because super(id) has
        // already run.
        clientFactory.getLogger().debug("Creating ModuleFrame with URL: " + url);
    }

    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
        createAsyncPresenter(callback);
    }

    @Override
    protected ModuleFramePresenter createPresenter() throws Exception {
        // Reads url and the module context when the presenter is created, so a url changed after
        // construction is the one the frame gets.
        return (clientFactoryModuleFrame.getPresenter(getModuleContext(), url));
    }
}
