/*
 * Builds the plain document-submit view and presenter once and keeps them in static fields, so
 * every instance of this factory returns the same pair. getPresenter obtains the view through
 * getView, which makes the presenter wrap exactly the cached view.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.presenter.DocumentSubmitPresenterImpl;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view.DocumentSubmitViewImpl;

public class ClientFactoryDocumentSubmitImpl implements ClientFactoryDocumentSubmit
{
    protected static ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
    /**
     * Static, so the context of the first call fixes the view; contexts passed later are ignored
     * once it exists.
     */
    protected static DocumentSubmitBaseView view;
    protected static DocumentSubmitBasePresenter presenter;

    @Override
    public DocumentSubmitBaseView getView(
            ModuleContext<DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
    {
        if (view == null)
        {
            view = new DocumentSubmitViewImpl(moduleContext);
        }
        return view;
    }

    @Override
    public DocumentSubmitBasePresenter getPresenter(
            ModuleContext<DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
            throws Exception
    {
        // Lazy creation: if context A builds the presenter first, a later call with context B
        // still returns the presenter built with A.
        if (presenter == null)
        {
            presenter = new DocumentSubmitPresenterImpl(moduleContext, getView(moduleContext));
        }
        return presenter;
    }
}
